/*
 * Folds the child selections left to right: Difference of A={a,b,c}, B={b}, C={c} gives {a}. With
 * no children the result is empty.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

class AraliaSelectorOperation extends EquBoolSelector
{
	enum Type {Union, Intersection, Difference};
	Type		_type;
	List<EquBoolSelector> _args;

	AraliaSelectorOperation(Type type, List<EquBoolSelector> args)
	{
		_type = type;
		_args = new ArrayList<EquBoolSelector>(args);
	}
	
	@Override
	public Set<String> getSelected(Set<String> allSet)
	{
		if (_args.size() == 0)
			return new TreeSet<String>();
		// The first child's set is changed in place, which relies on each child returning a new
		// set.
		Set<String> result = _args.get(0).getSelected(allSet);
		for (int i = 1; i < _args.size(); i ++)
		{
			Set<String> other = _args.get(i).getSelected(allSet);
			switch (_type)
			{
				case Union			:	result.addAll(other);		break;
				case Intersection	:	result.retainAll(other);	break;
				case Difference		:	result.removeAll(other);	break;
				default				:	break;
			}
		}
		return result;
	}
}
