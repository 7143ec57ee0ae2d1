/*
 * Registers the project-creation and folder-management actions in the shared DeclareActions
 * registry. Every action except search is a DelegateAction built only from icon and text
 * resources, with an optional tooltip; no handler is passed to it in this class. Search is a
 * SearchAction.Folders that also receives the application. Like every registered action, these
 * start disabled, and setInitialEnabledActions later enables FOLDER_SEARCH among them.
 */
package com.ralrolin.cecilia.main.cecilia.actions;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.action.DelegateAction;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;
import com.ralrolin.cecilia.main.cecilia.ResMsgCecilia;
import com.ralrolin.cecilia.main.cecilia.actions.search.SearchAction;

public class FolderActions {
	CeciliaAppl _appl;
	CeciliaGUI _gui;
	
	public FolderActions(CeciliaAppl appl, CeciliaGUI gui){
		_appl=appl;
		_gui=gui;
	}
	
	/**
	 * The two groups use distinct keys, so their order changes only when each action is created,
	 * not what the registry ends up holding.
	 */
	public void make(DeclareActions actions) {
		makeProjectActions(actions);
		makeFolderActions(actions);
	}

	/**
	 * Creates one action for each creatable kind: project, system, model, tree, DSF and FMEA. Only
	 * the system action has no icon, just its label.
	 */
	private void makeProjectActions(DeclareActions actions) {
		actions.putAction(DeclareActions.PROJECT_CREATE_PROJECT, new DelegateAction(
				ResIcoCore.getImageIcon("BUT_MAIN_FOLDER"), ResMsgVoc
						.getString("VOC_PROJECT")));
		actions.putAction(DeclareActions.PROJECT_CREATE_SYSTEM, new DelegateAction(ResMsgVoc
				.getString("VOC_SYSTEM")));
		actions.putAction(DeclareActions.PROJECT_CREATE_MODEL, new DelegateAction(
				ResIcoCore.getImageIcon("FOLDER_MODEL_"), ResMsgVoc.getString("VOC_MODEL")));
		actions.putAction(DeclareActions.PROJECT_CREATE_TREE, new DelegateAction(
				ResIcoCore.getImageIcon("FOLDER_TREE_"), ResMsgVoc.getString("VOC_TREE")));
		actions.putAction(DeclareActions.PROJECT_CREATE_DSF, new DelegateAction(
				ResIcoCore.getImageIcon("FOLDER_DSF_"), ResMsgVoc.getString("VOC_DSF")));
		actions.putAction(DeclareActions.PROJECT_CREATE_FMEA, new DelegateAction(
				ResIcoCore.getImageIcon("FOLDER_FMEA_"), ResMsgVoc.getString("VOC_FMEA")));
	}

	/**
	 * Each DelegateAction takes an icon, a label and, where given, a tooltip from the core message
	 * resources; root creation and rename pass no tooltip, and rename has no icon either.
	 */
	private void makeFolderActions(DeclareActions actions) {
		actions.putAction(
				DeclareActions.FOLDER_CREATE_ROOT,
				new DelegateAction(ResIcoCore.getImageIcon("FOLDER_DEFAULT_C"),
						ResMsgObj.getString("TITLE_GEN_CREATE_ROOT")));
		
		actions.putAction(DeclareActions.FOLDER_CREATE, new DelegateAction(
				ResIcoCore.getImageIcon("BUT_ADD"),
				ResMsgVoc.getString("VOC_ADD"), ResMsgCore
						.getString("ACTION_ADD_TTIP")));
		actions.putAction(DeclareActions.FOLDER_EDIT, new DelegateAction(
				ResIcoCore.getImageIcon("BUT_EDIT"),
				ResMsgVoc.getString("VOC_EDIT"), ResMsgCore
						.getString("ACTION_EDIT_TTIP")));
		actions.putAction(DeclareActions.FOLDER_DELETE, new DelegateAction(
				ResIcoCore.getImageIcon("BUT_DEL"),
				ResMsgVoc.getString("VOC_DELETE"), ResMsgCore
						.getString("ACTION_DEL_TTIP")));
		actions.putAction(DeclareActions.FOLDER_RENAME, new DelegateAction(ResMsgVoc
				.getString("VOC_RENAME")));
		
		
		// Cut, copy and paste take their labels from ResMsgCecilia, while add, edit and delete
		// take theirs from ResMsgVoc; both groups share tooltips from ResMsgCore.
		actions.putAction(DeclareActions.FOLDER_CUT, new DelegateAction(
				ResIcoCore.getImageIcon("BUT_CUT"),
				ResMsgCecilia.getString("ACTION_FOLDER_CUT"), ResMsgCore
						.getString("ACTION_CUT_TTIP")));
		actions.putAction(DeclareActions.FOLDER_COPY, new DelegateAction(
				ResIcoCore.getImageIcon("BUT_COPY"),
				ResMsgCecilia.getString("ACTION_FOLDER_COPY"), ResMsgCore
						.getString("ACTION_COPY_TTIP")));
		actions.putAction(DeclareActions.FOLDER_PASTE, new DelegateAction(
				ResIcoCore.getImageIcon("BUT_PASTE"),
				ResMsgCecilia.getString("ACTION_FOLDER_PASTE"), ResMsgCore
						.getString("ACTION_PASTE_TTIP")));

		// FOLDER_SEARCH must be registered here before setInitialEnabledActions runs, because that
		// method enables it through getAction without a null check.
		actions.putAction(
				DeclareActions.FOLDER_SEARCH,
				new SearchAction.Folders(_appl, ResMsgCecilia
						.getString("ACTION_FOLDER_SEARCH"), ResIcoCore
						.getImageIcon("BUT_SEARCH"), "", 0, null));
	}
	
}
