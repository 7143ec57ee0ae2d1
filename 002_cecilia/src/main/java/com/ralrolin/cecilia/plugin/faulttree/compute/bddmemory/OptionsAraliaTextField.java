/*
 * Text field that installs either its integer or its double verifier, chosen by the constructor
 * flag, and keeps a previous value. That value is refreshed on every focus gain and every setText,
 * so OptionsAralia4Panel can restore a pair of fields after a failed min/max check.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.bddmemory;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * TextField de la classe OptionsAralia4Panel
 */
public class OptionsAraliaTextField extends JTextField {
	public IntegerVerifier integerVerifier = new IntegerVerifier();
	public DoubleVerifier  doubleVerifier  = new DoubleVerifier();
	/**
	 * Equals Integer.MAX_VALUE.
	 */
	public final static int MAX_LONG = Integer.MAX_VALUE;

// Valeur du champ a la prise du focus ou au dernier setText
	private String _previousValue;

	public OptionsAraliaTextField(final int size, final boolean doubleFlag) {
		super(size);
		setInputVerifier(doubleFlag ? doubleVerifier : integerVerifier);
		addFocusListener(new AraliaFocusListener());
	}

	@Override
	public void setText(final String text) {
		super.setText(text);
		// The stored previous value is updated at this point as well as on focus gain, so values
		// loaded by copyToCtrl count as the rollback point.
		_previousValue = text;
	}

	class AraliaFocusListener extends FocusAdapter {
		@Override
		public void focusGained(final FocusEvent evt) {
			final JTextField textField = (JTextField) evt.getSource();
			_previousValue = textField.getText();
		}
	}

	public String getPreviousValue() {
		return _previousValue;
	}
}
