/*
 * Lists the message severities. Each one carries an icon from the core icon resources and an
 * integer code, and converts to its lower-case name as either text or HTML. The nested renderer
 * draws a severity cell as its icon alone, with the name shown as a tooltip.
 */
package com.ralrolin.cecilia.core.cecilia.error;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.lib.util.format.Convertable;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Type d'erreur
 *
 */
public enum MsgType implements Convertable 
{
	INFO 		(ResIcoCore.getImageIcon("MSG_INFO"), 		1), 
	WARNING 	(ResIcoCore.getImageIcon("MSG_WARNING"), 	2), 
	/**
	 * ERROR and FATAL share the same icon and code 0, so getCode cannot tell them apart.
	 */
	ERROR 		(ResIcoCore.getImageIcon("MSG_ERROR"), 		0),
	FATAL 		(ResIcoCore.getImageIcon("MSG_ERROR"), 		0),
	QUESTION 	(ResIcoCore.getImageIcon("MSG_QUESTION"), 	3) ;
	
	
	String _lower ;
	Icon _icon ;
	int _code;
	
	MsgType(Icon icon,int code)
	{
		_icon = icon;
		_code = code;
		// The enum name is lower-cased once, for example WARNING becomes "warning", and both
		// convert methods return it directly.
		_lower = toString().toLowerCase();
	}


	@Override
	public String convertToString() 
	{
		return _lower;
	}
	
	@Override
	public String convertToHTML() 
	{
		return _lower;
	}

	public Icon getIcon()
	{
		return _icon ;
	}


	public int getCode()
	{
		return _code ;
	}
	
	public static class MsgTypeTableCellRenderer extends DefaultTableCellRenderer
	{
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,boolean hasFocus, int row, int column)
		{
			// The super call sets colours and the selected look. For a MsgType value the text is
			// then cleared so only the icon shows; any other value keeps the default text.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			if( value instanceof MsgType )
			{
				setText("");
				setIcon(((MsgType)value).getIcon());
				setToolTipText(((MsgType)value)._lower);
			}
			
			return this;
		}
	}

}
