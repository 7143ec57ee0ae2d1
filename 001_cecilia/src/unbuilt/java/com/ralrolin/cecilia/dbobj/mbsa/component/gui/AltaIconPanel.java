/*
 * Editing panel for the ordered icon list that the current component returns from getSimuls. The
 * list is shown as a numbered table on the left, and an icon folder tree sits on the right of a
 * split pane. Icons are added from the tree selection by the Add action or a double-click, both
 * going through doInsert; the delete and move actions change the same list in place and then
 * rebuild the table through the model's refresh. Every change marks the component modified, and
 * insertion and deletion also call updateDependTimeUpdt. Selecting a single table row moves the
 * tree to that icon's folder, and in reader mode the toolbar, popup menu and Delete key are not
 * installed.
 */
package com.ralrolin.cecilia.dbobj.mbsa.component.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTree;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeNode;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.table.CeciliaTable;
import com.ralrolin.cecilia.core.swing.table.JTableTransfertHandler;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.general.icon.DBIcon;
import com.ralrolin.cecilia.dbobj.general.icon.gui.IconPanelTree;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.AltaDefaultTableCellRenderer;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeSelectionModel;

/**
 *  Gestion des Icones.
 */
public class AltaIconPanel extends AltaEditPanel {
    /** Adresse de l'application. */
    CeciliaAppl _appl;
    /** Table des icones. */
    IconTable _iconTable;
    /** Popupmenu. */
    JPopupMenu _popupMenu = new JPopupMenu();
    /**
     * The add, delete, move-up and move-down actions are created in createActions before the
     * constructor builds the toolbar, popup menu and listeners that use them.
     */
    CeciliaAction _ctrlAdd;
    CeciliaAction _ctrlDel;
    CeciliaAction _ctrlUp;
    CeciliaAction _ctrlDown;
    /** SplitPane de droite/gauche. */
    JSplitPane _splitPane;
    /** Panel de gestion des Icones. */
    IconPanelTree _iconChooserPanel;
    
    /**
     * Table de gestion des icones.
     */
    public class IconTable extends CeciliaTable implements JTableTransfertHandler.HelperConvert {
        /** Constructeur. */
        public IconTable(TableModel model) {
            super(model);
            setTransferHandler(new JTableTransfertHandler());
        }
        /** SurClasse. */
        @Override
        public void valueChanged(ListSelectionEvent e)  {
            super.valueChanged(e);
            // A selection event fired before _iconTable is assigned would make updateButtons
            // dereference a null table; the exception is swallowed so that the tree
            // synchronisation below still runs.
            try {
                /* Permet d'actualiser les boutons lors de la sélection. */
                updateButtons();
            } catch (NullPointerException npe) {
            }
            // Table rows map one-to-one onto getSimuls positions, so row r is the r-th icon; the
            // tree follows it only when exactly one row is selected.
            int row = getSelectedRow();
            if (row != -1 && _currentComponent != null) {
                DBIcon dbIcon = (DBIcon)_currentComponent.getSimuls().get(row);
                if (dbIcon != null && getSelectedRowCount() == 1)
                    _iconChooserPanel.setSelectFolder(dbIcon.getDBFolder());
            }
        }
        /** Retour la valeur brute d'une valeur. */
        @Override
		public String convertToString(Object value, int rowIndex, int convert_column) {
            // Column 0 exports the number shown (row 2 exports "3") and column 1 exports the
            // icon's reference path instead of its image; any other column gives null.
            if (value==null) return "";
            switch(convert_column) {
            case 0:
                return value.toString();
            case 1:
                DBIcon dbIcon = (DBIcon)_currentComponent.getSimuls().get(rowIndex);
                return dbIcon.getRefPath();
            }
            return null;
        }
    }
    
    /** TableModèle. */
    public class IconTableModel extends AbstractTableModel {
        /** Table associée. */
        private JTable _table;
        /** Constructeur. */
        IconTableModel() {}
        /** Positionne la table associée. */
        protected IconTableModel setTable(JTable table) {
            // Returns this so the call can be chained; it must run before refresh, which reads
            // _table.
            _table = table;
            return this;
        }
        /** Actualise la table. */
        public void refresh() {
            // Selection
            int iSelect = _table.getSelectedRow();
            // Calcul de la taille des lignes
            int iHeightMax = 0;
            // Row height comes from the tallest image, e.g. icons 16 and 32 pixels high give
            // iHeightMax 32 and rows 42 pixels high. With no component the row count is 0 and the
            // loop is skipped, but each listed icon must return a non-null image.
            for (int i=0; i<getRowCount(); i++)  {
                ImageIcon imageIcon = (ImageIcon)getValueAt(i, 1);
                if (imageIcon.getIconHeight()>iHeightMax)
                    iHeightMax = imageIcon.getIconHeight();
            }
            // A null event is taken by JTable as a full structure change, which rebuilds the
            // columns from the model and clears the selection, so the widths and the column 0
            // renderer must be set again afterwards.
            fireTableChanged(null);
            // La Width
            int iWidth = _table.getSize().width;
            // Les columns
            _table.getTableHeader().getColumnModel().getColumn(0).setWidth(20); 
            _table.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(20); 
            _table.getTableHeader().getColumnModel().getColumn(0).setMinWidth(20);
            _table.getTableHeader().getColumnModel().getColumn(0).setPreferredWidth(20);
            _table.getTableHeader().getColumnModel().getColumn(0).setResizable(false);
            // Column 0 is pinned at 20 pixels and column 1 is given the rest of the current table
            // width.
            _table.getTableHeader().getColumnModel().getColumn(1).setWidth(iWidth-20); 
            // La hauteur des lignes
            _table.setRowHeight(iHeightMax + 10);
            // Renderer
            _table.getTableHeader().getColumnModel().getColumn(0)
                .setCellRenderer(new AltaDefaultTableCellRenderer(JLabel.CENTER));
            if (iSelect!=-1 && iSelect<_table.getRowCount() && _table.getSelectedRowCount()>1)
                _table.setRowSelectionInterval(iSelect, iSelect);
        }
        /** Retourne le nombre de colonne. */
        @Override
		public int getColumnCount() {
            // Column 0 holds the position and column 1 the image; the exported text for these is
            // handled in IconTable.convertToString.
            return 2;
        }
        /** Retourne le nombre de ligne. */
        @Override
		public int getRowCount() {
            // With no current component the table is empty.
            if (_currentComponent==null)
                return 0;
            else
                return _currentComponent.getSimuls().size();
        }
        /** Retourne la valeur de la cellule. */
        @Override
		public Object getValueAt(int row, int col) {
            if (_currentComponent==null)
                return "<null>";
            switch (col) {
            case 0:	
                // Numbering starts at 1 while list indexes start at 0.
                return row+1;
            case 1:
                return ((DBIcon)_currentComponent.getSimuls().get(row)).getImage();
            }
            return "???";
        }
        /** Retourne si cellule éditable. */
        @Override
		public boolean isCellEditable(int row, int col) 
            { return false; }
        /** Selectionne la valeur à la cellule. */
        @Override
		public void setValueAt(Object value, int row, int col) {}
        /** Retourne le nom des colonnes. */
        @Override
		public String getColumnName(int iZCol) {
            switch(iZCol) {
            case 0:
                return "N°";
            case 1:
                return ResMsgVoc.getString("VOC_ICONS");
            }
            return "";
        }	
        /** Retourne la classe de la colonne. */
        @Override
		public Class getColumnClass(int col) {
            // Declaring ImageIcon lets JTable use its default icon renderer to draw column 1.
            switch (col) {
            case 0:
                return Integer.class; 
            case 1:
                return ImageIcon.class;
            default:
                return String.class;
            }
        }
    }
    
    /** Constructeur. */
    public AltaIconPanel(CeciliaAppl altaAppl) {
        _appl = altaAppl;
        
        // The actions must exist before the listeners and the toolbar below refer to them.
        createActions();
        
        _iconChooserPanel = new IconPanelTree(_appl, false);
        // Discontiguous selection allows several folders to be chosen and inserted together by
        // doInsert.
        _iconChooserPanel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        _iconChooserPanel.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
			public void valueChanged(TreeSelectionEvent e) {
                // On every tree selection change, Add is enabled exactly when
                // atMostOneSelectedFolder is true.
                _ctrlAdd.setEnabled(_iconChooserPanel.atMostOneSelectedFolder());
            }	
        });
        _iconChooserPanel.addDBTreeActionListener(new DBFolderTree.DBTreeActionListener() {
            @Override
			public void actionPerformed(DBFolderTreeNode selectNode, MouseEvent event) {
                // A double-click inserts the clicked selection, except in reader mode, on a node
                // without a folder, on a folder that is not a version, or while Ctrl is held.
                if (event.getClickCount()<=1) return;
                if (_appl.isReader()) return;
                DBFolder dbFolder = selectNode.getDBFolder();
                if (dbFolder==null) return;
                if (dbFolder.isVersion() && !event.isControlDown()) 
                    doInsert();
            }
        });	
        
        IconTableModel model = new IconTableModel();
        _iconTable = new IconTable(model);
        // The model reads the table in refresh, so it is linked right after the table is built
        // from it.
        model.setTable(_iconTable);
        _iconTable.doLayout();
        _iconTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        _iconTable.getTableHeader().setReorderingAllowed(false);
        // Column 0 gets a centered renderer here; refresh installs a new centered one after each
        // rebuild.
        _iconTable.getTableHeader().getColumnModel().getColumn(0)
            .setCellRenderer(new AltaDefaultTableCellRenderer());
        ((AltaDefaultTableCellRenderer)_iconTable.getTableHeader().getColumnModel().getColumn(0).getCellRenderer())
            .setHorizontalAlignment(JLabel.CENTER);
        
        _popupMenu.add(_ctrlDel);
        _popupMenu.add(_ctrlUp);
        _popupMenu.add(_ctrlDown);
        // Button states are recomputed each time the popup opens, so its entries match the current
        // selection.
        _popupMenu.addPopupMenuListener(new PopupMenuListener() {
            @Override
			public void popupMenuCanceled(PopupMenuEvent e)  {}
            @Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
            @Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
                updateButtons();
            }
        });
        
        JToolBar panelButtonIcon = new JToolBar();
        panelButtonIcon.add(Box.createGlue());
        panelButtonIcon.add(_ctrlAdd.createButton(CeciliaAction.BorderStyle.LIGHT));
        panelButtonIcon.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        panelButtonIcon.add(_ctrlDel.createButton(CeciliaAction.BorderStyle.LIGHT));
        panelButtonIcon.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        panelButtonIcon.add(_ctrlUp.createButton(CeciliaAction.BorderStyle.LIGHT));
        panelButtonIcon.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        panelButtonIcon.add(_ctrlDown.createButton(CeciliaAction.BorderStyle.LIGHT));
        panelButtonIcon.add(Box.createGlue());
        panelButtonIcon.setFloatable(false);
        panelButtonIcon.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        
        // Add stays disabled until the first tree selection event sets it.
        _ctrlAdd.setEnabled(false);
        
        JPanel leftPanel = new JPanel(new BorderLayout());
        JScrollPane scrollTable = new JScrollPane(_iconTable);
        leftPanel.add(scrollTable, BorderLayout.CENTER);
        // In reader mode the table gets neither the button bar nor the popup menu, so no edit
        // action can be reached from it.
        if (!_appl.isReader()) {
            leftPanel.add(panelButtonIcon, BorderLayout.SOUTH);
            scrollTable.setComponentPopupMenu(_popupMenu);
        }
        leftPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        setLayout(new BorderLayout());
        _splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, _iconChooserPanel);
        add(_splitPane, BorderLayout.CENTER);
        
        // With no component yet, the table has no selection and delete, up and down all start
        // disabled.
        updateButtons();
        defineActions();
    }
    
    /** Actualise la table. */
    public void refreshTable() 
        { ((IconTableModel)_iconTable.getModel()).refresh(); }
    /** Effectue le traitement du focus. */
    @Override
    public void focusTreatment()
        {}
    
    /** Creation des actions. */
    private void createActions() {
        // Add does nothing while no component is set; otherwise it inserts the current tree
        // selection.
        _ctrlAdd = new CeciliaAction(ResIcoCore.getImageIcon("BUT_ADD"), ResMsgVoc.getString("VOC_ADD")) {
            @Override
			public void actionPerformed(ActionEvent e)
                { if (_currentComponent==null) return; doInsert(); }
        }.setDesc(ResMsgOcas.getString("MODEL_EDIT_ICON_ADD_ICONS"));
        
        _ctrlDel = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DEL"), ResMsgVoc.getString("VOC_DELETE")) {
            @Override
			public void actionPerformed(ActionEvent e) {
                if (_currentComponent==null) return;
                int[] iRow = _iconTable.getSelectedRows();
                if (iRow.length==0) return;
                // Rows are collected from last to first because getSelectedRows returns them in
                // ascending order, so removing the higher index first leaves the lower indexes in
                // place; with rows 1 and 3 selected, row 3 goes, then row 1.
                List<Integer> deletion = new ArrayList<Integer>();
                for (int i=iRow.length-1; i>=0; i--)
                    deletion.add(iRow[i]);
                // The loop variable is an int, so remove takes the by-index overload rather than
                // removing an equal object.
                for (int i : deletion) {
                    _currentComponent.getSimuls().remove(i);
                }
                ((IconTableModel)_iconTable.getModel()).refresh();
                // The tree selection is cleared because the icon it showed may have been removed.
                _iconChooserPanel.setSelectFolder(null);
                getAltaComponent().setModified(true);
                getAltaComponent().updateDependTimeUpdt(
                    _appl.getDAOFactory(), getAltaComponent().getWorkingRelations());
            }
        }.setDesc(ResMsgOcas.getString("MODEL_EDIT_ICON_DEL"));
        
        _ctrlUp = new CeciliaAction(ResIcoCore.getImageIcon("BUT_UP"), ResMsgVoc.getString("CMD_MOVE_UP")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (_currentComponent==null) return;
                int[] iRow = _iconTable.getSelectedRows();
                if (iRow.length>0) {
                    _iconTable.clearSelection();
                    // Rows move in ascending order, and each icon is taken out and put back one
                    // place higher with its new row selected again; rows 2 and 3 become 1 and 2 in
                    // the same order. Up is disabled when row 0 is selected, so i-1 does not go
                    // below 0 from the button or popup.
                    for (int i : iRow) {
                        DBIcon dbIcon = (DBIcon)_currentComponent.getSimuls().remove(i);
                        _currentComponent.getSimuls().add(i-1, dbIcon);
                        _iconTable.addRowSelectionInterval(i-1, i-1);
                    }
                    // With several rows moved no single icon can be shown, so the tree selection
                    // is cleared.
                    if (iRow.length>1) _iconChooserPanel.setSelectFolder(null);
                    updateButtons();
                    getAltaComponent().setModified(true);
                }
            }
        }.setDesc(ResMsgVoc.getString("CMD_MOVE_UP"));
        
        _ctrlDown = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DOWN"), ResMsgVoc.getString("CMD_MOVE_DOWN")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (_currentComponent==null) return;
                int[] iRow = _iconTable.getSelectedRows();
                if (iRow.length>0) {
                    _iconTable.clearSelection();
                    List<Integer> downElements = new ArrayList<Integer>();
                    // Ajout dans l'ordre décroisant
                    for (int i=iRow.length-1; i>=0; i--)
                        downElements.add(iRow[i]);
                    // Action
                    for (int i : downElements) {
                        DBIcon dbIcon = (DBIcon)_currentComponent.getSimuls().remove(i);
                        _currentComponent.getSimuls().add(i+1, dbIcon);
                        _iconTable.addRowSelectionInterval(i+1, i+1);
                    }
                    if (iRow.length>1) _iconChooserPanel.setSelectFolder(null);
                    updateButtons();
                    getAltaComponent().setModified(true);
                }
            }
        }.setDesc(ResMsgVoc.getString("CMD_MOVE_DOWN"));
    }
    /** Definitions des actions. */
    private void defineActions() {
        _iconTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                // With several rows selected the tree selection is cleared, and with one row the
                // tree shows that icon's folder.
                if (_iconTable.getSelectedRowCount()>1) {
                    _iconChooserPanel.setSelectFolder(null);
                    _iconChooserPanel.getSelectFolder();
                    return;
                }
                int iZRow = _iconTable.getSelectedRow();
                if (iZRow==-1) return;
                if (_currentComponent==null) return;
                DBIcon dbIcon = (DBIcon)_currentComponent.getSimuls().get(iZRow);
                _iconChooserPanel.setSelectFolder(dbIcon.getDBFolder());
            }
        });	
        
        // The Delete key runs the same delete action while the table has focus, but only outside
        // reader mode.
        if (!_appl.isReader()) {
            ActionMap actionMap = _iconTable.getActionMap();
            actionMap.put("DELETE", _ctrlDel);
            _iconTable.getInputMap(WHEN_FOCUSED)
                .put(KeyStroke.getKeyStroke("DELETE"), "DELETE");
        }
    }
    
    /** Effectue l'insertion des icones. */
    protected void doInsert() {
        // Each chosen folder is wrapped through findOrCreateWrap and cast to DBIcon. A folder
        // without a wrap is reported with a trailing asterisk, and a folder already listed
        // (compared by equals on getDBFolder) is reported by its path. The rest are inserted, and
        // _currentComponent must not be null here since getSimuls is called on it directly.
        Collection<DBFolder> dbFolders = _iconChooserPanel.getSelectFolders();
        if (dbFolders.isEmpty()) return;
        boolean bInsert = false;
        StringBuilder iconAlreadyExist = new StringBuilder();
        List<DBIcon> listIcons = _currentComponent.getSimuls();
        // The insertion index is read once, so with row 2 selected and folders A then B chosen, A
        // goes in at 2 and then B at 2, leaving B before A; with no selection both are appended in
        // order.
        int index = _iconTable.getSelectedRow();
        for (DBFolder dbFolder : dbFolders) {
            DBWrap dbWrap = _appl.getDAOFactory().findOrCreateWrap(dbFolder);
            if (dbWrap==null) {
                if (iconAlreadyExist.length()>0) iconAlreadyExist.append(", ");
                iconAlreadyExist.append(dbFolder.getRefPath()).append("*");
                continue;
            }
            // Verif de l'existence
            boolean find = false;
            for (int i=0; !find && i<listIcons.size(); i++) {
                if (((DBIcon)listIcons.get(i)).getDBFolder().equals(dbFolder)) {
                    find = true;
                }
            }
            if (find) {
                if (iconAlreadyExist.length()>0) iconAlreadyExist.append(", ");
                iconAlreadyExist.append(dbFolder.getRefPath());
                continue;
            }
            if (index!=-1) 
                listIcons.add(index, (DBIcon)dbWrap);
            else
                listIcons.add((DBIcon)dbWrap);
            bInsert = true;
        }
        // Actualisation
        if (bInsert) {
            ((IconTableModel)_iconTable.getModel()).refresh();
            getAltaComponent().setModified(true);
            getAltaComponent().updateDependTimeUpdt(
                _appl.getDAOFactory(), getAltaComponent().getWorkingRelations());
        }
        // Signale les erreurs
        if (iconAlreadyExist.length()>0)
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
                ResMsgOcas.msgFormat("KEY_ALREADY_EXIST", ResMsgOcas.getString("GLOBAL_THE_ICON"), iconAlreadyExist.toString()),
                ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
    }
    /** Actualise les Boutons. */
    public void updateButtons() {
        int[] iRow = _iconTable.getSelectedRows();
        if (iRow.length>0) {
            // Because getSelectedRows is ascending, the first and last entries are the top and
            // bottom of the selection; in a five-row table with rows 1 and 4 selected, Up is
            // enabled and Down is not.
            _ctrlUp.setEnabled(iRow[0]!=0);
            _ctrlDown.setEnabled(iRow[iRow.length-1]!=_iconTable.getRowCount()-1);
            _ctrlDel.setEnabled(true);
        } else {
            _ctrlDel.setEnabled(false);
            _ctrlUp.setEnabled(false);
            _ctrlDown.setEnabled(false);
        }
    }
    
    /** Surclasse. Positionne le composant en cours. */
    @Override
    public void setComponent(AltaComponent component) {
        super.setComponent(component);
        // Each new component resets the divider to 200 pixels and rebuilds the table for its icon
        // list.
        _splitPane.setDividerLocation(200);
        ((IconTableModel)_iconTable.getModel()).refresh();
    }
    
    /** Modifie les langages du panel. */
    public void updateLangage() {
        ((IconTableModel)_iconTable.getModel()).refresh();
        // The refresh above rebuilds the columns, so the column header is read from the resources
        // again; the action descriptions are then reloaded in the current language.
        _ctrlAdd.setDesc(ResMsgOcas.getString("MODEL_EDIT_ICON_ADD_ICONS"));
        _ctrlDel.setDesc(ResMsgOcas.getString("MODEL_EDIT_ICON_DEL"));
        _ctrlUp.setDesc(ResMsgVoc.getString("CMD_MOVE_UP"));
        _ctrlDown.setDesc(ResMsgVoc.getString("CMD_MOVE_DOWN"));
    }
}
