/*
 * Gives an internal frame for managing images through an IconPanelCtrl tree. While the frame is
 * active, the main window's shared SEARCH action is enabled and set up for image searches. On
 * deactivation its context is saved so it can be restored later.
 */
package com.ralrolin.cecilia.dbobj.general.icon.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;
import com.ralrolin.cecilia.main.cecilia.actions.search.SearchAction;
import com.ralrolin.cecilia.main.cecilia.actions.search.SearchDlg;
import com.ralrolin.cecilia.main.cecilia.gui.CInternalFrame;

import java.awt.BorderLayout;

import javax.swing.tree.TreeSelectionModel;

public class IconFrameManager extends CInternalFrame {
	CeciliaAppl _application;
	IconPanelCtrl _ctrlIcon;

	public IconFrameManager(CeciliaAppl appl) {
		super(ResMsgObj.getString("IMAGE_EDIT_TITLE")) ;
		_application = appl;
		
		// Panel of icons
		_ctrlIcon = new IconPanelCtrl(_application, false);
		// Discontiguous selection lets several icons be selected at once, unlike in the chooser
		// dialog.
		_ctrlIcon.getPanelTree().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		//
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(_ctrlIcon, BorderLayout.CENTER);
		getContentPane().add(createClosePanel(), BorderLayout.SOUTH);
		setFrameIcon(ResIcoCore.getImageIcon("FOLDER_IMAG"));
		pack();
	}

	public final IconPanelCtrl getIconPanelCtrl() {
		return _ctrlIcon;
	}

	@Override
	protected void toDoWhenActivated() {
		// Enables the global SEARCH action and gives it this frame as an IMAGE context. The action
		// is assumed to be a SearchAction, so the cast fails otherwise.
		CeciliaGUI gui = _application.getTopWindow();
		gui.setEnabledAction("SEARCH", true);
		((SearchAction)gui.getAction("SEARCH")).updateContextDlg(_application, this, SearchDlg.SearchType.IMAGE, "Images");
	}

	@Override
	public void toDoWhenDeActivated() {
		// Mirrors the activation step: SEARCH is disabled and this frame's image search context is
		// stored.
		CeciliaGUI gui = _application.getTopWindow();
		gui.setEnabledAction("SEARCH", false);
		((SearchAction)gui.getAction("SEARCH")).saveContextDlg(_application, this, SearchDlg.SearchType.IMAGE, "Images");
	}

}
