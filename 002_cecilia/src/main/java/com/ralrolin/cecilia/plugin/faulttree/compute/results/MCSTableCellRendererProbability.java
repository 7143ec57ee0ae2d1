/*
 * Renders a probability cell centered, with text formatted by the ArborRenderer. Values above 1.0
 * switch to the error color and get an explanatory tooltip.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class MCSTableCellRendererProbability extends DefaultTableCellRenderer {

	ArborRenderer _renderer;
	
	Color _foregroundColor;

	public MCSTableCellRendererProbability(ArborRenderer renderer) {
		_renderer = renderer;
		_foregroundColor = null;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		setHorizontalAlignment(CENTER);

		// Unboxes directly, so the cell value must be a non-null Double.
		double dvalue = (Double)value;
		setText(_renderer.formatProbability(dvalue));

		// Only values strictly above 1.0 are flagged: 1.2 is, 1.0 is not.
		if(dvalue>1.0) {
			setToolTipText(ResCompute.getString("DLG_RESULT_MSG_PROBA_GREATER_ONE"));
			setForeground(_renderer.getColor(ArborRenderer.DisplayColor.FGError));
		} else {
			setToolTipText(null);
			// The renderer component is reused across cells, so the normal colors and tooltip must
			// be restored after an error cell.
			setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		}
		
		return this;
	}
}
