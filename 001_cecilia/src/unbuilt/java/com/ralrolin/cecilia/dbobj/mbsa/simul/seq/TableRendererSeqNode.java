/*
 * Renders a SeqNode cell as its name, styled by how many transitions it can fire, on top of the
 * formatting the String renderer applies.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul.seq;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;

public class TableRendererSeqNode extends TableRendererSeqString 
{
	 
	/**
	 * Taken from the first font seen; the bold and italic variants are derived from it once and
	 * kept for all later cells.
	 */
	private Font plainFont = null;
	private Font  boldFont = null;
	private Font italicFont = null;
	
	@Override
	public Component getTableCellRendererComponent(JTable table,
                                                   Object  value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
										    row, column);

		if(plainFont == null) {
			this.plainFont = this.getFont();
			if(this.plainFont != null) {
				this.boldFont = this.plainFont.deriveFont(Font.BOLD);
				this.italicFont = this.plainFont.deriveFont(Font.ITALIC);
			}
		}
		
		if(value == null || ! (value instanceof SeqNode)) {
			setText("");
			setFont(plainFont);
		} else {
			SeqNode node = (SeqNode) value;
			this.setText(node.getName());
			
			// A count of -1 or 1 keeps the plain font, 0 is italic red, and any other count, such
			// as 2, is bold red.
			switch(node.getNbrFireable()) {
			case -1:
			case 1:
				setFont(plainFont); break;
				
			case 0:	
				setFont(italicFont); 
				setForeground(Color.red); break;
				
			default:
				setFont(boldFont); 
				setForeground(Color.red); break;
			}
		}
		
		return this;
	}

}
