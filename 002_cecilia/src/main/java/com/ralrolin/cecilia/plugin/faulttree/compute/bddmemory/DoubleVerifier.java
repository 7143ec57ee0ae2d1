/*
 * Accepts a text field only when it holds a number strictly between 0 and 1, and lets an empty
 * field through. verify parses the text, leaves the range test to valueIsGood and the message to
 * msgError, and on rejection shows an error dialog and puts back the field's previous value.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.bddmemory;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Classe de validation de champs de type Double.
 */
class DoubleVerifier extends InputVerifier
{
    public boolean verify(JComponent input)
    {
        OptionsAraliaTextField field = (OptionsAraliaTextField)input;
        String value = field.getText();
        // An empty field counts as valid, so clearing a field never shows the dialog.
        if (value.length() == 0) {
            return true;
        }
        boolean res = false;
        try
        {
            double d = Double.parseDouble(value);
            if (valueIsGood(d)) {
                res = true;
            }
        }
        catch (NumberFormatException localNumberFormatException) {}
        if (!res)
        {
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(field), msgError(),
                                          ResCompute.getString("DLG_ARALIA_ERREUR"),
                                          0);
            // The rejected text is replaced by the value the field held before.
            field.setText(field.getPreviousValue());
        }
        return res;
    }

    protected boolean valueIsGood(double x)
    {
        // Both bounds are exclusive: 0.5 passes, while 0 and 1 fail.
        return (x > 0.0D) && (x < 1.0D);
    }

    protected String msgError()
    {
        return ResCompute.msgFormat("DLG_ARALIA_REGLE_GENERALE_DOUBLE", 0, 1);
    }
}
