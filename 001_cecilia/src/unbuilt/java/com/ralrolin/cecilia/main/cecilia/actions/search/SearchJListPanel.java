/*
 * Base for search panels whose results are shown in a single-selection JList backed by a
 * DefaultListModel. createComponentForResult builds the list and its renderer, subclasses fill the
 * model in their fill step, and clearElements empties it. getContext captures the filter text, the
 * current model and the selected index so the dialog can cache them per name. doUpdateData puts a
 * cached model and selection back. resetContext and exit install a fresh empty model instead.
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

public abstract class SearchJListPanel extends SearchPanel {

    /**
     * Holds DBFolder or FTVariableAbstract items; it is created in createComponentForResult and is
     * null before that.
     */
    protected JList _listElements;

    /**
     * Creates search panel specific for a list.
     *
     * @param dlg
     * @param type
     */
    public SearchJListPanel(final SearchDlg dlg, final SearchDlg.SearchType type) {
        super(dlg, type);
    }

    @Override
    protected JComponent createComponentForResult() {
        _listElements = new JList<Object>();
        _listElements.setCellRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(final JList<? extends Object> list, final Object object, final int index, final boolean isSelected,
                final boolean cellHasFocus) {

                // The default label keeps selection colours and focus; only text and icon are
                // replaced, and any other object type keeps its toString text.
                final JLabel label = (JLabel) super.getListCellRendererComponent(list, object, index, isSelected, cellHasFocus);
                if (object instanceof DBFolder) {
                    // It's a dirty special case for folders !
                    // Folders should really use the cell renderer mechanism !
                    final DBFolder folder = (DBFolder) object;
                    label.setIcon(DBFolderResources.getIcon(folder, true, true, false, false));
                    label.setText(FolderRenderer.convertFolderToText(folder, FolderRenderer.DBFolderName.REFPATH));
                } else if (object instanceof FTVariableAbstract) {
                    final FTVariableAbstract ftVarAbs = (FTVariableAbstract) object;
                    label.setText(ftVarAbs.getName());
                    // Leaf variables get the FOLDER_EVENT_ icon and non-leaf ones the PAND icon.
                    if (ftVarAbs.isLeaf()) {
                        label.setIcon(ResIcoCore.getImageIcon("FOLDER_EVENT_"));
                    } else {
                        label.setIcon(ResIcoArbor.getImageIcon("PAND"));
                    }
                }
                return label;
            }
        });
        // clearElements, doUpdateData and the subclass fill steps cast the model to
        // DefaultListModel, so it must stay one.
        _listElements.setModel(new DefaultListModel<Object>());
        // Single selection lets getSelectedValue and getSelectedIndex stand for the one chosen
        // result.
        _listElements.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        final JScrollPane scrollPaneList = new JScrollPane(_listElements);
        scrollPaneList.setPreferredSize(new Dimension(400, 300));
        return scrollPaneList;
    }

    @Override
    protected JComponent getComponentForResult() {
        return _listElements;
    }

    /**
     * Clear all elements into a specific list.
     */
    protected final void clearElements() {
        // These asserts run only when assertions are enabled; without them a wrong model type
        // fails at the cast.
        assert (_listElements != null);
        final ListModel<Object> model = _listElements.getModel();
        assert (model instanceof DefaultListModel<?>);
        ((DefaultListModel<Object>) model).clear();
    }

    @Override
    protected void doUpdateData(final SearchAction.SearchContext context) {
        // The context must hold a DefaultListModel as data and an Integer index as selected data,
        // as getContext stores them.
        final DefaultListModel<Object> model = (DefaultListModel<Object>) context.getData();
        // Selection is cleared before the model swap so the old selection is not carried over to
        // the restored model.
        _listElements.clearSelection();
        _listElements.setModel(model);
        _listElements.setSelectedIndex((Integer) context.getSelectedData());
        _listElements.ensureIndexIsVisible((Integer) context.getSelectedData());
        _listElements.revalidate();
        _listElements.repaint();
    }

    @Override
    public SearchAction.SearchContext getContext() {
        // This stores the live model object. Because resetContext installs a new model rather than
        // clearing this one, a model cached by the dialog keeps its items.
        return new SearchAction.SearchContext(_filtreJTF.getText(), _listElements.getModel(), _listElements.getSelectedIndex());
    }

    @Override
    public void resetContext() {
        // A new model replaces the old one rather than clearing it, so a model held in a saved
        // context is left untouched.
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
    public void updateEnabled(final boolean selectable) {
        super.updateEnabled(selectable);
        // Non-selectable panels get a grey (230, 230, 230) background to show the list is
        // disabled.
        _listElements.setBackground(selectable ? Color.WHITE : new Color(230, 230, 230));
    }
}
