/*
 * Forwards actionPerformed and enabled-state changes to one of several registered AbstractActions.
 * The registered actions are held in an identity set, and the most recently added one is
 * remembered. With exactly one delegate that one is used; with several, the last added; if that
 * one was removed, none.
 */
package com.ralrolin.cecilia.core.cecilia.action;

import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.lib.util.collection.IdentityHashSet;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * {@link Action} delegate to another Action.
 * This allow to have the same {@link CeciliaAction} on different MenuBar
 */
public class DelegateAction extends CeciliaAction
{
	private static Logger _LOG=Logger.getLogger(DelegateAction.class.getPackage().getName());
	IdentityHashSet<AbstractAction> _delegators=new IdentityHashSet<AbstractAction>();
	AbstractAction _lastAction;

	public DelegateAction(String name) { super(name); }
	public DelegateAction(Icon icon,String strMenu) { super(icon,strMenu); }
	public DelegateAction(Icon icon,String strMenu,String strTooltip) { super(icon,strMenu,strTooltip); }
	public DelegateAction(String name,Icon icon,String desc,int mnemo,KeyStroke keyStroke) { super(name,icon,desc,mnemo,keyStroke); }

	public DelegateAction addDelegate(AbstractAction action)
	{
		_delegators.add(action);
		_lastAction= action;
		return this;
	}

	public DelegateAction delDelegate(AbstractAction action)
	{
		// Removing an action that was never added only logs a warning.
		if (!_delegators.remove(action))
			_LOG.warning("Delete unknown delegator '"+getValue(Action.NAME)+"': ["+action.toString()+"]");
		// Clearing the remembered action here means a removed action can never be chosen again.
		if (_lastAction==action)
			_lastAction=null;
		return this;
	}

	private AbstractAction getCurrentAction()
	{
		// A single delegate wins whatever _lastAction holds. With none, _lastAction is always null
		// here, since removing the last added action clears it, so this returns null.
		switch(_delegators.size())
		{
		case 0: _LOG.finest("None delegator for '"+getValue(Action.NAME)+"'");
				break;
		case 1: return _delegators.iterator().next();
		default:_LOG.finest("Multi delegator for '"+getValue(Action.NAME)+"': "+_delegators.toString());
				break;
		}
		if (_lastAction!=null)
			return _lastAction;


		_LOG.warning("No Last delegator for '"+getValue(Action.NAME)+"': "+_delegators.toString());
		return null;
	}
	public void setEnabled(AbstractAction action,boolean newValue)
	{
		// Only the current delegate can change this action's enabled state. Example: with A and B
		// added, B last, setEnabled(A,false) does nothing.
		if (getCurrentAction()==action)
			super.setEnabled(newValue);
	}

	@Override // CeciliaAction
	public void actionPerformed(ActionEvent e)
	{
		// With no current delegate the event is dropped.
		AbstractAction current=getCurrentAction();
		if (current!=null)
			current.actionPerformed(e);
	}

}
