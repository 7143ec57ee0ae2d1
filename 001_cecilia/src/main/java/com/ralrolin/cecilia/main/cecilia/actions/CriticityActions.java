/*
 * Registers one action, under CRITICITY_GLOBAL_LIST, that builds a global criticity list from the
 * project folder tree. make must be given the shared DeclareActions registry, which stores the
 * action disabled until setInitialEnabledActions turns it on.
 */
package com.ralrolin.cecilia.main.cecilia.actions;

import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.faulttree.ResIcoArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.criticity.ListCriticityGenerateCmd;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeActivable;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;

import java.awt.event.ActionEvent;

public class CriticityActions {

	CeciliaAppl _appl;
	CeciliaGUI _gui;
	
	public CriticityActions(CeciliaAppl appl, CeciliaGUI gui){
		_appl=appl;
		_gui=gui;
	}
	
	public void make(DeclareActions actions) {
		actions.putAction(DeclareActions.CRITICITY_GLOBAL_LIST,new CeciliaAction(
				ResIcoArbor.getImageIcon("LIST_ITEM_PI_CRIT"),
				ResMsgArbor.getString("MSG_LIST_CRITICITY_TITLE")) {
			public void actionPerformed(ActionEvent e) {
				// The PROJECT tree is looked up again at each click rather than cached at
				// construction, then handed with the application to a ListCriticityGenerateCmd,
				// which realiseDo runs.
				DBFolderTreeActivable projectTree = _gui.getFolders().getTree(DBFolder.Family.PROJECT);				
				ListCriticityGenerateCmd cmd = new ListCriticityGenerateCmd(_appl, projectTree);
				cmd.realiseDo();
			}
		});
	}
	
}
