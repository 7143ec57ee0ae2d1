/*
 * Provides search panels that show results as a flat, single-selection list in a scroll pane.
 * createComponentForResult must run first because it creates _listElements, which every other
 * method uses. Subclasses fill the list's DefaultListModel. getContext saves the filter text,
 * model and selected index, and doUpdateData restores them.
 */
package com.ralrolin.cecilia.main.cecilia.actions.search;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderResources;
import com.ralrolin.cecilia.core.cecilia.folder.FolderRenderer;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.faulttree.ResIcoArbor;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

@SuppressWarnings("serial")
public abstract class SearchJListPanel extends SearchPanel {

  /**
   * Holds DBFolder or FTVariableAbstract entries; null until createComponentForResult runs.
   */
  protected JList _listElements;

  /**
   * Constructor.
   *
   * @param dlg A dialog
   * @param type A type
   */
  public SearchJListPanel(SearchDlg dlg, SearchDlg.SearchType type) {
    super(dlg, type);
  }

  @Override
  protected JComponent createComponentForResult() {
    _listElements = new JList<Object>();
    // Renderer showing icon and name of folders and fault tree variables
    DefaultListCellRenderer defaultListCellRenderer = new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<? extends Object> list, Object object,
          int index, boolean isSelected, boolean cellHasFocus) {
        // The default component keeps selection colours and the focus border. Only DBFolder and
        // FTVariableAbstract values get their own icon and text; other values keep the default
        // text.
        JLabel label =
            (JLabel) super.getListCellRendererComponent(list, object, index, isSelected,
                cellHasFocus);
        if (object instanceof DBFolder) {
          DBFolder folder = (DBFolder) object;
          label.setIcon(DBFolderResources.getIcon(folder, true, true, false, false));
          label.setText(FolderRenderer.convertFolderToText(folder,
              FolderRenderer.DBFolderName.REFPATH));
        } else if (object instanceof FTVariableAbstract) {
          FTVariableAbstract ftVarAbs = (FTVariableAbstract) object;
          label.setText(ftVarAbs.getName());
          // Leaf variables get the event icon; all other variables get the gate icon.
          if (ftVarAbs.isLeaf()) {
            label.setIcon(ResIcoCore.getImageIcon("FOLDER_EVENT_"));
          } else {
            label.setIcon(ResIcoArbor.getImageIcon("PAND"));
          }
        }
        return label;
      }
    };
    _listElements.setCellRenderer(defaultListCellRenderer);
    // The model must be a DefaultListModel because clearElements, doUpdateData and the subclasses
    // cast it to that type.
    _listElements.setModel(new DefaultListModel<Object>());
    _listElements.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JScrollPane scrollPaneList = new JScrollPane(_listElements);
    // Initial visible area of 400 by 300 pixels.
    scrollPaneList.setPreferredSize(new Dimension(400, 300));
    return scrollPaneList;
  }

  @Override
  protected JComponent getComponentForResult() {
    return _listElements;
  }

  /**
   * Clear elements in the list.
   */
  protected final void clearElements() {
    assert (_listElements != null);
    ListModel<Object> model = _listElements.getModel();
    // The assertions only run with -ea; otherwise a different model fails at the cast with
    // ClassCastException.
    assert (model instanceof DefaultListModel);
    ((DefaultListModel<Object>) model).clear();
  }

  @Override
  protected void doUpdateData(SearchAction.SearchContext context) {
    // The context must carry a DefaultListModel and an Integer index, as getContext stores them;
    // an index of -1 leaves nothing selected.
    DefaultListModel<Object> model = (DefaultListModel<Object>) context.getData();
    _listElements.clearSelection();
    _listElements.setModel(model);
    _listElements.setSelectedIndex(((Integer) context.getSelectedData()));
    _listElements.ensureIndexIsVisible(((Integer) context.getSelectedData()));
    _listElements.revalidate();
    _listElements.repaint();
  }

  @Override
  public SearchAction.SearchContext getContext() {
    // The live model is stored, not a copy; resetContext installs a new model so a later search
    // does not clear a saved one.
    return new SearchAction.SearchContext(_filtreJTF.getText(), _listElements.getModel(),
        _listElements.getSelectedIndex());
  }

  @Override
  public void resetContext() {
    // A fresh model leaves any model held by a saved context untouched.
    _listElements.setModel(new DefaultListModel<Object>());
    _listElements.revalidate();
    _listElements.repaint();
  }

  @Override
  public void exit() {
    super.exit();
    resetContext();
  }

  @Override
  public void updateEnabled(boolean selectable) {
    super.updateEnabled(selectable);
    // Light grey (230, 230, 230) marks the list as not selectable.
    _listElements.setBackground(selectable ? Color.WHITE : new Color(230, 230, 230));
  }
}
