/*
 * Selects nothing and returns a new empty sorted set that the caller may fill.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef;

import java.util.Set;
import java.util.TreeSet;

class AraliaSelectorEmpty extends EquBoolSelector
{

@Override
public Set<String> getSelected(Set<String> allSet)
{
	return new TreeSet<String>();
}
}
