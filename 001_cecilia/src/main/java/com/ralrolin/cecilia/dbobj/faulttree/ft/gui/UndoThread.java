/*
 * Undoes one step of the frame's equation in a CThread bound to a component, then sets the UNDO
 * and REDO actions enabled from the undo manager's state. It does nothing when there is nothing to
 * undo.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui;

import com.ralrolin.cecilia.core.cecilia.action.CThread;
import com.ralrolin.cecilia.core.cecilia.action.UndoManager;

import java.awt.Component;
import java.util.logging.Level;

class UndoThread extends CThread {
	final FTEquationFrame	frame;
	
	public UndoThread(FTEquationFrame frame,Component c) {
		super(c);
		this.frame = frame;
	}
	@Override
	protected void firstDo() {
		UndoManager	undoMng = frame._ftEquation.getUndoManager();
		if (undoMng.undoable()) {
			undoMng.undo();
			
			// The undo stack trace is built only when FINEST logging is on.
			if(FTEquationFrame._LOG.isLoggable(Level.FINEST))	{
				StringBuilder buffer = new StringBuilder(2048);
				buffer.append("After UndoManager::undo\n");
				undoMng.debugTrace(buffer);
				FTEquationFrame._LOG.finest(buffer.toString());
			}
			
			frame._gui.getDelegateAction("UNDO").setEnabled(undoMng.undoable());
			frame._gui.getDelegateAction("REDO").setEnabled(undoMng.redoable());					
		}
	}
}
