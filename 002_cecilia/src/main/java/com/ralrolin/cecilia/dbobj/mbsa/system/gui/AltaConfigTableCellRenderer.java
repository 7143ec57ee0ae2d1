/*
 * Shows a config's initial states in a table cell as HTML "key := value" lines, at most five in
 * the cell and all of them in the tooltip, and resizes the row to the config's height.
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
	setOpaque(true); //MUST do this for background to show up.
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

	if (!(value instanceof AltaConfig)) {
	    return this;
	}

	AltaConfig cfg = (AltaConfig) value;
	
	Map<String, String> inits = cfg.getStates();
	if (inits.isEmpty()) {
	    setText("");
	    setToolTipText(null);
	} else {
		String text = null;
	    StringBuilder sb = new StringBuilder();
	    sb.append("<html>");
	    int i = 0;
	    for (Map.Entry<String, String> init : inits.entrySet()) {
		if (i > 0) {
		    sb.append("<br/>");
		}
			
		// cell text is cut after 5 states, the tooltip keeps all
		if (i == 5) {
		    // With seven states, text is captured as the sixth begins: five lines, a break and
		    // "...", while the tooltip keeps all seven.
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
	
	// Height is getHeigth() times the default row height, e.g. 3 × 16 = 48; it changes only when
	// different and is deferred with invokeLater so the row is not resized while this cell paints.
	int height = cfg.getHeigth() * table.getRowHeight();
	if (height != table.getRowHeight(row)) {
	    EventQueue.invokeLater( new Runnable() {
		public void run() {
		    table.setRowHeight(row, height);
		}
	    });
	}

	return this;
    }
}
