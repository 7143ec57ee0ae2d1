package com.ralrolin.cecilia.lib.mbsa;

/**
 * Reader of a (flattened) model: the nodes it holds.
 */
public interface ModelReader {

	public int getNodeCount();

	public NodeReader getNode(int idx);
}
