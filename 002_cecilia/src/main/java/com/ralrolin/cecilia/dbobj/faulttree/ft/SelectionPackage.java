/*
 * Carries a selection change to listeners: the item that caused it, whether it selects or
 * deselects, other items that may be affected, and an optional owner component. Listeners receive
 * it through `changeSelection`.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SelectionPackage {
	
	public static interface ChangeSelectionListener<E> {
		public void changeSelection(ChangeSelectionEvent<E> event);
	}
	
	public static class ChangeSelectionEvent<E> {
		
		E _source;	// Cause de la résélection
		List<E> _others;	// Autres instances potentiellement affectées
		boolean _select;	// Sélection
		Component _owner;	// Propriétaire, si nécessaire

		public ChangeSelectionEvent(E src, boolean select) {
			this(src, select, 0);
		}

		public ChangeSelectionEvent(E src, boolean select, int capacity) {
			_source = src;
			_select = select;
			// The capacity only presizes the list; it starts empty and is filled through
			// `addOther`.
			_others = new ArrayList<E>(capacity);
		}

		public ChangeSelectionEvent(E src, boolean select, E... others) {
			_source = src;
			_select = select;
			// `Arrays.asList` returns a fixed-size list, and copying it into an `ArrayList` lets
			// `addOther` still add items.
			_others = new ArrayList<E>(Arrays.asList(others));
		}

		public ChangeSelectionEvent(E src, boolean select, Collection<E> others) {
			_source = src;
			_select = select;
			_others = new ArrayList<E>(others);
		}
		
		public void addOther(E other) {
			_others.add(other);
		}

		public void setOwner(Component owner) {
			_owner = owner;
		}

		public E getSource() {
			return _source;
		}
		
		public boolean isSelection() {
			return _select;
		}
		
		public List<E> getOthers() {
			// Returns the live list, so changes made by one listener are seen by the others.
			return _others;
		}
		
		public Component getOwner() {
			return _owner;
		}
		
	}

}
