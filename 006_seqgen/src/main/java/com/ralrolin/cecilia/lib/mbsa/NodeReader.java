package com.ralrolin.cecilia.lib.mbsa;

/**
 * Reader of a node of a model: its events.
 */
public interface NodeReader {

	public String getName();

	public int getEventCount();

	public EventReader getEvent(int idx);
}
