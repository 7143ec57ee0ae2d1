/*
 * Builds a Swing editor for the plugin manager's post-processes. A split pane shows a left table
 * listing the post-processes held in the shared PostProcessStore, and a right panel that edits the
 * one selected there: its name, filter, remark and ordered list of treatment items. Selecting a
 * row on the left calls selectPostProcess on the right panel, which loads that post-process into
 * its own table model. Accepted edits on the right call changePostProcess back on the left, which
 * redraws the row and notifies the outer panel's store listeners through
 * fireChangePostProcessStore. Treatment items are created or replaced through editTreatment, which
 * opens a modal DlgDefineTreatment that returns a new item or null.
 */
package com.ralrolin.cecilia.core.pluginmanager;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.plugin.PluginMTreatment;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.list.ArrayListModel;
import com.ralrolin.cecilia.core.swing.table.CeciliaTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

public class PostProcessPluginsPanel extends JPanel
{
    /** The logger of the class. */
    static final Logger __logger = Logger.getLogger(PostProcessPluginsPanel.class.getPackage().getName());

    PluginManager _manager;
    /**
     * Fetched once from the manager in the constructor; both inner panels and
     * fireChangePostProcessStore work on this same instance.
     */
    PostProcessStore _store;

    public PostProcessPluginsPanel(PluginManager manager)
    {
        super(new BorderLayout());
        _manager = manager;

        _store = manager.getPostProcessStore();

        // Both panels receive the same store. The wiring below runs in both directions: the list
        // tells the editor what is selected, and the editor tells the list when that post-process
        // changed.
        PostProcessListPanel leftPanel = new PostProcessListPanel(_store);
        PostProcessPanel rightPanel = new PostProcessPanel(_store);
        leftPanel.addPostProcessSelectorListener(rightPanel);
        rightPanel.addPostProcessChangeListener(leftPanel);

        JSplitPane splitPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false, leftPanel, rightPanel);
        // A resize weight of 0.2 gives the list 20% of any extra width and the editor the
        // remaining 80%.
        splitPanel.setResizeWeight(0.2);
        add(splitPanel, BorderLayout.CENTER);
    }

    /**
     * Listeners told of every change made through the list model: insert, remove, row refresh and
     * moves. An ArrayList keeps duplicates, so a listener added twice is called twice, and remove
     * drops only one occurrence.
     */
    List<PostProcessStoreChangeListener> _storeListeners = new ArrayList<>();

    public void addPostProcessStoreChangeListener(PostProcessStoreChangeListener listener)
    {
        _storeListeners.add(listener);
    }

    public void removePostProcessStoreChangeListener(PostProcessStoreChangeListener listener)
    {
        _storeListeners.remove(listener);
    }

    /**
     * Passes the same store to each listener in registration order. The list model calls it after
     * each mutation, so listeners always see the store already updated.
     */
    protected void fireChangePostProcessStore()
    {
        for (PostProcessStoreChangeListener listener : _storeListeners)
        {
            listener.changePostProcessStore(_store);
        }
    }

    /**
     * Editor for a single post-process: fields for its name, remark and filter, plus a table of
     * its treatment items with add, edit, remove and move actions. It holds no post-process until
     * selectPostProcess is called, and while its table model has none, every control is disabled.
     */
    class PostProcessPanel extends JPanel implements PostProcessSelectorListener
    {
        JLabel _lblName;
        JTextField _ctrlName;
        JLabel _lblFilter;
        JTextField _ctrlFilter;
        JLabel _lblRemark;
        JTextArea _ctrlRemark;

        JTable _ctrlTable;
        PostProcessModel _modelTable;
        CeciliaAction _ctrlAdd, _ctrlDel, _ctrlEdit;
        CeciliaAction _ctrlUp, _ctrlDown;
        JPopupMenu _popupList;

        /**
         * Receives changePostProcess after each accepted edit; the outer constructor registers the
         * list panel here.
         */
        List<PostProcessChangeListener> _listeners = new ArrayList<>();

        /**
         * The store is consulted only by the name field, to refuse a name another post-process
         * already uses.
         */
        PostProcessStore _postProcesss;

        PostProcessPanel(PostProcessStore ppl)
        {
            _postProcesss = ppl;

            initialise();
        }

        @Override
        public void selectPostProcess(PostProcess pp)
        {
            // The table model is set first, because the enable flag below and refreshCtrl both
            // read the post-process back from it.
            _modelTable.setModel(pp);
            if (pp != null)
            {
                _ctrlName.setText(pp.getName());
                _ctrlFilter.setText(pp.getFilter());
                _ctrlRemark.setText(pp.getRemark());
            }
            else
            {
                // A null post-process means nothing is selected on the left, so the fields are
                // emptied rather than left showing the previous one.
                _ctrlName.setText("");
                _ctrlFilter.setText("");
                _ctrlRemark.setText("");
            }
            // Resetting the caret to 0 makes a long remark show from its first line.
            _ctrlRemark.setCaretPosition(0);

            // Enablement is taken from the model rather than from pp, so the fields and the
            // actions cannot disagree.
            boolean model = _modelTable.getModel() != null;
            _lblName.setEnabled(model);
            _ctrlName.setEnabled(model);
            _lblFilter.setEnabled(model);
            _ctrlFilter.setEnabled(model);
            _lblRemark.setEnabled(model);
            _ctrlRemark.setEnabled(model);
            _ctrlTable.setEnabled(model);
            refreshCtrl();
        }

        protected void addPostProcessChangeListener(PostProcessChangeListener listener)
        {
            _listeners.add(listener);
        }

        protected void removePostProcessChangeListener(PostProcessChangeListener listener)
        {
            _listeners.remove(listener);
        }

        /**
         * Called by the focus handlers after an accepted field change and by every
         * PostProcessModel mutation, each time with the post-process being edited.
         */
        protected void fireChangePostProcess(PostProcess pp)
        {
            for (PostProcessChangeListener ppcl : _listeners)
                ppcl.changePostProcess(pp);
        }

        /**
         * Builds the actions first, because the toolbar buttons, the popup menu and refreshCtrl
         * all refer to them. It then lays out a two-column GridBagLayout with one row each for
         * name, remark and filter, and the toolbar and item table spanning both columns below.
         */
        protected void initialise()
        {
            _ctrlAdd = new CeciliaAction(ResIcoCore.getImageIcon("BUT_ADD"), ResMsgVoc.getString("VOC_ADD"),
                    Messages.getString("PostProcessPluginsPanel.11")) {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // The selection is read before the modal dialog opens, since the dialog's
                    // result is inserted at that position.
                    int idx = _ctrlTable.getSelectedRow();

                    // Passing null opens the dialog empty. A null result means the dialog was not
                    // confirmed, and nothing changes.
                    PostProcessItem item = editTreatment(null);
                    if (item == null)
                        return;

                    // With no selection the item is appended. Otherwise it takes the selected
                    // row's place and pushes that row down, so with rows 0 to 2 and row 1
                    // selected, the new item becomes row 1.
                    if (idx == -1)
                    {
                        _modelTable.insertData(-1, item);
                        idx = _modelTable.getRowCount() - 1;
                    }
                    else
                        _modelTable.insertData(idx, item);

                    refreshCtrl();
                }
            };

            _ctrlEdit = new CeciliaAction(ResIcoCore.getImageIcon("BUT_EDIT"), ResMsgVoc.getString("VOC_EDIT"),
                    Messages.getString("PostProcessPluginsPanel.15")) {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    int idx = _ctrlTable.getSelectedRow();
                    if (idx == -1)
                        return;

                    // The dialog returns a new item instead of changing this one, so the entry at
                    // idx is replaced before the row is redrawn.
                    PostProcessItem item = _modelTable.getModel().get(idx);
                    item = editTreatment(item);
                    if (item != null)
                    {
                        _modelTable.getModel().set(idx, item);
                        // changeData looks the item up with indexOf to repaint its row, and then
                        // notifies the change listeners.
                        _modelTable.changeData(item);
                    }
                }
            };

            _ctrlDel = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DEL"), ResMsgVoc.getString("VOC_REMOVE"),
                    Messages.getString("PostProcessPluginsPanel.12")) {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    int idx = _ctrlTable.getSelectedRow();
                    if (idx != -1)
                    {
                        // removeData also notifies the change listeners; refreshCtrl then
                        // recomputes the buttons for whatever selection remains.
                        _modelTable.removeData(idx);
                        refreshCtrl();
                    }
                    else
                        __logger.info("Bad index");
                }
            };

            _ctrlUp = new CeciliaAction(ResIcoCore.getImageIcon("BUT_UP"), ResMsgVoc.getString("VOC_UP"),
                    Messages.getString("PostProcessPluginsPanel.13")) {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    int idx = _ctrlTable.getSelectedRow();
                    // The Up action calls the model's down, which moves the item toward index 0.
                    // Row 0 is refused because it is already first.
                    if ((idx != -1) && (idx > 0))
                    {
                        _modelTable.down(idx);
                        // Selection follows the moved item, for example from row 3 to row 2, so
                        // repeated clicks keep moving the same item.
                        _ctrlTable.setRowSelectionInterval(idx - 1, idx - 1);
                        refreshCtrl();
                    }
                    else
                        __logger.info("Bad index");
                }
            };

            _ctrlDown = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DOWN"), ResMsgVoc.getString("VOC_DOWN"),
                    Messages.getString("PostProcessPluginsPanel.14")) {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    int idx = _ctrlTable.getSelectedRow();
                    // The Down action calls the model's up, which moves the item one place toward
                    // the end. The last row, at getRowCount() - 1, is refused.
                    if ((idx != -1) && (idx < _modelTable.getRowCount() - 1))
                    {
                        _modelTable.up(idx);
                        // Selection follows the item to idx + 1, for example from row 0 to row 1.
                        _ctrlTable.setRowSelectionInterval(idx + 1, idx + 1);
                        refreshCtrl();
                    }
                    else
                        __logger.info("Bad index");
                }
            };

            setLayout(new GridBagLayout());

            // line counts GridBag rows. Each field is added with line++, so the next label lands
            // on the following row.
            int line = 0;
            _lblName = new JLabel(ResMsgVoc.getString("VOC_NAME"));
            add(_lblName, new GridBagConstraints(0, line, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            _ctrlName = new JTextField(20);
            // The name is committed only when the field loses focus, so a half-typed name is never
            // checked or stored.
            _ctrlName.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e)
                {
                    PostProcess pp = _modelTable.getModel();
                    if (pp == null)
                        return;

                    String name = _ctrlName.getText();
                    String oldName = pp.getName();
                    // An unchanged name returns here, so the duplicate lookup below only runs for
                    // a different name.
                    if (name.equals(oldName))
                        return;

                    // A name already in the store is refused. An error is shown, the old name is
                    // restored, and focus is pulled back so the user can correct it.
                    if (_postProcesss.get(name) != null)
                    {
                        JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlName),
                                Messages.getString("PostProcessPluginsPanel.20"), ResMsgVoc.getString("VOC_ERROR"),
                                JOptionPane.ERROR_MESSAGE);
                        _ctrlName.setText(oldName);
                        _ctrlName.requestFocus();
                    }
                    else if (!pp.setName(name))
                    {
                        // setName reported failure, so the post-process keeps its old name and the
                        // field is reset to match it.
                        JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlName),
                                Messages.getString("PostProcessPluginsPanel.21"), ResMsgVoc.getString("VOC_ERROR"),
                                JOptionPane.ERROR_MESSAGE);
                        _ctrlName.setText(oldName);
                        _ctrlName.requestFocus();
                    }
                    else
                        fireChangePostProcess(pp);
                }
            });
            add(_ctrlName, new GridBagConstraints(1, line++, 1, 1, 10.0, 0.0, GridBagConstraints.EAST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

            _lblRemark = new JLabel(ResMsgVoc.getString("VOC_REMARK"));
            add(_lblRemark, new GridBagConstraints(0, line, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            _ctrlRemark = new JTextArea(3, 20);
            // The remark has no validation: any text that differs from the stored one is saved and
            // announced when focus leaves.
            _ctrlRemark.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e)
                {
                    PostProcess pp = _modelTable.getModel();
                    if (pp == null)
                        return;

                    String remark = _ctrlRemark.getText();
                    String oldRemark = pp.getRemark();
                    if (remark.equals(oldRemark))
                        return;

                    pp.setRemark(remark);
                    fireChangePostProcess(pp);
                }
            });
            add(new JScrollPane(_ctrlRemark), new GridBagConstraints(1, line++, 1, 1, 10.0, 1.0,
                    GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

            _lblFilter = new JLabel(Messages.getString("PostProcessPluginsPanel.32")); //$NON-NLS-1$
            add(_lblFilter, new GridBagConstraints(0, line, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            _ctrlFilter = new JTextField(20);
            _ctrlFilter.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e)
                {
                    PostProcess pp = _modelTable.getModel();
                    if (pp == null)
                        return;

                    String filter = _ctrlFilter.getText();
                    String oldFilter = pp.getFilter();
                    if (filter.equals(oldFilter))
                        return;

                    // setFilter reports whether the text was accepted. On refusal the field gets
                    // focus back and returns to the stored filter, and the listeners are not
                    // notified.
                    if (!pp.setFilter(filter))
                    {
                        JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlName),
                                Messages.getString("PostProcessPluginsPanel.22"), ResMsgVoc.getString("VOC_ERROR"),
                                JOptionPane.ERROR_MESSAGE);
                        _ctrlFilter.requestFocus();
                        _ctrlFilter.setText(oldFilter);
                    }
                    else
                        fireChangePostProcess(pp);
                }
            });
            add(_ctrlFilter, new GridBagConstraints(1, line++, 1, 1, 10.0, 0.0, GridBagConstraints.EAST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

            // root groups the toolbar above the item table inside one standard border.
            JPanel root = new JPanel(new GridBagLayout());
            root.setBorder(CeciliaAction.STANDARD_BORDER);

            JToolBar aPanel = new JToolBar();
            aPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            // The leading glue pushes the buttons to the right end of the toolbar.
            aPanel.add(Box.createHorizontalGlue());
            aPanel.add(_ctrlAdd.createButton(CeciliaAction.BorderStyle.LIGHT));
            aPanel.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
            aPanel.add(_ctrlEdit.createButton(CeciliaAction.BorderStyle.LIGHT));
            aPanel.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
            aPanel.add(_ctrlDel.createButton(CeciliaAction.BorderStyle.LIGHT));
            aPanel.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
            aPanel.add(_ctrlUp.createButton(CeciliaAction.BorderStyle.LIGHT));
            aPanel.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
            aPanel.add(_ctrlDown.createButton(CeciliaAction.BorderStyle.LIGHT));
            aPanel.setFloatable(false);
            root.add(aPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

            // The popup menu uses the same Action objects as the toolbar, so enabling an action in
            // refreshCtrl updates both the button and the menu item.
            _popupList = new JPopupMenu();
            _popupList.add(_ctrlAdd);
            _popupList.add(_ctrlEdit);
            _popupList.add(_ctrlDel);
            _popupList.addSeparator();
            _popupList.add(_ctrlUp);
            _popupList.add(_ctrlDown);

            // The model has to exist before the table built on it. It starts without a
            // post-process, and so with no rows.
            _modelTable = new PostProcessModel();
            _ctrlTable = new CeciliaTable(_modelTable) {
                @Override
                protected void doubleClickLeft(MouseEvent e)
                {
                    // A left double click runs the edit action directly, which does nothing when
                    // no row is selected.
                    _ctrlEdit.actionPerformed(new ActionEvent(_ctrlTable, 0, "Double-clic"));
                }
            };
            // Keeps a key press from starting cell editing; isCellEditable refuses every cell
            // anyway.
            _ctrlTable.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE); //$NON-NLS-1$
            JScrollPane scrollTable = new JScrollPane(_ctrlTable);
            scrollTable.setComponentPopupMenu(_popupList);

            // 25 pixels is the base row height. The column 2 renderer raises a row's height when
            // its parameter text needs more.
            _ctrlTable.setRowHeight(25);
            TableColumnModel colModel = _ctrlTable.getColumnModel();
            colModel.getColumn(0).setPreferredWidth(500);
            // Column 0 holds the PluginMTreatment object itself (see getValueAt), so this renderer
            // shows the plugin's icon and name instead of the object's default text.
            colModel.getColumn(0).setCellRenderer(new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
                        boolean hasFocus, int row, int column)
                {
                    JLabel result = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                            column);
                    // The cast relies on getValueAt returning item.getPlugin() for column 0. Rows
                    // exist only while a post-process is loaded, so the null-model value is never
                    // rendered.
                    PluginMTreatment plugin = (PluginMTreatment) value;
                    Icon icon = plugin.getIcon("plugin.default");
                    if (icon != null)
                        result.setIcon(icon);
                    result.setText(plugin.getInfo("plugin.name"));
                    return result;
                }
            });
            colModel.getColumn(1).setPreferredWidth(350);
            colModel.getColumn(2).setPreferredWidth(1000);
            colModel.getColumn(2).setCellRenderer(new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, 
                        boolean hasFocus, int row, int column)
                {
                    // The HTML text is set first, so getPreferredSize measures the height of the
                    // real, possibly multi-line, content.
                    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    int preferredHeight = getPreferredSize().height;
                    // For example, a measured height of 18 becomes 25, while a measured height of
                    // 60 stays 60.
                    preferredHeight = Math.max(preferredHeight, 25);
                    // The height is changed only when it differs, because setRowHeight re-lays and
                    // repaints the table, which calls this renderer again; an unconditional set
                    // would keep repeating.
                    if (table.getRowHeight(row) != preferredHeight)
                        table.setRowHeight(row, preferredHeight);
                    return this;
                }
            });

            ListSelectionModel selMod = _ctrlTable.getSelectionModel();
            // Single selection fits every action, since each one reads only getSelectedRow.
            selMod.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // A selection change can change which moves are allowed, so the buttons are
            // recomputed.
            selMod.addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e)
                {
                    refreshCtrl();
                }
            });
            // Model changes can also change which moves are allowed: a new post-process, or rows
            // inserted or removed.
            _modelTable.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e)
                {
                    refreshCtrl();
                }
            });
            root.add(scrollTable, new GridBagConstraints(0, 1, 1, 1, 10.0, 10.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            // The item block spans both columns with a weighty of 7.0 against 1.0 for the remark,
            // so it takes seven eighths of any extra height.
            add(root, new GridBagConstraints(0, line, 2, 1, 10.0, 7.0, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            // Run once here so the actions start disabled, because no post-process is loaded yet.
            refreshCtrl();
        }

        /**
         * Derives each action's enabled state from the model and the selection. With 3 rows and
         * row 0 selected, edit, remove and Down are enabled but not Up. With row 2 selected, Up is
         * enabled but not Down. With no selection only Add is enabled, and only if a post-process
         * is loaded.
         */
        protected void refreshCtrl()
        {
            boolean model = _modelTable.getModel() != null;

            int idx = _ctrlTable.getSelectedRow();
            int nbr = _ctrlTable.getRowCount();

            _ctrlAdd.setEnabled(model);
            _ctrlEdit.setEnabled(model && (idx != -1));
            _ctrlDel.setEnabled(model && (idx != -1));
            _ctrlUp.setEnabled(model && (idx != -1) && (idx > 0));
            _ctrlDown.setEnabled(model && (idx != -1) && (idx < nbr - 1));
        }

        /**
         * Table model over the items of one post-process, with three read-only columns: plugin,
         * item name and parameters. It keeps no copy of the items; each mutation works on the
         * PostProcess directly, then notifies the table and the panel's change listeners.
         */
        class PostProcessModel extends AbstractTableModel
        {
            protected PostProcess _pp;

            /**
             * The previous post-process is dropped. fireTableDataChanged makes the table re-read
             * every row and clears its selection.
             */
            void setModel(PostProcess pp)
            {
                _pp = pp;
                fireTableDataChanged();
            }

            PostProcess getModel()
            {
                return _pp;
            }

            @Override
            public int getColumnCount()
            {
                return 3;
            }

            @Override
            public Class<?> getColumnClass(int columnIndex)
            {
                // Column 0 carries the plugin object; the other two columns are text.
                if (columnIndex == 0)
                    return PluginMTreatment.class;
                return String.class;
            }

            @Override
            public String getColumnName(int columnIndex)
            {
                switch (columnIndex)
                {
                case 0:
                    return Messages.getString("PostProcessPluginsPanel.33");
                case 1:
                    return ResMsgVoc.getString("VOC_NAME");
                case 2:
                    return Messages.getString("PostProcessPluginsPanel.34");
                }
                return "Error";
            }

            @Override
            public int getRowCount()
            {
                // No post-process means an empty table, which is how the editor shows that nothing
                // is selected.
                if (_pp == null)
                    return 0;
                return _pp.size();
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex)
            {
                if (_pp == null)
                    return "Null"; //$NON-NLS-1$
                PostProcessItem item = _pp.get(rowIndex);
                switch (columnIndex)
                {
                case 0:
                    return item.getPlugin();
                case 1:
                    return item.getName();
                case 2:
                    Object param = item.getParam();
                    // A null parameter shows as an empty cell.
                    if (param != null)
                    {
                        StringBuffer sb = new StringBuffer(128);
                        // The value is wrapped in HTML so that a JLabel shows the parameters over
                        // several lines. Line breaks become <br>, and tabs (as four spaces) and
                        // spaces become &nbsp;, so indentation is kept.
                        sb.append("<html>").append(param.toString()).append("</html>"); //$NON-NLS-2$
                        String result = sb.toString();
                        // Example: a parameter that prints as "a\tb c" becomes
                        // "<html>a&nbsp;&nbsp;&nbsp;&nbsp;b&nbsp;c</html>". The tags themselves
                        // contain no spaces, so they are left intact.
                        result = result.replaceAll("\n", "<br>");
                        result = result.replaceAll("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
                        result = result.replaceAll(" ", "&nbsp;");
                        return result;
                    }
                    else
                        return "";
                }
                return "Error";
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex)
            {
                return false;
            }

            /**
             * An idx of -1 means append, so with 4 items the new one goes to index 4. The table
             * learns of the single inserted row before the change listeners run.
             */
            public void insertData(int idx, PostProcessItem item)
            {
                // Without a loaded post-process there is nowhere to insert, so the call does
                // nothing; the Add action is disabled in that state.
                if (_pp == null)
                    return;

                if (idx == -1)
                    idx = _pp.size();

                _pp.add(idx, item);
                fireTableRowsInserted(idx, idx);
                fireChangePostProcess(_pp);
            }

            public void removeData(int idx)
            {
                if (_pp == null)
                    return;

                // Rows are announced as deleted after the item leaves the post-process, so a
                // listener that reads the model during this event sees the new row count.
                _pp.remove(idx);
                fireTableRowsDeleted(idx, idx);

                fireChangePostProcess(_pp);
            }

            public void changeData(PostProcessItem obj)
            {
                if (_pp == null)
                    return;

                // The row is found with indexOf rather than passed in. An item not found still
                // triggers the change listeners, but no row is repainted.
                int idx = _pp.indexOf(obj);
                if (idx >= 0)
                    fireTableRowsUpdated(idx, idx);

                fireChangePostProcess(_pp);
            }

            /**
             * Moves the item at idx one place toward the start by removing it and reinserting it
             * at idx - 1. For example, [A,B,C] with idx 2 becomes [A,C,B]. The row count is
             * unchanged, so only rows 1 and 2 are reported as updated.
             */
            public void down(int idx)
            {
                if (_pp == null)
                    return;

                // With assertions enabled, the call requires 0 < idx < size; the Up action checks
                // the same range before calling.
                assert (idx > 0) && (idx <= _pp.size() - 1) : Integer.toString(idx);
                PostProcessItem obj = _pp.remove(idx);
                _pp.add(idx - 1, obj);
                fireTableRowsUpdated(idx - 1, idx);

                fireChangePostProcess(_pp);
            }

            /**
             * Moves the item at idx one place toward the end: [A,B,C] with idx 0 becomes [B,A,C],
             * and rows 0 and 1 are repainted.
             */
            public void up(int idx)
            {
                if (_pp == null)
                    return;

                // The valid range is 0 <= idx < size - 1, so the last item cannot move further.
                assert (idx >= 0) && (idx < _pp.size() - 1) : Integer.toString(idx);
                PostProcessItem obj = _pp.remove(idx);
                _pp.add(idx + 1, obj);
                fireTableRowsUpdated(idx, idx + 1);

                fireChangePostProcess(_pp);
            }
        }
    }

    /**
     * Lists every post-process in the store, one name per row, with add, remove and move actions.
     * Its selection drives the editor panel, and changePostProcess from the editor refreshes the
     * edited row.
     */
    class PostProcessListPanel extends JPanel implements PostProcessChangeListener
    {
        JTable _ctrlTable;
        PostProcessListModel _modelTable;
        CeciliaAction _ctrlAdd, _ctrlDel;
        CeciliaAction _ctrlUp, _ctrlDown;
        JPopupMenu _popupList;

        List<PostProcessSelectorListener> _listeners = new ArrayList<>();

        PostProcessListPanel(PostProcessStore store)
        {
            // The model must exist before initialise, which builds the table on it.
            _modelTable = new PostProcessListModel(store);

            initialise();
        }

        @Override
        public void changePostProcess(PostProcess pp)
        {
            // Forwarded to the list model, which repaints this post-process's row and notifies the
            // store listeners, so a rename shows up in the list.
            _modelTable.changeData(pp);
        }

        protected void addPostProcessSelectorListener(PostProcessSelectorListener listener)
        {
            _listeners.add(listener);
        }

        protected void removePostProcessSelectorListener(PostProcessSelectorListener listener)
        {
            _listeners.remove(listener);
        }

        /**
         * Called with null when the selection is cleared, so each listener must accept null; the
         * editor then clears and disables itself.
         */
        protected void fireSelectPostProcess(PostProcess pp)
        {
            for (PostProcessSelectorListener ppl : _listeners)
                ppl.selectPostProcess(pp);
        }

        protected void initialise()
        {
            _ctrlAdd = new CeciliaAction(ResIcoCore.getImageIcon("BUT_ADD"), ResMsgVoc.getString("VOC_ADD"),
                    Messages.getString("PostProcessPluginsPanel.1")) {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    int idx = _ctrlTable.getSelectedRow();
                    // With no selection a new post-process is appended; otherwise it is inserted
                    // at the selected row. Either way the selection is not moved onto it.
                    if (idx == -1)
                    {
                        _modelTable.insertData(-1);
                        idx = _modelTable.getRowCount() - 1;
                    }
                    else
                        _modelTable.insertData(idx);
                    refreshCtrl();
                }
            };

            _ctrlDel = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DEL"), ResMsgVoc.getString("VOC_REMOVE"),
                    Messages.getString("PostProcessPluginsPanel.2")) {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    int idx = _ctrlTable.getSelectedRow();
                    // Removing the selected row fires the store listeners from the model;
                    // refreshCtrl then recomputes the buttons.
                    if (idx != -1)
                    {
                        _modelTable.removeData(idx);
                        refreshCtrl();
                    }
                    else
                        __logger.info("Bad index");
                }
            };

            _ctrlUp = new CeciliaAction(ResIcoCore.getImageIcon("BUT_UP"), ResMsgVoc.getString("VOC_UP"),
                    Messages.getString("PostProcessPluginsPanel.3")) {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    int idx = _ctrlTable.getSelectedRow();
                    // Same pattern as the editor: the Up action calls down, which moves the
                    // post-process toward index 0, and the selection follows it.
                    if ((idx != -1) && (idx > 0))
                    {
                        _modelTable.down(idx);
                        _ctrlTable.setRowSelectionInterval(idx - 1, idx - 1);
                        refreshCtrl();
                    }
                    else
                        __logger.info("Bad index");
                }
            };

            _ctrlDown = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DOWN"), ResMsgVoc.getString("VOC_DOWN"),
                    Messages.getString("PostProcessPluginsPanel.4")) {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    int idx = _ctrlTable.getSelectedRow();
                    // The Down action calls up, which moves the post-process toward the end; the
                    // last row is refused.
                    if ((idx != -1) && (idx < _modelTable.getRowCount() - 1))
                    {
                        _modelTable.up(idx);
                        _ctrlTable.setRowSelectionInterval(idx + 1, idx + 1);
                        refreshCtrl();
                    }
                    else
                        __logger.info("Bad index");
                }
            };

            setLayout(new GridBagLayout());
            setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            JToolBar aPanel = new JToolBar();
            aPanel.setBorder(CeciliaAction.STANDARD_BORDER);
            aPanel.add(Box.createHorizontalGlue());
            aPanel.add(_ctrlAdd.createButton(CeciliaAction.BorderStyle.LIGHT));
            aPanel.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
            aPanel.add(_ctrlDel.createButton(CeciliaAction.BorderStyle.LIGHT));
            aPanel.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
            aPanel.add(_ctrlUp.createButton(CeciliaAction.BorderStyle.LIGHT));
            aPanel.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
            aPanel.add(_ctrlDown.createButton(CeciliaAction.BorderStyle.LIGHT));
            aPanel.setFloatable(false);
            add(aPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

            _popupList = new JPopupMenu();
            _popupList.add(_ctrlAdd);
            _popupList.add(_ctrlDel);
            _popupList.addSeparator();
            _popupList.add(_ctrlUp);
            _popupList.add(_ctrlDown);

            // A plain JTable, so a double click has no special action here. The popup is attached
            // to the table itself.
            _ctrlTable = new JTable(_modelTable);
            _ctrlTable.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE); //$NON-NLS-1$
            JScrollPane scrTable = new JScrollPane(_ctrlTable);
            _ctrlTable.setComponentPopupMenu(_popupList);

            ListSelectionModel selMod = _ctrlTable.getSelectionModel();
            selMod.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            selMod.addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e)
                {
                    // Events fired while the selection is still adjusting are ignored, so the
                    // editor is loaded once when the selection settles.
                    if (e.getValueIsAdjusting())
                        return;
                    int idx = _ctrlTable.getSelectedRow();

                    // Column -1 makes the model return the PostProcess itself
                    Object obj = (idx == -1) ? null : _ctrlTable.getValueAt(idx, -1);
                    // A value that is neither null nor a PostProcess is not forwarded, but the
                    // buttons are still refreshed.
                    if ((obj == null) || (obj instanceof PostProcess))
                        fireSelectPostProcess((PostProcess) obj);
                    refreshCtrl();
                }
            });
            _modelTable.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e)
                {
                    refreshCtrl();
                }
            });

            add(scrTable, new GridBagConstraints(0, 1, 1, 1, 10.0, 10.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            refreshCtrl();
        }

        /**
         * Same rules as the editor's refreshCtrl, except that Add is never switched here; the
         * store is always present, so adding is always possible.
         */
        protected void refreshCtrl()
        {
            int idx = _ctrlTable.getSelectedRow();
            int nbr = _ctrlTable.getRowCount();

            _ctrlDel.setEnabled(idx != -1);
            _ctrlUp.setEnabled((idx != -1) && (idx > 0));
            _ctrlDown.setEnabled((idx != -1) && (idx < nbr - 1));
        }

        /**
         * Table model that reads straight from the store and keeps no rows of its own. Store
         * changes made outside its methods are not announced to the table by this class.
         */
        class PostProcessListModel extends AbstractTableModel
        {
            protected PostProcessStore _array;

            PostProcessListModel(PostProcessStore array)
            {
                _array = array;
            }

            @Override
            public int getColumnCount()
            {
                return 1;
            }

            @Override
            public String getColumnName(int column)
            {
                return null;
            }

            @Override
            public int getRowCount()
            {
                return _array.size();
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex)
            {
                if (columnIndex == -1)
                    return _array.get(rowIndex);
                // Column 0, the only real column, shows the post-process's name.
                return _array.get(rowIndex).getName();
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex)
            {
                return false;
            }

            /**
             * The store creates the new post-process, so its starting name and contents come from
             * createNewProcess. It is then placed at idx, or appended when idx is -1.
             */
            public void insertData(int idx)
            {
                if (idx == -1)
                    idx = _array.size();

                PostProcess pProcess = _array.createNewProcess();
                _array.add(idx, pProcess);
                fireTableRowsInserted(idx, idx);
                fireChangePostProcessStore();
            }

            public void removeData(int idx)
            {
                // Rows are announced as deleted after the post-process leaves the store, so a
                // listener that reads the model during this event sees the new row count.
                _array.remove(idx);
                fireTableRowsDeleted(idx, idx);
                fireChangePostProcessStore();
            }

            public void changeData(PostProcess obj)
            {
                // The store's remove(Object) returns the object's former index. Only a
                // non-negative index puts the object back at that same index, keeping the order,
                // and repaints that row. The store listeners are notified either way.
                int idx = _array.remove(obj);
                if (idx >= 0)
                {
                    _array.add(idx, obj);
                    fireTableRowsUpdated(idx, idx);
                }
                fireChangePostProcessStore();
            }

            /**
             * Moves the post-process at idx to idx - 1. For example, with idx 1, [P,Q,R] becomes
             * [Q,P,R] and rows 0 and 1 are repainted.
             */
            public void down(int idx)
            {
                assert (idx > 0) && (idx <= _array.size() - 1) : Integer.toString(idx);
                PostProcess obj = _array.remove(idx);
                _array.add(idx - 1, obj);
                fireTableRowsUpdated(idx - 1, idx);
                fireChangePostProcessStore();
            }

            /**
             * Moves the post-process at idx to idx + 1. For example, with idx 1, [P,Q,R] becomes
             * [P,R,Q] and rows 1 and 2 are repainted.
             */
            public void up(int idx)
            {
                assert (idx >= 0) && (idx < _array.size() - 1) : Integer.toString(idx);
                PostProcess obj = _array.remove(idx);
                _array.add(idx + 1, obj);
                fireTableRowsUpdated(idx, idx + 1);
                fireChangePostProcessStore();
            }
        }
    }

    /**
     * Modal dialog that defines one treatment item: a name, a treatment plugin chosen from the
     * manager's PluginTreatment plugins, and that plugin's parameters. Parameters are cached by
     * combo index for the current doModal call, so switching between plugins keeps each one's
     * values.
     */
    class DlgDefineTreatment extends JDialogCecilia
    {
        JLabel _lblName;
        JTextField _ctrlName;
        JLabel _lblTreat;
        JComboBox _ctrlTreat;
        JLabel _lblParams;
        JTextArea _ctrlParams;
        JButton _butParams;

        ArrayListModel<PluginMTreatment> _modelTreat;

        PluginManager _pluginManager;
        /**
         * Plugins offered in the combo. init fills this list before the combo model is built from
         * it.
         */
        ArrayList<PluginMTreatment> _treatments;
        /**
         * Parameter objects indexed like the combo entries. An entry stays null until the plugin
         * at that index is selected or edited, and the list grows on demand.
         */
        ArrayList<Object> _parameters;
        /**
         * Parameters of the currently selected plugin, or null for a plugin without parameters.
         * doModal places this value in the returned item.
         */
        Object _currentParameter;

        public DlgDefineTreatment(Window win, PluginManager manager)
        {
            super(win);
            init(manager);
        }

        protected JComponent createParametersPanel()
        {
            JPanel root = new JPanel(new GridBagLayout());
            root.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                    BorderFactory.createEmptyBorder(5, 5, 5, 5)));

            int line = 0;
            _lblParams = new JLabel(Messages.getString("PostProcessPluginsPanel.34")); //$NON-NLS-1$
            root.add(_lblParams, new GridBagConstraints(0, line, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(5, 2, 5, 0), 0, 0));
            _butParams = new JButton(Messages.getString("PostProcessPluginsPanel.35")); //$NON-NLS-1$
            _butParams.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Nothing happens unless a plugin that takes parameters is selected.
                    int idx = _ctrlTreat.getSelectedIndex();
                    if (idx == -1)
                        return;
                    PluginModel plugin = (PluginModel)_ctrlTreat.getSelectedItem();
                    if (plugin == null)
                        return;
                    if (!plugin.withParameters())
                        return;

                    // Editing starts from the plugin's defaults when no parameters are held yet.
                    if (_currentParameter == null)
                        _currentParameter = plugin.getDefaultParameters(_pluginManager);

                    Object param = plugin.changeParameters(_pluginManager, _currentParameter);
                    // A null result leaves the current parameters untouched. Otherwise the result
                    // replaces them and also the cache entry for this plugin.
                    if (param != null)
                    {
                        _currentParameter = param;
                        // Padding with nulls lets set(idx) succeed on a shorter cache: with 1
                        // entry and idx 3, three nulls are added to reach size 4.
                        while (_parameters.size() <= idx)
                            _parameters.add(null);
                        _parameters.set(idx, _currentParameter);
                        _ctrlParams.setText(_currentParameter.toString());
                        _ctrlParams.setCaretPosition(0);
                    }
                }
            });
            root.add(_butParams, new GridBagConstraints(1, line, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                    GridBagConstraints.NONE, new Insets(5, 0, 5, 2), 0, 0));
            line++;
            _ctrlParams = new JTextArea(10, 40);
            // The parameter text is display only; changes go through the plugin's own
            // changeParameters call.
            _ctrlParams.setEditable(false);
            root.add(new JScrollPane(_ctrlParams), new GridBagConstraints(0, line, 2, 1, 10.0, 10.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            return root;
        }

        protected JComponent createMainPanel()
        {
            JPanel root = new JPanel(new GridBagLayout());
            int line = 0;
            _lblName = new JLabel(ResMsgVoc.getString("VOC_NAME")); //$NON-NLS-1$
            root.add(_lblName, new GridBagConstraints(0, line, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            _ctrlName = new JTextField(20);
            root.add(_ctrlName, new GridBagConstraints(1, line++, 1, 1, 10.0, 0.0, GridBagConstraints.EAST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

            _lblTreat = new JLabel(Messages.getString("PostProcessPluginsPanel.33")); //$NON-NLS-1$
            root.add(_lblTreat, new GridBagConstraints(0, line, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            // _treatments must already be filled, which init does before it calls createMainPanel.
            _modelTreat = new ArrayListModel<>();
            _modelTreat.setList(_treatments);
            _ctrlTreat = new JComboBox(_modelTreat);
            _ctrlTreat.setRenderer(new BasicComboBoxRenderer() {
                @Override
                public Component getListCellRendererComponent(final JList list, final Object value, final int index,
                        final boolean isSelected, final boolean cellHasFocus)
                {
                    JLabel result = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected,
                            cellHasFocus);
                    // The renderer label is reused for every entry, so a value that is not a
                    // plugin, such as an empty selection, has its icon cleared.
                    if (value instanceof PluginModel)
                    {
                        PluginModel plugin = (PluginModel)value;
                        Icon icon = plugin.getIcon("plugin.default");
                        if (icon != null)
                            result.setIcon(icon);
                        // Shows the name, then the key in brackets, so plugins sharing a name can
                        // be told apart.
                        result.setText(plugin.getInfo("plugin.name") + "   [" + plugin.getInfo("plugin.key") + "]");
                    }
                    else
                        result.setIcon(null);
                    return result;
                }
            });
            _ctrlTreat.setEditable(false);
            // Runs when the selection changes, including when doModal calls setSelectedItem. It
            // loads the chosen plugin's parameters: the cached ones first, otherwise the defaults,
            // which are then cached.
            _ctrlTreat.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    int idx = _ctrlTreat.getSelectedIndex();
                    if (idx == -1)
                        return;

                    PluginModel plugin = (PluginModel)_ctrlTreat.getSelectedItem();
                    // The cast is safe to use because idx is not -1, so an entry of the plugin
                    // list is selected.
                    boolean enableParameters = plugin.withParameters();
                    if (enableParameters)
                    {
                        while (_parameters.size() <= idx)
                            _parameters.add(null);

                        _currentParameter = _parameters.get(idx);
                        if (_currentParameter == null)
                        {
                            _currentParameter = plugin.getDefaultParameters(_pluginManager);
                            _parameters.set(idx, _currentParameter);
                        }
                        _ctrlParams.setText(_currentParameter.toString());
                    }
                    else
                    {
                        // A plugin without parameters has nothing to show or return, and the
                        // parameter controls are disabled.
                        _currentParameter = null;
                        _ctrlParams.setText("");
                    }
                    _ctrlParams.setCaretPosition(0);

                    _lblParams.setEnabled(enableParameters);
                    _butParams.setEnabled(enableParameters);
                    _ctrlParams.setEnabled(enableParameters);
                }
            });
            root.add(_ctrlTreat, new GridBagConstraints(1, line++, 1, 1, 10.0, 0.0, GridBagConstraints.EAST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

            root.add(createParametersPanel(), new GridBagConstraints(0, line, 2, 1, 10.0, 10.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            return root;
        }

        /**
         * Order matters here: the plugin list is built before createMainPanel uses it, and both
         * panels are added before pack sizes the dialog.
         */
        protected void init(PluginManager manager)
        {
            super.init();

            _pluginManager = manager;

            _treatments = new ArrayList<>();

            // Only plugins listed under PluginTreatment that the manager returns as
            // PluginMTreatment instances are offered; null or other plugins are skipped.
            List<String> keys = manager.getPlugins("PluginTreatment");
            for (int i = 0; i < keys.size(); i++)
            {
                PluginModel plugin = manager.getPlugin(keys.get(i));
                if (plugin != null)
                    if (plugin instanceof PluginMTreatment)
                        _treatments.add((PluginMTreatment)plugin);
            }

            JPanel rPanel = new JPanel(new GridBagLayout());
            rPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            
            _result = false;
            rPanel.add(createMainPanel(), new GridBagConstraints(0, 0, 1, 1, 10.0,
                    10.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            rPanel.add(createButPanel(), new GridBagConstraints(0, 1, 1, 1, 0.0,
                    0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(rPanel, BorderLayout.CENTER);
            pack();
            // The dialog is positioned relative to its parent window.
            setLocationRelativeTo(getParent());
            setTitle(Messages.getString("PostProcessPluginsPanel.36")); //$NON-NLS-1$
        }

        /**
         * Shows the dialog and blocks until it closes. It returns a new PostProcessItem built from
         * the fields when _result, inherited from JDialogCecilia, is true, and null otherwise. The
         * item passed in is only read.
         */
        public PostProcessItem doModal(PostProcessItem item)
        {
            _result = false;
            // The parameter cache is rebuilt on each call, so cached values do not outlive one
            // showing.
            _parameters = new ArrayList<>();
            if (item == null)
            {
                _ctrlName.setText("");
                // A new item starts with no plugin selected, so verifyParameters will require one
                // to be chosen.
                _ctrlTreat.setSelectedItem(null);
                _currentParameter = null;
            }
            else
            {
                _ctrlName.setText(item.getName());
                _ctrlTreat.setSelectedItem(item.getPlugin());
                // Set after the plugin selection, so the item's own parameters, rather than
                // defaults loaded by the combo listener, are the ones shown and returned.
                _currentParameter = item.getParam();
                if (_currentParameter != null)
                    _ctrlParams.setText(_currentParameter.toString());
                else
                    _ctrlParams.setText("");
                _ctrlParams.setCaretPosition(0);
            }

            // For a modal dialog, setVisible(true) does not return until the dialog is hidden.
            setModal(true);
            setVisible(true);

            if (_result)
            {
                // A new item is created even when editing; the caller replaces the old one with
                // it.
                PostProcessItem result = new PostProcessItem((PluginMTreatment)_ctrlTreat.getSelectedItem(), _pluginManager);
                result.setName(_ctrlName.getText());
                result.setParam(_currentParameter);
                return result;
            }
            return null;
        }

        /**
         * Returns false after an error message when the name is blank after trimming or no plugin
         * is chosen. For example, a name of three spaces is refused.
         */
        @Override
        protected boolean verifyParameters()
        {
            if (_ctrlName.getText().trim().length() == 0)
            {
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlName),
                        Messages.getString("PostProcessPluginsPanel.37"), ResMsgVoc.getString("VOC_ERROR"), //$NON-NLS-1$
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (_ctrlTreat.getSelectedItem() == null)
            {
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlTreat),
                        Messages.getString("PostProcessPluginsPanel.39"), ResMsgVoc.getString("VOC_ERROR"), //$NON-NLS-1$
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            return true;
        }
    }

    /**
     * Builds a new dialog for every call, parented on the window that contains this panel, so no
     * dialog state carries over between edits. A null item opens it for a new treatment.
     */
    PostProcessItem editTreatment(PostProcessItem item)
    {
        Window win = SwingUtilities.getWindowAncestor(this);
        DlgDefineTreatment dlg = new DlgDefineTreatment(win, _manager);

        return dlg.doModal(item);
    }
}
