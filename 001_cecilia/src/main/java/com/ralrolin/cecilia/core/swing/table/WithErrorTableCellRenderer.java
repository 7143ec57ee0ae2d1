/*
 * Base renderer whose subclasses decide for each cell, through withError, whether it is in error.
 * Cells in error show a small error icon and bold text, and the others show plain text and no
 * icon. Unlike TableDecoredRenderer, it does not look at the table model. The fonts and the icon
 * are loaded on the first render.
 */
package com.ralrolin.cecilia.core.swing.table;

import com.ralrolin.cecilia.core.ResIcoCore;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public abstract class WithErrorTableCellRenderer extends DefaultTableCellRenderer
{
	public WithErrorTableCellRenderer() 
	{
		// Opaque, so the cell background colour set by the superclass is painted.
		setOpaque(true);

	}
	public WithErrorTableCellRenderer(int horizontalAlignment) 
	{
		this();
		setHorizontalAlignment(horizontalAlignment);
	}
	
	private Font	plainFont = null;
	private Font	boldFont = null;
	private Icon _iconError = null;

	@Override
	public Component getTableCellRendererComponent
	(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		if(plainFont == null) 
		{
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
		
		// Asked on every render after the superclass has set text and colours, so both branches
		// reset the icon and font for reused components.
		boolean error = withError(table, value, row, column); 
			setIcon(error?_iconError:null);
			setFont(error?boldFont:plainFont);

		return this;
	}

	/**
	 * Receives the cell's value as well as its position, so subclasses can judge the value itself.
	 */
	public abstract boolean withError(JTable table, Object value, int row, int col);
}
