/*
 * Shows a DBAccess.Right as an icon and a localized label, both in JTable cells and in JList
 * entries. The table and list entry points first set the enabled state, colors and font, then call
 * setIconAndText. Two flags, set through chainable setters, choose whether the icon is set and
 * which of two message keys is used for the label.
 */
package com.ralrolin.cecilia.core.cecilia.access;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBAccess;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Class for displaying DBAccess.Right
 */
public class AccessRightRenderer extends DefaultTableCellRenderer implements ListCellRenderer
{
	/** True if display text */
	boolean _bWithText=true;
	/**
	 * Returns this so calls can be chained; when false the label is still set, but from the
	 * message key with the "_I" suffix instead of the plain key.
	 */
	public AccessRightRenderer setWithText(boolean with)
	{
		_bWithText=with;
		return this;
	}
	/** True if display icon */
	boolean _bWithIcon=true;
	/**
	 * Returns this so calls can be chained; when false, setIcon is not called for a non-null
	 * right.
	 */
	public AccessRightRenderer setWithIcon(boolean with)
	{
		_bWithIcon=with;
		return this;
	}

	/**
	 * The value must be a DBAccess.Right or null, or the cast throws ClassCastException; null
	 * clears both icon and label.
	 */
	private void setIconAndText(Object value)
	{
		DBAccess.Right right=(DBAccess.Right)value;
		if (right==null)
		{
			setIcon(null);
			setText(null);
		}
		else
		{
			// Each of the four rights maps to its own icon key and to a pair of message keys, one
			// per text mode.
			switch (right)
			{
			case NONE:
				if (_bWithIcon)
					setIcon(ResIcoCore.getImageIcon("ACCESS_NO"));
				if (_bWithText)
					setText(ResMsgVoc.getString("VOC_RIGHT_NONE"));
				else
					setText(ResMsgVoc.getString("VOC_RIGHT_NONE_I"));
				break;

			case INTEGRATE:
				if (_bWithIcon)
					setIcon(ResIcoCore.getImageIcon("ACCESS_INTEGRATE"));
				if (_bWithText)
					setText(ResMsgVoc.getString("VOC_RIGHT_INTEGRATE_ONLY"));
				else
					setText(ResMsgVoc.getString("VOC_RIGHT_INTEGRATE_ONLY_I"));
				break;

			case READ:
				if (_bWithIcon)
					setIcon(ResIcoCore.getImageIcon("ACCESS_READ"));
				if (_bWithText)
					setText(ResMsgVoc.getString("VOC_RIGHT_READ_ONLY"));
				else
					setText(ResMsgVoc.getString("VOC_RIGHT_READ_ONLY_I"));
				break;
			case WRITE:
				if (_bWithIcon)
					setIcon(ResIcoCore.getImageIcon("ACCESS_WRITE"));
				if (_bWithText)
					setText(ResMsgVoc.getString("VOC_RIGHT_READ_WRITE"));
				else
					setText(ResMsgVoc.getString("VOC_RIGHT_READ_WRITE_I"));
				break;
			default:
				break;
			}
		}
		
	}

	@Override // DefaultTableCellRenderer
	public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
	{
		// The superclass call applies the table's selection colors, focus border and font and sets
		// the text from the value; setIconAndText then replaces that text.
		super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
        setEnabled(table.isEnabled());
		setIconAndText(value);
		return this;
	}

	@Override // ListCellRenderer
	public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus)
	{
        // There is no superclass helper for lists, so the list's enabled state, selection colors
        // and font are copied here before the icon and label are set.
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
		setIconAndText(value);
		return this;
	}


}
