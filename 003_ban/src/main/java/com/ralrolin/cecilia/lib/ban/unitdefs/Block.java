/*
 * Holds the child units the parser adds and, each time the block executes, performs every one of
 * them in the order they were added.
 */
package com.ralrolin.cecilia.lib.ban.unitdefs;

import com.ralrolin.cecilia.lib.ban.Unit;
import com.ralrolin.cecilia.lib.ban.UnitContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code <block> units... </block>}: performs its child units in order.
 */
public class Block extends Unit implements UnitContainer
{
	protected List<Unit> _units = new ArrayList<Unit>();

	@Override
	public void addUnit(Unit unit)
	{
		_units.add(unit);
		// The child records this block as its owner unit.
		unit.setOwnerUnit(this);
	}

	@Override
	public void execute()
	{
		for(Unit unit : _units)
		{
			unit.perform();
		}
	}
}
