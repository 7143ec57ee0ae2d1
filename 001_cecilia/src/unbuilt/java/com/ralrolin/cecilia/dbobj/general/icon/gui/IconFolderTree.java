/*
 * Provides the editable folder tree for image folders. Its popup menu depends on whether the user
 * is only a reader and on whether the tree is used just for selection. When an insert happens at
 * icon level, it runs DBIconCmdInsert and shows any collected errors in a modal dialog. Adding
 * files and editing nodes are switched off.
 */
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

public class IconFolderTree extends DBFolderTreeEditable {

	boolean _onlySelect;
	public IconFolderTree(CeciliaAppl application, DBFolderTreeModel model, boolean onlySelect) {
		super(application, model, false);
		_onlySelect = onlySelect;
		//
		initialize();		
	}
	@Override
	protected CeciliaAppl getAppl() {
		return (CeciliaAppl)super.getAppl();
	}

	@Override
	protected JPopupMenu createMenuActions(JPopupMenu popupList) {
		// Readers get only navigation entries. Selection-only trees also hide properties, rename
		// and delete.
		boolean bReader = getAppl().isReader(); 
		if (! bReader) {
			popupList.add(_ctrlAddFolder);
			popupList.addSeparator();
			popupList.add(_ctrlAdd);
		}
		if (! _onlySelect) {
			popupList.add(_ctrlProp);
			if (! bReader) {
				popupList.add(_ctrlRename);
				popupList.add(_ctrlDel);
			}
		}
		popupList.addSeparator();
		popupList.add(_ctrlExpand);
		popupList.add(_ctrlCollapse);
		popupList.add(_ctrlRefresh);
		// DEBUG
		if (getAppl().isDebugMode()) {
			popupList.addSeparator();
			popupList.add(_ctrlDebug);
		}
		// FREEZE
		if (! _onlySelect && ! bReader) {
			popupList.addSeparator();
			popupList.add(_ctrlFreeze);
		}
		return popupList;
	}

	// File impossible
	@Override
	protected boolean isEnabledAddFile(DBFolder dbFolder) {
		return false;
	}
	
	// Call specific Insert command
	@Override
	protected void doInsert(DBFolder dbParent) {
		// Check Root node
		DBFolder.Family familyFolder = dbParent.getFamily();
		// Nothing can be inserted directly under an application root node.
		if (familyFolder==DBFolder.Family.APPLICATION) return;
		// to be created based on family
		int depth = dbParent.getDepthUntilSystem();
		// Above the family's folder depth, the default insert runs instead. For example, with a
		// folder depth of 2, a parent at depth 1 uses super.doInsert, while one at depth 2 imports
		// images.
		boolean createFamily = depth < familyFolder.getDepthFolder();
		if (createFamily) {
			super.doInsert(dbParent);
			return;
		}
		// Check is Folder
		if (!dbParent.isFolder()) return;
		DBFolderTreeNode ndParent = _model.getTreeNode(dbParent);
		if (ndParent == null) return;
		// Check is read only
		if (ndParent.isReadOnly()) return;

		DBIconCmdInsert cmd = new DBIconCmdInsert(getAppl(), this);
		cmd
		  .setDBFolder(dbParent)
		  .setDBUser(_model.getDBUser());
		// realiseDo shows the file and conflict dialogs and, if they succeed, creates the nodes.
		cmd.realiseDo();

		// The error dialog is tied to this tree through setSelectTree and is modal, so it blocks
		// until closed.
		if (cmd.withWarnning() ) {
			DBFolderDlgDisplayError dlg = new DBFolderDlgDisplayError(SwingUtilities.getWindowAncestor(this));
			dlg.setTitle(ResMsgVoc.getString("VOC_ERROR")+" - "+getAppl().getTitle());
			dlg.setErrors(cmd.getErrors());
			dlg.setSelectTree(this);
			dlg.setModal(true);
			dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
			dlg.setVisible(true);
		}
	}
	
	// Cannot edit
	@Override
	protected void   doEdit(DBFolderTreeNode selectNode, boolean readOnly) {
	}

	@Override
	protected void refreshActions() {
		super.refreshActions();
		//
		if (getSelectionCount() == 1) {
			TreePath selPath = getSelectionPath();
			DBFolderTreeNode selFolder = (DBFolderTreeNode)selPath.getLastPathComponent();
			boolean isReadOnly = selFolder.isReadOnly();
			_ctrlAdd.setEnabled(!isReadOnly && selFolder.getDBFolder().isFolder());
		}
	}

}
