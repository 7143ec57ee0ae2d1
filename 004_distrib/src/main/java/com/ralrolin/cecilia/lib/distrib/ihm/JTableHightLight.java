/*
 * A JTable that only accepts a UtilTableModel. Before each cell is painted, it asks the model
 * whether that row should be bold or red and changes the renderer component to match. Selection is
 * limited to one row.
 */
package com.ralrolin.cecilia.lib.distrib.ihm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

/**
 * Table dont les lignes peuvent etre mises en gras ou en rouge selon le modele
 */
public class JTableHightLight extends JTable
{
    public JTableHightLight(UtilTableModel reqs)
    {
        super(reqs);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
    {
        // Assumes the renderer returns a JComponent and that the model is still a UtilTableModel;
        // any other type would fail these casts.
        JComponent comp = (JComponent) super.prepareRenderer(renderer, row, column);
        comp.setAlignmentX(JComponent.CENTER_ALIGNMENT);
        // Bold and red are checked separately, so a row can be both.
        if (((UtilTableModel) getModel()).mustBeHighlightedBold(row))
            comp.setFont(getFont().deriveFont(Font.BOLD));
        if (((UtilTableModel) getModel()).mustBeHighlightedRed(row))
            comp.setBackground(Color.RED);
        return comp;
    }

}
