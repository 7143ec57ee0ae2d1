package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

import com.ralrolin.cecilia.core.cecilia.stepper.SimStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewListener;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewTransition;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;

import java.util.HashMap;
import java.util.Map;

/**
 * Table contenant les transitions en cours.
 *
 */
public class TableModelSheduler extends TableModelTransition implements ViewListener {

    /** y a t'il un sheduler */
    private boolean _shedulable = false;

    /** cache afin de faciliter leur accès, rechargé à chaque changement du modèle */
    private Map<Integer, ViewTransition> _cacheTransition = new HashMap<Integer, ViewTransition>();

    /** Initialisation du modèle */
    protected void setModel(ViewStepper vwStep) {
        if(vwStep!=null && vwStep instanceof SimStepper) {
            _stepper = (SimStepper)vwStep;
            // A negative scheduler count means no scheduler; then the table stays empty and
            // ignores events.
            _shedulable = _stepper.getNbrTransInSheduler()>=0;
        } else {
            // The transition cache is cleared below for any model change, as well as by type 4 events.
            _stepper = null;
            _shedulable = false;
        }
        _cacheTransition.clear();
        fireTableDataChanged();
    }

    /** (re)défini */
    public Object getValueAt(int row, int column) {
        if(!_shedulable) return null;
        // Transitions are cached by row index, so the cache holds only while rows do not move;
        // type 4 events clear it.
        ViewTransition tr = _cacheTransition.get(row);
        if(tr==null) {
            tr = _stepper.getTransAtInSheduler(row);
            // A null transition is not cached, so that row is looked up again on the next read.
            if(tr==null) return null;
            _cacheTransition.put(row, tr);
        }
        return getValue(tr, column);
    }

    /** (re)défini */
    public int getRowCount() {
        if(!_shedulable) return 0;
        return _stepper.getNbrTransInSheduler();
    }

    /** mise à jour : nouveau modèle chargé */
    public void altaModelChanged(ViewStepper vwStep) {
        setModel(vwStep);
    }

    /** (re)défini */
    public void altaTransitionUpdate(ViewTransition transition) { }

    /** (re)défini */
    public void altaStateUpdate(ViewVariable state) { }

    /** (re)défini */
    public void altaFlowUpdate(ViewVariable flow) { }

    /** mise à jour : suite à un avancé. */
    public void altaOtherUpdate(int type, Object data) {
        if(!_shedulable) return;
        // Type 4 follows an advance; row contents and count may all change, so the cache and the
        // whole table are reloaded.
        if(type==4) {
            _cacheTransition.clear();
            fireTableDataChanged();
        }
    }
}
