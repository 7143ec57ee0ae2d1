/*
 * Runs one redo step on the editor's undo manager through CThread, then updates the editor's UNDO
 * and REDO actions to match what the manager still allows.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui;

import com.ralrolin.cecilia.core.cecilia.action.CThread;
import com.ralrolin.cecilia.core.cecilia.action.UndoManager;

import java.awt.Component;

/**
 * Thread exécutant un Redo du contenu par son éditeur.
 */
class RedoThread extends CThread {

	final AltaContentEditPanel editPanel;

	public RedoThread(AltaContentEditPanel editPanel, Component c) {
		super(c);
		this.editPanel = editPanel;
	}

	@Override
	protected void firstDo() {
		// If nothing can be redone, nothing happens. After a redo, undo becomes possible and redo
		// may be used up, so both actions are re-enabled from the manager's state.
		UndoManager undoMng = editPanel.getAltaComponent().getUndoManager();
		if (undoMng.redoable()) {
			undoMng.redo();
			editPanel._gui.getDelegateAction("UNDO").setEnabled(undoMng.undoable());
			editPanel._gui.getDelegateAction("REDO").setEnabled(undoMng.redoable());
		}
	}
}
