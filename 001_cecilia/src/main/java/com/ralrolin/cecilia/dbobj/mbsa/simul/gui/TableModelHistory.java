/*
 * Table model listing the stepper's step history: one row for each entry of getViewHisto(),
 * showing a 1-based index and the entry's text. It keeps the history size and step count seen at
 * the last refresh, so a type 3 event can fire a narrow insert, delete or update instead of
 * redrawing everything. connectTable adds double-click navigation back to a row and installs the
 * history renderers.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

import com.ralrolin.cecilia.core.cecilia.stepper.SimStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewListener;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewTransition;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;
import com.ralrolin.cecilia.dbobj.mbsa.simul.ResMsgSimul;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Historique des pas à pas.
 *
 */
public class TableModelHistory extends AbstractTableModel implements ViewListener {

    private static Logger _LOG = Logger.getLogger(TableModelHistory.class.getPackage().getName());

    /** Mécanisme */
    private SimStepper _stepper = null;

    /** Nombre de pas */
    private int _nbrStep = 0;

    /** Taille de l'historique */
    private int _sizeHst = 0;

    /**
     * Any view that is not a SimStepper, null included, leaves the model empty. The cached counts
     * are reset so that the next type 3 event compares against the new model.
     */
    protected void setModel(ViewStepper vwStep) {
        if(vwStep!=null && vwStep instanceof SimStepper) {
            _stepper = (SimStepper)vwStep;
            _nbrStep = _stepper.getNbrStep();
            _sizeHst = _stepper.getViewHisto().size();
        } else {
            _stepper = null;
            _nbrStep = 0;
            _sizeHst = 0;
        }
        fireTableDataChanged();
    }

    /** (re)défini */
    public int getRowCount() {
        if(_stepper==null) return 0;
        return _stepper.getViewHisto().size();
    }

    /** (re)défini */
    public Object getValueAt(int row, int column) {
        if(_stepper==null) return null;
        switch(column){
            // The index column is 1-based: row 0 shows 1.
            case 0: return row+1;
            case 1: return _stepper.getViewHisto().get(row).toString();
            // Any column index other than 0 or 1 returns the history entry object itself instead
            // of its text.
            default: return _stepper.getViewHisto().get(row);
        }
    }

    /** (re)defini */
    public boolean isCellEditable(int r, int c) {
        return false;
    }

    /** (re)défini : ne fait rien. */
    public void setValueAt(Object item, int row, int column) { }

    /** (re)défini */
    public int getColumnCount() {
        return 2;
    }

    /** (re)défini
     * Retourne le libellé des colonnes. */
    public String getColumnName(int column) {
        switch(column){
            case 0: return ResMsgSimul.getString("PAN_STEP_IDX");
            case 1: return ResMsgSimul.getString("PAN_STEP_NAME");
            default: return "<Error>";
        }
    }

    /** retourne la largeur associée à n'importe quelle colonne */
    public int getColumnWidth(int column) {
        switch(column) {
            case 0: return 500;
            case 1: return 5000;
            default: return 1;
        }
    }

    /** (re)défini */
    public Class getColumnClass(int column){
        switch(column){
            case 0: return Integer.class;
            case 1: return String.class;
            default: return String.class;
        }
    }

    /** Mise à jour : nouveau modèle chargé. */
    public void altaModelChanged(ViewStepper vwStep) {
        setModel(vwStep);
    }

    /** (re)défini */
    public void altaTransitionUpdate(ViewTransition transition) { }

    /** (re)défini */
    public void altaStateUpdate(ViewVariable var){ }

    /** (re)défini */
    public void altaFlowUpdate(ViewVariable var){ }

    /** Mise à jour : mise à jour de l'historique */
    public void altaOtherUpdate(int type, Object o) {
        // Worked case: a forward step with _sizeHst 5 and _nbrStep 5, and new values 6 and 6,
        // inserts row 5 only. If the history grows but the step count does not rise by exactly
        // one, a warning is logged and the whole table is refreshed.
        if(type==3) {
            int sizeHst = _stepper.getViewHisto().size();
            int nbrStep = _stepper.getNbrStep();

            if(sizeHst > _sizeHst) {
                if(nbrStep!=_nbrStep+1) {
                    _LOG.warning("Incoherence dans l'update de la vue historique");
                    fireTableDataChanged();
                } else
                    fireTableRowsInserted(_sizeHst, sizeHst-1);
            } else {
                // When the history did not grow, rows past the new size are removed first. Then
                // the rows between the old and new step counts are repainted; going back from step
                // 6 to step 3 updates rows 3 to 5.
                if(sizeHst < _sizeHst)
                    fireTableRowsDeleted(sizeHst, _sizeHst-1);
                if(nbrStep < _nbrStep)
                    fireTableRowsUpdated(nbrStep, _nbrStep-1);
                else
                    fireTableRowsUpdated(_nbrStep, nbrStep-1);
            }
            // The cached values are stored after firing, because they are the baseline that the
            // next event is compared against.
            _sizeHst = sizeHst;
            _nbrStep = nbrStep;
        }
    }

    /**
     * Connecte le modèle à la table.
     * @param table sur laquelle il est connecté.
     */
    public void connectTable(final JTable table) {
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if(e.getClickCount()!=2) return;
                if(!SwingUtilities.isLeftMouseButton(e)) return;
                int row = table.rowAtPoint(e.getPoint());
                // Only rows below the current step count move the stepper: with 6 steps,
                // double-clicking row 2 calls goBackward(4). Rows at or past the step count, and
                // clicks outside any row (row -1), do nothing.
                if(_stepper!=null && row>=0 && row<_stepper.getNbrStep())
                    _stepper.goBackward(_stepper.getNbrStep()-row);
            }
        });
        // Renderers are chosen by column class, matching getColumnClass: Integer for the index
        // column and String for the name column.
        table.setDefaultRenderer(Integer.class, new TableRendererHstInteger());
        table.setDefaultRenderer(String.class, new TableRendererHstString());
    }
}
