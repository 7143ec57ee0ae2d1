/*
 * An undoable command that edits the events of a selection of fault-tree variables through a modal
 * dialog. The constructor captures the event of each selected variable. prepareDo shows the dialog
 * and, if the generic setting changed, prepares a helper command and adds the variables it touches
 * to the selection. firstDo snapshots every event and label before running redo and recording the
 * command in history. redo and undo both end by clearing results, firing change notifications and
 * updating time dependencies.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions;

import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEquationFrame;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.faulttree.obj.gui.FTEventsDlgEdit;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.SwingUtilities;

public class FTCmdEventsEdit extends FTCmd
{
    String                   _names;
    ArrayList<FTVariable>    _selectVars;
    ArrayList<FTEvent>       _selectEvents;

    // Undo/Redo information
    ArrayList<FTEvent>       _previousEvents; // undo
    ArrayList<String>            _previousLabel; // undo
    FTEventsDlgEdit          _dlg;               // redo
    Component                _source;
    FTUtilCmdChangeGeneric   _utilGeneric;
    
    public FTCmdEventsEdit(CeciliaAppl appl, FTEquationFrame frame,
            String names, Collection<FTVariable> selectVars, Component source)
    {
        super(appl, frame);
        _names = names;
        _selectVars = new ArrayList<FTVariable>(selectVars);

        int size = _selectVars.size();
        _selectEvents = new ArrayList<FTEvent>(size);
        for (int i = 0; i < size; i++)
        {
            // The events are captured once, here, so _selectEvents stays index-aligned with the
            // original selection even after prepareDo appends more variables to _selectVars.
            _selectEvents.add(_selectVars.get(i).getEvent());
        }

        _utilGeneric = null;
    }

    @Override protected boolean prepareDo()
    {
        if (!super.prepareDo())
        {
            return false;
        }
        _dlg = FTEventsDlgEdit.getInstance(SwingUtilities
                .getWindowAncestor(getSource()), getAppl(),
                ResMsgObj.getString("TITLE_EVENTS") + " : " + _names.toString());

        _dlg.setForBigTree(getSource().getDBWrap().isBigTree());
        _dlg.setEvents(_selectEvents);
        _dlg.setVisible(true);
        // Cancelling the dialog aborts the command before any event has been changed.
        if (!_dlg.getResult())
        {
            return false;
        }

        // TODO: mettre un flag pour signaler que les changements ont ete TAGUE
        // Recup les or/and
        if (_dlg.changeGeneric())
        {
            FTUtilCmdChangeGeneric utilGeneric = new FTUtilCmdChangeGeneric(
                    _ftEquation, _selectVars, _dlg.getGeneric());
            // The helper is kept only if its own preparation succeeds; otherwise the event edits
            // still apply, without the generic change.
            if (utilGeneric.prepareDo())
            {
                // Variables changed by the helper are appended only to _selectVars, so
                // refreshEvents notifies them while the undo and redo loops still cover just the
                // originally selected events.
                _utilGeneric = utilGeneric;
                // ajout des nouvelles var affectees par l'event
                _selectVars.addAll(utilGeneric.getChangeVars());
            }
        }

        return true;
    }

    @Override protected void firstDo()
    {
        // Recup des sauvegardes
        _previousEvents = new ArrayList<FTEvent>(_selectEvents.size());
        _previousLabel = new ArrayList<String>(_selectEvents.size());
        for (int i = 0; i < _selectEvents.size(); i++)
        {
            FTEvent ftEvt = _selectEvents.get(i);
            // Snapshots must be taken before redo applies the dialog values, otherwise undo would
            // restore the edited state; the label is kept in its own list and set again after copy
            // in undo.
            _previousEvents.add(ftEvt.getCopy());
            _previousLabel.add(ftEvt.getLabel());
        }
        redo();
        getSource().addHisto(this);
    }

    @Override public void redo()
    {
        // This reuses the dialog kept from prepareDo as the source of the new values, so redo
        // depends on prepareDo having succeeded.
        _dlg.affectEvents(_selectEvents);
        
        if (_utilGeneric != null)
        {
            _utilGeneric.redo();
        }
        
        _ftEquation.clearResults();
        refreshEvents();
        _ftEquation.updateDependTimeUpdt(getAppl().getDAOFactory(), _ftEquation
                .getWorkingRelations());
    }

    @Override public void undo()
    {
        for (int i = 0; i < _selectEvents.size(); i++)
        {
            FTEvent ftEvt = _selectEvents.get(i);
            // The events are restored in the same index order used when the snapshots were taken
            // in firstDo.
            ftEvt.copy(_previousEvents.get(i));
            ftEvt.setLabel(_previousLabel.get(i));
        }
        
        if (_utilGeneric != null)
        {
            _utilGeneric.undo();
        }
        
        _ftEquation.clearResults();
        refreshEvents();
        _ftEquation.updateDependTimeUpdt(getAppl().getDAOFactory(), _ftEquation
                .getWorkingRelations());
    }

    protected void refreshEvents()
    {
        // This notifies every selected variable, including those the generic helper added in
        // prepareDo.
        _ftEquation.fireChangeEvents(_selectVars, _source);
        _ftEquation.setModified(true);
    }
}
