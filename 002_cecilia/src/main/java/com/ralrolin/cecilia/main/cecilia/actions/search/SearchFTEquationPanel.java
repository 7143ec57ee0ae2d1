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
 * Search panel listing the variables of the fault tree equation shown in the current frame whose
 * name matches the filter.
 */
@SuppressWarnings("serial")
public class SearchFTEquationPanel extends SearchJListPanel {

  private List<FTVariableAbstract> _currentPath;

  /**
   * Constructor.
   *
   * @param dlg A dialog
   * @param type A type
   */
  public SearchFTEquationPanel(SearchDlg dlg, SearchDlg.SearchType type) {
    super(dlg, type);
  }

  @Override
  public void doOpenAction() {
    // Open only applies to an equation frame whose current edit panel is not the configuration
    // panel.
    CInternalFrame frame = _dlg.getFrame();
    if (frame == null) {
      return;
    }
    if (!(frame instanceof FTEquationFrame)) {
      return;
    }
    FTEditPanel panel = ((FTEquationFrame) frame).getCurrentEditPanel();
    if (panel instanceof FTConfigPanel) {
      return;
    }
    if (panel == null) {
      return;
    }
    FTVariableAbstract ftVarAbs = (FTVariableAbstract) _listElements.getSelectedValue();
    if (ftVarAbs == null) {
      return;
    }
    // Deselect all rows of the table
    if (panel instanceof FTVariableListPanel) {
      JTable table = ((FTVariableListPanel) panel).getTable();
      table.clearSelection();
    }
    // Set deselectEvent and then selectEvent
    setSelectionEvent(ftVarAbs);
    // Center the selected element
    if (panel instanceof FTVariableListPanel) {
      JTable table = ((FTVariableListPanel) panel).getTable();
      // With no selected row (the variable was not found) nothing is scrolled.
      int index = table.getSelectedRow();
      if (index >= 0) {
        table.scrollRectToVisible(new Rectangle(table.getCellRect(index, 0, true)));
      }
    }
    panel.doEdit();
  }

  @Override
  public void doLocateAction() {
    // Unlike open, this casts without checking the frame type, so the frame must be an equation
    // frame.
    CInternalFrame frame = _dlg.getFrame();
    if (frame == null) {
      return;
    }
    FTEditPanel panel = ((FTEquationFrame) frame).getCurrentEditPanel();
    if (panel instanceof FTConfigPanel) {
      return;
    }
    FTVariableAbstract ftVarAbs = (FTVariableAbstract) _listElements.getSelectedValue();
    if (ftVarAbs == null) {
      return;
    }
    // Deselect all rows of the table
    if (panel instanceof FTVariableListPanel) {
      JTable table = ((FTVariableListPanel) panel).getTable();
      table.clearSelection();
    }
    // Set deselectEvent and then selectEvent
    setSelectionEvent(ftVarAbs);
    // Center the selected element
    if (panel instanceof FTVariableListPanel) {
      JTable table = ((FTVariableListPanel) panel).getTable();
      int index = table.getSelectedRow();
      if (index >= 0) {
        table.scrollRectToVisible(new Rectangle(table.getCellRect(index, 0, true)));
      }
    } else if (panel instanceof FGContentPanel) {
      ((FGContentPanel) panel).locateOnGraphs();
    }
  }

  /**
   * Filling of with data.
   */
  @Override
  protected void doFillWithData() {
    CInternalFrame frame = _dlg.getFrame();
    if (frame == null) {
      return;
    }
    // The list is emptied before the pattern check, so an invalid filter leaves an empty result.
    DefaultListModel<Object> defListModel = (DefaultListModel<Object>) _listElements.getModel();
    clearElements();
    Pattern pattern = createPattern();
    if (pattern == null) {
      return;
    }
    // Search process
    FTEquation equation = ((FTEquationFrame) frame).getDBWrap();
    List<FTVariableAbstract> varAbst = equation.getAllVariables();
    for (FTVariableAbstract ftVar : varAbst) {
      String varName = ftVar.getName();
      if (pattern.matcher(varName).find()) {
        // Appending at the current size keeps the equation's variable order.
        defListModel.add(_listElements.getModel().getSize(), ftVar);
      }
    }
  }

  /**
   * Set the selection/deselection event to the displayed selected element with the priority : 1/
   * FTVariableList panel 2/ Graphical Diagram.
   *
   * @param ftVarAbs The selected equation's element
   */
  protected final void setSelectionEvent(FTVariableAbstract ftVarAbs) {
    // Get necessary object and information
    FTEquationFrame equationFrame = (FTEquationFrame) _dlg.getFrame();
    FTEquation equation = equationFrame.getDBWrap();
    if (ftVarAbs == null) {
      return;
    }
    // The listed object is looked up again by name so the instance held by the current equation is
    // used; if the name is gone nothing is selected.
    ftVarAbs = equation.getVariable(ftVarAbs.getName());
    if (ftVarAbs == null) {
      return;
    }
    // Create the deselection and the selection event
    SelectionPackage.ChangeSelectionEvent<FTVariableAbstract> unselectAllEvents =
        new SelectionPackage.ChangeSelectionEvent<>(equation.getAllVariables().get(0), false,
            equation.getAllVariables());
    SelectionPackage.ChangeSelectionEvent<FTVariableAbstract> changeEvent =
        new SelectionPackage.ChangeSelectionEvent<>(ftVarAbs, true);
    FTEditPanel currentEditPanel = equationFrame.getCurrentEditPanel();
    // If an FTVariableList pane exists, we set the panel's event with priority
    if (currentEditPanel instanceof FTVariableListPanel) {
      JTable table = ((FTVariableListPanel) currentEditPanel).getTable();
      // We unselect all elements then we select the current one
      equation.fireChangeSelection(unselectAllEvents, table);
      equation.fireChangeSelection(changeEvent, table);
      // Center the selected element
      int index = equation.getAllVariables().indexOf(ftVarAbs);
      table.setRowSelectionInterval(index, index);
      table.scrollRectToVisible(new Rectangle(table.getCellRect(index, 0, true)));
    } // else we set the diagrams' events
    else if (currentEditPanel instanceof FGContentPanel) {
      // Path equality management : start from the beginning or the next path
      List<List<FTVariableAbstract>> paths = equation.findPaths(null, ftVarAbs, true);
      assert (paths != null && !paths.isEmpty());
      FGContentPanel panel = equationFrame.getContentPanel();
      // When a variable is reachable by several paths, repeated locates cycle through them: with 3
      // paths and the current one at index 2, the next call goes back to index 0.
      if (paths.size() != 1 && _currentPath != null && paths.contains(_currentPath)) {
        int indexCurrentPath = paths.indexOf(_currentPath);
        if (indexCurrentPath + 1 == paths.size()) {
          _currentPath = paths.get(0); // We return to the first path
        } else {
          _currentPath = paths.get(indexCurrentPath + 1); // Next path
        }
      } else {
        _currentPath = paths.get(0); // We take the first path
      }
      panel.getContentView().browseByPath(_currentPath, ftVarAbs);
      // If there were selected elements, we have to deselect explicitly the selected elements
      for (FTVariableAbstract ftVar : equation.getAllVariables()) {
        ftVar.setSelected(false);
      }
      // And we select the current element
      ftVarAbs.setSelected(true);
      // We unselect all elements then we select the current one
      equation.fireChangeSelection(unselectAllEvents,
          ((FGContentPanel) currentEditPanel).getContentView());
      equation.fireChangeSelection(changeEvent,
          ((FGContentPanel) currentEditPanel).getContentView());
    }
  }
}
