package com.ralrolin.cecilia.lib.ban.unitdefs;

import com.ralrolin.cecilia.lib.ban.BanProcess;
import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.Unit;
import com.ralrolin.cecilia.lib.ban.UnitContainer;
import com.ralrolin.cecilia.lib.ban.type.DataType;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code <function id='name'> <local name='p1'/>... units... </function>}: a function, registered
 * under its id, that {@code <callfunct ref='name'>} runs. Its {@code <local>} children (or
 * {@code <arg name='...'/>}) are its parameters, given in order by the values of the call; its
 * other children are its body. Each call has its own local scope. Met in the script, the
 * function does nothing.
 */
public class Function extends Unit implements UnitContainer
{
	/**
	 * Local units and Arg elements, in declaration order; both give the parameter names.
	 */
	private final List<Object> _params = new ArrayList<Object>();
	private final List<Unit> _body = new ArrayList<Unit>();

	@Override
	public void startValid()
	{
		if(getUnitId() == null)
		{
			throw new BanProcessException("No attribute 'id' define", getLocator());
		}
	}

	@Override
	public void addUnit(Unit unit)
	{
		// Local children become parameters and are left out of the body, so their execute is not
		// run by call.
		if(unit instanceof Local)
		{
			_params.add(unit);
		}
		else
		{
			_body.add(unit);
		}
		unit.setOwnerUnit(this);
	}

	/** A parameter written {@code <arg name='...'/>}. */
	public Arg createArg()
	{
		Arg arg = new Arg();
		arg.setProcess(getProcess());
		_params.add(arg);
		return arg;
	}

	@Override
	public void execute()
	{
		// definition only
	}

	/** Runs the body with the parameters set to values, in a new local scope. */
	public void call(List<Object> values)
	{
		// Fewer values than parameters is allowed: with 3 parameters and 2 values, the third is
		// declared but left unset.
		if(values.size() > _params.size())
		{
			throw new BanProcessException("Function '" + getUnitId() + "' takes " + _params.size() + " value(s), not "
					+ values.size(), getLocator());
		}
		BanProcess process = getProcess();
		// Names are expanded before the new scope is pushed, so they are read in the caller's
		// scope.
		List<String> names = new ArrayList<String>(_params.size());
		for(Object param : _params)
		{
			names.add((param instanceof Local) ? ((Local) param).getVariableName() : ((Arg) param).getVariableName());
		}
		process.pushLocalScope();
		try
		{
			for(int i = 0; i < names.size(); i++)
			{
				process.declareLocal(names.get(i));
				if(i < values.size())
				{
					process.setLocalVariable(names.get(i), values.get(i));
				}
			}
			for(Unit unit : _body)
			{
				unit.perform();
			}
		}
		finally
		{
			// The scope is popped even when the body throws, so a failed call does not leave its
			// locals in place.
			process.popLocalScope();
		}
	}

	/**
	 * Element {@code <arg name='...'/>} of a function: a parameter.
	 */
	public static class Arg extends DataType
	{
		private String _name;

		public void setName(String value)
		{
			_name = value;
		}

		String getVariableName()
		{
			// Both a null name and an empty name are rejected.
			String name = expanse(_name);
			if(name == null || name.length() == 0)
			{
				throw new BanProcessException("No attribute 'name' for 'arg' of function");
			}
			return name;
		}
	}
}
