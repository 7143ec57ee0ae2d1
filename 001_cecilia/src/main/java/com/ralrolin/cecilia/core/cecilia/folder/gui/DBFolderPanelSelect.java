/*
 * Swing panel showing one folder family as a tree, rooted at the folder the DAO returns for the
 * family's root name, with single selection. The tree model's acceptFolder calls back into
 * selectFolder, so a subclass filters the tree by overriding that one method. make registers the
 * model as a folder update listener and dispose removes it, so dispose should be called once the
 * panel is dropped. The protected constructor with create false lets a subclass finish its own
 * setup and then call make itself.
 */
package com.ralrolin.cecilia.core.cecilia.folder.gui;

import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTree;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeModel;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeNode;
import com.ralrolin.cecilia.core.plugin.PlugableAppl;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOFolder;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class DBFolderPanelSelect extends JPanel {

	PlugableAppl _application;
	DBFolder.Family _dbFamily;

	DBFolderTreeModel _ctrlModel;
	DBFolderTree _ctrlTree;

	public DBFolderPanelSelect(PlugableAppl appl, DBFolder.Family dbFamily) {
		this(appl, dbFamily, true);
	}
	
	/**
	 * With create false, make is not run, so the model and tree stay null until the subclass calls
	 * make.
	 */
	protected DBFolderPanelSelect(PlugableAppl appl, DBFolder.Family dbFamily, boolean create) {
		super(new BorderLayout());

		_application=appl;
		_dbFamily=dbFamily;
		
		if(create) make();
	}

	protected String getRootName() {
		return _dbFamily.getRootName();
	}

	/**
	 * Default filter: every folder is accepted. The model reaches this through its acceptFolder
	 * override.
	 */
	public boolean selectFolder(DBFolder dbFolder) {
		return true;	// no filter
	}

	// Reset the panneau
	public void resetCache() {
		// Reloads the root from the DAO and puts it on the existing model, so make must have run
		// first.
		DAOFolder daoFolder=_application.getDAOFactory().createFolderDAO();
		DBFolder root=daoFolder.getRootID(getRootName());
	
		_ctrlModel.setFolderRoot(root);
	}
	
	public DBFolderTree getCtrlTree() {
		return _ctrlTree;
	}

	public DBFolderTreeModel getCtrlModel() {
		return _ctrlModel;
	}

	protected void make() {
		DAOFolder daoFolder=_application.getDAOFactory().createFolderDAO();
		DBFolder root=daoFolder.getRootID(getRootName());
		
		// A missing root aborts before any model is built or listener registered.
		if(root==null) throw new NullPointerException();

		// Create the model 
		_ctrlModel=createTreeModel(_application, _dbFamily);
		_ctrlModel.setFolderRoot(root);
		_ctrlModel.setWithNodeFile(false);
		// Paired with removeFolderUpdateListener in dispose.
		_application.addFolderUpdateListener(_ctrlModel);
		
		// Create the tree
		_ctrlTree=new DBFolderTree(_application, _ctrlModel, true);
		_ctrlTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		
		_ctrlTree.doExpand(Collections.singletonList(root), 0);
		
		// The scroller
		JScrollPane scroll=new JScrollPane(_ctrlTree);
		scroll.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	
		// Add to IHM
		add(scroll, BorderLayout.CENTER);
	}
	
	protected DBFolderTreeModel createTreeModel(PlugableAppl appl, DBFolder.Family dbFamily) {
		DAOFactory daoFactory=appl.getDAOFactory();
		
		// The anonymous override makes the model defer to this panel's selectFolder, including any
		// subclass override of it.
		return new DBFolderTreeModel(daoFactory.createFolderDAO(),daoFactory.createUserDAO(),appl.getDBUser(),dbFamily,"Select-"+dbFamily) {
			@Override
			public boolean acceptFolder(DBFolder dbFolder) {
				return DBFolderPanelSelect.this.selectFolder(dbFolder);
			}
		};
	}

	/**
	 * Returns null when nothing is selected. Paths whose last node is null are skipped and the
	 * array is shrunk: 3 paths with one null node give j=2 and a 2-element copy, and j=0 gives
	 * null.
	 */
	public DBFolder[] getSelectFolders() {
		TreePath[] paths=_ctrlTree.getSelectionPaths();
		if(paths==null) return null;

		DBFolder[] dbFolders=new DBFolder[paths.length];
				
		int j=0;
		for(int i=0;i<paths.length;i++) {
			DBFolderTreeNode selectNode=(DBFolderTreeNode)paths[i].getLastPathComponent();
			if(selectNode==null) continue;
		
			dbFolders[j++]=selectNode.getDBFolder();
		}
		if(j==paths.length) return dbFolders;
		if(j==0) return null;
		
		DBFolder[] result=new DBFolder[j];
		System.arraycopy(dbFolders, 0, result, 0 , j);
		return result;
	}

	/**
	 * A version folder is returned as is, and any other non-model folder gives null. A model
	 * folder gives its single child only when expand is true and it has exactly one child, so
	 * children [v1] give v1 and [v1, v2] give null.
	 */
	public DBFolder getSelectFolder(boolean expand) {
		TreePath path=_ctrlTree.getSelectionPath();
		if(path==null) return null;

		DBFolderTreeNode selectNode=(DBFolderTreeNode)path.getLastPathComponent();
		if(selectNode==null) return null;

		DBFolder dbFolder=selectNode.getDBFolder();
		if(dbFolder==null) return null;

		if(dbFolder.isVersion()==true) return dbFolder;
		if(dbFolder.isModel()==false) return null;
		if(expand==false) return null;

		// Here if a model and must be expand
		List<DBFolder> children=dbFolder.getChildren();
		// Children come from the DAO only when the folder holds no list of its own.
		if(children==null) {
			DAOFactory daoFactory=_application.getDAOFactory();
			DAOFolder daoFolder=daoFactory.createFolderDAO();
			
			children=daoFolder.findChildren(dbFolder);
		}
		if(children==null || children.size()!=1) return null;
		
		// Here if must expand, else null
		return children.get(0);
	}

	public void setSelectFolder(DBFolder dbFolder) {
		_ctrlTree.doSelect(dbFolder==null?null:Collections.singletonList(dbFolder));
	}

	public void setSelectFolder(String strPath) {
		DAOFactory daoFactory=_application.getDAOFactory();
		DAOFolder daoFolder=daoFactory.createFolderDAO();
		// The path is looked up under this family's root name, and a null result is passed on to
		// setSelectFolder as is.
		DBFolder dbFolder=daoFolder.findFolder(getRootName(), strPath);
		
		setSelectFolder(dbFolder);
	}

	// ==================================================================================
	// COMPONENT LIFE CYCLE
	// ==================================================================================

	public void dispose() {
		// _application is cleared before the listener is removed, so a second dispose does
		// nothing. Methods that use _application must not run after dispose.
		if(_application!=null) {
			PlugableAppl appl=_application;
			_application=null;
			
			appl.removeFolderUpdateListener(_ctrlModel);
		}
	}
}
