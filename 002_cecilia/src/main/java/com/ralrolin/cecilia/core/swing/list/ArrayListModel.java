package com.ralrolin.cecilia.core.swing.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Model of a list (JList or JComboBox) kept in an {@link ArrayList}.
 * @param <E> type of the elements
 */
public class ArrayListModel<E> extends AbstractListModel<E> implements ComboBoxModel<E>
{
	private static final long serialVersionUID = 1L;

	/** elements of the list */
	private final List<E> _list = new ArrayList<E>();
	/** selected element when the model serves a combo box */
	private Object _selected;

	public ArrayListModel()
	{
	}

	/**
	 * @param list first elements of the list (copied)
	 */
	public ArrayListModel(Collection<? extends E> list)
	{
		if (list != null)
			_list.addAll(list);
	}

	/**
	 * Replace all the elements of the list.
	 * @param list new elements (copied), null for none
	 */
	public void setList(Collection<? extends E> list)
	{
		// The size is read before clearing so the removal event covers the old rows 0..oldSize-1.
		// It is fired before the adding, so views never see old and new rows at once.
		int oldSize = _list.size();
		_list.clear();
		if (oldSize > 0)
			fireIntervalRemoved(this, 0, oldSize - 1);
		if (list != null)
			_list.addAll(list);
		// The selection survives only when an equal element is in the new list.
		if (_selected != null && !_list.contains(_selected))
			_selected = null;
		if (!_list.isEmpty())
			fireIntervalAdded(this, 0, _list.size() - 1);
	}

	/**
	 * @return a copy of the elements of the list
	 */
	public List<E> getList()
	{
		// A copy, so callers cannot change the list without the model firing events.
		return new ArrayList<E>(_list);
	}

	/**
	 * Remove all the elements.
	 */
	public void clear()
	{
		setList(null);
	}

	@Override
	public int getSize()
	{
		return _list.size();
	}

	@Override
	public E getElementAt(int index)
	{
		return _list.get(index);
	}

	/**
	 * @param index index of the element
	 * @return the element
	 */
	public E get(int index)
	{
		return _list.get(index);
	}

	/**
	 * Insert an element after the given one (the selected one of a list); -1 or an index out of
	 * the list appends it.
	 * @param index index of the element the new one follows, -1 for none
	 * @param elt element
	 */
	public void insertAt(int index, E elt)
	{
		// Example: with 3 elements, index 1 inserts at 2; index -1 or 3 inserts at 3 (the end).
		int pos = (index < 0 || index >= _list.size()) ? _list.size() : index + 1;
		_list.add(pos, elt);
		fireIntervalAdded(this, pos, pos);
	}

	/**
	 * @param elt element added at the end of the list
	 */
	public void add(E elt)
	{
		insertAt(-1, elt);
	}

	/**
	 * @param index index of the element removed
	 * @return the element removed
	 */
	public E removeAt(int index)
	{
		E elt = _list.remove(index);
		// A removed element equal to the selection clears it. A bad index throws from remove
		// before any event is fired.
		if (elt != null && elt.equals(_selected))
			_selected = null;
		fireIntervalRemoved(this, index, index);
		return elt;
	}

	/**
	 * Move an element one place up (toward index 0).
	 * @param index index of the element, from 1
	 */
	public void up(int index)
	{
		// The first element or an index out of the list moves nothing and fires no event.
		if (index <= 0 || index >= _list.size())
			return;
		Collections.swap(_list, index, index - 1);
		fireContentsChanged(this, index - 1, index);
	}

	/**
	 * Move an element one place down (toward the end).
	 * @param index index of the element, up to size - 2
	 */
	public void down(int index)
	{
		// The last element cannot go down; nothing moves and no event is fired.
		if (index < 0 || index >= _list.size() - 1)
			return;
		Collections.swap(_list, index, index + 1);
		fireContentsChanged(this, index, index + 1);
	}

	@Override
	public void setSelectedItem(Object anItem)
	{
		// An event is fired only on a real change. The (-1, -1) range is what a combo box takes as
		// a change of the selection.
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
