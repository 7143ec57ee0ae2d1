/*
 * A Swing panel that collects a group size and a separator character for the MCS2Dag command,
 * using two editable combo boxes laid out in a GridBagLayout. The setters store a value and select
 * it in its combo. The getters return the stored fields, so anything typed into a combo is seen
 * only after verify() copies it in. verify() reads both selections and converts them. On bad input
 * it shows an error dialog, focuses the bad control and returns false, so callers should run it
 * before reading the getters.
 */
package com.ralrolin.cecilia.plugin.mcs;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Options (size and separator) for MCS2Dag command.
 */
public class MCS2DagOptionsPanel extends JPanel {
    /** MCS2Dag "size" option */
    int _size;
    /** MCS2Dag "separator" option */
    char _sep;
    /** Size control */
    JComboBox _ctrlSize;
    /** Separator control */
    JComboBox _ctrlSep;

    /** Set the "size" option */
    public void setGroupSize(int value) {
        _size = value;
        // The int is autoboxed to an Integer, so it matches the Integer presets; because the combo
        // is editable, a value outside the list such as 250 still becomes the selection.
        _ctrlSize.setSelectedItem(value);
    }

    /** Get the "size" option */
    public int getGroupSize() {
        return _size;
    }

    /** Set the "separator" option */
    public void setSeparator(char value) {
        _sep = value;
        // The char is autoboxed to a Character, the same type as the preset items.
        _ctrlSep.setSelectedItem(value);
    }

    /** Get the "separator" option */
    public char getSeparator() {
        return _sep;
    }

    /** Create a new MCS2DagOptionsPanel with default values. */
    public MCS2DagOptionsPanel() {
        super(new GridBagLayout());
        setBorder(BorderFactory.createTitledBorder(ResMCS.getString("DLG_MCS2DAG_OPTIONS")));

        // oLine is the grid row; it is incremented after each control, so a label and its control
        // share a row.
        int oLine = 0;

        add(new JLabel(ResMCS.getString("DLG_MCS2DAG_OPT_SIZE")),
            new GridBagConstraints(0, oLine,   1, 1,  100.0,  0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                    new Insets(0,10,0,0), 0, 0));
        _ctrlSize = new JComboBox();
        _ctrlSize.addItem(10);
        _ctrlSize.addItem(100);
        _ctrlSize.addItem(1000);
        _ctrlSize.setEditable(true);
        // A heavyweight popup lets the list appear above heavyweight components.
        _ctrlSize.setLightWeightPopupEnabled(false);
        add(_ctrlSize,
            new GridBagConstraints(1, oLine++, 3, 1, 100.0,  0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                    new Insets(5,5,5,5), 0, 0));

        add(new JLabel(ResMCS.getString("DLG_MCS2DAG_OPT_SEP")),
            new GridBagConstraints(0, oLine,   1, 1, 100.0,  0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                                    new Insets(0,10,0,0), 0, 0));
        _ctrlSep  = new JComboBox();
        _ctrlSep.addItem('.');
        _ctrlSep.addItem('_');
        _ctrlSep.addItem('-');
        _ctrlSep.setEditable(true);
        _ctrlSep.setLightWeightPopupEnabled(false);
        add(_ctrlSep,
            new GridBagConstraints(0, oLine++, 4, 1, 100.0,  0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                    new Insets(5,5,5,5), 0, 0));
    }

    /** Verify operation. return true is operation is valid. */
    public boolean verify() {
        // Verify Size ! 
        Object sel = _ctrlSize.getSelectedItem();
        // Preset items arrive as Integer, while text typed into the editable combo arrives as a
        // String.
        if (sel instanceof Integer) {
            _size = (Integer)sel;
        } else if (sel instanceof Number) {
            _size = ((Number)sel).intValue();
        } else if (sel instanceof String) {
            String strSize = (String)sel;
            try {
                // Any int is accepted here, including zero and negative values: "250" gives 250,
                // and "abc" shows the error dialog.
                _size = Integer.parseInt(strSize);
            } catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlSize),
                                              ResMCS.getString("DLG_MCS2DAG_SIZE_ERROR"),
                                              ResMCS.getString("PLUG_CMD_MCS2DAG_NAME"),
                                              JOptionPane.ERROR_MESSAGE);
                _ctrlSize.requestFocus();
                return false;
            }
        } else {
            // An unrecognised type is only logged; _size keeps its previous value and the check
            // goes on.
            ResMCS.LOG.severe("CtrlSize (JComboBox) has selectedItem unknown !");
        }

        // Verify Separator ! 
        Object sep = _ctrlSep.getSelectedItem();
        // Preset separators are Characters and are taken as they are.
        if (sep instanceof Character) {
            _sep = ((Character)sep).charValue();
        } else if (sep instanceof String) {
            String strSep = sep.toString();
            // "ab" fails the length test, "/" is not in GOOD_CARSET, and "x" passes.
            if (strSep.length() != 1 || GOOD_CARSET.indexOf(strSep.charAt(0)) == -1) {
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlSize),
                                              ResMCS.getString("DLG_MCS2DAG_SEP_ERROR"),
                                              ResMCS.getString("PLUG_CMD_MCS2DAG_NAME"),
                                              JOptionPane.ERROR_MESSAGE);
                _ctrlSep.requestFocus();
                return false;
            }
            _sep = strSep.charAt(0);
        } else {
            // As with size, _sep keeps its previous value and verify still returns true.
            ResMCS.LOG.severe("CtrlSep (JComboBox) has selectedItem unknown !");
        }

        return true;
    }

    /**
     * Typed separators may only be a dot, an underscore, a hyphen or an ASCII letter; digits are
     * not allowed.
     */
    protected static final String GOOD_CARSET = "._-abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
} // MCS2DagOptionsPanel
