package com.ralrolin.cecilia.lib.mcs;

import java.util.Collection;

/**
 * A cut (a set of events) given to a minimal cut sets writer.
 */
public interface CutUser {

	/** Names of the events of the cut (empty for the cut that is always true). */
	public Collection<String> getEvents();
}
