/*
 * Swing panel that lets the user pick either a from/to/step time range or an explicit list of
 * times, and turns the choice into one string. create must run before any other method, because it
 * builds the controls that every other method touches. The two radio buttons' listeners switch
 * modes through selectAt and selectFromToStep, which enable the fields of one mode and disable the
 * other's. copyFromCtrl validates the fields and stores "from X to Y step Z" or "at ..." in
 * _computeTimeSt, and copyToCtrl parses that string back into the fields.
 */
package com.ralrolin.cecilia.plugin.mbsa.aralia;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/** Panel to select time for computation. */
public class PanelTimeSelection extends JPanel {

	protected JRadioButton _iterationRB;
	JLabel _fromLbl, _toLbl, _stepLbl;
	protected JTextField _step, _from, _to;
	// Results compute at given times
	protected JRadioButton _listRB;
	protected JTextField _at;
	/* String describing computation of results : 
	 *  - compute at times list value in -at text field
	 *  - compute at every time step from _from to _to 
	 */
	private String _computeTimeSt;
	/**
	 * Resource key for the list button's label; it is read only in create, so setAtKeyName has to
	 * be called before create to have any effect.
	 */
	private String _keyAtName ="GLOBAL_TIME_LIST";
	/**
	 * When true, create leaves out the range row and copyToCtrl falls back to list mode when no
	 * time string is set.
	 */
	private boolean _atOnly;
	/* If true, _from field is only for indication. */
	private boolean _startWith0=false;

	
	// =======================================================================
	/** Constructor.
	 *  
	 */
	public PanelTimeSelection() {
		// GridBagLayout is needed because create adds every control with GridBagConstraints.
		super(new GridBagLayout());
	}


	// =======================================================================
	public void setAtKeyName(String keyName) {
		_keyAtName = keyName;
	}// -------------------------------------------------------------------


	// =======================================================================
	/** Create the content of the panel.
	 * 
	 */
	public void create(boolean atOnly) {
		
		_atOnly = atOnly;

		// The group keeps the two buttons exclusive, so one click fires DESELECTED on one button
		// and SELECTED on the other; both listeners then ask for the same mode, and the mode
		// methods can safely run twice.
		ButtonGroup groupe = new ButtonGroup();
		_iterationRB = new JRadioButton(ResAralia.getString("GLOBAL_ITERATION"));
		groupe.add(_iterationRB);
		_iterationRB.addItemListener(new ItemListener() { 
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) selectFromToStep();
				else selectAt();
			}
		});
		
		_fromLbl = new JLabel(ResAralia.getString("GLOBAL_FROM"), JLabel.CENTER); _fromLbl.setAlignmentX(.5f);
		// A narrow field is enough when the start is fixed, since it then only shows "0".
		_from = new JTextField(_startWith0 ? 2 : 8);
		
		_toLbl = new JLabel(ResAralia.getString("GLOBAL_TO"), JLabel.CENTER); _toLbl.setAlignmentX(.5f);
		_to = new JTextField(8);
		
		_stepLbl = new JLabel(ResAralia.getString("GLOBAL_STEP"), JLabel.CENTER);
		_step = new JTextField(6);
		
		_listRB = new JRadioButton(ResAralia.getString(_keyAtName));
		_listRB.addItemListener(new ItemListener() { 
			public void itemStateChanged(ItemEvent e) { 
				if (e.getStateChange() == ItemEvent.SELECTED) selectAt();
				else selectFromToStep();
			}
		});
		_at = new JTextField(15);

		groupe.add(_listRB);

		int y = 0;

		if (!atOnly) {
			add(_iterationRB, new GridBagConstraints(0,y, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0));
			add(_fromLbl, new GridBagConstraints(1,y, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0));
			add(_from, new GridBagConstraints(2,y, 1,1, 100,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));
			add(_toLbl, new GridBagConstraints(3,y, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0));
			add(_to, new GridBagConstraints(4,y, 1,1, 100,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));
			add(_stepLbl, new GridBagConstraints(5,y, 1,1, 0,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0));
			// y++ puts the list row below the range row; in atOnly mode the list row stays at y=0.
			add(_step, new GridBagConstraints(6,y++, 1,1, 100,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));
		}			

		add(_listRB, new GridBagConstraints(0,y, 1,1, 100,0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0,0));
		// Starting at column 2 with width 5, the list field spans columns 2 to 6, under the from,
		// to and step fields.
		add(_at, new GridBagConstraints(2,y, 5,0, 100,0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0));
		
		// In atOnly mode the iteration button is never added, so list mode is forced.
		if (atOnly) selectAt();
		
	}// -------------------------------------------------------------------

	// =======================================================================
	public void setEnabled(boolean enabled) {
		_listRB.setEnabled(enabled);
		_iterationRB.setEnabled(enabled);
		// Re-enabling restores the field states of the selected mode instead of enabling every
		// field.
		if (enabled) {
			if (_listRB.isSelected()) selectAt();
			else selectFromToStep();
		} else {
			_at.setEnabled(false);
			_from.setEnabled(false);
			_to.setEnabled(false);
			_step.setEnabled(false);
			_fromLbl.setEnabled(false);
			_toLbl.setEnabled(false);
			_stepLbl.setEnabled(false);
		}
	}// -------------------------------------------------------------------

	// =======================================================================
	private void selectAt() {
		_listRB.setSelected(true); 
		_at.setEnabled(true);
		_from.setEnabled(false);
		_to.setEnabled(false);
		_step.setEnabled(false);
		_fromLbl.setEnabled(false);
		_toLbl.setEnabled(false);
		_stepLbl.setEnabled(false);
	}// -------------------------------------------------------------------

	// =======================================================================
	private void selectFromToStep() {
		_iterationRB.setSelected(true);
		_at.setEnabled(false);
		// With a fixed zero start the from field is disabled and reset to "0" each time range mode
		// is selected.
		_from.setEnabled(!_startWith0);
		if (_startWith0) _from.setText("0");
		_to.setEnabled(true);
		_step.setEnabled(true);
		_fromLbl.setEnabled(true);
		_toLbl.setEnabled(true);
		_stepLbl.setEnabled(true);
	}// -------------------------------------------------------------------

	// =======================================================================
	public void copyFromCtrl() throws DialogException {
		// Validate the controls and build the computation time description
		if (_iterationRB.isSelected()) {
			// A parse failure or a negative value both end in a DialogException that points at the
			// from field.
			try {

				double d = Double.parseDouble(_from.getText());
				if (d < 0) throw new DialogException(ResAralia.getString("DLG_PROBABILITY_TIME_ERROR"), _from);
			} catch (Exception e) {
				throw new DialogException(ResAralia.getString("DLG_PROBABILITY_TIME_ERROR"), _from);
			}
			try {
				double d = Double.parseDouble(_to.getText());
				if (d < 0) throw new DialogException(ResAralia.getString("DLG_PROBABILITY_TIME_ERROR"), _to);
			} catch (Exception e) {
				throw new DialogException(ResAralia.getString("DLG_PROBABILITY_TIME_ERROR"), _to);
			}
			// Step must be strictly positive: a step of "0" is rejected, while a from value of "0"
			// is accepted.
			try {
				double d = Double.parseDouble(_step.getText());
				if (d <= 0) throw new DialogException(ResAralia.getString("DLG_PROBABILITY_TIME_ERROR"), _step);
			} catch (Exception e) {
				throw new DialogException(ResAralia.getString("DLG_PROBABILITY_TIME_ERROR"), _step);
			}
			// The texts are stored untrimmed, exactly as typed.
			StringBuffer sbTime = new StringBuffer();
			sbTime.append("from ").append(_from.getText());
			sbTime.append(" to ").append(_to.getText());
			sbTime.append(" step ").append(_step.getText());
			_computeTimeSt = sbTime.toString();
		} else if (_listRB.isSelected()) {
			String at = _at.getText().trim();
			// A trailing comma is rejected here because the tokenizer would otherwise skip the
			// empty last entry, so "1,2," would pass.
			if (at.length() == 0 || at.endsWith(",")) throw new DialogException(ResAralia.getString("DLG_PROBABILITY_TIME_ERROR"), _at);
			// Times may be separated by spaces, tabs, newlines, semicolons, colons or commas.
			StringTokenizer st = new StringTokenizer(at," \t\n;:,");
			// Each token must parse as a number and must not be negative; "0;1.5 3" gives three
			// valid tokens.
			while (st.hasMoreTokens()) {
				String timex = st.nextToken();
				try {
					Double.parseDouble(timex.trim());
					if (Double.parseDouble(timex.trim()) < 0) throw new DialogException(ResAralia.getString("DLG_PROBABILITY_TIME_ERROR"), _step);
				} catch (Exception e) {
					throw new DialogException(ResAralia.getString("DLG_PROBABILITY_TIME_ERROR"), _at);
				}
			}
			// The stored list keeps the raw field text, with its original separators.
			String times = _at.getText();
			StringBuffer sb = new StringBuffer();
			sb.append("at ");
			// When the start is fixed at zero, time 0 is prepended unless the first listed time
			// is already zero.
			if (_startWith0) { 
				StringTokenizer st0 = new StringTokenizer(at," \t\n;:,");
				// Example: "5, 10" becomes "at 0,5, 10", while "0 5" stays "at 0 5".
				if (!st0.hasMoreTokens() || Double.parseDouble(st0.nextToken().trim()) != 0) sb.append("0,");
			}
			sb.append(times);
			_computeTimeSt = sb.toString();
		}
	}// -------------------------------------------------------------------

	// =======================================================================
	public void copyToCtrl() {
		// Reverses the format written by copyFromCtrl.
		if (_computeTimeSt != null && !_computeTimeSt.equals("")) {
			// If the string is malformed and parsing throws, the catch falls back to list mode.
			try {
				// Any string containing "at" is read as a list; removing "at" turns "at 1,2" into
				// "1,2".
				if (_computeTimeSt.contains("at")) {
					selectAt();
					_at.setText(_computeTimeSt.replace("at", "").trim());
				} else {
					selectFromToStep();
					// Offset 5 skips "from ". For "from 0 to 10 step 2": iTo=7 gives from "0",
					// iStep=13 gives to "10", and iStep+5=18 gives step "2".
					int iTo = _computeTimeSt.indexOf("to");
					_from.setText(_startWith0 ? "0" : _computeTimeSt.substring(5, iTo).trim());
					int iStep = _computeTimeSt.indexOf("step");
					_to.setText(_computeTimeSt.substring(iTo+2, iStep).trim());
					_step.setText(_computeTimeSt.substring(iStep+5).trim());
				}
			} catch (Exception e) {selectAt();}
		} else if (_atOnly) selectAt(); 
		else selectFromToStep();
	}// -------------------------------------------------------------------

	// =======================================================================
	/**
	 * @return the _computeTimeSt
	 */
	public String getComputeTimeSt() {
		return _computeTimeSt;
	}// -------------------------------------------------------------------

	// =======================================================================
	/**
	 * @param timeSt the _computeTimeSt to set
	 */
	public void setComputeTimeSt(String timeSt) {
		_computeTimeSt = timeSt;
	}// -------------------------------------------------------------------

	// =======================================================================
	/**
	 * @param b the _startWith0 to set
	 */
	public void setStartWith0(boolean b) {
		// Set this before create, since create reads it for the from field width;
		// selectFromToStep, copyFromCtrl and copyToCtrl read it on each call.
		_startWith0 = b;
	}// -------------------------------------------------------------------
}
