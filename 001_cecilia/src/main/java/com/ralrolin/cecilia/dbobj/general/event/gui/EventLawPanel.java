package com.ralrolin.cecilia.dbobj.general.event.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.event.Event;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.gui.LawPanel;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;
import com.ralrolin.cecilia.dbobj.modellaw.gui.DBModelLawPanelSelect;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * This pannel control the selection of a law
 * allow to select the law or the law from a model
 * Can manage veto in read-only
 * 
 */
public class EventLawPanel extends JPanel {
	
	CeciliaAppl _appl;
	JRadioButton _ctrlSelectLaw;
	JRadioButton _ctrlSelectFrb;
	JRadioButton _ctrlSelectNone;
	JRadioButton _ctrlSelectNothing;
	LawPanel _ctrlPanelLaw;
	DBModelLawPanelSelect _ctrlPanelFrb;
	JPanel _ctrlDistribPanel;
	CardLayout _ctrlDistribLayout;
	
	/**
	 * Consstructor
	 * 
	 */
	public EventLawPanel(CeciliaAppl appl) {
		// Column x grows with nbrSelect, so the three visible buttons sit in columns 0 to 2 and
		// nbrSelect ends at 3.
		super(new GridBagLayout());
		
		_appl = appl;
		
		//1) create radio buttons
		_ctrlSelectLaw = new JRadioButton(ResMsgVoc.getString("VOC_LAW"));
		_ctrlSelectLaw.setHorizontalAlignment(SwingConstants.CENTER);
		_ctrlSelectFrb = new JRadioButton(ResMsgVoc.getString("VOC_FRB"));
		_ctrlSelectFrb.setHorizontalAlignment(SwingConstants.CENTER);
		_ctrlSelectNone = new JRadioButton(ResMsgVoc.getString("VOC_NONE"));
		_ctrlSelectNone.setHorizontalAlignment(SwingConstants.CENTER);
		// This button is added to the group but never to the layout. Selecting it is the only way
		// to clear the three visible buttons, since a ButtonGroup cannot be emptied by unselecting
		// a member.
		_ctrlSelectNothing = new JRadioButton(ResMsgVoc.getString("VOC_ALL"));
		ButtonGroup group = new ButtonGroup();
		group.add(_ctrlSelectLaw);
		group.add(_ctrlSelectFrb);
		group.add(_ctrlSelectNone);
		group.add(_ctrlSelectNothing); //invisible
		int nbrSelect = 0;
		this.add(_ctrlSelectLaw,    new GridBagConstraints(nbrSelect++,0, // x, y 
                1, 1,    // width, height
                1.0, 0.0, // weightX, weightY, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, //Origin, Dimension
                new Insets(0, 0, 0, 0), 
                0, 0)); // ipadX, ipadY
		this.add(_ctrlSelectFrb,       new GridBagConstraints(nbrSelect++,0, // x, y 
                1, 1,    // width, height
                1.0, 0.0, // weightX, weightY, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, //Origin, Dimension
                new Insets(0, 0, 0, 0), 
                0, 0)); // ipadX, ipadY
		this.add(_ctrlSelectNone,  new GridBagConstraints(nbrSelect++,0, // x, y 
                1, 1,    // width, height
                1.0, 0.0, // weightX, weightY, 
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, //Origin, Dimension
                new Insets(0, 0, 0, 0), 
                0, 0)); // ipadX, ipadY
		
		//2) create panels with cardlayout selector
		_ctrlPanelLaw = new LawPanel(_appl.getDAOFactory().getLawManager(), _appl);
		// Card names reuse the resource keys. They must match the strings chosen in
		// doChangeLayout, or show() silently keeps the current card.
		_ctrlPanelFrb = new DBModelLawPanelSelect(_appl, false);
		_ctrlDistribLayout = new CardLayout();
		_ctrlDistribPanel = new JPanel(_ctrlDistribLayout);
		_ctrlDistribPanel.add(_ctrlPanelLaw, "VOC_LAW");
		_ctrlDistribPanel.add(_ctrlPanelFrb, "VOC_FRB");
		_ctrlDistribPanel.add(new JPanel(), "VOC_NONE");
		// The hidden "nothing" state gets its own empty card, so an event without a distribution
		// type shows a blank area.
		_ctrlDistribPanel.add(new JPanel(), "VOC_ALL");
		ActionListener action = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doChangeLayout();
			}
		};
		_ctrlSelectLaw.addActionListener(action);
		_ctrlSelectFrb.addActionListener(action);
		// The hidden button gets no listener because it is only ever selected from code, and
		// setLaw then calls doChangeLayout itself.
		_ctrlSelectNone.addActionListener(action);
		
		//3) add
		_ctrlDistribPanel.setBorder(BorderFactory.createEtchedBorder());
		// The width spans all nbrSelect columns (3), so the card area runs under every visible
		// button.
		this.add(_ctrlDistribPanel,       new GridBagConstraints(0, 1, // x, y 
                nbrSelect, 1,    // width, height
                1.0, 1.0, // weightX, weightY, 
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, //Origin, Dimension
                new Insets(0, 0, 0, 0), 
                0, 0)); // ipadX, ipadY
	}
	
	/**
	 * Set editable
	 * 
	 * @param editable
	 */
	public void setEditable(boolean editable) {
		_ctrlSelectLaw.setEnabled(editable);
		_ctrlSelectFrb.setEnabled(editable);
		_ctrlSelectNone.setEnabled(editable);
		_ctrlSelectNothing.setEnabled(editable);
		_ctrlPanelLaw.setEnabled(editable);
		_ctrlPanelFrb.setEditable(editable);
	}
	
	/**
	 * Called to change the layout
	 * 
	 */
	public void doChangeLayout() {
		String label = "VOC_ALL";
		// The order matches the group. At most one button is selected, and VOC_ALL remains only
		// when the hidden button holds the selection.
		if(_ctrlSelectLaw.isSelected()) label = "VOC_LAW";
		else if(_ctrlSelectFrb.isSelected()) label = "VOC_FRB";
		else if(_ctrlSelectNone.isSelected()) label = "VOC_NONE";
		
		_ctrlDistribLayout.show(_ctrlDistribPanel, label);
	}
	
	/**
	 * Must be surcharged.
	 * allow to clear the modify flag
	 */
	@Override
	public void setVisible(boolean bVisible) {
		// Clearing the flags on show makes isModified report only edits made since the panel was
		// opened.
		if(bVisible == true) {
			_ctrlPanelLaw.setModified(false);
			_ctrlPanelFrb.setModified(false);
		}
		super.setVisible(bVisible);
	}
	
	
	/**
	 * Set parameters of law
	 * @param typeDistrib Distrib type
	 * @param valueLaw Distrib law
	 * @param dbModelLaw DBModel law
	 */
	public void setLaw(int typeDistrib, Law valueLaw, DBModelLaw dbModelLaw) {
		// Type codes are 1 for a direct law, 2 for a law model and 3 for none. Any other value
		// selects the hidden "nothing" state, and both sub-panels are cleared except the one in
		// use.
		switch (typeDistrib) {
		case 1: {
			_ctrlSelectLaw.setSelected(true);
			_ctrlPanelLaw.setLaw(valueLaw);
			_ctrlPanelFrb.setModelLaw(null);
		} break;
		case 2: {
			_ctrlSelectFrb.setSelected(true);
			_ctrlPanelLaw.setLaw(null);
			_ctrlPanelFrb.setModelLaw(dbModelLaw);
		} break;
		case 3: {
			_ctrlSelectNone.setSelected(true);
			_ctrlPanelLaw.setLaw(null);
			_ctrlPanelFrb.setModelLaw(null);
		} break;
		default: {
			_ctrlSelectNothing.setSelected(true);
			_ctrlPanelLaw.setLaw(null);
			_ctrlPanelFrb.setModelLaw(null);
		} break;
		}
		// Programmatic setSelected does not reach the action listener, so the card is switched
		// here.
		this.doChangeLayout();
	}
	
	/**
	 * Get the law selected
	 * @return law selected
	 */
	public Law getLaw() {
		// With the model choice, the law of the chosen model is returned. It is null when no model
		// is picked or when nothing or none is selected.
		if(_ctrlSelectLaw.isSelected() == true) {
			return _ctrlPanelLaw.getLaw();
		}
		///Model of law
		else if(_ctrlSelectFrb.isSelected() == true) {
			DBModelLaw dbModelLaw = _ctrlPanelFrb.getModelLaw();
			if(dbModelLaw != null) {
				return dbModelLaw.getLaw();
			}
		}
		return null;
	}
	
	/**
	 * Affect the event
	 * @param next
	 */
	public void affectEvent(Event next) {
		// Only a non-null selection overwrites the event. A missing law or model, or the hidden
		// state, leaves the event unchanged.
		if(_ctrlSelectLaw.isSelected() == true) {
			Law distributionLaw = _ctrlPanelLaw.getLaw();
			if(distributionLaw != null) {
				next.setModelLaw(null);
				// A copy is stored so later edits in the panel do not alter the event's law.
				next.setOccurrence(distributionLaw.getCopy());
			}
		}else if(_ctrlSelectFrb.isSelected() == true) {
			DBModelLaw distributionModel = _ctrlPanelFrb.getModelLaw();
			if(distributionModel != null) {
				next.setOccurrence(null);
				next.setModelLaw(distributionModel);
			}
		}else if(_ctrlSelectNone.isSelected() == true) {
			next.setModelLaw(null);
			next.setOccurrence(null);
		}
	}
	
	
	/**
	 * Verify the parameter defined
	 * return the validity or not
	 * 
	 * @param typeDistrib typeDistrib be for comparing modify or not from typeDistrib
	 * @param title title of window for eventually report error
	 * @return validity or not
	 */
	public boolean verifyParameters(int typeDistrib, String title) {
		// Checks run only when the sub-panel was edited or the type differs from the stored
		// typeDistrib. An untouched, already-stored choice is accepted as is.
		if(_ctrlSelectLaw.isSelected() == true) {
			//If modify the panel or type change law
			if(_ctrlPanelLaw.isModified() ||
			   (typeDistrib != 1) ) {
				//Verify
				if(_ctrlPanelLaw.validateParams(null) == false) {
					return false;
				}
				//Law empty is a error
				if(_ctrlPanelLaw.getLaw() == null) {
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlPanelLaw),
												 ResMsgObj.getString("MSG_ERR_LAW_EMPTY"),
												 title,
												 JOptionPane.ERROR_MESSAGE);
					// Focus returns to the faulty field so the user can correct it right after the
					// dialog.
					_ctrlPanelLaw.getFocusableComponent().requestFocus();
					return false;
				}
			}
		}else if(_ctrlSelectFrb.isSelected() == true) {
			if(_ctrlPanelFrb.isModified() ||
			   (typeDistrib != 2) ) {
				//select law
				if( _ctrlPanelFrb.getModelLaw() == null) {
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlPanelFrb),
							 ResMsgCore.getString("MSG_ERR_BAD_FIELD"),
							 title,
							 JOptionPane.ERROR_MESSAGE);
					_ctrlPanelFrb.getFocusableComponent().requestFocus();
					return false;
				}
			}
		}
		return true;
	}
}
