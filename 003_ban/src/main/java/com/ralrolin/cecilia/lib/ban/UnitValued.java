package com.ralrolin.cecilia.lib.ban;

/**
 * A unit that yields a value once performed (read through {@link Unit#string(Unit)} or
 * {@link #getResult()}), e.g. the child of {@code <set>}.
 */
public interface UnitValued
{
	/** The value of the last execution. */
	public Object getResult();

	/** Releases the value of the last execution. */
	public void freeResult();
}
