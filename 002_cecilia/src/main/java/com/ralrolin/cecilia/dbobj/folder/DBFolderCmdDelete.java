/*
 * Deletes the folders and model files picked in a folder tree after a confirmation dialog,
 * recording a message per refused folder instead of stopping at the first refusal. The constructor
 * splits the selection into file nodes and folder objects. firstDo deletes the files first, then
 * sorts folders recursively into versions and plain folders. It deletes versions in rounds, each
 * waiting for its relation sources and child versions, then plain folders children-first, then the
 * parents of selected versions if they have become empty. A per-parent count of deleted children
 * decides whether a folder with children may go, and the folder cache is then refreshed, surviving
 * folders reselected and errors shown.
 */
package com.ralrolin.cecilia.dbobj.folder;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTree;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeNode;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeNodeFile;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class DBFolderCmdDelete extends DBFolderCmdWithError {

	private static Logger _LOG = Logger.getLogger(DBFolderCmdDelete.class.getPackage().getName());

	Component _ctrlOwner;
	DBUser _dbUser;
	/**
	 * After construction holds only file nodes, since every other node is moved out into
	 * _listFolderSelected.
	 */
	ArrayList<DBFolderTreeNode> _listTreeNodeFileSelected;
	ArrayList<DBFolder> _listFolderSelected;
	/**
	 * Non-system parents of selected versions that were not themselves selected; they are deleted
	 * only if all their children went, and no error is shown when they cannot be.
	 */
	ArrayList<DBFolder> _listFolderOptionnal;
	/**
	 * Maps each version folder that may be deleted to the folders that are sources of relations on
	 * it and to its child versions. A version is deleted only once its list is empty.
	 */
	HashMap<DBFolder, List<DBFolder>> _collectionVersions;
	/**
	 * Non-version folders accepted by doPrepareDelete_rec, each appended before its descendants
	 * because the recursion runs after the append.
	 */
	ArrayList<DBFolder> _collectionNotVersions;
	/**
	 * Folders actually deleted, used both to decide on a refresh and to pick what to select
	 * afterwards.
	 */
	Set<DBFolder> _setFolderDeleted;
	/**
	 * Folders already passed to doDelete, so a folder reached from two lists is handled, and
	 * possibly refused, only once.
	 */
	Set<DBFolder> _setFolderTreated;

	
	/**
	 * Mutable counter so a map entry can be incremented in place without putting a new value.
	 */
	static class Cpt {
		int _cpt=0;
	}


	// Number of deleted children per parent folder
	HashMap<DBFolder, Cpt> _parentFolders;
	
	private void addParentCounter(DBFolder dbParent) {
		Cpt cpt = _parentFolders.get(dbParent);
		if (cpt==null) {
			cpt = new Cpt();
			_parentFolders.put(dbParent, cpt);
		}
		cpt._cpt++;
	}

	private int getParentCounter(DBFolder dbParent) {
		Cpt cpt = _parentFolders.get(dbParent);
		if (cpt==null) {
			return 0;
		}
		return cpt._cpt;
	}

	
	@Override
	protected String getTitle() {
		return ResMsgVoc.getString("VOC_INFORMATIONS")+" - "+ResMsgVoc.getString("VOC_DELETE");
	}

	/**
	 * Mutates the caller's list: folder nodes are removed from it and that same list object is
	 * then kept as the file-node list.
	 */
	public DBFolderCmdDelete(CAppl appl, DBFolderTree owner, ArrayList<DBFolderTreeNode> listTreeFolder, DBUser dbUser) {
		super(appl, owner);
		_ctrlOwner = owner;
		_dbUser    = dbUser;
		
		_listFolderSelected = new ArrayList<DBFolder>();
		for (Iterator<DBFolderTreeNode> iter = listTreeFolder.iterator(); iter.hasNext();) {
			DBFolderTreeNode node = iter.next();
			if (node instanceof DBFolderTreeNodeFile)
				continue;
			_listFolderSelected.add(node.getSource());
			iter.remove();
		}
		_listTreeNodeFileSelected = listTreeFolder;
		_setFolderDeleted = new HashSet<DBFolder>();
		_setFolderTreated = new HashSet<DBFolder>();
		_listFolderOptionnal = new ArrayList<DBFolder>();
		_collectionVersions = new HashMap<DBFolder, List<DBFolder>>();
		_collectionNotVersions = new ArrayList<DBFolder>();
		_parentFolders = new HashMap<DBFolder, Cpt>();
	}
	
	@Override
	protected boolean prepareDo() {
		if (_listFolderSelected.isEmpty() && _listTreeNodeFileSelected.isEmpty())
			return false;
		
		String first = null;
		int nbr = 0;
		StringBuilder sb = new StringBuilder();
		sb.append("<ul>");
		for (DBFolder dbFolder : _listFolderSelected) {
			if (first==null)
				first = dbFolder.getRefPath();
			// The pre-increment lists at most nine entries; with 12 selected items, nine are
			// listed, nbr reaches 12 and the ellipsis line is added.
			if (++nbr<10)
				sb.append("<li>").append(dbFolder.getRefPath()).append("</li>");
		}
		for (DBFolderTreeNode trFolder : _listTreeNodeFileSelected) {
			if (trFolder instanceof DBFolderTreeNodeFile) {
				DBFolder dbFolder = trFolder.getDBFolder();
				if (first==null)
					first = dbFolder.getRefPath()+"#"+trFolder.getName();
				if (++nbr<10)
					sb.append("<li>").append(dbFolder.getRefPath()).append("#").append(trFolder.getName()).append("</li>");
			}
		}
		
		if (nbr>=10)
			sb.append("<li><b>...</b></li>");
		sb.append("</ul>");
		
		// The single-item dialog names the one path, or path#name for a file, kept in first,
		// rather than the HTML list.
		if (nbr==0)
			return false;
		else if (nbr==1) {
			int result = JOptionPane.showConfirmDialog(JOptionCecilia.getTopContainerOf(getSource()), 
					ResMsgObj.msgFormat("MSG_FOL_DELETE_CONFIRM_ONE", first), 
					ResMsgCore.getString("TITLE_ASK_CONFIRM"), 
					JOptionPane.YES_NO_OPTION, 
					JOptionPane.QUESTION_MESSAGE);
			return (result==JOptionPane.YES_OPTION);
		} else {
			int result = JOptionPane.showConfirmDialog(JOptionCecilia.getTopContainerOf(getSource()), 
					ResMsgObj.msgFormat("MSG_FOL_DELETE_CONFIRM_MORE", sb.toString()), 
					ResMsgCore.getString("TITLE_ASK_CONFIRM"), 
					JOptionPane.YES_NO_OPTION, 
					JOptionPane.QUESTION_MESSAGE);
			return (result==JOptionPane.YES_OPTION);
		}
	}

	@Override
	protected void firstDo() {
		int nbrDelete = 0;
		DAOFolder daoFolder = getAppl().getDAOFactory().createFolderDAO();
		for (int i = _listTreeNodeFileSelected.size()-1; i >= 0; i--) {
			// The cast holds because the constructor removed every non-file node from this list.
			DBFolderTreeNodeFile nodeFile = (DBFolderTreeNodeFile) _listTreeNodeFileSelected.get(i);
			nbrDelete += doDeleteObjModel(nodeFile, daoFolder);
		}
		// A selected version's parent is offered for deletion too, unless it is a system folder or
		// already part of the selection.
		for (int i = _listFolderSelected.size()-1; i >= 0; i--) {
			DBFolder dbFolder = _listFolderSelected.get(i);
			if (dbFolder.isVersion()) {
				DBFolder dbParent = dbFolder.getParent();
				if ((!dbParent.isSystem()) && (!_listFolderSelected.contains(dbParent)))
					_listFolderOptionnal.add(dbParent);
			}
		}
		// The order matters: versions must be classified and deleted before plain folders, so that
		// parents can count their deleted version children.
		nbrDelete += doPrepareDelete_rec(_listFolderSelected, daoFolder);
		nbrDelete += doDeleteVersions(daoFolder);
		// Non-version folders are passed as mandatory, so a non-empty one reports an error,
		// whereas the optional parents on the next line fail silently.
		nbrDelete += doDeleteFolders(_collectionNotVersions, false, daoFolder);
		nbrDelete += doDeleteFolders(_listFolderOptionnal, true, daoFolder);

		if ((!_setFolderDeleted.isEmpty()) || (nbrDelete>0)) {
			getAppl().refreshDAOFolder(true);
			final List<DBFolder> selectAtEnd = defineSelectAtEnd();
			if (!selectAtEnd.isEmpty()) {
				// The reselection is posted to the Swing event queue, so it runs after the current
				// event and the cache refresh have completed.
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						((DBFolderTree) getSource()).doSelect(selectAtEnd);
					}
				});
			}
		}
		if (withWarnning())
			displayErrors(getErrors());
	}
	
	/**
	 * Collects the folders of the selected files that still exist, then for each selected folder
	 * its nearest non-deleted ancestor, skipping system folders and duplicates.
	 */
	private List<DBFolder> defineSelectAtEnd() {
		ArrayList<DBFolder> result = new ArrayList<DBFolder>();
		for (int i = _listTreeNodeFileSelected.size()-1; i >= 0; i--) {
			DBFolder dbFolder = _listTreeNodeFileSelected.get(i).getSource();
			if (_setFolderDeleted.contains(dbFolder))
				continue;
			if (!result.contains(dbFolder))
				result.add(dbFolder);
		}
		for (int i = _listFolderSelected.size()-1; i >= 0; i--) {
			DBFolder dbFolder = _listFolderSelected.get(i);
			while ((dbFolder!=null) && _setFolderDeleted.contains(dbFolder))
				dbFolder = dbFolder.getParent();
			if ((dbFolder!=null) && (!dbFolder.isSystem()) && (!result.contains(dbFolder)))
				result.add(dbFolder);
		}
		return result;
	}

	/**
	 * Folders refused here are not descended into, so their subtrees are never queued for
	 * deletion.
	 */
	private int doPrepareDelete_rec(List<DBFolder> folders, DAOFolder daoFolder) {
		String title = ResMsgVoc.getString("VOC_THE_MODEL");
		int nbrDelete = 0;
		for (int i = 0; i < folders.size(); i++) {
			DBFolder dbFolder = folders.get(i);
			boolean error = true;
			
			// Checks run in this order and only the first failing one is reported per folder.
			if (daoFolder.getAccessRight(dbFolder, _dbUser)!= DBAccess.Right.WRITE) {
				addError(dbFolder, ResMsgObj.getString("MSG_FOL_ERR_ACCESS")); 
			} 
			
			else if (!dbFolder.isVersion()) {
				_collectionNotVersions.add(dbFolder);
				error = false;
			}
			
			else if (dbFolder.isFreeze()) {
				addError(dbFolder, ResMsgObj.msgFormat("MSG_OBJ_ERR_ISFREEZE", title));
			}

			else if (dbFolder.isEdited()) {
				addError(dbFolder, ResMsgObj.msgFormat("MSG_OBJ_ERR_ISEDITED", title)); 
			}

			else if (dbFolder.isLocked()) {
				DBSession dbSession = null; 
				if (dbFolder.getObject()!=null)
					dbSession = dbFolder.getObject().getLockedSession();
				// The message carries the locking user's login, or ??? when no session is known,
				// and a trailing ~ when that session is no longer active.
				addError(dbFolder, ResMsgObj.msgFormat("MSG_OBJ_ERR_ISLOCKED", title, dbSession!=null?dbSession.getUser().getLogin():"???", dbSession!=null && !dbSession.isActive()?" ~":"" ) );
			}
			
			else {
				// Every relation source becomes a prerequisite, so a version used by an unselected
				// folder X keeps X in its list forever and ends with the in-use error.
				if (getAppl().getDAOFactory().createRelationDAO().withSourceRelations(dbFolder)) {
					Collection<DBRelation> dbRelations = getAppl().getDAOFactory().createRelationDAO().getSourceRelations(dbFolder);
					ArrayList<DBFolder> dbSources = new ArrayList<DBFolder>(dbRelations.size());
					for (DBRelation dbRelation : dbRelations)
						dbSources.add(dbRelation.getSource());
					_collectionVersions.put(dbFolder, dbSources);
				} else {
					_collectionVersions.put(dbFolder, new ArrayList<DBFolder>());
				}
				error = false;
			}
			// The children are taken from the folder when loaded, otherwise fetched through the
			// DAO.
			if (error==false) {
				List<DBFolder> children = dbFolder.getChildren();
				if (children==null)
					children = daoFolder.findChildren(dbFolder);
				if (children.size()==0)
					continue;
				doPrepareDelete_rec(children, daoFolder);
				// After the recursion has registered the children, each child that is a version is
				// added to the parent's wait list, so the parent version is deleted only after its
				// child versions.
				List<DBFolder> waitFor = _collectionVersions.get(dbFolder);
				if (waitFor!=null) {
					for (DBFolder child : children)
						if (_collectionVersions.containsKey(child))
							waitFor.add(child);
				}
			}
		}
		
		return nbrDelete;
		
	}
	
	/**
	 * Deletes versions in rounds: each round takes every entry with an empty wait list, then
	 * removes those folders from all other wait lists. Example: V2 waits for V1, V1 waits for
	 * nothing; round one deletes V1, V2's list empties, round two deletes V2.
	 */
	private int doDeleteVersions(DAOFolder daoFolder) {
		int nbrDelete = 0;
		while (!_collectionVersions.isEmpty()) {
			Set<DBFolder> currentFolders = new HashSet<DBFolder>();

			for (Iterator<Map.Entry<DBFolder, List<DBFolder>>> iter = _collectionVersions.entrySet().iterator(); iter.hasNext();) {
				Map.Entry<DBFolder, List<DBFolder>> entry = iter.next();
				if (entry.getValue().isEmpty()) {
					iter.remove();
					// A folder enters currentFolders once doDelete has been called on it, whatever
					// that call returns.
					currentFolders.add(entry.getKey());
					nbrDelete += doDelete(entry.getKey(), false, daoFolder);
				}
			}
			// A round that removes nothing means the remaining entries wait on folders that will
			// never be released, such as unselected sources or a cycle.
			if (currentFolders.isEmpty())
				break;

			for (List<DBFolder> folders : _collectionVersions.values()) {
				for (Iterator<DBFolder> iter = folders.iterator(); iter.hasNext();) {
					DBFolder candidate = iter.next();
					if (currentFolders.contains(candidate))
						iter.remove();
				}
			}
		}
		
		// Every version still mapped here was blocked and gets the in-use message.
		for (DBFolder dbFolder : _collectionVersions.keySet()) {
			addError(dbFolder, ResMsgObj.getString("MSG_FOL_ERR_ISUSED")); 
		}
		

		return nbrDelete;
	}
	
	private int doDeleteFolders(ArrayList<DBFolder> dbFolders, boolean optionnal, DAOFolder daoFolder) {
		int nbrDelete = 0;
		// Walking the list backwards handles descendants before ancestors, because
		// doPrepareDelete_rec appended each ancestor first; for A with child B and grandchild C
		// the order is C, B, A.
		for (int i = dbFolders.size()-1; i >= 0 ; i--) {
			DBFolder dbFolder = dbFolders.get(i);
			nbrDelete += doDelete(dbFolder, optionnal, daoFolder);
		}
		return nbrDelete;
	}

	/**
	 * Returns 1 when the folder was deleted and 0 otherwise, adding an error for a refusal except
	 * the not-empty case of an optional folder.
	 */
	private int doDelete(DBFolder dbFolder, boolean optionnal, DAOFolder daoFolder) {
		String title = ResMsgVoc.getString("VOC_THE_MODEL");
		_LOG.finest("Delete folder - State1: "+dbFolder.getRefPath());
		if (_setFolderTreated.contains(dbFolder))
			return 0;
		_LOG.finest("Delete folder - State2: "+dbFolder.getRefPath());
		_setFolderTreated.add(dbFolder);
		List<DBFolder> children = dbFolder.getChildren();
		if (children==null)
			children = daoFolder.findChildren(dbFolder);
		if (children.size()!=0) {
			// A folder with children is deleted only if at least that many of its children were
			// deleted in this command; for 3 children with 2 deleted, 2<3 refuses it.
			if (getParentCounter(dbFolder)<children.size()) {
				if (!optionnal)
					addError(dbFolder, ResMsgObj.getString("MSG_FOL_ERR_NOTEMPTY"));
				return 0;
			}
		}
		
		_LOG.finest("Delete folder - State3: "+dbFolder.getRefPath());
		if (dbFolder.isFreeze()) {
			addError(dbFolder, ResMsgObj.msgFormat("MSG_OBJ_ERR_ISFREEZE", title));
			return 0;
		}
		if (dbFolder.isEdited()) {
			addError(dbFolder, ResMsgObj.msgFormat("MSG_OBJ_ERR_ISEDITED", title));
			return 0;
		}
		if (dbFolder.isLocked()) {
			DBSession dbSession = null; 
			if (dbFolder.getObject()!=null)
				dbSession = dbFolder.getObject().getLockedSession();
			addError(dbFolder, ResMsgObj.msgFormat("MSG_OBJ_ERR_ISLOCKED", title, dbSession!=null?dbSession.getUser().getLogin():"???", dbSession!=null && !dbSession.isActive()?" ~":"" ) );
			return 0;
		}
		if (daoFolder.getAccessRight(dbFolder, _dbUser)!= DBAccess.Right.WRITE) {
			addError(dbFolder, ResMsgObj.getString("MSG_FOL_ERR_ACCESS")); 
			return 0;
		}
		if (getAppl().getDAOFactory().createRelationDAO().withSourceRelations(dbFolder)) {
			addError(dbFolder, ResMsgObj.getString("MSG_FOL_ERR_ISUSED")); 
			return 0;
		}
		

		if (!daoFolder.delete(dbFolder)) {
			addError(dbFolder, ResMsgObj.getString("MSG_FOL_ERR_DELETE")); 
			return 0;
		}

		_LOG.finest("Delete folder - State4: "+dbFolder.getRefPath());
		// Counting against the parent allows the parent, handled later in the backward walk, to
		// pass the child-count check.
		addParentCounter(dbFolder.getParent());
		_setFolderDeleted.add(dbFolder);
		
		
		return 1;
	}

	/**
	 * Removes one model through the object-model DAO and then its file under the application
	 * temporary directory; returns 1 on success and 0 after recording an error.
	 */
	private int doDeleteObjModel(DBFolderTreeNodeFile trNodeFile, DAOFolder daoFolder) {
		String title = ResMsgVoc.getString("VOC_THE_MODEL");
		DBObjModel dbObjModel = trNodeFile.getObjModel();
		DBFolder dbFolder = trNodeFile.getDBFolder();

		_LOG.finest("Delete ObjModel - State1: "+dbFolder.getRefPath()+", "+dbObjModel.getNature());

		if (dbFolder.isFreeze()) {
			addError(dbFolder, ResMsgObj.msgFormat("MSG_OBJ_ERR_ISFREEZE", title));
			return 0;
		}
		if (dbFolder.isEdited()) {
			addError(dbFolder, ResMsgObj.msgFormat("MSG_OBJ_ERR_ISEDITED", title));
			return 0;
		}
		if (dbFolder.isLocked()) {
			DBSession dbSession = null; 
			if (dbFolder.getObject()!=null)
				dbSession = dbFolder.getObject().getLockedSession();
			addError(dbFolder, ResMsgObj.msgFormat("MSG_OBJ_ERR_ISLOCKED", title, dbSession!=null?dbSession.getUser().getLogin():"???", dbSession!=null && !dbSession.isActive()?" ~":"" ) );
			return 0;
		}
		if (daoFolder.getAccessRight(dbFolder, _dbUser)!= DBAccess.Right.WRITE) {
			addError(dbFolder, ResMsgObj.getString("MSG_FOL_ERR_ACCESS")); 
			return 0;
		}
		

		if (!getAppl().getDAOFactory().createObjModelDAO().delete(dbObjModel)) {
			addError(dbFolder, ResMsgObj.msgFormat("MSG_OBJMOD_ERR_DELETE", dbObjModel.getNature()));
			return 0;
		}
		
		// The local file is removed only after the database delete succeeded, and only if it
		// exists.
		File file = trNodeFile.getFile(getAppl().getTmpDirectory());
		if (file.exists()) {
			file.delete();
		}
		
		_LOG.finest("Delete ObjModel - State2: "+dbFolder.getRefPath()+", "+dbObjModel.getNature());
				
		return 1;
	}
}
