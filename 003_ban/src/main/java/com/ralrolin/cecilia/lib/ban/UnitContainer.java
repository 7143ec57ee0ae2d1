package com.ralrolin.cecilia.lib.ban;

/**
 * A unit that accepts child units: a child element whose name is a registered unit (and for
 * which the parent has no createXxx method) is created and handed to {@link #addUnit(Unit)}.
 */
public interface UnitContainer
{
	/**
	 * Called at the end of the child element, after its endValid, so the container receives a
	 * finished unit.
	 */
	public void addUnit(Unit unit);
}
