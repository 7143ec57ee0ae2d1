/*
 * Lets the user choose between exporting the whole database and exporting a hand-built list of
 * folders, then starts the XML export on confirmation. Items come in by drag and drop: the drop
 * listener unpacks the dragged folders, and the recursive addToModel flattens them into version
 * nodes, which are appended as rows of a one-column table model. The radio buttons, table, delete
 * action and counter label share their enabled state through actionBtns, and changeNbrItems keeps
 * the counter in line with the row count after drops and deletions. On validation, the chosen
 * folder set is either the database root or the table rows, and it is handed to CmdExportXML6.
 */
package com.ralrolin.cecilia.io;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderResources;
import com.ralrolin.cecilia.core.cecilia.folder.dnd.DBFolderList;
import com.ralrolin.cecilia.core.cecilia.folder.dnd.DBFolderListDropTargetListener;
import com.ralrolin.cecilia.core.cecilia.folder.dnd.DBFolderListTransferable;
import com.ralrolin.cecilia.core.cecilia.folder.dnd.DBFolderTransferable;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.table.JTableTransfertHandler;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.io.xml6.CmdExportXML6;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class ExportChooseDialog extends JDialogCecilia {

    /**
     * Application context, used to reach the folder DAO for child and root lookups and to build
     * the export command.
     */
    private final CeciliaAppl _appl;

    private final JRadioButton _buttonExportAll;
    private final JRadioButton _buttonExportItems;

    private final CeciliaAction _ctrlDel;
    private final JLabel _labelNbr;

    /**
     * Holds one DBFolder per row in column IDX_COL_DBFOLDER; it is the single source for
     * getSelectedFolders.
     */
    private final ExportTableModel _modelTable;
    private final ExportTable _ctrlTable;

    public ExportChooseDialog(final CeciliaAppl appl) {
        super(appl.getTopWindow(), false);

        _appl = appl;

        JPanel panel = new JPanel(new GridBagLayout());

        ButtonGroup group = new ButtonGroup();
        _buttonExportAll = new JRadioButton(ResMsgObj.getString("MSG_EXPORT_DLG_EXPORT_ALL"));
        // Export-all is the initial choice, so the table, delete action and counter are disabled
        // further down to match it.
        _buttonExportAll.setSelected(true);
        _buttonExportItems = new JRadioButton(ResMsgObj.getString("MSG_EXPORT_DLG_EXPORT_ITEMS"));
        group.add(_buttonExportItems);
        group.add(_buttonExportAll);

        _ctrlDel = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DEL"), ResMsgVoc.getString("VOC_REMOVE"),
                                     ResMsgCore.getString("ACTION_DEL_TTIP")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                _ctrlTable.deleteSelectedRows();
            }
        };

        // Starts at zero because the table starts empty.
        _labelNbr = new JLabel(ResMsgObj.msgFormat("MSG_EXPORT_DLG_NUMBER", 0));

        _modelTable = new ExportTableModel();
        _ctrlTable = new ExportTable(_modelTable);
        // Any selection change re-runs actionBtns, because the delete action needs at least one
        // selected row.
        _ctrlTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                actionBtns();
            }
        });
        // The DropTarget constructor registers itself on the table, so the drop handling stays
        // active even though the local variable is not used again.
        ExportElementsPanel drop = new ExportElementsPanel(_ctrlTable);
        assert drop != null;
        _buttonExportItems.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionBtns();
            }
        });
        _buttonExportAll.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                actionBtns();
            }
        });
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        // Grid layout: row 0 holds export-all across three columns; row 1 holds the items button,
        // counter and delete button; row 2 holds the table, which takes all extra space.
        panel.add(_buttonExportAll, new GridBagConstraints(0, 0, 3, 1, 100, 0, GridBagConstraints.WEST,
                                                           GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        panel.add(_buttonExportItems, new GridBagConstraints(0, 1, 1, 1, 100, 0, GridBagConstraints.WEST,
                                                             GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
        panel.add(_labelNbr, new GridBagConstraints(1, 1, 1, 1, 100, 0, GridBagConstraints.EAST,
                                                    GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0));
        panel.add(_ctrlDel.createButton(CeciliaAction.BorderStyle.NONE), new GridBagConstraints(2, 1, 1, 1, 0, 0,
                                                                                  GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 4, 2, 4), 0, 0));
        panel.add(new JScrollPane(_ctrlTable), new GridBagConstraints(0, 2, 3, 1, 100, 100, GridBagConstraints.CENTER,
                                                                      GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(createButPanel(false), BorderLayout.SOUTH);

        _ctrlTable.setEnabled(false);
        _ctrlDel.setEnabled(false);
        _labelNbr.setEnabled(false);

        init();
        pack();

        setLocationRelativeTo(JOptionCecilia.getTopContainerOf(appl.getTopWindow()));
    }

    @Override
    public String getTitle() {
        return ResMsgVoc.getString("VOC_EXPORT");
    }

    public boolean isExportAll() {
        return _buttonExportAll.isSelected();
    }

    /**
     * Returns the table rows in row order with duplicates collapsed. Callers must be in items
     * mode: drop switches to that mode before dropDnD calls this method, which keeps the assertion
     * true.
     */
    public Set<DBFolder> getSelectedFolders() {
        assert !isExportAll();

        Set<DBFolder> setFolder = new LinkedHashSet<DBFolder>();
        for (int ii = 0; ii < _modelTable.getRowCount(); ii++) {
            setFolder.add((DBFolder) _modelTable.getValueAt(ii, ExportTableModel.IDX_COL_DBFOLDER));
        }

        return setFolder;
    }

    /**
     * Everything in the items area is enabled only in items mode. Delete also needs a selection:
     * items mode with no selected row leaves delete disabled.
     */
    void actionBtns() {
        _ctrlTable.setEnabled(_buttonExportItems.isSelected());
        _ctrlDel.setEnabled(_buttonExportItems.isSelected() && (_ctrlTable.getSelectedRowCount() > 0));
        _labelNbr.setEnabled(_buttonExportItems.isSelected());
    }

    void changeNbrItems() {
        _labelNbr.setText(ResMsgObj.msgFormat("MSG_EXPORT_DLG_NUMBER", _ctrlTable.getRowCount()));
    }

    /**
     * Export-all needs an OK from a confirmation box. Items mode with an empty table shows an
     * error and keeps the dialog open by returning false.
     */
    @Override
    protected boolean verifyParameters() {
        if (isExportAll()) {
            int result = JOptionPane.showConfirmDialog(this, ResMsgObj.getString("MSG_EXPORT_DLG_CONFIRM_ALL"),
                                                       getTitle(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            return (result == JOptionPane.OK_OPTION);
        }
        if (_modelTable.getRowCount() == 0) {
            JOptionPane.showMessageDialog(this, ResMsgObj.getString("MSG_EXPORT_DLG_NO_ITEMS"), getTitle(),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Walks a node depth-first and returns how many rows it appended. A node already in
     * nodesTreated counts 0, so shared children and rows already in the table are skipped. A
     * version node is added when the filter is 0 or equals its family flag. Folders, models and
     * system nodes are descended into, and every other non-version node adds nothing. Example: a
     * folder holding two versions whose flags match the filter returns 2.
     */
    public int addToModel(final DBFolder node, short filterFamilyFlag, Set<DBFolder> nodesTreated) {
        if (nodesTreated.contains(node)) {
            return 0;
        }
        // The node is marked before its children are visited, so a cycle back to it stops at the
        // contains check.
        nodesTreated.add(node);
        int res = 0;
        if (node.isVersion()) {
            if ((filterFamilyFlag == 0) || (filterFamilyFlag == node.getFamilyFlag())) {
                addToModel(node); // add node, not recursive
                res++;
            }
        } else {
            boolean treatChildren = false;
            if (node.isFolder() || node.isModel() || node.isSystem()) {
                treatChildren = true;
            }

            if (treatChildren) {
                List<DBFolder> children = node.getChildren();
                // A null child list means the children are not loaded on the node, so they are
                // fetched through the DAO for this walk.
                if (children == null) {
                    children = _appl.getDAOFactory().createFolderDAO().findChildren(node);
                }
                for (DBFolder dbChild : children) {
                    res += addToModel(dbChild, filterFamilyFlag, nodesTreated);
                }
            }
        }

        return res;
    }

    /**
     * Rows are always appended at the end, and dropDnD relies on this to select the block that was
     * just added.
     */
    private void addToModel(final DBFolder node) {
        _modelTable.insertRow(_modelTable.getRowCount(), new Object[] {
                node
        });
        _modelTable.fireTableDataChanged();
    }

    /**
     * Makes the given component accept drops with the move action, handled by
     * ExportChooseDropTargetListener.
     */
    public class ExportElementsPanel extends DropTarget {

        public ExportElementsPanel(final JComponent component) {
            super(component, DnDConstants.ACTION_MOVE, new ExportChooseDropTargetListener(component));
        }
    }

    class ExportChooseDropTargetListener extends DBFolderListDropTargetListener {

        public ExportChooseDropTargetListener(final JComponent c) {
            super(c);
        }

        /**
         * First tries the base class check, then falls back to the single-folder flavor, so
         * sources that offer only one DBFolder can still be dragged in.
         */
        @Override
        protected boolean isDragAcceptable(DropTargetDragEvent event) {
            boolean superResult = super.isDragAcceptable(event);
            if (superResult) {
                return true;
            }

            if (event.isDataFlavorSupported(DBFolderTransferable.DB_FLAVOR)) {
                return isDropAcceptable(event.getDropAction(), event.getTransferable());
            }

            return false;
        }

        @Override
        protected boolean isDropAcceptable(DropTargetDropEvent event) {
            boolean superResult = super.isDropAcceptable(event);
            if (superResult) {
                return true;
            }

            if (event.isDataFlavorSupported(DBFolderTransferable.DB_FLAVOR)) {
                return isDropAcceptable(event.getDropAction(), event.getTransferable());
            }

            return false;
        }

        @Override
        protected boolean isDropAcceptable(int dropAction, Transferable transferable) {
            boolean superResult = super.isDropAcceptable(dropAction, transferable);
            if (superResult) {
                return true;
            }

            if ((dropAction & DnDConstants.ACTION_MOVE) == 0) {
                return false;
            }
            try {
                DBFolder dataDnD = (DBFolder) transferable.getTransferData(DBFolderTransferable.DB_FLAVOR);
                return isDnDAcceptable(new DBFolderList(false, dataDnD));
            } catch (UnsupportedFlavorException | IOException e) {
                return false;
            }
        }

        @Override
        protected boolean isDnDAcceptable(final DBFolderList dataDnD) {
            return true;
        }

        @Override
        protected void dropDnD(final DBFolderList dataDnD, final Point point) {
            if (!_ctrlTable.isEnabled()) {
                return;
            }
            Set<DBFolder> nodesTreated = getSelectedFolders();
            Collection<DBFolder> selectedFolders = dataDnD.getFolders();
            int nbrFolder = 0;
            for (DBFolder node : selectedFolders) {
                short familyFlag = node.getFamilyFlag();
                // A family flag of 8 is mapped to 0, which addToModel treats as no filter, so
                // every version under that node is taken.
                if (familyFlag == 8) {
                    familyFlag = 0;
                }
                nbrFolder += addToModel(node, familyFlag, nodesTreated);
            }
            // When nothing new was added, the selection, counter and focus are left as they were.
            if (nbrFolder == 0) {
                return;
            }
            _ctrlTable.clearSelection();
            int sizeTable = _ctrlTable.getRowCount();
            // Selects the rows just appended: with 3 rows before and 2 added, sizeTable is 5 and
            // rows 3 to 4 are selected.
            _ctrlTable.setRowSelectionInterval(sizeTable - nbrFolder, sizeTable - 1);
            _ctrlTable.setColumnSelectionInterval(0, 0);
            changeNbrItems();
            // Brings the dialog forward after the drop, so the new selection is in view and the
            // table can take focus.
            toFront();
            _ctrlTable.requestFocus();
        }

        @Override
        public void drop(final DropTargetDropEvent event) {
            if (!isDropAcceptable(event)) {
                event.rejectDrop();
                return;
            }
            _buttonExportItems.setSelected(true);
            actionBtns();

            event.acceptDrop(DnDConstants.ACTION_MOVE);
            Transferable transferable = event.getTransferable();

            try {
                DBFolderList dataDnD = (DBFolderList) transferable.getTransferData(DBFolderListTransferable.DB_FLAVOR);
                dropDnD(dataDnD, event.getLocation());
                event.dropComplete(true);
            } catch (IOException e) {
                // When the data cannot be read, the dialog goes back to export-all, the state it
                // had before the drop switched it.
                _buttonExportAll.setSelected(true);
                actionBtns();
            } catch (UnsupportedFlavorException e) {
                // we test for flavor DBFolderList and flavor DBFolder so that
                // clients can answer with DBFolder if they are not capable to send a DBFolderList
                try {
                    DBFolder dataDnD = (DBFolder) transferable.getTransferData(DBFolderTransferable.DB_FLAVOR);
                    DBFolderList list = new DBFolderList(false, dataDnD);
                    dropDnD(list, event.getLocation());
                    event.dropComplete(true);
                } catch (UnsupportedFlavorException e1) {
                    _buttonExportAll.setSelected(true);
                    actionBtns();
                } catch (IOException e1) {
                    _buttonExportAll.setSelected(true);
                    actionBtns();
                }
            }
        }
    }

    /**
     * Shows each folder by its reference path and adds its icon when DBFolderResources supplies
     * one; otherwise the default label icon stays.
     */
    public class ExportTableRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value,
                                                       final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            assert value instanceof DBFolder;
            DBFolder folder = (DBFolder) value;

            JLabel label = (JLabel) comp;
            label.setText(folder.getRefPath());

            Icon icon = DBFolderResources.getIcon(folder, true, true, false, false);
            if (icon != null) {
                label.setIcon(icon);
            }
            return label;
        }
    }

    /**
     * Allows several ranges of rows to be selected and binds the Delete key to deleteSelectedRows,
     * the same removal the toolbar delete action triggers.
     */
    public class ExportTable extends JTable implements JTableTransfertHandler.HelperConvert {

        public ExportTable(final TableModel tm) {
            super(tm);
            setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            setDefaultRenderer(DBFolder.class, new ExportTableRenderer());
            setPreferredScrollableViewportSize(new Dimension(350, 200));
            setFillsViewportHeight(true);
            setCellSelectionEnabled(true);

            setTransferHandler(new JTableTransfertHandler());

            getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
            getActionMap().put("delete", new AbstractAction() {

                @Override
                public void actionPerformed(final ActionEvent e) {
                    deleteSelectedRows();
                }
            });
        }

        public final void deleteSelectedRows() {
            // inverse index to remove rows
            int[] rowsSelected = getSelectedRows();
            if (rowsSelected.length == 0) {
                return;
            }

            // Rows are removed from the highest index down so the indices still to remove stay
            // valid: for selection [1, 3], row 3 goes first, then row 1, while removing 1 first
            // would shift old row 3 to index 2.
            int[] rowsSelectedInv = new int[rowsSelected.length];
            for (int ii = 0; ii < rowsSelected.length; ii++) {
                rowsSelectedInv[ii] = rowsSelected[rowsSelected.length - 1 - ii];
            }
            for (int idxRow : rowsSelectedInv) {
                ((DefaultTableModel) getModel()).removeRow(idxRow);
            }
            changeNbrItems();
        }

        @Override
        public boolean isCellEditable(final int row, final int column) {
            return false;
        }

        @Override
        public String convertToString(final Object obj, final int row, final int col) {
            if (obj == null) {
                return "";
            }

            switch (col) {
                case ExportTableModel.IDX_COL_DBFOLDER:
                    DBFolder folder = (DBFolder) obj;
                    return folder.getRefPath();
                default:
                    assert false;
                    return "";
            }
        }
    }

    /**
     * A single column of DBFolder values. Reporting DBFolder as the column class makes the table
     * pick ExportTableRenderer for it.
     */
    public class ExportTableModel extends DefaultTableModel {
        public static final int IDX_COL_DBFOLDER = 0;

        @Override
        public int getColumnCount() {
            return 1;
        }

        @Override
        public String getColumnName(final int c) {
            switch (c) {
                case IDX_COL_DBFOLDER:
                    return ResMsgObj.getString("MSG_EXPORT_DLG_FOLDER_COLUMN_NAME");
                default:
                    // An index other than 0 fails the assertion when assertions are on; otherwise
                    // a generic error word becomes the header.
                    assert false : "ERR OUT OF INDEX TABLE MODEL";
                    return ResMsgVoc.getString("VOC_ERROR");
            }
        }

        @Override
        public Class< ? > getColumnClass(final int c) {
            return DBFolder.class;
        }

        @Override
        public boolean isCellEditable(final int row, final int column) {
            return true;
        }
    }

    @Override
    protected void validDialog() {
        if (verifyParameters()) {

            _result = true;
            setVisible(false);
            Set<DBFolder> foldersToExport = new LinkedHashSet<DBFolder>();
            if (isExportAll()) {
                foldersToExport.add(_appl.getDAOFactory().createFolderDAO().getRootID("ROOT"));
            } else {
                foldersToExport = getSelectedFolders();
            }

            AbstractCmdExport cmd = new CmdExportXML6(_appl, _appl.getTopWindow(), foldersToExport, _appl.getDBUser());
            cmd.realiseDo();
        }

    }

}
