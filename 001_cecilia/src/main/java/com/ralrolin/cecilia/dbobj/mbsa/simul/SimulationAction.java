/*
 * Base for the simulation toolbar actions: each is a CeciliaAction that also listens to debug
 * events, with every DebugListener callback left empty so subclasses override only the events they
 * react to. Toolbar buttons for these actions show only the icon.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul;

import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewTransition;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;
import com.ralrolin.cecilia.core.swing.CeciliaAction;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.KeyStroke;

/**
 * Base simulation action, implements DebugListener
 */
public abstract class SimulationAction extends CeciliaAction implements DebugListener {
	/**
	 * Actions built with the full set of arguments start disabled until a subclass enables them.
	 */
	public SimulationAction (String name, Icon icon, String desc, int mnemo, KeyStroke keyStroke) {
		super(name, icon, desc, mnemo, keyStroke);
		setEnabled(false);
	}

	/**
	 * This constructor leaves the enabled state as the superclass sets it.
	 */
	public SimulationAction(String name) {
		super(name);
	}


	/**
	 * DebugListener implementation
	 */
	public void altaFlowUpdate (ViewVariable flow) {}
	/**
	 * Empty default; subclasses override it to recompute their enabled state when the model or
	 * stepper changes.
	 */
	public void altaModelChanged (ViewStepper acastep) {}
	public void altaOtherUpdate (int type, Object data) {}
	public void altaStateUpdate (ViewVariable state) {}
	public void altaTransitionUpdate (ViewTransition tr) {}
	
	/**
	 * Overridden from CeciliaAction (displays as simple button)
	 */
	public AbstractButton createButton (BorderStyle style) {
		JButton but = new JButton(this);
		// Clears the label that JButton takes from the action, so only the icon shows.
		but.setText("");
		but.setMargin(new Insets(1, 1, 1, 1));
		return but;
	}
	

}
