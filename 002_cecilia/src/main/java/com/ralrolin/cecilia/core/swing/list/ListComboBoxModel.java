package com.ralrolin.cecilia.core.swing.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Model of a combo box whose elements are kept sorted by a comparator, without duplicates.
 * @param <E> type of the elements
 */
public class ListComboBoxModel<E> extends AbstractListModel<E> implements ComboBoxModel<E>
{
	private static final long serialVersionUID = 1L;

	private final List<E> _list = new ArrayList<E>();
	private final Comparator<? super E> _comparator;
	private Object _selected;

	/**
	 * @param comparator order of the elements (null: order of adding)
	 */
	public ListComboBoxModel(Comparator<? super E> comparator)
	{
		_comparator = comparator;
	}

	/**
	 * Remove every element and the selection.
	 */
	public void clear()
	{
		int size = _list.size();
		_list.clear();
		// The selection goes with the elements.
		_selected = null;
		if (size > 0)
			fireIntervalRemoved(this, 0, size - 1);
	}

	/**
	 * Add an element at its place in the order; an element already present is not added again.
	 * @param elt element
	 */
	public void add(E elt)
	{
		// Duplicates are found by equals; a duplicate leaves the list unchanged and fires no
		// event.
		if (_list.contains(elt))
			return;
		int pos = _list.size();
		if (_comparator != null)
		{
			pos = 0;
			// The new element goes after every element that compares lower or equal, so equal ones
			// keep their adding order. Example: by length, ["a", "bb", "cc"] plus "dd" goes at 3.
			while (pos < _list.size() && _comparator.compare(_list.get(pos), elt) <= 0)
				pos++;
		}
		_list.add(pos, elt);
		fireIntervalAdded(this, pos, pos);
	}

	/**
	 * Sort the elements again (after a change of the elements) and refresh the views.
	 */
	public void update()
	{
		// add only places new elements; elements changed in place need this sort to get back in
		// order.
		if (_comparator != null)
			Collections.sort(_list, _comparator);
		if (!_list.isEmpty())
			fireContentsChanged(this, 0, _list.size() - 1);
	}

	@Override
	public int getSize()
	{
		return _list.size();
	}

	@Override
	public E getElementAt(int index)
	{
		// An out-of-range index gives null instead of throwing.
		if (index < 0 || index >= _list.size())
			return null;
		return _list.get(index);
	}

	@Override
	public void setSelectedItem(Object anItem)
	{
		if ((_selected != null && !_selected.equals(anItem)) || (_selected == null && anItem != null))
		{
			_selected = anItem;
			fireContentsChanged(this, -1, -1);
		}
	}

	@Override
	public Object getSelectedItem()
	{
		return _selected;
	}
}
