/*
 * Redefines a fault-tree variable as a basic event, as an undoable command. prepareDo builds a new
 * FTEvent for the variable, lets the user fill it in through the event dialog, and may also
 * prepare a generic change. firstDo applies the change through redo and records the command in
 * history. redo and undo reuse the state captured by prepareDo, so prepareDo must run first.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions;

import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEquationFrame;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.gui.FTEventsDlgEdit;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.util.Collections;

import javax.swing.SwingUtilities;

/**
 * Commande pour d√©finir un EVENT situant en Fils
 * 
 * 
 */
public class FTCmdVarEventEdit extends FTCmdVarEdit {
	FTEventsDlgEdit _dlg;
	String _oldLabel;
	FTEvent _newEvent;
	/**
	 * Null unless the user asked for a generic change and its preparation succeeded.
	 */
	FTUtilCmdChangeGeneric _utilGeneric;

	public FTCmdVarEventEdit(CeciliaAppl appl, FTEquationFrame equationFrame, FTVariable ftVar, Component source) {
		super(appl, equationFrame, ftVar, source);
		_ftVariable = ftVar;
		_utilGeneric = null;
	}

	@Override
	protected boolean prepareDo() {
		_oldLabel = _ftVariable.getLabel();
		_newEvent = new FTEvent();
		_newEvent.initialise(getAppl());
		_newEvent.setVariable(_ftVariable);
		_dlg = FTEventsDlgEdit.getInstance(SwingUtilities.getWindowAncestor(getSource()), getAppl(), ResMsgArbor.msgFormat("TITLE_EDIT_EVENT", _ftVariable.getName()));
		// The dialog edits only the new event, so the variable stays unchanged until redo.
		_dlg.setEvents(Collections.singleton(_newEvent));
		_dlg.setVisible(true);
		if (!_dlg.getResult()) {
			return false;
		}
		if (_dlg.changeGeneric()) {
			FTUtilCmdChangeGeneric utilGeneric = new FTUtilCmdChangeGeneric(_ftEquation, Collections.singleton(_ftVariable), _dlg.getGeneric());
			if (utilGeneric.prepareDo()) {
				_utilGeneric = utilGeneric;
			}
		}
		this.prepareChangeDSFConfig(false);
		return true;
	}

	@Override
	protected void firstDo() {
		redo();
		getSource().addHisto(this);
	}

	@Override
	public void redo() {
		// Clearing the link before setting the event leaves the event as the variable's only
		// definition, which is why changeDefinitionOf receives null.
		_dlg.affectEvents(Collections.singleton(_newEvent));
		_ftVariable.setLink(null);
		_ftVariable.setEvent(_newEvent);
		this.changeDefinitionOf(_ftVariable, null);
		if (_utilGeneric != null) {
			_utilGeneric.redo();
		}
		_ftEquation.clearResults();
		this.redoChangeDSFConfig();
		refreshEvents();
		_ftEquation.updateDependTimeUpdt(getAppl().getDAOFactory(), _ftEquation.getWorkingRelations());
		getSource().refreshCtrlInstanciate();
		getSource().refreshCtrlLogs();
	}

	@Override
	public void undo() {
		// The generic change is undone first, the reverse of the order redo uses.
		if (_utilGeneric != null) {
			_utilGeneric.undo();
		}
		_ftVariable.setLabel(_oldLabel);
		_ftVariable.setEvent(null);
		super.undo();
	}

	@Override
	protected void refreshEvents() {
		// Variables changed by the generic helper need their own change events on top of those the
		// base class fires.
		if (_utilGeneric != null) {
			_ftEquation.fireChangeEvents(_utilGeneric.getChangeVars(), _source);
		}
		super.refreshEvents();
	}
}
