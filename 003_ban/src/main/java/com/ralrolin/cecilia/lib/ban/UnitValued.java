package com.ralrolin.cecilia.lib.ban;

/**
 * A unit that yields a value once performed (read through {@link Unit#string(Unit)} or
 * {@link #getResult()}). When the unit has an id attribute, its result is registered as the id
 * object after each execution.
 */
public interface UnitValued
{
	/** The value of the last execution. */
	public Object getResult();

	/** Releases the value of the last execution. */
	public void freeResult();
}
