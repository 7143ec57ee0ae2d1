/*
 * Dialog that shows a root folder's dependency folders in a tree table, with the access right a
 * chosen user holds on each one and a count of dependencies where that right is NONE. setSelect
 * stores the root, the user and a fresh dependency map, then fills the map. The tree table is
 * built on the first setVisible and shows only folders that are keys of that map. Choosing another
 * user in the combo box refills the map's rights in place and repaints the tree. The map _depends
 * is read by the header listener, the tree filter and the User column.
 */
package com.ralrolin.cecilia.core.cecilia.folder.gui;

import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeNode;
import com.ralrolin.cecilia.core.cecilia.folder.FolderTreeTable;
import com.ralrolin.cecilia.core.cecilia.folder.FolderTreeTableModel;
import com.ralrolin.cecilia.core.cecilia.user.UserRenderer;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.db.dao.DAOUser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DBFolderDlgDepend extends JDialogCecilia
{
    DAOFactory      _daoFactory ;
    DBFolder        _selectFolder ;
    DBUser          _dbUser ;
    /**
     * Maps each dependency folder to the selected user's right on it. Its keys also decide which
     * folders the tree shows. It is created only in setSelect and refilled by changeUser.
     */
    Map<DBFolder, DBAccess.Right> _depends ;
    /**
     * Set once the tree table has been built, so create does its work only once per dialog.
     */
    boolean         _bCreate = false ;
    boolean         _isDebugMode = false ;

    JScrollPane         _scrollPanel ;
    FolderTreeTableModel _modelTree ;
    FolderTreeTable     _ctrlTree ;
    JLabel              _lblFolder ;
    JLabel              _lblError ;
    JComboBox           _ctrlUser ;

    public DBFolderDlgDepend(Window owner, DAOFactory daoFactory)    
    {
        super(owner, false) ;

        _daoFactory = daoFactory ;

        _scrollPanel = new JScrollPane() ;
        _scrollPanel.setPreferredSize(new Dimension(600, 400)) ;
        _scrollPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10)) ;

        getContentPane().setLayout(new BorderLayout()) ;
        getContentPane().add(createHeader(), BorderLayout.NORTH) ;
        getContentPane().add(_scrollPanel, BorderLayout.CENTER) ;
        getContentPane().add(createButPanelClose(false), BorderLayout.SOUTH) ;
        init() ;
        pack() ;
    }
    
    public void setDebugMode(boolean value)
    {
        _isDebugMode = value ;
    }

    /**
     * Must run before the dialog is first shown: create reads _dbUser, and the tree filter reads
     * _depends, which is assigned only here. dbRoot must not be null, because its ref path is read
     * at once. The method returns this for chaining.
     */
    public DBFolderDlgDepend setSelect(DBFolder dbRoot, Set<DBFolder> depends, DBUser dbUser)
    {
        _selectFolder = dbRoot ;
        _lblFolder.setText("Selected: " + dbRoot.getRefPath()) ;
        _depends = new HashMap<>() ;
        _dbUser = dbUser ;
        changeUser(dbUser, depends) ;
        return(this) ;
    }
    
    /**
     * Puts one right per folder into the existing map and counts the NONE results. For example, if
     * two of three dependencies come back NONE, the label reads "Error: 2". From the combo box,
     * depends is _depends.keySet() itself. That is allowed because put only replaces values for
     * keys already present, which is not a structural change to the HashMap.
     */
    protected void changeUser(DBUser dbUser, Collection<DBFolder> depends)
    {
        int nbrError = 0 ;

        for (DBFolder dbFolder : depends)
        {
            DBAccess.Right right = _daoFactory.createFolderDAO().getAccessRight(dbFolder, dbUser) ;
            if (right == DBAccess.Right.NONE) nbrError++ ;
            _depends.put(dbFolder, right) ;
        }

        _lblError.setText("Error: " + nbrError) ;
    }

    @Override
    public void setVisible(boolean b)
    {
        // The tree is built on first show rather than in the constructor, so the map and user from
        // setSelect exist by then.
        if (!_bCreate)
        {
            create() ;
        }
        super.setVisible(b) ;
    }

    /**
     * The synchronized flag check makes any later call return at once. Selecting _dbUser can fire
     * the combo's action listener, which repaints _ctrlTree, so the selection comes after the tree
     * is built.
     */
    private synchronized void create()
    {
        if (_bCreate) return ;
        _bCreate = true ;

        init() ;
        _scrollPanel.setViewportView(createTreeTable()) ;

        _ctrlUser.setSelectedItem(_dbUser) ;
    }

    private Component createHeader()
    {
        _lblFolder = new JLabel("Depends: folder/folder/model;version") ;
        _lblError  = new JLabel("Error: 0") ;

        DAOUser daoUser = _daoFactory.createUserDAO() ;
        _ctrlUser = new JComboBox(new Vector<>(daoUser.findAll())) ;
        _ctrlUser.setRenderer(new UserRenderer()) ;
        _ctrlUser.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // -1 means nothing is selected, for example when the user list is empty.
                if (_ctrlUser.getSelectedIndex() == -1) return ;

                DBUser dbuser = (DBUser)_ctrlUser.getSelectedItem() ;
                // Passing the map's own key set recomputes every dependency for the newly chosen
                // user.
                changeUser(dbuser, _depends.keySet()) ;
                // A repaint is enough, because only the User column values change; the set of keys
                // that filters the rows stays the same.
                _ctrlTree.repaint() ;
            }
        });

        JPanel header = new JPanel(new GridBagLayout()) ;
        header.add(_lblFolder, new GridBagConstraints(0,0,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0)) ;
        header.add(_lblError,  new GridBagConstraints(1,0,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0)) ;
        header.add(new JLabel("User"),       new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0)) ;
        header.add(_ctrlUser,  new GridBagConstraints(3,0,1,1,1.0,0.0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0)) ;
        return(header) ;
    }

    private Component createTreeTable()
    {
        DAOFolder daoFolder = _daoFactory.createFolderDAO() ;
        DBFolder  dbRoot = daoFolder.getRootID("ROOT") ;

        _modelTree = new FolderTreeTableModel(daoFolder, dbRoot)
        {
            @Override
            public boolean acceptFolder(DBFolder dbFolder)
            {
                // Any folder that is not a key of _depends is refused before the base filter runs;
                // the base filter still applies to the others.
                if (!_depends.containsKey(dbFolder)) return(false) ;
                return(super.acceptFolder(dbFolder)) ;
            }

            @Override
            public int getColumnCount()
            {
                // With debug off, indexes 0 to 6 are shown. Debug mode adds index 7, the update
                // time.
                return(_isDebugMode ? 8 : 7) ;
            }

            @Override
            protected IDCol convertColIndexToColID(int column)
            {
                switch (column)
                {
                case 0 : return(IDCol.NAME) ;
                case 1 : return(IDCol.OWNER) ;
                case 2 : return(IDCol.GROUP) ;
                case 3 : return(IDCol.ACCESS_GROUP) ;
                case 4 : return(IDCol.ACCESS_OTHER) ;
                case 5 : return(IDCol.SPECIFIC1) ;
                case 6 : return(IDCol.SPECIFIC2) ;
                case 7 : return(IDCol.TIME_UPT) ;
                default: return(IDCol.ERROR) ;
                }
            }

            @Override
            protected String getColumnName(IDCol colID)
            {
                // Here SPECIFIC1 shows the folder's group access list, and SPECIFIC2 shows the
                // selected user's right from _depends.
                if (colID == IDCol.SPECIFIC1) return("Specific.Rights") ;
                if (colID == IDCol.SPECIFIC2) return("User") ;
                return(super.getColumnName(colID)) ;
            }

            @Override
            protected Class getColumnClass(IDCol colID)
            {
                if (colID == IDCol.SPECIFIC1) return(String.class) ;
                if (colID == IDCol.SPECIFIC2) return(DBAccess.Right.class) ;
                return(super.getColumnClass(colID)) ;
            }

            @Override
            protected Object getValueAt(DBFolderTreeNode node, IDCol colID)
            {
                if (colID == IDCol.SPECIFIC1)
                {
                    // Uses the folder's loaded accesses and falls back to a DAO lookup when none
                    // are loaded. "???" marks accesses that could not be found, and an empty list
                    // gives an empty cell. For example, groups G1 and G2 whose rights have chars x
                    // and y render as "G1[x], G2[y]".
                    List<DBAccess> accesses = node.getDBFolder().getAccesses() ;
                    if (accesses == null) accesses = _daoFolder.findAccesses(node.getDBFolder()) ;
                    if (accesses == null) return("???") ;
                    if (accesses.isEmpty()) return("") ;

                    StringBuilder sb = new StringBuilder() ;
                    for (int i = 0; i < accesses.size(); i++)
                    {
                        if (i > 0) sb.append(", ") ;
                        DBAccess access = accesses.get(i) ;
                        sb.append(access.getGroup().getName()).append("[").append(access.getRight().getChar()).append("]") ;
                    }
                    return(sb.toString()) ;
                }
                else if (colID == IDCol.SPECIFIC2)
                {
                    // The right as last computed by changeUser for the user chosen in the combo
                    // box.
                    return(_depends.get(node.getDBFolder())) ;
                }
                return(super.getValueAt(node, colID)) ;
            }
        } ;
        
        _ctrlTree = new FolderTreeTable(_modelTree)
        {
            @Override
            protected int definePreferredWidth(FolderTreeTableModel.IDCol colID)
            {
                if (colID == FolderTreeTableModel.IDCol.NAME)        return(250) ;
                if (colID == FolderTreeTableModel.IDCol.SPECIFIC1)   return(150) ;
                return(super.definePreferredWidth(colID)) ;
            }
        } ;
        // The root row is hidden, and expansion starts from the root's children, so the dependency
        // folders appear as top-level rows.
        _ctrlTree.getTree().setRootVisible(false) ;
        _ctrlTree.setPreferredScrollableViewportSize(new Dimension(300, 400)) ;
        
        DBFolderTreeNode.expandTree(_ctrlTree.getTree(), _modelTree, dbRoot.getChildren(), -1) ;
        return(_ctrlTree) ;
    }
}
