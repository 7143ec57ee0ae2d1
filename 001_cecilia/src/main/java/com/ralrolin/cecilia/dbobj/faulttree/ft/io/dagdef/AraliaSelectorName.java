/*
 * Selects one name: the result holds _name only when the given set contains it, and is otherwise
 * empty.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef;

import java.util.Set;
import java.util.TreeSet;

class AraliaSelectorName extends EquBoolSelector
{
	String _name;
	
	AraliaSelectorName(String name)
	{
		_name = name;
	}

	@Override
	public Set<String> getSelected(Set<String> allSet)
	{
		Set<String> result = new TreeSet<String>();
		if (allSet.contains(_name))
			result.add(_name);
		return result;
	}
}
