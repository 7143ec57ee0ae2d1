/*
 * Runs one undo step on the editor's undo manager through CThread, then updates the editor's UNDO
 * and REDO actions to match what the manager still allows.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui;

import com.ralrolin.cecilia.core.cecilia.action.CThread;
import com.ralrolin.cecilia.core.cecilia.action.UndoManager;

import java.awt.Component;

/**
 * Thread exécutant un Undo du contenu de son éditeur.
 *
 */
class UndoThread extends CThread {

	// Panel source actions
	final AltaContentEditPanel editPanel;

	public UndoThread(AltaContentEditPanel editPanel, Component c) {
		super(c);
		this.editPanel = editPanel;
	}

	@Override
	protected void firstDo() {
		// If nothing can be undone, nothing happens. After an undo, redo becomes possible and undo
		// may be used up, so both actions are re-enabled from the manager's state.
		UndoManager undoMng = editPanel.getAltaComponent().getUndoManager();
		if (undoMng.undoable()) {
			undoMng.undo();
			editPanel._gui.getDelegateAction("UNDO").setEnabled(undoMng.undoable());
			editPanel._gui.getDelegateAction("REDO").setEnabled(undoMng.redoable());
		}
	}
}
