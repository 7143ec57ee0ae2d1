/*
 * Renames or relabels a batch of fault-tree variables as one undoable command. prepareDo shows a
 * single shared substitution dialog and takes from it the map of variables to new values, plus
 * whether names or labels are targeted. It then snapshots each variable's current value. redo
 * writes the new values and undo writes back the snapshot; both finish with update, so listeners,
 * the modified flag and dependency times follow the change.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEquationFrame;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Commande d'ouverture d'un dialog de choix de Substitution
 * 
 *
 */
public class FTCmdVarSubstitution extends FTCmd {

	private final List<FTVariable> _listVars;
	private Map<FTVariable, String> _mapFTVarToNewValue;
	private boolean _isSearchForNames;
	private Map<FTVariableAbstract, String> _mapFTVarToOldValue;

	public FTCmdVarSubstitution(
			final CeciliaAppl appl,
			final FTEquationFrame equationFrame,
			final List<FTVariable> listVars) {

		super(appl, equationFrame);
		_listVars = listVars;
	}

	/**
	 * One dialog is created lazily and reused by every instance of this command.
	 */
	static DlgSubstitution __dlgSubstitution = null;
	static Object __lockerSubstitution = new Object();

	@Override
	protected boolean prepareDo() {
		if (__dlgSubstitution == null) {
			synchronized (__lockerSubstitution) {
				DlgSubstitution dlg = new DlgSubstitution(getAppl().getTopWindow());
				// The null test is repeated under the lock so that only the first dialog built is
				// kept.
				if (__dlgSubstitution == null)
					__dlgSubstitution = dlg;
			}
		}

		DlgSubstitution dlg = __dlgSubstitution;
		FTEquation ftEquation = getSource().getDBWrap();
		dlg.configure(_listVars, ftEquation);
		dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(getSource()));
		dlg.setVisible(true);

		if (!dlg.getResult()) {
			return false;
		}
		_mapFTVarToNewValue = dlg.getMapFTVarsToNewValue();
		// The flag is captured once and decides, for both redo and undo, whether names or labels
		// are rewritten.
		_isSearchForNames = dlg.isSearchForNames();

		// Insertion order follows the new-value map, and each old value is stored before anything
		// changes. For example, a variable labelled A that is being set to B stores A.
		_mapFTVarToOldValue = new LinkedHashMap<>();
		if (_isSearchForNames) {
			for (FTVariableAbstract ftVar : _mapFTVarToNewValue.keySet()) {
				_mapFTVarToOldValue.put(ftVar, ftVar.getName());
			}
		} else {
			for (FTVariableAbstract ftVar : _mapFTVarToNewValue.keySet()) {
				_mapFTVarToOldValue.put(ftVar, ftVar.getLabel());
			}
		}
		return true;
	}

	@Override
	protected void firstDo() {
		redo();
		getSource().addHisto(this);
	}

	@Override
	public void redo() {
		if (_isSearchForNames) {
			for (Map.Entry<FTVariable, String> entry : _mapFTVarToNewValue.entrySet()) {
				FTVariable ftVar = entry.getKey();
				String newValue = entry.getValue();
				ftVar.setName(newValue);
			}
		} else {
			for (Map.Entry<FTVariable, String> entry : _mapFTVarToNewValue.entrySet()) {
				FTVariable ftVar = entry.getKey();
				String newValue = entry.getValue();
				ftVar.setLabel(newValue);
			}
		}
		update();
	}

	@Override
	public void undo() {

		if (_isSearchForNames) {
			for (Map.Entry<FTVariableAbstract, String> entry : _mapFTVarToOldValue.entrySet()) {
				FTVariableAbstract ftVar = entry.getKey();
				String oldValue = entry.getValue();
				((FTVariable) ftVar).setName(oldValue);
			}
		} else {
			for (Map.Entry<FTVariableAbstract, String> entry : _mapFTVarToOldValue.entrySet()) {
				FTVariableAbstract ftVar = entry.getKey();
				String oldValue = entry.getValue();
				((FTVariable) ftVar).setLabel(oldValue);
			}
		}
		update();
	}

	private final void update() {
		// Change events are fired for the same set of variables in both redo and undo.
		_ftEquation.fireChangeDefinitions(_mapFTVarToNewValue.keySet(), getSource());
		_ftEquation.setModified(true);
		_ftEquation.updateDependTimeUpdt(getAppl().getDAOFactory(), _ftEquation.getWorkingRelations());
		getSource().refreshCtrlInstanciate();
		getSource().refreshCtrlLogs();
	}
}
