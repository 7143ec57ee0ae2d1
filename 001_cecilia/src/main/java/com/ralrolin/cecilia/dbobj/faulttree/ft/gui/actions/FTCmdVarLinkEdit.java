/*
 * Redefines a fault-tree variable as a graphical link, as an undoable command. prepareDo reads the
 * new link and label from the link dialog. It stops when the dialog is cancelled, returns no link,
 * or changes neither the link nor the label. firstDo applies the change through redo(true) and
 * records history; later redo calls pass false, so the logs appear only once.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEquationFrame;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTLink;
import com.ralrolin.cecilia.dbobj.faulttree.obj.gui.FTLinkDlgEdit;
import com.ralrolin.cecilia.dbobj.general.log.gui.DBLogsSimpleDlg;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * Commande pour creer ou editer un lien Graphique
 * 
 * 
 */
public class FTCmdVarLinkEdit extends FTCmdVarEdit {
	String _oldLabel;
	String _newLabel;
	FTLink _newLink;

	public FTCmdVarLinkEdit(CeciliaAppl appl, FTEquationFrame equationFrame, FTVariable ftVar, Component source) {
		super(appl, equationFrame, ftVar, source);
	}

	@Override
	protected boolean prepareDo() {
		FTLinkDlgEdit dlg;
		dlg = FTLinkDlgEdit.getInstance(SwingUtilities.getWindowAncestor(getSource()), getAppl());
		dlg.setVariable(_ftEquation, _ftVariable, _ftVariable.getLink());
		dlg.setVisible(true);
		if (!dlg.getResult()) {
			return false;
		}
		_oldLabel = _ftVariable.getLabel();
		_newLabel = dlg.getLabel();
		_newLink = dlg.getFTLink();
		if (_newLink == null) {
			return false;
		}
		// With no previous link, any link counts as a change. With a previous link, the edit is
		// dropped only when both the link and the label match the old ones.
		if (_oldLink != null && _newLink.equals(_oldLink) && _newLabel.equals(_oldLabel)) {
			return false;
		}
		this.prepareChangeDSFConfig(true);
		return true;
	}

	@Override
	protected void firstDo() {
		redo(true);
		getSource().addHisto(this);
	}

	protected void redo(boolean first) {
		_ftVariable.setLabel(_newLabel);
		_ftVariable.setEvent(null);
		_ftVariable.setLink(_newLink);
		if (!this.changeDefinitionOf(_ftVariable, null) && first) {
			DBLogsSimpleDlg logsDlg = new DBLogsSimpleDlg(JOptionCecilia.getWindowOf(getSource()));
			logsDlg.setDBLogs(_ftEquation.getInstanciateLogs());
			logsDlg.setVisible(true);
		}
		// Results are cleared only when withClearResults allows it, unlike the event and gate
		// commands, which always clear them.
		if (withClearResults()) {
			_ftEquation.clearResults();
		}
		this.redoChangeDSFConfig();
		refreshEvents();
		_ftEquation.updateDependTimeUpdt(getAppl().getDAOFactory(), _ftEquation.getWorkingRelations());
		getSource().refreshCtrlInstanciate();
		getSource().refreshCtrlLogs();
	}

	@Override
	public void redo() {
		this.redo(false);
	}

	@Override
	public void undo() {
		_ftVariable.setLabel(_oldLabel);
		super.undo();
	}
}
