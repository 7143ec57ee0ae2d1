/*
 * Renders String cells like the default renderer. When the table's model implements
 * TableModelWithError, it marks erroneous cells with a small error icon and bold text. The plain
 * and bold fonts and the icon are created once, on first render, and reused.
 */
package com.ralrolin.cecilia.core.swing.table;

import com.ralrolin.cecilia.core.ResIcoCore;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TableDecoredRenderer extends DefaultTableCellRenderer
{
	private Font plainFont = null;
  private Font boldFont = null;
  private Icon _iconError = null;
    
  @Override
	public Component getTableCellRendererComponent
		(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
  	
		if(plainFont == null)
		{
    	// Taken after the superclass call, so this is the font the default rendering set on the
    	// component.
    	plainFont = getFont();
      if(plainFont != null)
      {
      	boldFont = plainFont.deriveFont(Font.BOLD);
      }
    }
		
		if (_iconError == null)
		{
			_iconError = ResIcoCore.getImageIcon("MSG_ERROR", 10);
		}
		
		
		// For any other model the icon and font are left untouched.
		if (table.getModel() instanceof TableModelWithError)
		{
			TableModelWithError model = (TableModelWithError)table.getModel();
			boolean error = model.withError(row, column);
			setIcon(error?_iconError:null);
			setFont(error?boldFont:plainFont);
		}
		
		return this;
	}
}
