package com.ralrolin.cecilia.lib.ban.unitdefs;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.Unit;
import com.ralrolin.cecilia.lib.ban.UnitContainer;
import com.ralrolin.cecilia.lib.ban.UnitValued;

/**
 * Base of the units that take one valued child unit (set, not, fail).
 */
public abstract class ValuedUnit extends Unit implements UnitContainer
{
	protected Unit _child;

	/** Only one child, and a valued one. */
	@Override
	public void addUnit(Unit unit)
	{
		if(!(unit instanceof UnitValued))
		{
			throw new BanProcessException("Child of element '" + getName() + "' must be valued unit", unit.getLocator());
		}
		// A second child is rejected, whatever its kind.
		if(_child != null)
		{
			throw new BanProcessException("Element '" + getName() + "' accepts only one child", unit.getLocator());
		}
		_child = unit;
		unit.setOwnerUnit(this);
	}

	/** Performs the child and gives its value. */
	protected Object performChild()
	{
		// The caller must make sure there is a child: Not and Set check this in endValid, and Fail
		// tests for null first.
		_child.perform();
		return ((UnitValued) _child).getResult();
	}

	/**
	 * A value as boolean: a Boolean, a number other than 0, or a text "true"/"yes"/"on"/"1"
	 * ("false"/"no"/"off"/"0" are false; anything else is an error).
	 */
	protected boolean toBoolean(Object value)
	{
		if(value instanceof Boolean)
		{
			return ((Boolean) value).booleanValue();
		}
		if(value instanceof Number)
		{
			// Numbers are compared as double: 0, 0.0 and -0.0 are false, NaN is true.
			return ((Number) value).doubleValue() != 0;
		}
		// A null value goes to castBool as null.
		return castBool((value == null) ? null : value.toString(), "value");
	}
}
