/*
 * Integer text field that checks its content after each key release and puts back the last
 * accepted text, with an error dialog, when the content does not parse as an int or, for the
 * min/max constructors, lies outside the inclusive range.
 */
package com.ralrolin.cecilia.core.swing.other;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class JIntegerTextField extends JTextField implements KeyListener {

	String _lastValue;

	int _min, _max;
	/**
	 * Only the min/max constructors set this; otherwise _min and _max are ignored.
	 */
	boolean _bound = false;

	public JIntegerTextField(String value) {
		super(value);
		_lastValue = value;
		addKeyListener(this);
	}

	public JIntegerTextField(String value, int column) {
		super(value, column);
		_lastValue = value;
		addKeyListener(this);
	}

	public JIntegerTextField(String value, int min, int max) {
		super(value);
		_lastValue = value;
		_min = min;
		_max = max;
		_bound = true;
		addKeyListener(this);
	}

	public JIntegerTextField(String value, int column, int min, int max) {
		super(value, column);
		_lastValue = value;
		_min = min;
		_max = max;
		_bound = true;
		addKeyListener(this);
	}

	@Override
	public void setText(String t) {
		// Text set by code becomes the fallback without any parsing or bound check.
		_lastValue = t;
		super.setText(t);
	}

	@Override
	public void keyReleased(KeyEvent e) {
		try {
			// An empty field throws here too, so deleting every digit restores the previous text.
			int value = Integer.parseInt(getText());

			// With min 1 and max 10, typing 11 reverts, while 10 is kept.
			if (_bound && (value < _min || value > _max)) {
				setText(_lastValue);
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgVoc.msgFormat("MSG_BOUND_FLOAT", _min, _max), ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
			} else {
				_lastValue = getText();
			}

		} catch (NumberFormatException ex) {
			setText(_lastValue);
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResMsgVoc.msgFormat("MSG_PARSE_INT", getText()), ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
		}

	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

}
