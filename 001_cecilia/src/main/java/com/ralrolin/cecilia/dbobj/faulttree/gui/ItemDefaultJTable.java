/*
 * A JTable for ItemTableModel that takes each visible column's preferred width and alignment from
 * the "Width" and "Align" info of the matching preference field.
 */
package com.ralrolin.cecilia.dbobj.faulttree.gui;

import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.swing.table.CeciliaTable;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableModel;

/**
 * Concrete implementation of a generic table for an ItemTableModel
 *
 */
public class ItemDefaultJTable extends CeciliaTable
{
	// Creation
	public ItemDefaultJTable(ItemTableModel model)
	{
		super(model);
	}

	@Override
	public ItemTableModel getModel()
	{
		return (ItemTableModel) super.getModel();
	}

	@Override
	public void setModel(TableModel model)
	{
		// Any other model type is rejected, which keeps the cast in getModel valid.
		if (model instanceof ItemTableModel)
		{
			super.setModel(model);
		}
		else
		{
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public void createDefaultColumnsFromModel()
	{
		super.createDefaultColumnsFromModel();
		// Altere pour toute les colonnes la preferred size
		for (int col = 0; col < getColumnCount(); col++)
		{
			// The width defaults to 10 units when "Width" is missing or not a Number. The
			// preferred width is 13 pixels per unit, so a Width of 8 gives 104 pixels.
			int width = 10;
			Object infoWidth = getModel().getColumnModel().getColumnField(col).getInfo("Width");
			if (infoWidth != null)
			{
				if (infoWidth instanceof Number)
				{
					width = ((Number) infoWidth).intValue();
				}
			}
			getColumnModel().getColumn(col).setPreferredWidth(13 * width);
		}
	}

	protected int getAlignRenderer(JTable table, int col)
	{
		PrefFieldBoolean pref = getModel().getColumnModel().getColumnField(col);
		Object align = pref.getInfo("Align");
		// "C" gives centre and "R" gives right; any other value, null included, stays
		// left-aligned.
		int alignPref = SwingConstants.LEFT;
		if ("C".equals(align))
		{
			alignPref = SwingConstants.CENTER;
		}
		else if ("R".equals(align))
		{
			alignPref = SwingConstants.RIGHT;
		}
		return alignPref;
	}

}
