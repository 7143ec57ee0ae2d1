/*
 * Shows a modal dialog for choosing an image from the icon folder tree. It wraps an IconPanelCtrl
 * and, through its tree, sets and reads the selected folder. The dialog can be confirmed from the
 * button panel or straight from the tree.
 */
package com.ralrolin.cecilia.dbobj.general.icon.gui;

import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTree;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderTreeNode;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.MouseEvent;

public class IconDlgChooser extends JDialogCecilia {

	CeciliaAppl   _application;
	IconPanelCtrl _ctrlIcon;
	public IconDlgChooser(Window owner, CeciliaAppl appl) {
		super(owner, ResMsgObj.getString("IMAGE_SELECT_TITLE"));
		_application = appl;
		make(owner);
	}
	private void make(Window owner) {
		// Panel to edit icon
		_ctrlIcon = new IconPanelCtrl(_application, true);
		// A tree action on a version node confirms the dialog at once. Holding Ctrl keeps the
		// dialog open, and nodes without a folder are ignored.
		_ctrlIcon.getPanelTree().addDBTreeActionListener( new DBFolderTree.DBTreeActionListener() {
			@Override
			public void actionPerformed(DBFolderTreeNode selectNode, MouseEvent e) {
				// Get last version
				DBFolder dbFolder = selectNode.getDBFolder();
				if (dbFolder == null) return;
				// Must be version
				if (dbFolder.isVersion() && !e.isControlDown()) {
					IconDlgChooser.this.validDialog();
				}
			}
		});
		// Build the frame
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(_ctrlIcon,        BorderLayout.CENTER);
		getContentPane().add(createButPanel(), BorderLayout.SOUTH);
		//
		init();
		pack();
		setLocationRelativeTo(JOptionCecilia.getTopContainerOf(owner));
		// The dialog becomes modal only after it is packed and positioned, so setVisible blocks
		// the caller until it closes.
		setModal(true);
	}

	@Override
	protected boolean verifyParameters() {
		// Confirmation is refused until some folder is selected in the tree.
		return (getSelectFolder() != null);
	}
	public void setSelectFolder(DBFolder dbFolder) {
		_ctrlIcon.getPanelTree().setSelectFolder(dbFolder);
	}
	public DBFolder getSelectFolder() {
		return _ctrlIcon.getPanelTree().getSelectFolder();
	}

}
