package com.ralrolin.cecilia.io.trees.cafta.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.error.GeneralDlgDisplayError;

import java.awt.Component;
import java.awt.Window;
import java.io.File;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Messages of the reading of the CAFTA files, each with the file it comes from. OK goes on with
 * the import, Cancel stops it ({@link #getResult()}).
 */
public class DlgCaftaShowErrors extends GeneralDlgDisplayError<File>
{
	public DlgCaftaShowErrors(Window owner)
	{
		super(owner);
		setModal(true);
		setLocationRelativeTo(owner);
	}

	@Override
	protected Class<?> getSourceClass()
	{
		return File.class;
	}

	@Override
	protected String getSourceName()
	{
		return ResMsgVoc.getString("VOC_FILE");
	}

	@Override
	protected TableCellRenderer getSourceRenderer()
	{
		return new DefaultTableCellRenderer()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
					int row, int column)
			{
				String text = (value instanceof File) ? ((File) value).getName() : "";
				super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
				setToolTipText((value instanceof File) ? ((File) value).getPath() : null);
				return this;
			}
		};
	}

	/** OK goes on with the import whatever the messages are */
	@Override
	protected boolean verifyParameters()
	{
		return true;
	}

	/** OK and Cancel: the user chooses whether the import goes on */
	@Override
	protected Component createSouthComponent()
	{
		return createButPanel(false);
	}
}
