/*
 * Lists the attribute kinds, each with a label from ResMsgObj.getString and an index that getType
 * maps back to its constant through an array built on first use.
 */
package com.ralrolin.cecilia.dbobj.general.attrib;

import com.ralrolin.cecilia.dbobj.ResMsgObj;

public enum AttrType
{
	ALIAS(ResMsgObj.getString("ATTRIBUTE_TYPE_ALIAS"), 0),
	NUMBER(ResMsgObj.getString("ATTRIBUTE_TYPE_NUMBER"), 1),
	STRING(ResMsgObj.getString("ATTRIBUTE_TYPE_STRING"), 2),
	ENUM(ResMsgObj.getString("ATTRIBUTE_TYPE_ENUM"), 3),
	/**
	 * Index -1 keeps FIELD out of the lookup array, so getType never returns it.
	 */
	FIELD("InternalType", -1);

	String _label;
	int _index;
	public String getLabel()
	{
		return _label;
	}
	public int getIndex()
	{
		return _index;
	}
	AttrType(String lbl, int idx)
	{
		_label = lbl;
		_index = idx;
	}
	/**
	 * An index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
	 */
	public static AttrType getType(int idx)
	{
		AttrType[] array = getArrays();
		return array[idx];
	}
	private static AttrType[] __arrays = null;
	private synchronized static AttrType[] getArrays()
	{
		if(__arrays == null)
		{
			__arrays = new AttrType[4];
			__arrays[ALIAS._index] = ALIAS;
			__arrays[NUMBER._index] = NUMBER;
			__arrays[STRING._index] = STRING;
			__arrays[ENUM._index] = ENUM;
		}
		return __arrays;
	}
}
