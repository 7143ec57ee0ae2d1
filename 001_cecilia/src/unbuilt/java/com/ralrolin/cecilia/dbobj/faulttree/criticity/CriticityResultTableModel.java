package com.ralrolin.cecilia.dbobj.faulttree.criticity;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.dbobj.faulttree.criticity.ListCriticityUtility.CriticityResult;
import com.ralrolin.cecilia.lib.util.format.DoubleFormat;

import javax.swing.table.DefaultTableModel;

/**
 * Abstract Table Model of the Criticity Result Panel
 * 
 */
public abstract class CriticityResultTableModel extends DefaultTableModel {

    /** Column Name {@link #getColumnName(int)} */
    public static final int IDX_COL_VALUE_NAME = 0;
    /** Column Name in a String with the value of the {@link #getValueCriticity(int)} */
    public static final int IDX_COL_CRITICITY_VALUE = 1;
    /** Column Name with the value of the result */
    public static final int IDX_COL_RESULT_VALUE = 2;
    /** Column Name with the status when the result respect or not the criticity */
    public static final int IDX_COL_OK_KO = 3;

    /** Row index of the probability */
    public static final int IDX_ROW_PROBABILITY = 0;
    /** Row index of the order */
    public static final int IDX_ROW_ORDER = 1;
    /** Row index of the LSR evident */
    public static final int IDX_ROW_PROB_EVIDENT= 3;
    /** Row index of the LSR latent */
    public static final int IDX_ROW_PROB_LATENT = 2;


    /**
     * Result shown by the table; may be null, in which case the table has no rows and every cell
     * reads null.
     */
    private final ListCriticityUtility.CriticityResult _criticityResult;
    /** The DoubleFormat of the model */
    protected DoubleFormat _formatter;

    protected CriticityResultTableModel(ListCriticityUtility.CriticityResult model, DoubleFormat format){
        _criticityResult = model;
        this._formatter = format;
    }

    @Override
    public int getRowCount() {
        if(_criticityResult == null){
            return 0;
        }
        // The two LSR rows (indices 2 and 3) only exist when the result computed LSR, so without
        // it the table stops after probability and order.
        return _criticityResult.isALSRCompute()? 4 : 2;
    }

    @Override
    public int getColumnCount() {
        // Always four columns, matching the IDX_COL_* constants 0 to 3.
        return 4;
    }

    @Override
    public String getColumnName(int column) {
        switch(column){
            case IDX_COL_VALUE_NAME :
                return ResMsgVoc.getString("VOC_VALUE");
            case IDX_COL_CRITICITY_VALUE :
                return ResMsgVoc.getString("VOC_CRITICITY");
            case IDX_COL_RESULT_VALUE :
                return ResMsgVoc.getString("VOC_VALUE");
            case IDX_COL_OK_KO :
                return ResMsgVoc.getString("VOC_OKKO");
            default :
                // Columns outside 0..3 are a programming error; with assertions off the header is
                // null.
                assert false;
                return null;
        }
    }
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch(columnIndex){
            case IDX_COL_VALUE_NAME :
            case IDX_COL_CRITICITY_VALUE :
            case IDX_COL_RESULT_VALUE :
                return String.class;
            case IDX_COL_OK_KO :
                // The status column holds the OKKO enum rather than text, so a renderer can be
                // chosen by class.
                return CriticityResult.OKKO.class;
            default :
                assert false;
                return null;
        }
    }
    @Override
    public boolean isCellEditable(int row, int column) {
        // Read-only view of a computed result.
        return false;
    }


    @Override
    public Object getValueAt(int row, int column) {
        // Guards against a null result even though getRowCount already reports zero rows in that
        // case.
        if(_criticityResult == null){
            return null;
        }

        switch(column){
            case IDX_COL_VALUE_NAME : /* 'NAME' Column */
                switch(row){
                    case IDX_ROW_PROBABILITY : return ResMsgVoc.getString("VOC_PROBABILITY");
                    case IDX_ROW_ORDER : return ResMsgVoc.getString("VOC_ORDER");
                    case IDX_ROW_PROB_LATENT : return ResMsgVoc.getString("VOC_LSR_LATENT");
                    case IDX_ROW_PROB_EVIDENT : return ResMsgVoc.getString("VOC_LSR_EVIDENT");
                    default :
                        assert false;
                        return null;
                }

            case IDX_COL_CRITICITY_VALUE : // Value of Criticity
                return getValueCriticity(row);
            case IDX_COL_RESULT_VALUE : // Result of the Request
                switch(row){
                    // Probability goes through the model's formatter, while order is returned
                    // unformatted.
                    case IDX_ROW_PROBABILITY : return _formatter.format(_criticityResult.getProbValue());
                    case IDX_ROW_ORDER : return _criticityResult.getOrderValue();
                    // When no LSR cut error is present, the cell shows the name of the NaN
                    // constant instead of being empty.
                    case IDX_ROW_PROB_LATENT : return (_criticityResult.getLatentLSRCutError() != null)? _criticityResult.getLatentLSRCutError(): CriticityResult.OKKO.NaN.name();
                    case IDX_ROW_PROB_EVIDENT : return (_criticityResult.getEvidentLSRCutError() != null)? _criticityResult.getEvidentLSRCutError() : CriticityResult.OKKO.NaN.name();
                    default :
                        assert false;
                        return null;
                }
            case IDX_COL_OK_KO :
                switch(row){
                    case IDX_ROW_PROBABILITY : return getValueResult( _criticityResult.getProbRespected());
                    case IDX_ROW_ORDER : return getValueResult(_criticityResult.getOrderCritRespected() );
                    case IDX_ROW_PROB_LATENT :  return getValueResult(_criticityResult.getLatentLSRRespected() );
                    case IDX_ROW_PROB_EVIDENT : return getValueResult(_criticityResult.getEvidentLSRRespected());
                    default :
                        assert false;
                        return null;
                }
            default :
                // Unknown columns fall back to DefaultTableModel storage.
                return super.getValueAt(row, column);
        }
    }
    /**
     * Abstract protected method that return the value of the Criticity
     * at a given row
     * @param row the row index
     * @return return the value of the criticity criteria at the given row index
     */
    protected abstract String getValueCriticity(int row);

    /* ---------------------------------------------------------------------------------- */
    /* -------------                    Private Methods                     ------------- */
    /* ---------------------------------------------------------------------------------- */
    private final CriticityResult.OKKO getValueResult(Boolean respected){
        // A null flag means the criterion was not evaluated, shown as NaN rather than OK or KO.
        if(respected == null){
            return CriticityResult.OKKO.NaN;
        } else if( respected){
            return CriticityResult.OKKO.OK;
        } else{
            return CriticityResult.OKKO.KO;
        }
    }



}
