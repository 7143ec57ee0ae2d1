/*
 * Walks an FGVariable tree in preorder, parent before children, keeping a stack of child-list
 * iterators instead of recursing.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.grf;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FGIterator implements Iterator<FGVariable> {

	/**
	 * Holds the node the next call to next() returns; null means the walk is over.
	 */
	FGVariable                       _current;
	LinkedList<Iterator<FGVariable>> _stack = new LinkedList<Iterator<FGVariable>>();
	
	public FGIterator(FGVariable src) {
		_current = src;
		List<FGVariable> children = _current.getChildren();			
		if ((children != null) && !children.isEmpty()) {
			_stack.addFirst(children.iterator());
		}
	}
	
	@Override
	public boolean hasNext() { return (_current != null); }

	/**
	 * Discards exhausted iterators until one yields a node, pushes that iterator back, then pushes
	 * the node's children on top so they come before its siblings.
	 */
	private void doNext() {
		_current = null;
		while(!_stack.isEmpty()) {
			Iterator<FGVariable> iter = _stack.removeFirst();
			if (iter.hasNext()) {
				_current = iter.next();
				_stack.addFirst(iter);
				List<FGVariable> children = _current.getChildren();			
				if ((children != null) && !children.isEmpty()) {
					_stack.addFirst(children.iterator());
				}
				return ; 
			}
		}
	}
	
	@Override
	public FGVariable next() {
		FGVariable result = _current;
		doNext();
		return result;
	}
	
	@Override
	public void remove() { throw new UnsupportedOperationException(); }
}
