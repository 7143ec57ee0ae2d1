package com.ralrolin.cecilia.core.cecilia.action;

/**
 * An item which can be processed by {@link UndoManager} (undo,redo)
 */
public interface UndoItem
{
	/** Undo the changes */
	public void undo();
	/** Redo the changes	*/
	public void redo();
	/**
	 * Appends a one-line description for UndoManager.debugTrace.
	 */
	public void debugTrace(StringBuilder out);
}
