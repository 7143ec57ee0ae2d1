package com.ralrolin.cecilia.dbobj.faulttree.ft.gui;

import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;

import com.ralrolin.cecilia.core.plugin.IModel;

import java.io.File;

import javax.swing.JPanel;

/**
 * Base of the tabs of the fault tree editor frame (graphic tree, variable list, configuration).
 * The frame calls the activation hooks when a tab is selected or left, and forwards print and
 * preview to the selected tab.
 */
public abstract class FTEditPanel extends JPanel {

	/** The editor frame holding this tab */
	protected final FTEquationFrame _frame;
	/** The edited tree (or boolean formula) of the frame */
	protected final FTEquation _ftEquation;
	/** True for a big tree, whose equations are kept in the database and not in memory */
	protected final boolean _isBigTree;

	/**
	 * The frame must already hold its tree. The equation and the big-tree flag are read once here
	 * and never refreshed.
	 */
	public FTEditPanel(FTEquationFrame frame) {
		_frame = frame;
		_ftEquation = frame.getDBWrap();
		// A frame without a tree counts as not big, and _ftEquation is then null for the
		// subclasses.
		_isBigTree = (_ftEquation != null) && _ftEquation.isBigTree();
	}

	public CeciliaAppl getAppl() {
		return _frame.getApplication();
	}

	/** The main window, holding the shared actions that the tabs delegate to */
	public CeciliaGUI getGUI() {
		return getAppl().getTopWindow();
	}

	public FTEquationFrame getFrame() {
		return _frame;
	}

	/** Called when the tab becomes the selected one */
	public void toDoWhenActivated() {
	}

	/** Called when the tab stops being the selected one */
	public void toDoWhenDeActivated() {
	}

	/** Opens the edition of the current selection; nothing by default */
	public void doEdit() {
	}

	/** Prints the tab content; false when the tab has nothing to print */
	public boolean print() {
		// False tells the frame that this tab cannot print.
		return false;
	}

	/**
	 * The model of the tab content for an export key ("docbook.file", "word.file") written to the
	 * given file; null when the tab has no export for the key.
	 */
	public IModel getModel(String key, File file) {
		// Subclasses return a model only for the keys they can export.
		return null;
	}

	/** Shows the print preview of the tab content; false when the tab has nothing to print */
	public boolean preview() {
		return false;
	}
}
