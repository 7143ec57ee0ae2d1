/*
 * Table cell renderer that displays an AltaConfig as an HTML list of its states, one "key :=
 * value" line per entry. The cell shows at most five lines followed by "...", while the tooltip
 * holds the full list, and a config with no states shows an empty cell. The row is resized to the
 * config's height times the table's default row height, with the change deferred to the event
 * queue. Any other value keeps the default rendering.
 */
package com.ralrolin.cecilia.dbobj.mbsa.system.gui;

import com.ralrolin.cecilia.dbobj.mbsa.system.AltaConfig;

import java.awt.Component;
import java.awt.EventQueue;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class AltaConfigTableCellRenderer extends DefaultTableCellRenderer {
    public AltaConfigTableCellRenderer() {
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(final JTable table,Object value,boolean isSelected,boolean hasFocus,final int row,int column) {
    	super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    	if (!(value instanceof AltaConfig)) {
    		return this;
    	}
    	AltaConfig      cfg   = (AltaConfig) value; 
		Map<String,String> inits = cfg.getStates();
		if (inits.isEmpty()) {
			setText("");
			setToolTipText(null);
		} else {
			String        text = null;
			StringBuilder sb   = new StringBuilder();
			sb.append("<html>");
			int i = 0;
			for (Map.Entry<String,String> init : inits.entrySet()) {
				if (i > 0) {
					sb.append("<br/>");
				}
				// The snapshot is taken before the sixth entry is appended; for example, seven
				// entries give a cell with five lines and "...", and a tooltip with all seven,
				// while exactly five entries show them all.
				if (i == 5) {
					text = sb.toString() + "...</html>";
				}
				sb.append(init.getKey()).append(" := ").append(init.getValue());
				i++;
			}
			sb.append("</html>");
			if (text == null) {
				text = sb.toString();
			}
			setText(text);
			setToolTipText(sb.toString());
		}
		// For example, getHeigth() of 3 with a default row height of 16 gives 48 pixels for this
		// row.
		final int height = cfg.getHeigth() * table.getRowHeight();
		// Resizing only when the height differs stops every repaint from scheduling another
		// resize, and invokeLater keeps the change out of the rendering call itself.
		if (height != table.getRowHeight(row)) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					table.setRowHeight(row, height);
				}
			});
		}
        return this;
    }
}
