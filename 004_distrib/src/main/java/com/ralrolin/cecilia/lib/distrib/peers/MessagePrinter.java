package com.ralrolin.cecilia.lib.distrib.peers;

/**
 * Outlet of the user-visible messages of a CECILIA peer (client or server).
 */
public interface MessagePrinter {

	/**
	 * Gets the normal progress messages; failures go to printError.
	 */
	public void printInfo(String s);

	public void printError(String s);
}
