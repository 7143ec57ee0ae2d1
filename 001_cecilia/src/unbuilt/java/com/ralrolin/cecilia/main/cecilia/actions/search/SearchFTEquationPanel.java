package com.ralrolin.cecilia.main.cecilia.actions.search;

import com.ralrolin.cecilia.dbobj.faulttree.config.gui.FTConfigPanel;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.SelectionPackage;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FGContentPanel;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEditPanel;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEquationFrame;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTVariableListPanel;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.main.cecilia.gui.CInternalFrame;

import java.awt.Rectangle;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.JTable;

/**
 * Search panel for Events/Variables data.
 */
public class SearchFTEquationPanel extends SearchJListPanel {

	/**
	 * Path last used to reveal a variable in the graph, kept so repeated locates step through
	 * every path to it.
	 */
	private List<FTVariableAbstract> _currentPath;

	public SearchFTEquationPanel(final SearchDlg dlg, final SearchDlg.SearchType type) {
		super(dlg, type);
	}

	@Override
	public void doOpenAction() {
		final CInternalFrame frame = _dlg.getFrame();
		if (frame == null) {
			return;
		}
		// Update selection if frame is an equation frame
		if (frame instanceof FTEquationFrame) {
			final FTEditPanel panel = ((FTEquationFrame) frame).getCurrentEditPanel();

			if (panel instanceof FTConfigPanel) {
				// Maybe show an information dialog else return -> behaviour ?
				return;
			}

			if (panel == null) {
				return;
			}
			FTVariableAbstract ftVarAbs = (FTVariableAbstract) _listElements.getSelectedValue();
			if (ftVarAbs == null) {
				return;
			}
			// Clear all selection values to be sure
			if (panel instanceof FTVariableListPanel) {
				final JTable table = ((FTVariableListPanel) panel).getTable();
				table.clearSelection();
			}
			setSelectionEvent(ftVarAbs);
			if (panel instanceof FTVariableListPanel) {
				final JTable table = ((FTVariableListPanel) panel).getTable();
				// Relies on setSelectionEvent having selected a row; if the variable was not found
				// no row is selected and nothing is scrolled.
				final int index = table.getSelectedRow();
				if (index >= 0) {
					table.scrollRectToVisible(new Rectangle(table.getCellRect(index, 0, true)));
				}
			}
			panel.doEdit();
		}

	}

	@Override
	public void doLocateAction() {
		final CInternalFrame frame = _dlg.getFrame();
		if (frame == null) {
			return;
		}
		// Unlike doOpenAction, the frame is cast without a type check, so a frame that is not an
		// equation frame throws here.
		final FTEditPanel panel = ((FTEquationFrame) frame).getCurrentEditPanel();

		if (panel instanceof FTConfigPanel) {
			// Maybe show an information dialog else return -> behaviour ?
			return;
		}
		FTVariableAbstract ftVarAbs = (FTVariableAbstract) _listElements.getSelectedValue();
		if (ftVarAbs == null) {
			return;
		}
		// Clear all selection values to be sure
		if (panel instanceof FTVariableListPanel) {
			final JTable table = ((FTVariableListPanel) panel).getTable();
			table.clearSelection();
		}
		setSelectionEvent(ftVarAbs);
		if (panel instanceof FTVariableListPanel) {
			final JTable table = ((FTVariableListPanel) panel).getTable();
			final int index = table.getSelectedRow();
			if (index >= 0) {
				table.scrollRectToVisible(new Rectangle(table.getCellRect(index, 0, true)));
			}
		} else if (panel instanceof FGContentPanel) {
			((FGContentPanel) panel).locateOnGraphs();
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doFillWithData() {
		final CInternalFrame frame = _dlg.getFrame();
		if (frame == null) {
			return;
		}

		// Fetched before clearing; clearElements empties this same model rather than replacing it.
		final DefaultListModel<Object> defListModel = (DefaultListModel<Object>) _listElements.getModel();

		// TODO: Set on a CSwingWorker
		// Clear data
		clearElements();

		// Create search string pattern
		final Pattern pattern = createPattern();
		if (pattern == null) {
			return;
		}

		final FTEquation equation = ((FTEquationFrame) frame).getDBWrap();
		// Fulfill elements list of an equation frame
		final List<FTVariableAbstract> varAbst = equation.getAllVariables();
		for (FTVariableAbstract ftVar : varAbst) {
			final String varName = ftVar.getName();
			if (pattern.matcher(varName).find()) {
				// Appends at the current size, keeping matches in the equation's variable order.
				defListModel.add(_listElements.getModel().getSize(), ftVar);
			}
		}
	}

	/**
	 * Sets all properties concerning the model to make a specific selection
	 *
	 * @param ftVarAbs
	 *            Fault Tree variable to highlight
	 */
	protected final void setSelectionEvent(FTVariableAbstract ftVarAbs) {
		final FTEquationFrame equationFrame = (FTEquationFrame) _dlg.getFrame();
		final FTEquation equation = equationFrame.getDBWrap();

		if (ftVarAbs == null) {
			return;
		}

		// The list may hold a stale object, so the variable is looked up again by name in the
		// current equation; a missing name does nothing.
		ftVarAbs = equation.getVariable(ftVarAbs.getName());
		if (ftVarAbs == null) {
			return;
		}
		// Uses the first variable as event source, so an equation with no variables throws here.
		final SelectionPackage.ChangeSelectionEvent<FTVariableAbstract> unselectAllEvents = new SelectionPackage.ChangeSelectionEvent<FTVariableAbstract>(
				equation.getAllVariables().get(0), false, equation.getAllVariables());
		final SelectionPackage.ChangeSelectionEvent<FTVariableAbstract> changeEvent = new SelectionPackage.ChangeSelectionEvent<FTVariableAbstract>(ftVarAbs,
				true);

		// Reset selection on the view
		final FTEditPanel currentEditPanel = equationFrame.getCurrentEditPanel();
		if (currentEditPanel instanceof FTVariableListPanel) {
			final JTable table = ((FTVariableListPanel) currentEditPanel).getTable();
			// Deselect all variables
			equation.fireChangeSelection(unselectAllEvents, table);
			// Select the current one
			equation.fireChangeSelection(changeEvent, table);
			// Assumes table rows follow the equation's variable order.
			final int index = equation.getAllVariables().indexOf(ftVarAbs);
			// Ensure cell is well positioned in the view
			table.setRowSelectionInterval(index, index);
			table.scrollRectToVisible(new Rectangle(table.getCellRect(index, 0, true)));
		} else if (currentEditPanel instanceof FGContentPanel) {
			// Find all paths that include the searched variable
			final List<List<FTVariableAbstract>> paths = equation.findPaths(null, ftVarAbs, true);

			assert (paths != null && !paths.isEmpty());

			// Update paths
			final FGContentPanel panel = equationFrame.getContentPanel();
			// With several paths and the previous one still among them, each call advances one
			// path, wrapping after the last: with 3 paths, index 2 goes back to 0.
			if (paths.size() != 1 && _currentPath != null && paths.contains(_currentPath)) {
				// Multiple paths -> get the next one in the set of paths
				final int indexCurrentPath = paths.indexOf(_currentPath);
				if (indexCurrentPath + 1 == paths.size()) {
					// Back to the head
					_currentPath = paths.get(0);
				} else {
					_currentPath = paths.get(indexCurrentPath + 1);
				}
			} else {
				_currentPath = paths.get(0);
			}
			// Expand the FG based on a unique path to the variable
			panel.getContentView().browseByPath(_currentPath, ftVarAbs);
			// Deselect all elements of the FT
			for (final FTVariableAbstract var : equation.getAllVariables()) {
				var.setSelected(false);
			}
			ftVarAbs.setSelected(true);
			// Let's fire the selection event
			equation.fireChangeSelection(unselectAllEvents,
					((FGContentPanel) currentEditPanel).getContentView());
			equation.fireChangeSelection(changeEvent,
					((FGContentPanel) currentEditPanel).getContentView());
		}
	}
}
