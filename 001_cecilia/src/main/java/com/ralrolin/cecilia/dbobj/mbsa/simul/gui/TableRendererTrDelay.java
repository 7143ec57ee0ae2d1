package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Renderer des tables LowLevelSimul pour la colonne contenant le temps restant.
 *
 */
public class TableRendererTrDelay extends TableRendererTrInfo {

    /** Formatteur afin de générer des chaînes de caractères utilisées pour l'affichage */
    private NumberFormat _formatter = null;

    /** Constructeur par défaut. */
    public TableRendererTrDelay() {
        this(true);
    }

    /**
     * Constructeur
     * @param displayChanged définit la méthode de calcul des couleurs.
     */
    public TableRendererTrDelay(boolean displayChanged) {
        super(displayChanged);
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The parent call sets colours and state first; this text replaces the text it set.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The formatter is created on first use with the default locale.
        if(_formatter==null) _formatter = NumberFormat.getInstance();
        // Negative or non-numeric values render as an empty cell; for example, -1 shows nothing
        // and 2.5 shows the formatted number.
        if(value==null || !(value instanceof Number)) {
            setText("");
        } else {
            if(((Number)value).doubleValue()<0)
                setText("");
            else
                setText(_formatter.format(value));
        }
        return this;
    }
}
