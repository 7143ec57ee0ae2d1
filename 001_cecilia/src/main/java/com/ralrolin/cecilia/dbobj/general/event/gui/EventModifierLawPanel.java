package com.ralrolin.cecilia.dbobj.general.event.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.dependencies.DependsListener;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.event.Event;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * This panel control the selection of a law for modifier
 * and the modifier
 * Can manage veto in read-only
 * 
 *
 */
public class EventModifierLawPanel extends JPanel {
	
	CeciliaAppl _appl;
	//Modifier
	JRadioButton _ctrlSelectInspected;
	JRadioButton _ctrlSelectInflight;
	JRadioButton _ctrlSelectModifierNone;
	JRadioButton _ctrlSelectNothing;
	/**
	 * Both panels are built with TypeParam.DELAY and a default value.
	 */
	ParamSimplePanel _ctrlPanelInspected;
	ParamSimplePanel _ctrlPanelInflight;
	JPanel _ctrlPanelNone;
	JPanel _ctrlModifierPanel;
	CardLayout _ctrlModifierLayout;
	
	/**
	 * Consstructor
	 */
	public EventModifierLawPanel(CeciliaAppl appl) {
		super(new GridBagLayout());
		_appl = appl;
		
		//1) create radio buttons
		_ctrlSelectInspected = new JRadioButton(ResMsgVoc.getString("VOC_INSPECTED"));
		_ctrlSelectInspected.setHorizontalAlignment(SwingConstants.CENTER);
		_ctrlSelectInflight = new JRadioButton(ResMsgVoc.getString("VOC_INFLIGHT_TESTED"));
		_ctrlSelectInflight.setHorizontalAlignment(SwingConstants.CENTER);
		_ctrlSelectModifierNone = new JRadioButton(ResMsgVoc.getString("VOC_NONE"));
		// This button is never added to the layout. It only serves to clear the visible buttons
		// when setModifier gets -1.
		_ctrlSelectNothing = new JRadioButton(ResMsgVoc.getString("VOC_ALL"));
		ButtonGroup group = new ButtonGroup();
		group.add(_ctrlSelectInspected);
		group.add(_ctrlSelectInflight);
		group.add(_ctrlSelectModifierNone);
		group.add(_ctrlSelectNothing);
		this.add(_ctrlSelectInspected,    new GridBagConstraints(0,0, // x, y 
                1, 1,    // width, height
                1.0, 0.0, // weightX, weightY, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, //Origin, Dimension
                new Insets(0, 0, 0, 0), 
                0, 0)); // ipadX, ipadY
		this.add(_ctrlSelectInflight,       new GridBagConstraints(1,0, // x, y 
                1, 1,    // width, height
                1.0, 0.0, // weightX, weightY, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, //Origin, Dimension
                new Insets(0, 0, 0, 0), 
                0, 0)); // ipadX, ipadY
		this.add(_ctrlSelectModifierNone,  new GridBagConstraints(2,0, // x, y 
                1, 1,    // width, height
                1.0, 0.0, // weightX, weightY, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, //Origin, Dimension
                new Insets(0, 0, 0, 0), 
                0, 0)); // ipadX, ipadY
		
		//2) create panels
		_ctrlPanelInspected = new ParamSimplePanel(ResMsgObj.getString("MODEL_EDIT_EVENT_INSPECTED_PERIODICITY"), TypeParam.DELAY, 9.8765432E07, _appl);
		// The field initializer of _callbackDependsListener runs before this constructor body, so
		// the listener is already non-null here. Changes in a sub-panel are forwarded to this
		// panel's listeners.
		_ctrlPanelInspected.addDependsListener(_callbackDependsListener);
		_ctrlPanelInflight = new ParamSimplePanel(ResMsgObj.getString("MODEL_EDIT_EVENT_EXPOSURE_TIME"), TypeParam.DELAY, 0.5, _appl);
		_ctrlPanelInflight.addDependsListener(_callbackDependsListener);
		_ctrlPanelNone = new JPanel(new BorderLayout());
		// The blank label gives the "none" card some width, so the layout does not collapse when
		// it is shown.
		_ctrlPanelNone.add(new JLabel("             "), BorderLayout.CENTER);
		_ctrlModifierLayout = new CardLayout();
		_ctrlModifierPanel = new JPanel(_ctrlModifierLayout);
		_ctrlModifierPanel.add(_ctrlPanelInspected, "VOC_INSPECTED");
		_ctrlModifierPanel.add(_ctrlPanelInflight, "VOC_INFLIGHT_TESTED");
		// No card is registered for the hidden "nothing" state. doChangeLayout therefore shows the
		// "none" card for it.
		_ctrlModifierPanel.add(_ctrlPanelNone, "VOC_NONE");
		ActionListener action = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doChangeLayout();
				
				// A user click on a button counts as a modification and notifies dependants.
				// Programmatic selection in setModifier does neither.
				setModified(true);
				fireChangeDepends();
			}
		};
		_ctrlSelectInspected.addActionListener(action);
		_ctrlSelectInflight.addActionListener(action);
		_ctrlSelectModifierNone.addActionListener(action);
		this.add(_ctrlModifierPanel,       new GridBagConstraints(0,1, // x, y 
                3, 1,    // width, height
                1.0, 0.0, // weightX, weightY, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, //Origin, Dimension
                new Insets(0, 0, 0, 0), 
                0, 0)); // ipadX, ipadY
		this.setBorder(BorderFactory.createEtchedBorder());
	}
	
	/**
	 * Set editable
	 * 
	 * @param editable
	 */
	public void setEditable(boolean editable) {
		_ctrlSelectInspected.setEnabled(editable);
		_ctrlSelectInflight.setEnabled(editable);
		_ctrlSelectModifierNone.setEnabled(editable);
		_ctrlSelectNothing.setEnabled(editable);
		_ctrlPanelInspected.setEnabled(editable);
		_ctrlPanelInflight.setEnabled(editable);
	}
	
	/**
	 * Must be surcharged.
	 * allow to clear the modify flag
	 */
	@Override
	public void setVisible(boolean bVisible) {
		if(bVisible == true) {
			_ctrlPanelInspected.setModified(false);
			_ctrlPanelInflight.setModified(false);
		}
		super.setVisible(bVisible);
	}
	
	/**
	 * Called to change the layout
	 * 
	 */
	protected void doChangeLayout() {
		String label = "VOC_NONE";
		if(_ctrlSelectInspected.isSelected()) label="VOC_INSPECTED";
		else if(_ctrlSelectInflight.isSelected()) label="VOC_INFLIGHT_TESTED";

		_ctrlModifierLayout.show(_ctrlModifierPanel, label);
	}
	
	/**
	 * Set parameters
	 * @param typeModifier modifier type
	 * @param valueParam modifier value
	 */
	public void setModifier(int typeModifier, Param valueParam) {
		// Codes are -1 for nothing, 0 for none, 1 for inspected and 2 for in-flight tested. Any
		// other value leaves the buttons and parameters unchanged but still refreshes the card.
		switch (typeModifier) {
		case -1 : {
			_ctrlSelectNothing.setSelected(true);
			_ctrlPanelInspected.setParam(null);
			_ctrlPanelInflight.setParam(null);
		}break;
		case 0 : {
			_ctrlSelectModifierNone.setSelected(true);
			_ctrlPanelInspected.setParam(null);
			_ctrlPanelInflight.setParam(null);
		}break;
		case 1 : {
			_ctrlSelectInspected.setSelected(true);
			_ctrlPanelInspected.setParam(valueParam);
			_ctrlPanelInflight.setParam(null);
		}break;
		case 2 : {
			_ctrlSelectInflight.setSelected(true);
			_ctrlPanelInspected.setParam(null);
			_ctrlPanelInflight.setParam(valueParam);
		}break;
		}
		this.doChangeLayout();
	}
	
	/**
	 * affect the modifiers to the event
	 * @param next event to update
	 */
	public void affectEvent(Event next) {
		// Only a non-null parameter overwrites the event, and inspected and in-flight tested are
		// kept mutually exclusive. When nothing is selected, the event is left untouched.
		if(_ctrlSelectInspected.isSelected() == true) {
			Param distributionModifier = _ctrlPanelInspected.getParam();
			if(distributionModifier != null) {
				// A copy is stored so later edits in the panel do not alter the event's parameter.
				next.setInspected(distributionModifier.getCopy());
				next.setInflightTested(null);
			}
		}else if(_ctrlSelectInflight.isSelected() == true) {
			Param distributionModifier = _ctrlPanelInflight.getParam();
			if(distributionModifier != null) {
				next.setInspected(null);
				next.setInflightTested(distributionModifier.getCopy());
			}
		}else if(_ctrlSelectModifierNone.isSelected() == true) {
			next.setInspected(null);
			next.setInflightTested(null);
		}
	}
	
	/**
	 * get the inspected param or null
	 * @return the inspected param or null
	 */
	public Param getInspectedParam() {
		if(_ctrlSelectInspected.isSelected() == true) {
			return _ctrlPanelInspected.getParam();
		}
		return null;
	}
	/**
	 * 
	 * get the inflight param or null
	 * @return the inflight param or null
	 */
	public Param getInflightParam() {
		if(_ctrlSelectInflight.isSelected() == true) {
			return _ctrlPanelInflight.getParam();
		}
		return null;
	}
	
	/**
	 * Verify the parameter defined
	 * return the validity or not
	 * 
	 * @param typeModifier TypeModifier be for comparing modify or not from typedistrib
	 * @param title title of window for eventually report error
	 * @return validity or not
	 */
	public boolean verifyParameters(int typeModifier, boolean isLawExp, String title) {
		// The exposure-law check comes first and fails regardless of whether the parameter was
		// edited.
		if(_ctrlSelectInspected.isSelected() == true) {
			// modifier is available only if law is exposure
			if(isLawExp == false) {
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlPanelInspected),
						   ResMsgObj.getString("MSG_EVENT_LAWISNOTEXP"),
						   title, JOptionPane.ERROR_MESSAGE);
					_ctrlPanelInspected.getFocusableComponent().requestFocus();
					return false;
			}
			// The parameter is rechecked only if it was edited or the stored typeModifier differs,
			// so an unchanged stored value passes without validation.
			if(_ctrlPanelInspected.isModified() || typeModifier != 1) {
				if(_ctrlPanelInspected.validateParams() == false) return false;
				if(_ctrlPanelInspected.getParam() == null) {
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlPanelInspected),
							 ResMsgCore.getString("MSG_ERR_BAD_FIELD"),
							 title,
							 JOptionPane.ERROR_MESSAGE);
					_ctrlPanelInspected.getFocusableComponent().requestFocus();
					return false;
				}
			}
		}else if(_ctrlSelectInflight.isSelected() == true) {
			// modifier is available only if law is exposure
			if(isLawExp == false) {
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlPanelInflight),
						   ResMsgObj.getString("MSG_EVENT_LAWISNOTEXP"),
						   title, JOptionPane.ERROR_MESSAGE);
					_ctrlPanelInflight.getFocusableComponent().requestFocus();
					return false;
			}
			if(_ctrlPanelInflight.isModified() || typeModifier != 2) {
				if(_ctrlPanelInflight.validateParams() == false) return false;
				if(_ctrlPanelInflight.getParam() == null) {
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlPanelInflight),
							 ResMsgCore.getString("MSG_ERR_BAD_FIELD"),
							 title,
							 JOptionPane.ERROR_MESSAGE);
					_ctrlPanelInflight.getFocusableComponent().requestFocus();
					return false;
				}
			}
		}
		return true;
	}
	
	//3) Dependance
	boolean _bIsModified = false;
	
	/**
	 * Return the status of modify
	 * 
	 * @return boolean
	 */
	public boolean isModified() {
		// Beyond the explicit flag, only the sub-panel of the current choice counts. Edits left in
		// a hidden panel are ignored.
		if(_bIsModified == true) return true;
		
		if(_ctrlSelectInspected.isSelected()) {
			if(_ctrlPanelInspected.isModified()) {
				return true;
			}
		}else if(_ctrlSelectInflight.isSelected()) {
			if(_ctrlPanelInflight.isModified()) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Set the modif status 
	 * if true we set the dependance if one of modifier is modified
	 * 
	 * @param value boolean
	 */
	public void setModified(boolean value) {
		_bIsModified = value;
		// Only the active sub-panel receives the flag. The other one keeps its own state until
		// setVisible(true) clears both.
		if(_ctrlSelectInspected.isSelected()) {
			_ctrlPanelInspected.setModified(value);
		}else if(_ctrlSelectInflight.isSelected()) {
			_ctrlPanelInflight.setModified(value);
		}
	}
	
	//Callbacks
	List<DependsListener> _listeners = new ArrayList<DependsListener>();
	
	/**
	 * Add listener of depends event
	 * 
	 * @param l DependsListener
	 */
	public void addDependsListener(DependsListener l) {
		// Duplicates are ignored, so a listener is notified once per change.
		if(_listeners.contains(l) == false) {
			_listeners.add(l);
		}
	}
	/**
	 * remove an listener of depends
	 * 
	 * @param l DependsListener
	 */
	public void removeDependsListener(DependsListener l) {
		_listeners.remove(l);
	}
	/**
	 * private fire for call back
	 */
	protected void fireChangeDepends() {
		// Iterating backwards lets a listener remove itself during the callback without skipping
		// the others.
		for(int i = _listeners.size() - 1; i >= 0; i--) {
			DependsListener listener = _listeners.get(i);
			listener.changeDepends();
		}
	}
	private DependsListener _callbackDependsListener = new DependsListener() {
		public void changeDepends() {
			fireChangeDepends();
		}
	};
	
}
