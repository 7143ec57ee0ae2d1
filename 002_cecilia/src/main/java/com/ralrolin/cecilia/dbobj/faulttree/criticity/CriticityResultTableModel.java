/*
 * Exposes a CriticityResult as a read-only Swing table with four columns: row label, criticity
 * threshold, result value, and OK/KO state. It has two rows (probability and order), or four when
 * an LSR check was computed, adding latent and evident LSR. Subclasses supply the threshold column
 * through getValueCriticity and provide a DoubleFormat used for display. A null result gives an
 * empty table.
 */
package com.ralrolin.cecilia.dbobj.faulttree.criticity;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.lib.util.format.DoubleFormat;

import javax.swing.table.DefaultTableModel;

public abstract class CriticityResultTableModel extends DefaultTableModel
{
    public static final int IDX_COL_VALUE_NAME = 0;
    public static final int IDX_COL_CRITICITY_VALUE = 1;
    public static final int IDX_COL_RESULT_VALUE = 2;
    public static final int IDX_COL_OK_KO = 3;

    public static final int IDX_ROW_PROBABILITY = 0;
    public static final int IDX_ROW_ORDER = 1;
    /**
     * Latent is row 2 and evident row 3, so latent is shown first, and a two-row table hides both.
     */
    public static final int IDX_ROW_PROB_EVIDENT = 3;
    public static final int IDX_ROW_PROB_LATENT = 2;

    private final CriticityResult _criticityResult;

    protected DoubleFormat _formatter;

    protected CriticityResultTableModel(CriticityResult criticityResult, DoubleFormat formatter)
    {
        _criticityResult = criticityResult;
        _formatter = formatter;
    }
    public DoubleFormat getRenderer()
    {
        return _formatter;
    }
    /**
     * Called for each row index from 0 to 3. The result is shown in a column declared as Number.
     */
    protected abstract Number getValueCriticity(int row);

    /**
     * Reformats the number in the first parenthesised part; "cut (0.000125)" becomes "cut (" plus
     * the formatted probability plus ")". Any text after the closing parenthesis is dropped. The
     * input is returned unchanged if there are no parentheses, if ")" comes before "(", or if the
     * content is not a number.
     */
    public static String convertLatentInformations(String valStr, DoubleFormat renderer)
    {
        int posOpen = valStr.indexOf('(');
        if(posOpen != -1)
        {
            int posClose = valStr.indexOf(')');
            if(posClose != -1 && posClose >= posOpen)
            {
                String valNumStr = valStr.substring(valStr.indexOf('(') + 1, valStr.indexOf(')'));
                try
                {
                    double d = Double.parseDouble(valNumStr);
                    valNumStr = renderer.formatProbability(d);
                    return valStr.substring(0, valStr.indexOf('(') + 1) + valNumStr + ")";
                }
                catch(Exception e)
                {// Pas un nombre
                }
            }
        }
        return valStr;
    }

    @Override
    public int getRowCount()
    {
        if(_criticityResult == null)
        {
            return 0;
        }
        // The LSR rows exist only when evident or latent LSR was computed; otherwise only
        // probability and order are shown.
        return _criticityResult.isALSRCompute() ? 4 : 2;
    }

    @Override
    public int getColumnCount()
    {
        return 4;
    }

    @Override
    public String getColumnName(int column)
    {
        switch(column)
        {
            case IDX_COL_VALUE_NAME:
                return ResMsgVoc.getString("VOC_NAME");
            case IDX_COL_CRITICITY_VALUE:
                return ResMsgVoc.getString("VOC_CRITICITY");
            case IDX_COL_RESULT_VALUE:
                return ResMsgVoc.getString("VOC_VALUE");
            case IDX_COL_OK_KO:
                return ResMsgVoc.getString("VOC_OKKO");
        }
        // The assert fires only when assertions are enabled; otherwise an unknown column yields a
        // null name.
        assert(false);
        return null;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        switch(columnIndex)
        {
            case IDX_COL_VALUE_NAME:
                return String.class;
            case IDX_COL_CRITICITY_VALUE:
                return Number.class;
            case IDX_COL_RESULT_VALUE:
                return String.class;
            case IDX_COL_OK_KO:
                return CriticityResult.OKKO.class;
        }
        assert(false);
        return null;
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        return false;
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        if(_criticityResult == null)
        {
            return null;
        }

        switch(column)
        {
            case IDX_COL_VALUE_NAME:
                switch(row)
                {
                    case IDX_ROW_PROBABILITY:
                        return ResMsgVoc.getString("VOC_PROBABILITY");
                    case IDX_ROW_ORDER:
                        return ResMsgVoc.getString("VOC_ORDER");
                    case IDX_ROW_PROB_LATENT:
                        return ResMsgVoc.getString("VOC_LSR_LATENT");
                    case IDX_ROW_PROB_EVIDENT:
                        return ResMsgVoc.getString("VOC_LSR_EVIDENT");
                }
                assert(false);
                return null;
            case CriticityResultTableModel.IDX_COL_CRITICITY_VALUE:
                return getValueCriticity(row);
            case CriticityResultTableModel.IDX_COL_RESULT_VALUE:
                switch(row)
                {
                    case IDX_ROW_PROBABILITY:
                        return _criticityResult.getProbValue();
                    case IDX_ROW_ORDER:
                        return _criticityResult.getOrderValue();
                    case IDX_ROW_PROB_LATENT:
                        // Without a cut error message the cell shows "NaN", the same text the
                        // OK/KO column uses for a missing result.
                        return _criticityResult.getLatentLSRCutError() != null ? _criticityResult.getLatentLSRCutError() : CriticityResult.OKKO.NaN.name();
                    case IDX_ROW_PROB_EVIDENT:
                        return _criticityResult.getEvidentLSRCutError() != null ? _criticityResult.getEvidentLSRCutError() : CriticityResult.OKKO.NaN.name();
                }
                assert(false);
                return null;
            case CriticityResultTableModel.IDX_COL_OK_KO:
                switch(row)
                {
                    case IDX_ROW_PROBABILITY:
                        return getValueResult(_criticityResult.getProbRespected());
                    case IDX_ROW_ORDER:
                        return getValueResult(_criticityResult.getOrderCritRespected());
                    case IDX_ROW_PROB_LATENT:
                        return getValueResult(_criticityResult.getLatentLSRRespected());
                    case IDX_ROW_PROB_EVIDENT:
                        return getValueResult(_criticityResult.getEvidentLSRRespected());
                }
                assert(false);
                return null;
        }
        // Reached only for column indices outside 0 to 3, which fall back to DefaultTableModel's
        // own storage.
        return super.getValueAt(row, column);
    }

    /**
     * Same mapping as OKKO.getEnumByValue: null gives NaN, true gives OK, false gives KO.
     */
    private final CriticityResult.OKKO getValueResult(Boolean bool)
    {
        if(bool == null)
        {
            return CriticityResult.OKKO.NaN;
        }
        if(bool)
        {
            return CriticityResult.OKKO.OK;
        }
        return CriticityResult.OKKO.KO;
    }
}
