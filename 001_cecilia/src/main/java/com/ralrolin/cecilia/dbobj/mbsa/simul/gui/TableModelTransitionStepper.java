/*
 * Table model listing every transition from the stepper's getViewTranss(), in list order, using
 * the column mapping of TableModelTransition. It repaints a single row when one transition changes
 * and the whole table when a model loads.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

import com.ralrolin.cecilia.core.cecilia.stepper.ViewListener;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewTransition;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;

/**
 * Table contenant les transitions.
 *
 */
public class TableModelTransitionStepper extends TableModelTransition implements ViewListener {

    /** (re)défini */
    public Object getValueAt(int row, int column) {
        if(_stepper==null) return null;
        ViewTransition tr = _stepper.getViewTranss().get(row);
        return getValue(tr, column);
    }

    /** (re)défini */
    public int getRowCount() {
        return _stepper==null ? 0 : _stepper.getViewTranss().size();
    }

    /** mise à jour : nouveau modèle chargé */
    public void altaModelChanged(ViewStepper vwStep) {
        setModel(vwStep);
    }

    /** mise à jour : une transition a changé */
    public void altaTransitionUpdate(ViewTransition transition) {
        // Transition ids are treated as 1-based list positions, so the update for id 3 repaints
        // row 2.
        fireTableRowsUpdated(transition.getId()-1, transition.getId()-1);
    }

    /** (re)défini */
    public void altaStateUpdate(ViewVariable state) { }

    /** (re)défini */
    public void altaFlowUpdate(ViewVariable flow) { }

    /** (re)défini */
    public void altaOtherUpdate(int type, Object data) { }
}
