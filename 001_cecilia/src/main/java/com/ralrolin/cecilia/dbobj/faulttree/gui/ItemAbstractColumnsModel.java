/*
 * Maps visible table columns onto a list of boolean preference fields, so only the fields whose
 * selection is on become columns. init takes the fields from createOptionnalFields and passes them
 * to the subclass setter. resetFilterIndexes then builds _filterIndexes, which turns a visible
 * column index into a position in _items. It must run after any change of selection and before the
 * column methods are used, since they all read that array.
 */
package com.ralrolin.cecilia.dbobj.faulttree.gui;

import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ItemAbstractColumnsModel
{
	protected List<PrefFieldBoolean> _optionnalFields;
	protected List<PrefFieldBoolean> _items;

	Map<String, Integer> _codes2Index;

	private int [] _filterIndexes;

	// ******** USER *********************

	public List<PrefFieldBoolean> getOptionnalFields()
	{
		return _optionnalFields;
	}
	public abstract List<PrefFieldBoolean> createOptionnalFields();
	public abstract void setOptionnalFields(List<PrefFieldBoolean> optionnalFields);

	protected void init()
	{
		List<PrefFieldBoolean> optionnalFields = createOptionnalFields();
		// _items is allocated before setOptionnalFields is called, so that setter finds a list in
		// place.
		_items = new ArrayList<>(optionnalFields.size());
		setOptionnalFields(optionnalFields);
	}

	// --------------------------------- TABLEAU -----------------------


	public int getColumnCount()
	{
		return _filterIndexes.length;
	}

	public String getColumnName(int colIdx)
	{
		PrefFieldBoolean item = _items.get(_filterIndexes[colIdx]);
		return item.getLabel();
	}

	public PrefFieldBoolean getColumnField(int colIdx)
	{
		return _items.get(_filterIndexes[colIdx]);
	}

	// ****** GESTION DES FILTRES (saisie utilisateur)
	public void resetFilterIndexes()
	{
		// Two passes: count the selected items to size the array exactly, then record their
		// positions. Example: selections [true, false, true] give {0, 2}, so visible column 1
		// reads _items[2].
		int cpt=0;
		int len = _items.size();
		for (int i=0;i<len;i++)
		{
			if (_items.get(i).isSelected())
			{
				cpt++;
			}
		}
		_filterIndexes = new int[cpt];
		cpt=0;
		for (int i=0;i<len;i++)
		{
			if (_items.get(i).isSelected())
			{
				_filterIndexes[cpt++] = i;
			}
		}
	}
}
