/*
 * Builds the tree-shaped variant of the import dialog. createTreeTable loads the folder hierarchy
 * through the import DAO into ImportTreeTableModel and shows it in ImportTreeTable, whose
 * check-box columns read and write per-folder choices kept in the shared _mapImport. The model
 * filters folders by the conflict filter combo and the choice flags, and any model change
 * refreshes the import label. goNext and goPrev walk the tree leaf by leaf and select the result
 * through selectTreeNode. ImportTreeTable looks up each folder in the conflict map and opens a
 * comparison dialog for folders with conflicts, from a popup action or a left double-click.
 */
package com.ralrolin.cecilia.io.imports.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeNode;
import com.ralrolin.cecilia.core.cecilia.folder.FolderTreeTable;
import com.ralrolin.cecilia.core.cecilia.folder.FolderTreeTableModel;
import com.ralrolin.cecilia.core.cecilia.folder.FolderTreeTableModel.IDCol;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.DBComparaisons;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.DBComparaisonsPanel;
import com.ralrolin.cecilia.io.imports.ChoiceImport;
import com.ralrolin.cecilia.io.imports.MapImport;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Dialogue d'import presentant les dossiers sous forme d'arbre.
 */
public class DlgImportTree extends DlgImportAbstract
{
    /**
     * Model behind _ctrlTTable; it stays null until createTreeTable runs, which is why
     * changeFilter checks it.
     */
    ImportTreeTableModel _modelTTable;
    /** Tree Table Control */
    FolderTreeTable _ctrlTTable;



    /**
     * Constructeur.
     */
    public DlgImportTree(Window owner, MapImport mapImport)
    {
        super(owner, mapImport);
    }
    

    
    
    /**
     * Builds the model and the table from the import DAO, then sets renderers and editors by
     * column ID rather than by position, so a change of order in convertColIndexToColID keeps each
     * check-box on its own column.
     */
    @Override
    protected JComponent createTreeTable()
    {
        DAOFolder daoFolder = _mapImport.getDAOImport().createFolderDAO();
        DBFolder dbRoot = daoFolder.getRootID("ROOT");
        _modelTTable = new ImportTreeTableModel(daoFolder, dbRoot);
        _ctrlTTable = new ImportTreeTable(this.getOwner(), _modelTTable, _mapImport.getMapConflicts());

        TableColumnModel colModel = _ctrlTTable.getColumnModel();
        for (int i = 0; i < colModel.getColumnCount(); i++)
        {
            TableColumn tcol = colModel.getColumn(i);
            IDCol colID = _modelTTable.convertColIndexToColID(i);
            switch (colID)
            {
                case SPECIFIC1:
                    // Each check-box column gets a renderer and an editor built with the same
                    // number: the import column uses 2, the database column 3 and the error column
                    // 1.
                    tcol.setCellRenderer(new DlgImportAbstract.CheckImportRenderer(2));
                    tcol.setCellEditor(new DlgImportAbstract.CheckImportEditor(_ctrlTTable, 2));
                    break;
                case SPECIFIC2:
                    tcol.setCellRenderer(new DlgImportAbstract.CheckImportRenderer(3));
                    tcol.setCellEditor(new DlgImportAbstract.CheckImportEditor(_ctrlTTable, 3));
                    break;
                case SPECIFIC4:
                    tcol.setCellRenderer(new DlgImportAbstract.CheckImportRenderer(1));
                    tcol.setCellEditor(new DlgImportAbstract.CheckImportEditor(_ctrlTTable, 1));
                    break;
                default:
                    break;
            }
        }

        // Every model change, including the row updates fired by setValueAt, refreshes the import
        // label.
        _ctrlTTable.getModel().addTableModelListener(new TableModelListener()
        {
            public void tableChanged(TableModelEvent e)
            {
                updateLabelImport();
            }
        });


        // The root is hidden and its children are expanded, so the first visible rows are the
        // top-level folders; setSelectionRow(-1) leaves nothing selected, so the first goNext
        // starts from the root.
        _ctrlTTable.getTree().setRootVisible(false);
        _ctrlTTable.setPreferredScrollableViewportSize(new Dimension(500, 400));
        DBFolderTreeNode.expandTree(_ctrlTTable.getTree(), _modelTTable, dbRoot.getChildren(), -1);
        _ctrlTTable.getTree().setSelectionRow(-1);
        return _ctrlTTable;
    }
    
    
    /**
     * Rebuilds the view after the filter changes, taking the root from _mapImport.getRootImport()
     * instead of the DAO root used at creation.
     */
    @Override
    protected void changeFilter()
    {
        // changeFilter may be called before createTreeTable has built the model; nothing is done
        // then.
        if ( _modelTTable == null )
        {
            return;
        }
        DBFolder dbRoot =_mapImport.getRootImport();
        _modelTTable.setFolderRoot(dbRoot);
        DBFolderTreeNode.expandTree(_ctrlTTable.getTree(), _modelTTable, dbRoot.getChildren(), -1);
        _ctrlTTable.getTree().setSelectionRow(-1);
    }
    
    /**
     * Allons au prochain element.
     * 
     */
    @Override
    protected void goNext()
    {
        // Starts from the selected row's node, or from the root when no row is selected, so the
        // first call selects the first leaf of the tree.
        TreeNode current = null;
        int row = _ctrlTTable.getSelectedRow();
        if ( row != -1 )
        {
            current = _ctrlTTable.getObjectAtRow(row);            
        }
        if ( current == null)
        {
            current = _modelTTable.getRoot();
        }
     
        // When no further leaf exists the selection is left unchanged.
        TreeNode next = findNext(current);        
         if (next != null) {selectTreeNode(next); } 
    }
    
    /**
     * Walks down from current, taking the first child when first is true and the last child
     * otherwise, until it reaches a leaf or a node without children. A node with no children whose
     * isLeaf is false is returned as is, so callers test isLeaf on the result.
     */
    private TreeNode findInDepth(TreeNode current, boolean first)
    {
        // On descend jusqu'a une feuille (premier ou dernier fils)
        while (current != null)
        {
            if (current.isLeaf() )
            {
                break;
            }
            if (current.getChildCount() > 0 )
            {
                if (first) current = current.getChildAt(0);
                else current = current.getChildAt(current.getChildCount() -1);
            }
            else
            {
                break;
            }
        }
        return current;        
    }
    
    /**
     * Finds the leaf after begin in depth-first order. A node with children is not climbed from:
     * the descent starts on it, so from a folder the result is its own first leaf. Example: the
     * root holds leaf A and folder B with leaf C; from A the climb finds sibling B at index 1 and
     * the descent returns C; from C the climb reaches the root without a later sibling and the
     * result is null.
     */
    private TreeNode findNext(TreeNode begin)
    {   
        TreeNode current = begin;
                
        if (current.isLeaf() || (current.getChildCount() ==0))
        {
            // On remonte
            boolean stop = false;
            while (!stop)
            {
                TreeNode parent = current.getParent();
                if ( parent == null)
                {
                    current = null;
                    stop = true;
                }
                else
                {
                    int idx = parent.getIndex(current);
                    // idx >= 0 rejects the -1 that getIndex gives for a node its parent does not
                    // list; such a node is climbed past like a last child.
                    if ( (idx >= 0) && ( (idx+1) < parent.getChildCount()) )
                    {
                        current = parent.getChildAt(idx+1);
                        stop = true;
                    }
                    else
                    {
                        current = parent;
                    }
                }
            }
            if ( current == null)
            {
                return null;
            }
        }

        // On descend sur la gauche
        current = findInDepth(current, true);
        // When the descent ends on a childless non-leaf node, no leaf is returned and navigation
        // stops there.
        if (current.isLeaf() ) {return current;} 
        return null;      
    }
    
    
    /**
     * Allons a l'element precedent.
     * 
     */
    @Override
    protected void goPrev()
    {
        TreeNode current = null;
        int row = _ctrlTTable.getSelectedRow();
        if ( row != -1 )
        {
            current = _ctrlTTable.getObjectAtRow(row);            
        }

        // With a non-leaf selected, the code first climbs to the nearest preceding sibling of the
        // node or of one of its ancestors, and findPrev then starts from that node.
        if ( (current != null) && (!current.isLeaf()) )
        {
            // On remonte
            boolean stop = false;
            while (!stop)
            {
                TreeNode parent = current.getParent();
                if ( parent == null)
                {
                    current = null;
                    stop = true;
                }
                else
                {
                    int idx = parent.getIndex(current);
                    if ( idx > 0 )
                    {
                        current = parent.getChildAt(idx-1);
                        stop = true;
                    }
                    else
                    {
                        current = parent;
                    }
                }
            }
        }
        
        // With nothing selected, or when the climb passed the top, the search starts from the
        // root, and findPrev from the root descends to the last leaf of the tree.
        if ( current == null)
        {
            current = _modelTTable.getRoot();
        }


        TreeNode prev = findPrev(current);        
        if (prev != null) {selectTreeNode(prev); } 
    }
    
    /**
     * Finds the leaf before begin in depth-first order: from a leaf it climbs to the nearest
     * previous sibling, then descends through last children. Example: the root holds folder B with
     * leaf C, then leaf D; from D the previous sibling B is found and the descent returns C; from
     * C, C is first in B and B is first under the root, so the result is null. From a node with
     * children it descends straight to that node's last leaf.
     */
    private TreeNode findPrev(TreeNode begin)
    {   
        TreeNode current = begin;
        
        if (current.isLeaf() || (current.getChildCount() ==0))
        {
            // On remonte
            boolean stop = false;
            while (!stop)
            {
                TreeNode parent = current.getParent();
                if ( parent == null)
                {
                    current = null;
                    stop = true;
                }
                else
                {
                    int idx = parent.getIndex(current);
                    // idx > 0 also rejects -1, so a node missing from its parent is treated like a
                    // first child.
                    if ( idx > 0 )
                    {
                        current = parent.getChildAt(idx-1);
                        stop = true;
                    }
                    else
                    {
                        current = parent;
                    }
                }
            }
            if ( current == null)
            {
                return null;
            }
        }

        // On descend sur la droite
        current = findInDepth(current, false);        
        // Same rule as in findNext: a childless non-leaf at the end of the descent gives null.
        if (current.isLeaf() ) { return current; }
        return null;      
    }

    
    /**
     * Selects a node that may sit inside collapsed folders: builds its path from the model,
     * expands the parent path, then converts the path to a row. The tree row is used directly as
     * the table row.
     */
    private void selectTreeNode(TreeNode next)
    {
        TreeNode pathNodes[] = _modelTTable.getPathToRoot(next);        
        if ( pathNodes  != null)
        {
            if (pathNodes.length > 0 )
            {
                TreePath treePath = new TreePath(pathNodes);
                TreePath treeParentPath = treePath.getParentPath();

                JTree tree = _ctrlTTable.getTree();
                if ( !tree.isExpanded(treeParentPath))
                {
                    _ctrlTTable.expandPath(treeParentPath);
                }

                // getRowForPath gives -1 when the path is not shown, and the selection is then
                // left alone.
                int newRow = tree.getRowForPath(treePath);
                if (newRow != -1)
                {
                    int rowHeight = _ctrlTTable.getRowHeight();
                    // The rectangle assumes every row has the same height: row 7 with a height of
                    // 20 gives y = 140.
                    Rectangle rectRow = new Rectangle(1, newRow*rowHeight, 2, rowHeight);
                    _ctrlTTable.scrollRectToVisible(rectRow);

                    // On selectionne la derniere ligne, on ecrase tout
                    _ctrlTTable.clearSelection();
                    // The preceding clearSelection makes the table hold exactly this one row even
                    // if several were selected.
                    _ctrlTTable.addRowSelectionInterval(newRow, newRow);
                }
            }
        }
    }
    
    /**
     * Connaitre les elements selectionnes.
     */
    @Override
    protected List<DBFolder> getSelectedFolders()
    {
        // Returns the folders of the selected rows in the order getSelectedRows gives them, or
        // null rather than an empty list when nothing is selected, so callers must test for null.
        int[] rows = _ctrlTTable.getSelectedRows();
        if ( rows.length == 0)
        {
            return null;
        }
        
        List<DBFolder> result = new ArrayList<DBFolder>(rows.length);
        for (int i = 0; i < rows.length; i++)
        {
            result.add(_ctrlTTable.getObjectAtRow(rows[i]).getDBFolder());
        }
        return result;
    }


    /**
     * Inner model that reads the dialog's filter combo and _mapImport, so it works only inside a
     * DlgImportTree instance. Column positions are defined once in convertColIndexToColID; the
     * renderers in createTreeTable and the widths in ImportTreeTable follow the IDs.
     */
    class ImportTreeTableModel extends FolderTreeTableModel
    {
        public ImportTreeTableModel(DAOFolder daoFolder, DBFolder root)
        {
            super(daoFolder, root);
        }
        
        /**
         * Accepts a system folder when at least one direct child is accepted; children go through
         * acceptFolder, so nested system folders recurse downward. The scan starts from the last
         * child and stops at the first one accepted. A null child list rejects the folder.
         */
        private boolean acceptFolder_rec(DBFolder dbFolder)
        {
            List<DBFolder> children = dbFolder.getChildren();
            if ( children == null ) {return false;} 

            for (int i = children.size() - 1;  i>=0; i--)
            {
                if ( acceptFolder(children.get(i)) ) {return true;}
            }
            return false;
        }

        
        public boolean acceptFolder(DBFolder dbFolder)
        {
            // System folders are never tested against the filter themselves: an empty one is
            // hidden and the others depend only on their descendants.
            if ( dbFolder.isSystem()  && (dbFolder.getChildren().size() == 0) ) {return false;} 
            
            if ( dbFolder.isSystem()  )
            {
                return acceptFolder_rec(dbFolder);
            }
            
            // The three conflict filters test bits of the folder's external flag: with ERRORS a
            // folder is kept when flag & MASK_ERROR is not zero. Any other choice uses the
            // superclass filter.
            final FilterChoice choice = (FilterChoice)_ctrlFilterConflict.getSelectedItem();
            switch (choice)
            {
                case ERRORS:
                    return ( (dbFolder.getExternalFlag() & ChoiceImport.MASK_ERROR) != 0);

                case CONFLICTS:
                    return ( (dbFolder.getExternalFlag() & ChoiceImport.MASK_CONFLICT) != 0);

                case TRUECONFLICTS:
                    return ( (dbFolder.getExternalFlag() & ChoiceImport.MASK_CONFLICT_TRUE) != 0);

                default:
                    // Lanceons le filtrage natif de Cecilia
                    return super.acceptFolder(dbFolder);
            }
        }
        
        /**
         * Five columns, matching cases 0 to 4 of convertColIndexToColID; any other index maps to
         * IDCol.ERROR.
         */
        @Override
        public int getColumnCount()
        {
            return 5;
        }
        
        /**
         * On screen the order is name, error, import, database, information.
         */
        @Override
        public IDCol convertColIndexToColID(int column)
        {
            switch(column)
            {
                case 0:
                    return IDCol.NAME;
                case 1:
                    return IDCol.SPECIFIC4;
                case 2:
                    return IDCol.SPECIFIC1;
                case 3:
                    return IDCol.SPECIFIC2;
                case 4:
                    return IDCol.SPECIFIC3;
                default:
                    return IDCol.ERROR;
            }
        }
        
        @Override
        protected String getColumnName(IDCol colID)
        {
            switch (colID)
            {
                case SPECIFIC1:
                    return ResMsgVoc.getString("VOC_IMPORT");
                case SPECIFIC2:
                    return ResMsgVoc.getString("VOC_DATABASE");
                case SPECIFIC4:
                    return ResMsgVoc.getString("VOC_ERROR");
                case SPECIFIC3:
                    return ResMsgVoc.getString("VOC_INFORMATIONS");
                default:
                    return super.getColumnName(colID);
            }
        }
        
        @Override
        protected Class getColumnClass(IDCol colID)
        {
            switch (colID)
            {
                case SPECIFIC1:
                    return Boolean.class;
                case SPECIFIC2:
                    return Boolean.class;
                case SPECIFIC4:
                    return Boolean.class;
                case SPECIFIC3:
                    return String.class;
                default:
                    return super.getColumnClass(colID);
            }
        }
        
        
        /**
         * System folders show unchecked boxes and an empty information text; other folders read
         * their ChoiceImport from _mapImport.
         */
        @Override
        protected Object getValueAt(DBFolderTreeNode node, IDCol colID)
        {
            DBFolder dbFolder = node.getDBFolder();

            switch (colID)
            {
                case SPECIFIC1:
                    if ( dbFolder.isSystem()  ){return false;}
                    return _mapImport.getChoice(dbFolder).isCheckImport();
                case SPECIFIC2:
                    if ( dbFolder.isSystem()  ){return false;}
                    return _mapImport.getChoice(dbFolder).isCheckBase();
                case SPECIFIC4:
                    if ( dbFolder.isSystem()  ){return false;}
                    return _mapImport.getChoice(dbFolder).isCheckError();
                case SPECIFIC3:
                {
                    // The text starts with "[Conflict] " when _mapImport reports a conflict, then
                    // adds the choice message: a conflict with message "x" gives "[Conflict] x",
                    // while no conflict and a null message give "".
                    if ( dbFolder.isSystem()  ){return "";}
                    StringBuilder sb = new StringBuilder();
                    if ( _mapImport.isWithConflict(dbFolder))
                    {
                        sb.append("[Conflict] ");
                    }
                    String msg = _mapImport.getChoice(dbFolder).getMsg();
                    if ( msg != null)
                    {
                        sb.append(msg);
                    }
                    return sb.toString();
                }
                default:
                    return super.getValueAt(node, colID);
            }
        }        
 
        @Override
        public boolean isCellEditable(DBFolderTreeNode node, int row, int column)
        {
            DBFolder dbFolder = node.getDBFolder();
            // The view column index is converted to an ID through the outer dialog's model field.
            IDCol colID = DlgImportTree.this._modelTTable.convertColIndexToColID(column);

            switch (colID)
            {
                // The import and database boxes can be edited only on non-system folders whose
                // choice is in conflict and is neither in error, frozen nor read-only.
                case SPECIFIC1:
                case SPECIFIC2:
                    if ( dbFolder.isSystem()  ){return false;}
                    ChoiceImport choice = _mapImport.getChoice(dbFolder);
                    if ( choice.isCheckError())
                    {
                        return false;
                    }
                    if ( choice.isFreeze() )
                    {
                        return false;
                    }
                    if ( choice.isReadOnly() )
                    {
                        return false;
                    }
                    return choice.isConflict();
                // The error box is editable only when the error is set, but setValueAt returns
                // early for this column, so the edit changes no choice.
                case SPECIFIC4:
                    if ( dbFolder.isSystem()  ){return false;}
                    choice = _mapImport.getChoice(dbFolder);
                    if ( choice.isCheckError())
                    {
                        return true;
                    }
                    return false;
                case SPECIFIC3:
                    return false;
                default:
                    return super.isCellEditable(node, row, column);
            }
        }
        
        /**
         * Writes one check-box edit into _mapImport; columns other than the three boxes go to the
         * superclass.
         */
        @Override
        public void setValueAt(Object aValue, DBFolderTreeNode node, int row, int column)
        {
            IDCol colID = DlgImportTree.this._modelTTable.convertColIndexToColID(column);
            if ( colID == IDCol.SPECIFIC4 )
            {
                // La gestion des erreurs ne peut pas etre modifie
                return;
            }
            if ( ( colID == IDCol.SPECIFIC1) || ( colID == IDCol.SPECIFIC2) )
            {
                DBFolder dbFolder = node.getDBFolder();

                if ( dbFolder.isSystem()  )
                {
                    return;
                }
                
                boolean value = ((Boolean)aValue).booleanValue();
                // Both boxes express one choice, and selectChoice receives the import box state:
                // ticking the database box (true) passes false, unticking it passes true.
                if (colID != IDCol.SPECIFIC1)
                {
                    // On inverse
                    value = !value;
                }
                
                // selectChoice receives a set of one folder; the row update fired next repaints
                // the row and, through the listener added in createTreeTable, refreshes the import
                // label.
                _mapImport.selectChoice(Collections.singleton(dbFolder), value);
                DlgImportTree.this._ctrlTTable.getModel().fireTableRowsUpdated(row, row);
            }
            else
            {
                super.setValueAt(aValue, node, row, column);
            }
        }
    }


    /**
     * Arbre-table d'import avec acces a la comparaison des conflits.
     */
    static public class ImportTreeTable extends FolderTreeTable
    {
        /** Les comparaisons associees */
        private final Map<DBFolder, DBComparaisons> _map;
        /**
         * Owner window of the comparison dialog opened by doCompare.
         */
        private final Window _window;

        /**
         * The model passed must be an ImportTreeTableModel, since updateAction casts _model to
         * that type.
         */
        public ImportTreeTable(Window window, FolderTreeTableModel treeTableModel, Map<DBFolder, DBComparaisons> map)
        {
            super(treeTableModel);
            _window = window;
            _map = map;
            // init runs before the listeners are added because both listeners call updateAction,
            // which uses _compareAction.
            init();

            // Each press updates the action from the cell under the pointer, so a right click sets
            // the popup entry for that cell rather than only for the selection; a left
            // double-click opens the comparison directly.
            addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    updateActionFromMouseEvent(e);
                    if ( (e.getClickCount() == 2) && (SwingUtilities.isLeftMouseButton(e)) )
                    {
                        doCompare();
                    }
                }
            });

            // Selection changes, from keyboard or code, update the action from the selected row
            // and column.
            getSelectionModel().addListSelectionListener((e) -> updateActionFromSelection(e));
        }

        /**
         * Initialisation generale
         */
        private void init()
        {
            // The only popup action; it stays disabled until updateAction finds a folder with
            // conflicts.
            _compareAction = new CeciliaAction(ResMsgVoc.getString("VOC_COMPARISON"))
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    doCompare();
                }
            };
            _compareAction.setIcon(ResIcoCore.getImageIcon("COMPARISON_FRAME"));
            _compareAction.setEnabled(false);

            JPopupMenu menu = new JPopupMenu();
            menu.add(_compareAction);

            setComponentPopupMenu(menu);
        }

        /**
         * Created by init and enabled or disabled by updateAction.
         */
        private CeciliaAction _compareAction;

        /**
         * Comparison of the folder last pointed at or selected in the information column; null
         * when there is none.
         */
        private DBComparaisons _currentCompare;

        /**
         * Check-box columns get 80 pixels, the name and information columns 250; other IDs fall
         * back to the superclass.
         */
        @Override
        protected int definePreferredWidth(IDCol colID)
        {
            switch (colID)
            {
                case SPECIFIC1:
                case SPECIFIC2:
                case SPECIFIC4:
                    return 80;
                case SPECIFIC3:
                    return 250;
                case NAME:
                    return 250;
                default:
                    return super.definePreferredWidth(colID);
            }
        }

        private void updateActionFromMouseEvent(MouseEvent e)
        {
            updateAction(rowAtPoint(e.getPoint()), columnAtPoint(e.getPoint()));
        }

        private void updateActionFromSelection(ListSelectionEvent e)
        {
            updateAction(getSelectedRow(), getSelectedColumn());
        }

        /**
         * Converts view indices to model indices and enables the action only on the information
         * column of a row whose folder has a comparison with conflicts. A column index of -1, from
         * no selection or a point outside the columns, stays -1, maps to IDCol.ERROR and disables
         * the action.
         */
        private void updateAction(int selectedTableRow, int selectedTableCol)
        {
            int selectedRow = convertRowIndexToModel(selectedTableRow);
            int selectedCol = convertColumnIndexToModel(selectedTableCol);

            ImportTreeTableModel model = (ImportTreeTableModel)_model;
            if ( IDCol.SPECIFIC3 != model.convertColIndexToColID(selectedCol) )
            {
                _compareAction.setEnabled(false);
                _currentCompare = null;
                return;
            }

            // The model row index is used as the tree row; a null path means no row under the
            // pointer.
            TreePath treePath = getTree().getPathForRow(selectedRow);
            if ( treePath == null )
            {
                // Aucune ligne sous le curseur
                _compareAction.setEnabled(false);
                _currentCompare = null;
                return;
            }
            DBFolderTreeNode node = (DBFolderTreeNode)treePath.getLastPathComponent();

            DBFolder folder = node.getDBFolder();
            // Comparisons come from the map given to the constructor, keyed by DBFolder; a folder
            // without an entry leaves the action disabled.
            _currentCompare = _map.get(folder);

            _compareAction.setEnabled((_currentCompare != null) && _currentCompare.withConflicts());
        }

        /**
         * The double-click path calls this directly without going through the action's enabled
         * state, so the conflict check is repeated here.
         */
        private void doCompare()
        {
            if ( (_currentCompare != null) && _currentCompare.withConflicts() )
            {
                com.ralrolin.cecilia.dbobj.wrap.compareConflict.DBComparaisonsPanel.DBComparaisonsDlg dlg = new com.ralrolin.cecilia.dbobj.wrap.compareConflict.DBComparaisonsPanel.DBComparaisonsDlg(
                        _window);
                // The dialog labels the two sides "Base" and "Imported".
                dlg.setComparisons(_currentCompare, "Base", "Imported");
                dlg.setVisible(true);
            }
        }

    }


}
