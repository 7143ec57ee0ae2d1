package com.ralrolin.cecilia.lib.mbsa;

import java.util.Set;

/**
 * Reader of an event of a node and of its attributes.
 */
public interface EventReader {

	/**
	 * getNamedAttributes below returns null, not an empty set, for an event with no attributes.
	 */
	public String getName();

	/** Names of the attributes of the event, or null when it has none. */
	public Set<String> getNamedAttributes();

	/** Value of an attribute, or null. */
	public Object getValueOfAttribute(String name);
}
