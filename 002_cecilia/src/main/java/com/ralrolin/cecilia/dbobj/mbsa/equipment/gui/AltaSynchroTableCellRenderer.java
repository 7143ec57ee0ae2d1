/*
 * Renders an AltaSynchro table cell as an HTML list of its event names, one per line, cut to a set
 * number of lines, with the full list as tooltip. The row is then resized to fit the lines shown.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSynchro;

import java.awt.Component;
import java.awt.EventQueue;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class AltaSynchroTableCellRenderer extends DefaultTableCellRenderer {

	public AltaSynchroTableCellRenderer() {
		super();
		setOpaque(true);
	}
	
	int _maxNbr = 5;
	
	public int getMaxNbr() {
		return _maxNbr;
	}

	public AltaSynchroTableCellRenderer setMaxNbr(int value) {
		// Values outside 1 to 100 are ignored; returning this allows chained calls.
		if(value > 0 && value <= 100 ) {
			_maxNbr = value;
		}
		
		return this;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		
		super.getTableCellRendererComponent(table,
				value, isSelected, hasFocus, row, column);

		// Any other value keeps the default rendering from the call above.
		if( ! ( value instanceof AltaSynchro)) return this;
		
		AltaSynchro sync = (AltaSynchro)value;

		List<String> events = sync.getEvents();
		
		if(events.isEmpty()) {
			setText("");
			setToolTipText(null);			
		} else {
			String text = null;

			StringBuilder sb = new StringBuilder();
			sb.append("<html>");
			for(int i = 0 ; i < events.size() ; i++) {
				if(i > 0) sb.append("<br/>");
				// Displayed text is cut after _maxNbr events; the tooltip keeps the full list
				if(i == _maxNbr) text = sb.toString() + "...</html>";
				sb.append(events.get(i));
			}
			sb.append("</html>");
			if(text == null) text = sb.toString();

			setText(text);
			setToolTipText(sb.toString());
		}
		
		// Gives one row height per shown line, capped at _maxNbr + 1 to make room for the "..."
		// line. With _maxNbr 5 and 8 events the height is six rows; an empty list keeps one row.
		int height = (table.getRowHeight() * (events.isEmpty() ? 1 :Math.min(events.size(), _maxNbr + 1)));
		// Only a different height is scheduled, and it is applied later on the event queue rather
		// than inside this rendering call.
		if(height != table.getRowHeight(row)) {
			
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					table.setRowHeight(row, height);
				}
			});
		}
		
		return this;	
	}
	
}
