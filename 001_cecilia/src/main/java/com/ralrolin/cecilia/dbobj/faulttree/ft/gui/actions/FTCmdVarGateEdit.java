/*
 * Redefines a fault-tree variable as a gate, as an undoable command. prepareDo shows the gate
 * dialog seeded with the variable's current definition. firstDo turns the chosen argument names
 * into variables, builds the FTDefinition with its type, k and GSR flag, applies it through
 * redo(true) and adds the command to history. Later redo calls pass false, so the instantiation
 * logs appear only on the first run.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEquationFrame;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.faulttree.obj.gui.FTGateDlgEdit;
import com.ralrolin.cecilia.dbobj.general.log.gui.DBLogsSimpleDlg;
import com.ralrolin.cecilia.lib.util.CopyUtility;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Commande pour d√©finir une porte
 * 
 * 
 */
public class FTCmdVarGateEdit extends FTCmdVarEdit {
	FTGateDlgEdit _dlg;
	FTDefinition _newDefine;
	String _oldLabel;
	String _newLabel;

	public FTCmdVarGateEdit(CeciliaAppl appl, FTEquationFrame equationFrame, FTVariable ftVar, Component source) {
		super(appl, equationFrame, ftVar, source);
	}

	@Override
	protected boolean prepareDo() {

		_dlg = FTGateDlgEdit.getInstance(SwingUtilities.getWindowAncestor(getSource()), (!getAppl().isReader()));
		_dlg.setVariable(_ftEquation, _ftVariable, _oldDefine);
		_dlg.setVisible(true);
		if (!_dlg.getResult()) {
			return false;
		}
		this.prepareChangeDSFConfig(false);
		return true;
	}

	@Override
	protected void firstDo() {
		_oldLabel = _ftVariable.getLabel();
		List<String> argNames = _dlg.getFTArgs();
		List<FTVariableAbstract> args = new ArrayList<FTVariableAbstract>(argNames.size());
		// Arguments keep the dialog's order, and each name resolves to one of three things: an
		// existing local variable, a new event variable, or a copy of an external one.
		for (int i = 0; i < argNames.size(); i++) {
			String argName = argNames.get(i);
			// Utilise la variable existante
			FTVariableAbstract arg = _ftEquation.getVariable(argName);
			if (arg == null) {
				// Cree une variable si n'exist pas
				FTEvent ftEvt = new FTEvent();
				// A name not found in the equation gets a new variable defined by a fresh,
				// initialised event.
				arg = new FTVariable().setName(argName).setEvent(ftEvt);
				ftEvt.initialise(getAppl());
			} else if (!(arg instanceof FTVariable)) {
				// Recree une variable si externe
				// ATTENTION de peut pas referencer des FTVariable externes
				arg = arg.getCopy(new CopyUtility.Default() {
					@Override
					public boolean selectForCopy(Object src) {
						return false;
					}
				});
			}
			args.add(arg);
		}
		_newDefine = new FTDefinition(_dlg.getFTType(), args);
		_newDefine.setAtLeast(_dlg.getK());
		_newDefine.setGSR(_dlg.isGSR());
		_newLabel = _dlg.getLabel();
		redo(true);
		getSource().addHisto(this);
	}

	/**
	 * first is true only when called from firstDo. If the definition change fails on that first
	 * run, a dialog opens with the equation's instantiation logs.
	 */
	protected void redo(boolean first) {
		_ftVariable.setLabel(_newLabel);
		// Event and link are cleared so the new definition is the variable's only one.
		_ftVariable.setEvent(null);
		_ftVariable.setLink(null);
		if (!this.changeDefinitionOf(_ftVariable, _newDefine) && first) {
			DBLogsSimpleDlg logsDlg = new DBLogsSimpleDlg(JOptionCecilia.getWindowOf(getSource()));
			logsDlg.setDBLogs(_ftEquation.getInstanciateLogs());
			logsDlg.setVisible(true);
		}
		_ftEquation.clearResults();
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
