/*
 * Table cell renderer that shows a synchronisation's event paths as HTML lines, one per event. It
 * shows at most _maxNbr lines followed by "...", while the tooltip lists them all. It resizes the
 * row to fit the lines shown.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSynchro;

import java.awt.Component;
import java.awt.EventQueue;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** table column for showing the events of a synchronisation */
public class AltaSynchroTableCellRenderer extends DefaultTableCellRenderer
	{   
	public AltaSynchroTableCellRenderer()
		{super();
		setOpaque(true);
		}

	@Override
	public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
		{super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);

		// Values that are not AltaSynchro keep the default rendering and leave the row height
		// untouched.
		if (!(value instanceof AltaSynchro)) return(this);

		AltaSynchro sync=(AltaSynchro)value;
		List<String> events=sync.getEvents();
		if (events.isEmpty())
			{setText("");
			setToolTipText(null);
			}
		else
			{String text=null;
			StringBuilder sb=new StringBuilder();
			sb.append("<html>");
			for (int i=0;i<events.size();i++)
				{if (i>0) sb.append("<br/>");
				// At index _maxNbr the visible text is frozen with an ellipsis line, while sb goes
				// on collecting every event for the tooltip. With 7 events and _maxNbr 5, the cell
				// shows 5 paths and "...", and the tooltip shows all 7.
				if (i==_maxNbr) text=sb.toString()+"...</html>";
				sb.append(events.get(i));
				}
			sb.append("</html>");
			if (text==null) text=sb.toString();
			setText(text);
			setToolTipText(sb.toString());
			}

		// The height is one table row per visible line: 1 when there are no events, otherwise
		// min(size, _maxNbr+1), so the example above gives 6 rows.
		final int height=table.getRowHeight()*(events.isEmpty()?1:Math.min(events.size(),_maxNbr+1));
		// The change is posted with invokeLater instead of made while rendering, and it happens
		// only when the height differs, so repeated paints do not keep resizing the row.
		if (height!=table.getRowHeight(row))
			EventQueue.invokeLater(new Runnable()
				{public void run() {table.setRowHeight(row,height);}});
		return this;
		}
	
	/////////////////////////////////////////////////////////////////
	int _maxNbr=5;
	public int getMaxNbr() {return(_maxNbr);}
	/**
	 * Values outside 1 to 100 are ignored. The method returns this so calls can be chained.
	 */
	public AltaSynchroTableCellRenderer setMaxNbr(int value)
		{if ((value>0)&&(value<=100)) _maxNbr=value;
		return(this);
		}
	/////////////////////////////////////////////////////////////////
	}
