package com.ralrolin.cecilia.core.swing.other;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Text field that calls {@link #notifyChange()} at each change made by the user. A text set by the
 * program ({@link #setText(String)}) is not notified and becomes the unmodified text.
 */
public abstract class CTextFieldWithCallback extends JTextField implements FocusListener
{
	private static final long serialVersionUID = 1L;

	/** true while the program sets the text */
	private boolean _bSetting = false;
	/** true when the user changed the text since the last setText */
	private boolean _bModified = false;

	public CTextFieldWithCallback(int columns)
	{
		super(columns);
		// The constructor text is set before the listener exists, so it is neither notified nor
		// counted as modified.
		listen();
	}

	public CTextFieldWithCallback(String text)
	{
		super(text);
		listen();
	}

	private void listen()
	{
		addFocusListener(this);
		// Attribute changes (changedUpdate) count as changes too.
		getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				changed();
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				changed();
			}

			@Override
			public void changedUpdate(DocumentEvent e)
			{
				changed();
			}
		});
	}

	private void changed()
	{
		// Changes made through setText are not the user's and are ignored.
		if (_bSetting)
			return;
		_bModified = true;
		notifyChange();
	}

	/**
	 * Called at each change of the text by the user.
	 */
	protected abstract void notifyChange();

	@Override
	public void setText(String t)
	{
		// finally resets the flag even when setText throws; otherwise every later user change
		// would be dropped.
		_bSetting = true;
		try
		{
			super.setText(t);
		}
		finally
		{
			_bSetting = false;
		}
		// Set after the text, since setText fires its own remove and insert events, which are
		// ignored.
		_bModified = false;
	}

	/**
	 * The field listens to its own focus; subclasses that check the typed text on leaving the
	 * field override {@link #focusLost(FocusEvent)} and call it first.
	 */
	@Override
	public void focusGained(FocusEvent e)
	{
		// nothing by default
	}

	@Override
	public void focusLost(FocusEvent e)
	{
		// nothing by default
	}

	/**
	 * @return true when the user changed the text since it was last set by the program
	 */
	public boolean isModified()
	{
		return _bModified;
	}
}
