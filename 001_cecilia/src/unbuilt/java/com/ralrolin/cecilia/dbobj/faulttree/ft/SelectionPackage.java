/*
 * Groups a generic selection-change event with its listener interface. An event carries the source
 * item, whether it is being selected or deselected, a modifiable list of other items affected with
 * it, and an optional owning component. Listeners receive the event through changeSelection.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class
SelectionPackage
{
    public static class
    ChangeSelectionEvent <E>
    {
        E _source;
        List <E> _others;
        boolean _select;
        /**
         * Stays null unless setOwner is called.
         */
        Component _owner;

        public ChangeSelectionEvent( E src, boolean select)
        {
            // The literal 0 picks the capacity constructor rather than the varargs one, so the
            // event starts with an empty list of others.
            this( src, select, 0);
        }

        @SuppressWarnings("unchecked")
        public ChangeSelectionEvent( E src, boolean select, E... others)
        {
            _source = src;
            _select = select;
            // Copied into an ArrayList because the list from Arrays.asList has a fixed size and
            // addOther would fail on it.
            _others = new ArrayList<E>( Arrays.asList(others));
        }
        public ChangeSelectionEvent( E src, boolean select, Collection <E> others)
        {
            _source = src;
            _select = select;
            // Copies the collection, so later changes to the caller's collection do not reach the
            // event.
            _others = new ArrayList<E>( others);
        }
        public ChangeSelectionEvent( E src, boolean select, int capacity)
        {
            _source = src;
            _select = select;
            _others = new ArrayList<E>( capacity);
        }

        
        public void
        addOther(E other)
        {
            _others.add( other);
        }

        public void
        setOwner( Component owner)
        {
            _owner = owner;
        }
        
        public E
        getSource()
        {
            return _source;
        }

        public boolean
        isSelection()
        {
            return _select;
        }

        public List <E>
        getOthers()
        {
            // Returns the live list, so changes made by a listener are seen by anyone else holding
            // the event.
            return _others;
        }

        public Component
        getOwner()
        {
            return _owner;
        }
    }

    public interface
    ChangeSelectionListener <E>
    {
        void changeSelection( ChangeSelectionEvent <E> event);
    }
}
