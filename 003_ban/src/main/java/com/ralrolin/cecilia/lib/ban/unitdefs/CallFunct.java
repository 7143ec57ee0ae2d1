/*
 * Looks up a function by id at run time and calls it with values computed from its child units.
 * Each child is checked as it is added and must be a valued unit. At execution the ref is expanded
 * and must be a simple id naming a Function object. Each child is then performed in turn, and its
 * result is collected into the value list passed to call.
 */
package com.ralrolin.cecilia.lib.ban.unitdefs;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.Unit;
import com.ralrolin.cecilia.lib.ban.UnitContainer;
import com.ralrolin.cecilia.lib.ban.UnitValued;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code <callfunct ref='name'> valued units... </callfunct>}: runs the function of id ref, its
 * parameters set, in order, to the values of the children (performed before the call).
 */
public class CallFunct extends Unit implements UnitContainer
{
	private String _ref;
	private final List<Unit> _args = new ArrayList<Unit>();

	public void setRef(String value)
	{
		_ref = value;
	}

	@Override
	public void startValid()
	{
		if(_ref == null)
		{
			throw new BanProcessException("No attribute 'ref' define", getLocator());
		}
	}

	@Override
	public void addUnit(Unit unit)
	{
		if(!(unit instanceof UnitValued))
		{
			throw new BanProcessException("Child of element '" + getName() + "' must be valued unit", unit.getLocator());
		}
		_args.add(unit);
		unit.setOwnerUnit(this);
	}

	@Override
	public void execute()
	{
		String ref = expanse(_ref);
		if(!isSimpleID(ref))
		{
			throw errorComplexId("ref", ref, _ref);
		}
		Object obj = getProcess().getIdObject(ref);
		if(obj == null)
		{
			throw new BanProcessException("Function '" + ref + "' unknow", getLocator());
		}
		if(!(obj instanceof Function))
		{
			throw new BanProcessException("Object with id '" + ref + "' is not function", getLocator());
		}
		// Children run only after the lookup succeeds, so a bad ref performs no argument unit.
		List<Object> values = new ArrayList<Object>(_args.size());
		for(Unit arg : _args)
		{
			arg.perform();
			values.add(((UnitValued) arg).getResult());
		}
		((Function) obj).call(values);
	}
}
