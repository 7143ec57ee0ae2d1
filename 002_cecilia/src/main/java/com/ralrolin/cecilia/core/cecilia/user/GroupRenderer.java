/*
 * Draws groups by name in lists, combo boxes and tables, with a non-empty DBGroup description as
 * tool tip; both renderer methods set the cell look, then pass the value to setGroupText.
 */
package com.ralrolin.cecilia.core.cecilia.user;

import com.ralrolin.cecilia.db.DBGroup;
import com.ralrolin.cecilia.db.IGroup;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;

/** Retourne le composant graphique d'un groupe (listes, combos et tables) */
public class GroupRenderer extends DefaultTableCellRenderer implements ListCellRenderer
{
	private static final long serialVersionUID = 1L;

	/** Constructeur par defaut. */
	public GroupRenderer()
	{
		super();
	}

	private void setGroupText(Object value)
	{
		// A null value clears the text and the tip, since one renderer instance is reused for
		// every cell.
		if (value == null)
		{
			setText(null);
			setToolTipText(null);
			return;
		}
		if (value instanceof IGroup)
		{
			IGroup group = (IGroup) value;
			setText(group.getName());
			String tt = null;
			if (value instanceof DBGroup)
			{
				tt = ((DBGroup) value).getDescription();
				if (tt != null && tt.length() == 0)
					tt = null;
			}
			setToolTipText(tt);
		}
		else
		{
			// Values other than groups show their toString and no tip.
			setText(value.toString());
			setToolTipText(null);
		}
	}

	/** Configure et retourne le composant du noeud de list. */
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
		boolean cellHasFocus)
	{
		setEnabled(list.isEnabled());
		if (isSelected)
		{
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		}
		else
		{
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		setFont(list.getFont());
		setGroupText(value);
		return this;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
		int row, int column)
	{
		// The inherited call sets the colours and border for selection and focus; setGroupText
		// then overwrites the text it took from toString.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setEnabled(table.isEnabled());
		setGroupText(value);
		return this;
	}
}
