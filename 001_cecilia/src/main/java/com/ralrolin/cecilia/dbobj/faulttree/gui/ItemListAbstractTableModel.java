/*
 * A table model backed by the list passed at construction, stored without copying. The full row
 * count and the visible row count are both the list size, and each row index is a list position.
 */
package com.ralrolin.cecilia.dbobj.faulttree.gui;

import java.util.List;

public abstract class ItemListAbstractTableModel<T>  extends ItemAbstractTableModel<T>
{

	private List<T> _listItem;


	public ItemListAbstractTableModel(List<T> data, ItemAbstractColumnsModel columnsModel)
	{
		super(columnsModel);
		_listItem = data;
	}

	@Override
	public int getFullRowCount()
	{
		return _listItem.size();
	}

	// --------------------------------- TABLEAU -----------------------

	@Override
	public int getRowCount()
	{
		return _listItem.size();
	}

	@Override
	public T getItem(int row)
	{
		return _listItem.get(row);
	}

}
