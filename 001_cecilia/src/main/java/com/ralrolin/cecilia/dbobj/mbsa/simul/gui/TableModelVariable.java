package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

import com.ralrolin.cecilia.core.cecilia.stepper.SimStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewListener;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewTransition;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;
import com.ralrolin.cecilia.dbobj.mbsa.simul.ResMsgSimul;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
  * Modèle pour les "flow" et "states".
  *
  */
public class TableModelVariable extends AbstractTableModel implements ViewListener {

    /** identifie un modèle pour les "flows" */
    public static final int FLOW = 1;

    /** identifie un modèle pour les "states" */
    public static final int STATE = 2;

    /** Mécanisme */
    private SimStepper _stepper = null;

    /** type du model : STATE ou FLOW */
    private int _type;

    /**
     * Construteur d'un nouveau modèle.
     * @param type : STATE ou FLOW.
     */
   public TableModelVariable(int type) {
        // Any value other than FLOW gives a STATE model.
        _type = (type==FLOW ? FLOW : STATE);
    }

    /**
     * Création du modèle, utilise le mecanisme associé pour le chargement.
     */
    protected void setModel(ViewStepper vwStep) {
        if(vwStep!=null && vwStep instanceof SimStepper)
            _stepper = (SimStepper)vwStep;
        else
            _stepper = null;
        fireTableDataChanged();
    }

    /** (re)defini */
    public int getRowCount() {
        if(_stepper==null) return 0;
        return (_type == STATE ? _stepper.getViewStates() : _stepper.getViewFlows()).size();
    }

    /** (re)défini */
    public Object getValueAt(int row, int column) {
        if(_stepper==null) return null;
        List<ViewVariable> list =
            (_type == FLOW ? _stepper.getViewFlows() : _stepper.getViewStates());
        ViewVariable var = list.get(row);
        if(var==null) return null;
        switch(column){
            case 0: return var.getFinalName();
            case 1: return var.getSValue();
            default: return var;
        }
    }

    /**
     * (re)défini
     * Si il s'agit d'un modèle type STATE, seule la deuxième colonne est éditable
     * */
    public boolean isCellEditable(int r, int c) {
        // Only STATE values in column 1 can be edited; flows are read-only.
        return (_type == STATE ? (c==1) : false);
    }

    /** (re)defini, mets à jour la valeur de la variable */
    public void setValueAt(Object item, int row, int column) {
        if(_type == STATE && column==1) {
            ViewVariable var = _stepper.getViewStates().get(row);
            // The value is passed to the stepper as typed; the cell refreshes when the stepper
            // sends the state update event.
            _stepper.setValueOfState(var, (String)item);
        } else {
            String msg = "Assert !";
            // Any edit outside STATE column 1 throws; isCellEditable blocks such edits from the
            // table.
            throw new IllegalArgumentException(msg);
        }
    }

    /** (re)défini */
    public int getColumnCount() {
        return 2;
    }

    /** (re)défini
     * Retourne le libellé des colonnes. */
    public String getColumnName(int column) {
        switch(column){
            case 0: return ResMsgSimul.getString("PAN_STEP_NAME");
            case 1: return ResMsgSimul.getString("PAN_STEP_VAR_VALUE");
            default: return "<Error>";
        }
    }

    /** retourne la largeur associée à n'importe quelle colonne */
    public int getColumnWidth(int column) {
        switch(column){
            case 0: return 5000;
            case 1: return 2500;
            default: return 1;
        }
    }

    /** (re)défini */
    public Class getColumnClass(int column){
        switch(column){
            default:
                return String.class;
        }
    }

    /** MàJ : nouveau modèle chargé. */
    public void altaModelChanged(ViewStepper vwStep) {
        setModel(vwStep);
    }

    /** (re)défini */
    public void altaTransitionUpdate(ViewTransition transition) { }

    /** (re)défini */
    public void altaStateUpdate(ViewVariable var) {
        if(_type==STATE)
            fireTableCellUpdated(var.getId()-1, 1);
    }

    /** (re)défini */
    public void altaFlowUpdate(ViewVariable var) {
        if(_type==FLOW)
            fireTableCellUpdated(var.getId()-1, 1);
    }

    /** (re)défini : ne fait rien. */
    public void altaOtherUpdate(int type, Object data) { }
}
