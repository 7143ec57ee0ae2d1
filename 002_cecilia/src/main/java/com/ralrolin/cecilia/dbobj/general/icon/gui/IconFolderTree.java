package com.ralrolin.cecilia.dbobj.general.icon.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeModel;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeNode;
import com.ralrolin.cecilia.core.cecilia.folder.gui.DBFolderDlgDisplayError;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeEditable;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * Folder tree for icons: files cannot be added directly, and icons are created through a dedicated
 * command instead of the generic insert dialog.
 */
public class IconFolderTree extends DBFolderTreeEditable {
	
	/**
	 * Used to do only a selection: properties, rename, delete and freeze actions are not offered.
	 */
	boolean _onlySelect;

	public IconFolderTree (CeciliaAppl application, DBFolderTreeModel model, boolean onlySelect) {
		super (application, model, false);
		
		_onlySelect = onlySelect;

		// Called after _onlySelect is set, so anything built during initialization, such as the
		// popup menu, can already see the selection-only flag.
		initialize ();
	}
	
	@Override
	protected CeciliaAppl getAppl () {
		return (CeciliaAppl) super.getAppl ();
	}
	
	@Override
	protected JPopupMenu createMenuActions (JPopupMenu popupList) {
		// create actions menu, only for visible actions
		
		boolean bReader = getAppl().isReader ();
		
		// Readers never get creation entries; in selection-only mode they still get expand,
		// collapse and refresh.
		if (!bReader) {
		
			popupList.add (_ctrlAddFolder);
	
			popupList.addSeparator ();
		
			popupList.add (_ctrlAdd);
			
		}
		
		if (!_onlySelect) {
		
			popupList.add (_ctrlProp);
	
			if (!bReader) {
				popupList.add (_ctrlRename);
				popupList.add (_ctrlDel);
			}
			
		}
		
		popupList.addSeparator ();
		popupList.add (_ctrlExpand);
		popupList.add (_ctrlCollapse);	
		popupList.add (_ctrlRefresh);
		
		if (getAppl().isDebugMode()) {
		
			popupList.addSeparator ();
			
			popupList.add (_ctrlDebug);

		}
		
		// Freeze needs both write access and a full editing tree.
		if (!_onlySelect && !bReader) {
			popupList.addSeparator ();
			popupList.add (_ctrlFreeze);
		}

		return popupList;
	}
	
	@Override
	protected boolean isEnabledAddFile (DBFolder dbFolder) {
		// never allowed 
		return false;
	}
	
	@Override
	protected void doInsert (DBFolder dbParent) {
		// launch a dialog for create a new icon
		
    	DBFolder.Family familyFolder = dbParent.getFamily ();
    	if (familyFolder == DBFolder.Family.APPLICATION)
    		// can't create an icon in an application folder
    		return;
    	
		// Below the family's folder depth, an insert creates a sub-folder; at or beyond it, an
		// insert creates an icon.
		int depth = dbParent.getDepthUntilSystem ();
		
		boolean createFamily = depth < familyFolder.getDepthFolder ();
		if (createFamily) {
			// it's for create a folder  - open normal dialog
			super.doInsert (dbParent);
			return;
		}
		
		if (!dbParent.isFolder ())
			// an icon can only be added to a folder
			return;		
		
		DBFolderTreeNode ndParent = _model.getTreeNode (dbParent);
		if (ndParent == null)
			// folder not found in the tree
			return;
		// Read-only nodes are skipped silently, with no message shown to the user.
		if (ndParent.isReadOnly ()) {
			// no write right of this folder
			return;
		}
		
		DBIconCmdInsert cmd = new DBIconCmdInsert (getAppl(), this);
		cmd.setDBFolder (dbParent).setDBUser (_model.getDBUser ());
		cmd.realiseDo ();
		
		// The error dialog is modal, so this method returns only after the user closes it.
		if (cmd.withWarnning ()) {
			// some errors or warning
			DBFolderDlgDisplayError dlg = new DBFolderDlgDisplayError (SwingUtilities.getWindowAncestor (this));
			dlg.setTitle (ResMsgVoc.getString ("VOC_ERROR") + " - " + getAppl ().getTitle ());
			dlg.setErrors (cmd.getErrors ());
			dlg.setSelectTree (this);
			dlg.setModal (true);
			dlg.setLocationRelativeTo (JOptionCecilia.getTopContainerOf (this));
			dlg.setVisible (true);
		}

	}
	
	@Override
	protected void doEdit (DBFolderTreeNode selectNode, boolean readOnly) {
		// nothing to do to edit an icon
	}
	
	@Override
	protected void refreshActions () {
		// calculate state of menu and control that are enable/disable
		
		super.refreshActions ();
		
		// With zero or several nodes selected, the enabled states set by the superclass are kept
		// unchanged.
		if (getSelectionCount () != 1)
			// no single selection
			return;
		
		TreePath selPath =  getSelectionPath ();
		DBFolderTreeNode selFolder = (DBFolderTreeNode) selPath.getLastPathComponent ();
		
		boolean isReadOnly = selFolder.isReadOnly();
		
		// Adding is enabled only on a writable node whose database object is a folder.
		_ctrlAdd.setEnabled (!isReadOnly && selFolder.getDBFolder ().isFolder ());
	}
	
}
