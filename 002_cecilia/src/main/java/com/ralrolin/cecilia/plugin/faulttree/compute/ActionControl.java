package com.ralrolin.cecilia.plugin.faulttree.compute;

/**
 * Polled by long computations so they can stop early; implementations decide when the action is
 * canceled.
 */
public interface ActionControl {

	/**
	 * 
	 * @return {@code true} if the action should be canceled
	 */
	public boolean isCanceled();

}
