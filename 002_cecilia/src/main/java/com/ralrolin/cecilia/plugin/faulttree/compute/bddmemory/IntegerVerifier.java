/*
 * Accepts a text field only when it holds a positive int, and lets an empty field through. verify
 * parses the text, leaves the range test to valueIsGood and the message to msgError, and on
 * rejection shows an error dialog (type 0 is JOptionPane.ERROR_MESSAGE) and puts back the field's
 * previous value.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.bddmemory;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Classe de validation de champs de type Integer.
 */
class IntegerVerifier extends InputVerifier
{
    public boolean verify(JComponent input)
    {
        // The cast means only OptionsAraliaTextField inputs can be checked.
        OptionsAraliaTextField field = (OptionsAraliaTextField)input;
        String value = field.getText();
        if (value.length() == 0) {
            return true;
        }
        boolean res = false;
        try
        {
            // A value beyond the int range, such as 99999999999, makes parseInt throw, so it is
            // rejected without reaching valueIsGood.
            int l = Integer.parseInt(value);
            if (valueIsGood(l)) {
                res = true;
            }
        }
        catch (NumberFormatException localNumberFormatException) {}
        if (!res)
        {
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(field), msgError(),
                                          ResCompute.getString("DLG_ARALIA_ERREUR"),
                                          0);
            field.setText(field.getPreviousValue());
        }
        return res;
    }

    protected boolean valueIsGood(int x)
    {
        // For example 5 passes, while 0 and -3 fail.
        return (x > 0) && (x <= 2147483647);
    }

    protected String msgError()
    {
        // The message is given the bounds 0 and Integer.MAX_VALUE.
        return ResCompute.msgFormat("DLG_ARALIA_REGLE_GENERALE_TEXTFIELD", 0, Integer.MAX_VALUE);
    }
}
