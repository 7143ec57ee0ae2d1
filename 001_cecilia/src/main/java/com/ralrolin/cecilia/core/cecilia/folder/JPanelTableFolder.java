package com.ralrolin.cecilia.core.cecilia.folder;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.export.JChooserFileUtility;
import com.ralrolin.cecilia.core.cecilia.folder.dnd.DBFolderList;
import com.ralrolin.cecilia.core.cecilia.folder.dnd.DBFolderListDropTargetListener;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * This panel represents a table that contains a set of folders. This panel is used in other components. The user can
 * add folder with drag n drop.
 */
public abstract class JPanelTableFolder extends JPanel
{
    /**
     * Shared by all instances; named after the package, so its level and handlers are set per
     * package.
     */
    private static Logger _LOG = Logger.getLogger(JPanelTableFolder.class.getPackage().getName());

    protected CeciliaAction _ctrlLoad;
    protected CeciliaAction _ctrlSave;
    protected CeciliaAction _ctrlAdd;
    protected CeciliaAction _ctrlDel;

    protected CAppl _cAppl;

    protected JTable _table;

    protected AbstractTableModel _model;

    protected JPopupMenu _popupList;

    /**
     * Only the begin and end notifications are used: each repaints the table so renamed or
     * re-iconed folders show at once; per-folder changes are ignored and changeState reports them
     * as not handled.
     */
    private DAOFolder.UpdateListener _listener = new DAOFolder.UpdateListener()
    {

        @Override
        public void refreshAll()
        {
            // Not managed
        }

        @Override
        public void changeStateAndChildren(DBFolder folder, List<DBFolder> children)
        {
            // Not managed
        }

        @Override
        public boolean changeState(DBFolder folder)
        {
            return false;
        }

        @Override
        public void changeEnd()
        {
            repaint();

        }

        @Override
        public void changeBegin()
        {
            repaint();

        }
    };

    /**
     * Constructors of the panel. The panel registers its folder update listener while the dialog is shown.
     * 
     * @param cAppl
     *            The application
     * @param dlg
     *            The dialog that contains this table. The folder update listener is registered while it is shown.
     */
    protected JPanelTableFolder(CAppl cAppl, JDialog dlg)
    {
        super(new BorderLayout());
        _cAppl = cAppl;
        // The listener is tied to the dialog's visibility, not to this panel's lifetime, so a
        // hidden dialog receives no folder updates and holds no registration in the application.
        // dlg must not be null.
        dlg.addComponentListener(new ComponentAdapter()
        {

            @Override
            public void componentShown(ComponentEvent e)
            {
                _cAppl.addFolderUpdateListener(_listener);
            }

            @Override
            public void componentHidden(ComponentEvent e)
            {
                _cAppl.removeFolderUpdateListener(_listener);
            }
        });

    }

    /**
     * Create the bottom panel of the dialog
     * 
     * @return A Panel or null if the panel has no bottom panel.
     */
    protected abstract JPanel createBottomPanel();

    /**
     * Loads the content of a panel from an XML file.
     * 
     * @param path
     *            The XML file to load
     */
    public abstract void load(File path);

    /**
     * Saves the content of a panel to an XML file.
     * 
     * @param path
     *            The XML file to save
     */
    public abstract void save(File path);

    /**
     * @return the default path to load an XML file.
     */
    public abstract String getPathSave();

    public abstract void deleteRows();

    /**
     * initialise the panel.
     */
    protected void initialise()
    {
        // Order matters: actions must exist before the popup and toolbar reference them, and the
        // model must exist before createTable and addTableDecorator use it. refreshCtrl runs last
        // because it reads the table.
        createActions();
        createPopUp();
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JToolBar toolBar = createToolBar();
        add(toolBar, BorderLayout.NORTH);
        createModel();
        createTable();
        addTableDecorator();
        add(createScrollTable(), BorderLayout.CENTER);
        JPanel additionalPanel = createBottomPanel();
        if (additionalPanel != null)
        {
            add(additionalPanel, BorderLayout.SOUTH);
        }
        refreshCtrl();
    }

    /**
     * Create actions
     */
    protected void createActions()
    {
        // Load and Save open the same chooser, starting in the directory from getPathSave; a
        // cancelled dialog returns null and does nothing.
        _ctrlLoad = new CeciliaAction(ResIcoCore.getImageIcon("BUT_LOAD"), //$NON-NLS-1$
                ResMsgCore.getString("ACTION_LOAD_MENU"), //$NON-NLS-1$
                ResMsgCore.getString("ACTION_LOAD_TTIP")) //$NON-NLS-1$
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                File input = displayDlgFile(false, getPathSave());
                if (input == null)
                {
                    return;
                }
                load(input);
            }
        };

        _ctrlSave = new CeciliaAction(ResIcoCore.getImageIcon("BUT_SAVE"), //$NON-NLS-1$
                ResMsgCore.getString("ACTION_SAVE_MENU"),//$NON-NLS-1$
                ResMsgCore.getString("ACTION_SAVE_TTIP")) //$NON-NLS-1$
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                File input = displayDlgFile(true, getPathSave());
                if (input == null)
                {
                    return;
                }
                save(input);
            }
        };
        _ctrlAdd = new CeciliaAction(ResIcoCore.getImageIcon("BUT_ADD"), ResMsgVoc.getString("VOC_ADD"), //$NON-NLS-1$ //$NON-NLS-2$
                ResMsgCore.getString("ACTION_ADD_TTIP")) //$NON-NLS-1$
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                addRows();
            }
        };
        _ctrlDel = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DEL"), //$NON-NLS-1$
                ResMsgVoc.getString("VOC_DELETE"), //$NON-NLS-1$
                ResMsgCore.getString("ACTION_DEL_TTIP")) //$NON-NLS-1$
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                deleteRows();
            }
        };
    }

    /**
     * Create the pop up that is called when the use do right click on the table.
     */
    protected void createPopUp()
    {
        _popupList = new JPopupMenu();
        _popupList.add(_ctrlAdd);
        _popupList.add(_ctrlDel);
        _popupList.addSeparator();
        _popupList.add(_ctrlLoad);
        _popupList.add(_ctrlSave);
    }

    private JToolBar createToolBar()
    {
        JToolBar toolbar = new JToolBar();
        toolbar.setBorder(CeciliaAction.STANDARD_BORDER);
        toolbar.setFloatable(false);
        addAction(toolbar);
        return toolbar;
    }

    /**
     * Add action to the tool bar
     */
    protected void addAction(JToolBar toolbar)
    {
        toolbar.add(_ctrlLoad.createButton(CeciliaAction.BorderStyle.LIGHT));
        toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        toolbar.add(_ctrlSave.createButton(CeciliaAction.BorderStyle.LIGHT));
        toolbar.add(Box.createGlue());
        toolbar.add(_ctrlAdd.createButton(CeciliaAction.BorderStyle.LIGHT));
        toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        toolbar.add(_ctrlDel.createButton(CeciliaAction.BorderStyle.LIGHT));
        toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));

    }

    /**
     * Create the model. A table has a model that contains the data of the table. Override this method to create your own
     * data model. The added method need to be in this object.
     */
    protected void createModel()
    {
        _model = new DBFolderModel();
    }

    /**
     * Create the table. The table renders the icon and the path of each dbFolder
     */
    protected void createTable()
    {
        _table = new DBFolderTable(_model);
    }

    /**
     * Add special decorator
     */
    protected void addTableDecorator()
    {
        // pour le drag n drop
        _tableDropTarget = new FolderDropTarget(_table);
        // Fills the viewport height so right-clicks and drops below the last row still hit the
        // table and its popup.
        _table.setPreferredScrollableViewportSize(new Dimension(500, 300));
        _table.setFillsViewportHeight(true);
        _table.setComponentPopupMenu(_popupList);
        // A right-click selects the row under the cursor first, so Delete in the popup acts on
        // that row; a click below the last row (index -1) keeps the current selection.
        _table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                if (SwingUtilities.isRightMouseButton(e))
                {
                    int idx = _table.rowAtPoint(new Point(e.getX(), e.getY()));
                    if (idx >= 0)
                    {
                        _table.setRowSelectionInterval(idx, idx);
                    }
                }
            }
        });
        // Row height follows the icon size so the rendered folder icons are not clipped.
        _table.setRowHeight(ResIcoAbstract.getIconSize());
        ListSelectionModel selMod = _table.getSelectionModel();
        selMod.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Both selection and model changes re-evaluate the actions, so Delete and Save stay in
        // step with the rows.
        selMod.addListSelectionListener(e -> {
            refreshCtrl();
        });
        _model.addTableModelListener(e -> {
            refreshCtrl();
        });
    }

    private JScrollPane createScrollTable()
    {
        JScrollPane scrollTable = new JScrollPane(_table);
        scrollTable.setComponentPopupMenu(_popupList);
        return scrollTable;
    }

    /**
     * refresh the controls
     */
    protected void refreshCtrl()
    {
        // Save needs at least one row and Delete at least one selected row; Load and Add stay
        // always enabled.
        int nbrSel = _table.getSelectedRowCount();
        int nbrElt = _table.getRowCount();
        _ctrlSave.setEnabled(nbrElt > 0);
        _ctrlDel.setEnabled(nbrSel > 0);
    }

    /**
     * File chooser : Contains xml file
     */
    JFileChooser _dlgFile = null;

    /**
     * Ouvre une fenetre pour choisir un fichier. Le dialogue garde en mémoire la localisation du dernier fichier
     * ouvert.
     */
    protected File displayDlgFile(boolean save, String path)
    {
        // The chooser is created lazily once and reused, so its filter and last location persist
        // between calls.
        if (_dlgFile == null)
        {
            _dlgFile = new JFileChooser();
            JChooserFileUtility.configureFileFilter(_dlgFile, JChooserFileUtility.Type.XML);
            _dlgFile.setFileSelectionMode(JFileChooser.FILES_ONLY);
        }
        _dlgFile.setCurrentDirectory(new File(path));

        // Any result other than CANCEL_OPTION, including an error, falls through to the
        // selected-file check.
        int result = (save) ? _dlgFile.showSaveDialog(this) : _dlgFile.showOpenDialog(this);
        if (result == JFileChooser.CANCEL_OPTION)
        {
            return null;
        }
        File file = _dlgFile.getSelectedFile();
        if (file == null)
        {
            return null;
        }
        if (save)
        {
            // In save mode the default extension from the chooser's filter is added before the
            // existence check, so the overwrite prompt sees the real target name. Only a yes answer
            // lets an existing file be overwritten.
            file = FileFilterExtention.addDefaultExtention(_dlgFile);
            if (file.exists()
                    && JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(JOptionCecilia.getTopContainerOf(this), ResMsgCore.getString("FILE_MSG_EXIST"))) //$NON-NLS-1$
            {
                return null;
            }
        }
        return file;
    }

    /**
     * This object is used when the user try to drag and drop. This is performe over the table
     */
    public FolderDropTarget _tableDropTarget = null;

    /**
     * This DropTargetListener manages Drag n' Drop events
     */
    class FolderDropTargetListener extends DBFolderListDropTargetListener
    {
        /**
         * Constructor
         * 
         * @param component
         *            The target component
         */
        public FolderDropTargetListener(Component component)
        {
            super(component);
        }

        /**
         * Control the list of folders that are on the drag and drop selection. return true if one of the folder of the
         * list is acceptable.
         */
        @Override
        protected boolean isDnDAcceptable(DBFolderList dataDnD)
        {
            // Accepts the drag if at least one folder qualifies: only PROJECT-family entries
            // count, any folder qualifies, and a model or version qualifies only with family flag
            // 2 or 5.
            _LOG.info("isDnDAcceptable(" + dataDnD.toString() + ")"); //$NON-NLS-1$//$NON-NLS-2$
            for (DBFolder src : dataDnD.getFolders())
            {
                if (src.getFamily() != DBFolder.Family.PROJECT)
                {
                    continue;
                }
                if (src.isFolder())
                {
                    return true;
                }
                if (src.isModel() || src.isVersion())
                {
                    if (src.getFamilyFlag() == 2)
                    {
                        return true;
                    }
                    else if (src.getFamilyFlag() == 5)
                    {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void dropDnD(DBFolderList dataDnD, Point point)
        {
            addFolders(dataDnD.getFolders());
        }

    }

    /**
     * Try to add a collection of folders
     */
    protected void addFolders(Collection<DBFolder> folders)
    {
        // One shared set across all dropped nodes, so a folder reached both directly and through a
        // dropped parent is added once.
        Set<DBFolder> nodesTreated = new HashSet<DBFolder>();
        for (DBFolder node : folders)
        {
            _LOG.finest("Drag'n Drop for node " + node.toString()); //$NON-NLS-1$
            short familyFlag = node.getFamilyFlag();
            // Flag 8 is treated as 0, meaning no family filter for that node's subtree.
            if (familyFlag == 8)
            {
                familyFlag = 0;
            }
            addToBatch(node, familyFlag, nodesTreated);
        }
        // Called once after the whole batch, not per folder.
        updateModel();
    }

    /**
     * This object is used when the user try to drag and drop. This is performe over the table
     */
    public class FolderDropTarget extends DropTarget
    {
        /**
         * Constructor
         * 
         * @param component
         *            The target component
         */
        public FolderDropTarget(JComponent component)
        {
            super(component, DnDConstants.ACTION_MOVE, new FolderDropTargetListener(component));
        }

    }

    /**
     * Try to add a collection of folders. The method call addToBatch() for each folder accepted.
     * 
     * @param node
     *            node to add
     * @param filterFamilyFlag
     *            Only the filterFamilyFlag is considered. 0 if you want considered all family.
     */
    public void addToBatch(DBFolder node, short filterFamilyFlag, Set<DBFolder> nodesTreated)
    {
        // Marking before recursion also stops infinite loops if the hierarchy revisits a node.
        if (nodesTreated.contains(node))
        {
            return;
        }
        nodesTreated.add(node);

        // Versions are the only leaves added: they must match the filter (when non-zero) and carry
        // flag 2 or 5.
        if (node.isVersion())
        {
            if (filterFamilyFlag != 0 && filterFamilyFlag != node.getFamilyFlag())
            {
                return;
            }
            if (node.getFamilyFlag() != 2 && node.getFamilyFlag() != 5)
            {
                return;
            }
            addToBatch(node);
            return;
        }

        // If the drag and drop started from a folder
        boolean treatChildren = false;
        // Descends into folders always, into other nodes only when their flag matches a non-zero
        // filter or is 2 or 5.
        if (node.isFolder())
        {
            treatChildren = true;
        }
        else if (filterFamilyFlag != 0 && filterFamilyFlag == node.getFamilyFlag())
        {
            treatChildren = true;
        }
        else if (node.getFamilyFlag() == 2 || node.getFamilyFlag() == 5)
        {
            treatChildren = true;
        }

        if (treatChildren == false)
        {
            return;
        }
        List<DBFolder> children = node.getChildren();
        // Children not yet loaded in memory are fetched from the database; findChildren is assumed
        // not to return null.
        if (children == null)
        {
            children = _cAppl.getDAOFactory().createFolderDAO().findChildren(node);
        }
        for (DBFolder dbChild : children)
        {
            addToBatch(dbChild, filterFamilyFlag, nodesTreated);
        }
    }

    /**
     * Manage human interface. When this method is call, the implementer update its own representation
     */
    protected abstract void addRows();

    /**
     * Put the DBFolder ref in the list
     */
    protected abstract void addToBatch(DBFolder dbFolderS);

    /**
     * Update the model
     */
    protected void updateModel()
    {
        // May be overridden
    }

    /**
     * this object contains a set of dbFolder.
     */
    public static class DBFolderModel extends DefaultTableModel
    {
        private List<DBFolder> _listFolders;

        public DBFolderModel()
        {

        }

        public void setFolders(List<DBFolder> folders)
        {
            _listFolders = folders;
        }

        public List<DBFolder> getFolders()
        {
            return _listFolders;
        }

        @Override
        public int getColumnCount()
        {
            return 1;
        }

        @Override
        public String getColumnName(int column)
        {
            return ResMsgVoc.getString("VOC_FOLDERS"); //$NON-NLS-1$
        }

        @Override
        public int getRowCount()
        {
            // A null list is an empty table; rows come from the list, not from DefaultTableModel's
            // own data.
            return _listFolders == null ? 0 : _listFolders.size();
        }

        public DBFolder getItem(int row)
        {
            return _listFolders == null ? null : _listFolders.get(row);
        }

        @Override
        public Object getValueAt(int row, int column)
        {
            return getItem(row);
        }

        @Override
        public Class getColumnClass(int column)
        {
            return DBFolder.class;
        }

        @Override
        public boolean isCellEditable(int row, int column)
        {
            return false;
        }

    }

    protected static class DBFolderTable extends JTable
    {

        public DBFolderTable(TableModel model)
        {
            super(model);
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column)
        {
            // A new renderer is built on every call; null cells keep the default empty rendering.
            return new DefaultTableCellRenderer()
            {

                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                        boolean hasFocus, int r, int c)
                {
                    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
                    // The cast is safe before the null check since casting null succeeds; folder
                    // is only dereferenced after it.
                    DBFolder folder = (DBFolder) value;
                    if (value == null)
                    {
                        return this;
                    }
                    setIcon(DBFolderResources.getIcon(folder, true, true, false, false));
                    setText(FolderRenderer.convertFolderToText(folder, FolderRenderer.DBFolderName.REFPATH));
                    return this;
                }
            };
        }
    }

}
