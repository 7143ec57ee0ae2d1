/*
 * Selects every name and returns a new sorted copy that the caller may change.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef;

import java.util.Set;
import java.util.TreeSet;

class AraliaSelectorAll extends EquBoolSelector
{
@Override
public Set<String> getSelected(Set<String> allSet)
{
	return new TreeSet<String>(allSet);
}
}
