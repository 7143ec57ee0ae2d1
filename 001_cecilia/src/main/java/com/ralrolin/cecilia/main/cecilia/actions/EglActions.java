/*
 * Registers three actions that act on the project folder tree: generate, regenerate and extract.
 * Generate and extract collect the folders currently selected in the PROJECT tree through
 * recupEGLFolderSelected and pass them to an EGLI command together with the application and the
 * current database user. Regenerate ignores the selection, asks the user to confirm, then runs the
 * generate command with an empty folder list. Each command is started by calling realiseDo.
 */
package com.ralrolin.cecilia.main.cecilia.actions;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeNode;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderVirtualTreeModel;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ResIcoArbor;
import com.ralrolin.cecilia.dbobj.faulttree.egli.EGLICmdExtract;
import com.ralrolin.cecilia.dbobj.faulttree.egli.EGLICmdGenerate;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeActivable;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

public class EglActions {

	CeciliaAppl _appl;
	CeciliaGUI _gui;

	public EglActions(CeciliaAppl appl, CeciliaGUI gui) {
		_appl = appl;
		_gui = gui;
	}

	public void make(DeclareActions actions) {
		actions.putAction(DeclareActions.EGL_GENERATE, new CeciliaAction(ResMsgVoc
				.getString("VOC_GENERATE")) {
			public void actionPerformed(ActionEvent e) {
				// A null from recupEGLFolderSelected covers a missing tree, an empty selection and
				// a selection made only of system folders; in all three cases nothing is
				// generated.
				DBFolderTreeActivable projectTree = _gui.getFolders().getTree(DBFolder.Family.PROJECT);
				ArrayList<DBFolder> selFolders = recupEGLFolderSelected(projectTree);
				if (selFolders==null) return;
				
				EGLICmdGenerate cmd = new EGLICmdGenerate(
						_appl,
						projectTree, selFolders, _appl.getDBUser());
				cmd.realiseDo();
			}
		});
		actions.putAction(DeclareActions.EGL_REGENERATE, new CeciliaAction(ResMsgVoc
				.getString("VOC_REGENERATE")) {
			public void actionPerformed(ActionEvent e) {
				DBFolderTreeActivable projectTree = _gui.getFolders().getTree(DBFolder.Family.PROJECT);
				
				// Regenerate needs only the tree to exist, not a selection.
				if (projectTree==null) return;
				
				// The command runs only when the dialog returns OK_OPTION; Cancel or closing the
				// dialog returns a different value, so nothing happens.
				if (JOptionPane.showConfirmDialog(JOptionCecilia.getTopContainerOf(_gui),
						ResMsgObj.getString("EGL_GENERATE_QUESTION"),
						_appl.getTitle(), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {					
					EGLICmdGenerate cmd = new EGLICmdGenerate(
							_appl, projectTree, new ArrayList<DBFolder>(), _appl.getDBUser());
					cmd.realiseDo();
				}
			}
		});		
		actions.putAction(DeclareActions.EGL_EXTRACT, new CeciliaAction(
				ResIcoArbor.getImageIcon("EVENT_GLOBAL_LIST"),
				ResMsgVoc.getString("VOC_EXTRACT")) {
			public void actionPerformed(ActionEvent e) {
				DBFolderTreeActivable projectTree = _gui.getFolders().getTree(DBFolder.Family.PROJECT);				
				// Extract does not test the result, so a null selection is passed on to
				// EGLICmdExtract as it is.
				ArrayList<DBFolder> selFolders = recupEGLFolderSelected(projectTree);
				
				EGLICmdExtract cmd = new EGLICmdExtract(_appl, projectTree, selFolders, _appl.getDBUser());
				cmd.realiseDo();
			}
		});
	}
	
	/**
	 * Turns the tree selection into a list of folders, or null when there is nothing to use. Each
	 * selected path must end in a DBFolderTreeNode, because the cast below throws otherwise.
	 */
	private ArrayList<DBFolder> recupEGLFolderSelected(DBFolderTreeActivable projectTree) {
		if (projectTree==null) return null;
		
		TreePath[] selPaths = projectTree.getSelectionPaths();
		
		if (selPaths==null) return null;
		if (selPaths.length==0) return null;
		
		// The LinkedHashSet drops duplicates but keeps selection order. For example, selecting a
		// virtual node with flag 2 whose source has children with flags 1, 2 and 2 adds both
		// flag-2 children; if one of them is also selected directly, it appears only once, at its
		// first position.
		Set<DBFolder> selFolders = new LinkedHashSet<DBFolder>();
		for (int i=0;i<selPaths.length;i++) {
			DBFolderTreeNode selectNode = (DBFolderTreeNode) selPaths[i].getLastPathComponent();
			// System folders are skipped, whether the node is virtual or plain.
			if (selectNode.getSource().isSystem()) continue;
			// a virtual node stands for the children of its source that share its family flag
			if ((selectNode instanceof DBFolderVirtualTreeModel.DBFolderVirtualTreeNode) && ((DBFolderVirtualTreeModel.DBFolderVirtualTreeNode) selectNode).getFamilyFlag()!=0) {
				short ff = ((DBFolderVirtualTreeModel.DBFolderVirtualTreeNode) selectNode).getFamilyFlag();
				DBFolder dbParent = selectNode.getSource();
				for (DBFolder dbChild : dbParent.getChildren()) {
					if (dbChild.getFamilyFlag()==ff)
						selFolders.add(dbChild);					
				}
			}
			else selFolders.add(selectNode.getSource());
			
		}
		
		// Returns null, not an empty list, so callers need only one check.
		if (selFolders.size()==0) return null;
		return new ArrayList<DBFolder>(selFolders);
	}
}
