/*
 * Shows every group in a sortable table and lets the user add, edit and delete groups through
 * GroupsEditDlg and the group DAO. The constructor stores the application and its DAO factory,
 * then calls initialise(). That method builds the edit action, sizes the columns, adds an optional
 * hex renderer, double-click editing, a default sort and a periodic refresh. Add, edit and delete
 * write each item through a freshly created DAO, show one error dialog if any item failed, then
 * call refresh() and fireChangeState(). refreshCtrl() enables the actions from the current
 * selection and blocks deleting admin groups.
 */
package com.ralrolin.cecilia.main.admin.users;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.table.ItemsTablePanel;
import com.ralrolin.cecilia.db.DBGroup;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.main.admin.ResMsgAdmin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TimerTask;

import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Group table panel.
 */
public class GroupsPanel extends ItemsTablePanel<DBGroup> {

    /**
     * Edit action for exactly one selected group; shared by the toolbar, the popup menu and the
     * double-click handler's logic.
     */
    CeciliaAction _ctrlEdit;

    CAppl _application;

    /**
     * Taken from the application once in the constructor; every data call below asks it for a new
     * group or user DAO.
     */
    DAOFactory _daoFactory;

    /**
     * Constructor.
     */
    public GroupsPanel(CAppl application, GroupsTableModel model) {
        // The debug flag is passed to the model before initialise() runs, so the first
        // configuration already sees it.
        super(application.getTopWindow(), model, false);
        _application = application;
        _daoFactory = _application.getDAOFactory();
        _tableModel.setDebugMode(application.isDebugMode());
        initialise();
    }

    /**
     * Returns every stored group, read through a new group DAO on each call.
     */
    protected Collection findAll() {
        return _daoFactory.createGroupDAO().findAll();
    }

    @Override
    protected void initialise() {
        // Built before super.initialise() so it already exists when the toolbar and popup
        // builders, which add it, are run.
        _ctrlEdit = new CeciliaAction(ResIcoCore.getImageIcon("BUT_EDIT"), //$NON-NLS-1$
                ResMsgVoc.getString("VOC_EDIT"), ResMsgCore.getString("ACTION_EDIT_TTIP")) {  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$

            @Override
            public void actionPerformed(ActionEvent e) {
                // Only a single selected row is edited; refresh() reloads the model first, and the
                // selection is then read again so editData gets current rows.
                if (_ctrlTable.getSelectedRowCount() == 1) {
                    refresh();
                    editData(_ctrlTable.getSelectedRows());
                }
            }
        };

        super.initialise();

        // Preferred widths for the first five columns; any further column keeps its default width.
        TableColumn column = null;
        for (int i = 0; i < _tableModel.getColumnCount(); i++) {

            column = _ctrlTable.getColumnModel().getColumn(i);

            switch(i) {
                case 0:
                    column.setPreferredWidth(50);
                    break;
                case 1:
                    column.setPreferredWidth(200);
                    break;
                case 2:
                    column.setPreferredWidth(100);
                    break;
                case 3:
                    column.setPreferredWidth(40);
                    break;
                case 4:
                    column.setPreferredWidth(20);
                    break;
                default:
                    break;
            }
        }

        // Only in debug mode, every Integer cell is shown as 0x plus eight upper-case hex digits,
        // so 255 renders as 0x000000FF, aligned right.
        if ( _application.isDebugMode()) {
            // Hexa and right justify
            _ctrlTable.setDefaultRenderer(Integer.class, new DefaultTableCellRenderer() {

                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                        boolean hasFocus, int row, int column) {
                    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    Integer val = (Integer) value;
                    setText(String.format("0x%1$08X", val)); //$NON-NLS-1$
                    setHorizontalAlignment(SwingConstants.RIGHT);
                    return this;
                }
            });
        }

        _ctrlTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // Reacts only to a left-button double click, and like the edit action, only when
                // exactly one row is selected.
                if (e.getClickCount() != 2) {
                    return;
                }
                if (!SwingUtilities.isLeftMouseButton(e)) { // NOPMD
                    return;
                }

                if (_ctrlTable.getSelectedRowCount() == 1) {
                    refresh();
                    editData(_ctrlTable.getSelectedRows());
                }
            }
        });

        // Sorts the view by column 0 ascending; from here on, view rows differ from model rows,
        // which is why every handler converts indexes with convertRowIndexToModel.
        TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(_ctrlTable.getModel());
        _ctrlTable.setRowSorter(sorter);
        List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
        sortKeys.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
        sorter.setSortKeys(sortKeys);

        // Table selection mode
        _ctrlTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Registers a periodic refresh with the application's scheduler: first run after 5000 ms,
        // then every 60000 ms.
        _application.addShedulerTask(new TimerTask() {

            @Override
            public void run() {
                refresh();
            }
        }, 5000, 60000);

    }

    /**
     * Refresh sits at the left; glue pushes add, edit and delete to the right, with fixed gaps
     * between them.
     */
    protected void createToolBarActions(Container toolbar) {
        toolbar.add(_ctrlRefresh.createButton(CeciliaAction.BorderStyle.LIGHT));
        toolbar.add(Box.createGlue());
        toolbar.add(_ctrlAdd.createButton(CeciliaAction.BorderStyle.LIGHT));
        toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        toolbar.add(_ctrlEdit.createButton(CeciliaAction.BorderStyle.LIGHT));
        toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        toolbar.add(_ctrlDel.createButton(CeciliaAction.BorderStyle.LIGHT));
    }

    protected JPopupMenu createMenuActions(JPopupMenu popupList) {
        popupList.add(_ctrlRefresh);
        popupList.addSeparator();
        popupList.add(_ctrlAdd);
        popupList.add(_ctrlEdit);
        popupList.add(_ctrlDel);
        return popupList;
    }

    /**
     * Opens the dialog with an empty selection, so it is used to create new groups; a null result
     * skips storing and refreshing.
     */
    protected void addData(int viewRow) {

        Window win = SwingUtilities.getWindowAncestor(_ctrlTable);

        GroupsEditDlg dlg = new GroupsEditDlg(win);
        dlg.setUsersAndGroups(_daoFactory.createUserDAO().findAll(), _daoFactory.createGroupDAO().findAll());
        dlg.setSelected(new ArrayList<DBGroup>());
        dlg.setVisible(true);
        Collection<DBGroup> results = dlg.getSelected();

        if (results != null) {
            int nbrCreate = 0;
            for (DBGroup dbGroup : results) {
                // A non-null return from create counts as success; with 3 results and 2 created,
                // nbrCreate is 2 and one error dialog is shown for the whole batch.
                if (_daoFactory.createGroupDAO().create(dbGroup) != null) {
                    nbrCreate++;
                }
            }

            if (nbrCreate != results.size()) {
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlTable), ResMsgAdmin.getString("MSG_GRP_ERR_INSERT"), _application.getTitle(), //$NON-NLS-1$
                        JOptionPane.ERROR_MESSAGE);
            }

            // Refresh model + notify change state
            refresh();
            fireChangeState();
        }
    }

    /**
     * Collects the model items behind the given view rows, lets the dialog edit them against all
     * users and groups, then updates each returned group.
     */
    protected void editData(int[] viewRows) {

        if (viewRows.length == 0) {
            return;
        }

        // Get selecteds items for edition
        ArrayList<DBGroup> selecteds = new ArrayList<DBGroup>(viewRows.length);
        for (int i = 0; i < viewRows.length; i++) {
            int modelRow = _ctrlTable.convertRowIndexToModel(viewRows[i]);
            selecteds.add(_tableModel.getItem(modelRow));
        }

        Window win = SwingUtilities.getWindowAncestor(_ctrlTable);

        GroupsEditDlg dlg = new GroupsEditDlg(win);
        dlg.setUsersAndGroups(_daoFactory.createUserDAO().findAll(), _daoFactory.createGroupDAO().findAll());
        dlg.setSelected(selecteds);
        dlg.setVisible(true);
        Collection<DBGroup> results = dlg.getSelected();

        if (results != null) {
            // Update data
            int nbrUpdate = 0;
            for (DBGroup dbGroup : results) {
                // update returns true on success; failures are only counted, and the remaining
                // groups are still updated.
                if (_daoFactory.createGroupDAO().update(dbGroup)) {
                    nbrUpdate++;
                }
            }

            if (nbrUpdate != results.size()) {
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlTable), ResMsgAdmin.getString("MSG_GRP_ERR_UPDATE"), _application.getTitle(), //$NON-NLS-1$
                        JOptionPane.ERROR_MESSAGE);
            }

            // The DAO folder is refreshed only when at least one update succeeded; the table
            // itself is always refreshed.
            if (nbrUpdate > 0) { // Refresh DAO nodes
                _application.refreshDAOFolder(false);
            }

            // Refresh model + notify change state
            refresh();
            fireChangeState();
        }

    }

    /**
     * Deletes the group behind each view row. The model is reloaded only after the loop, so every
     * index conversion in the loop still refers to the rows that were selected.
     */
    protected void delData(int[] viewRows) {

        int nbrDel = 0;
        for (int i = 0; i < viewRows.length; i++) {
            int modelRow = _ctrlTable.convertRowIndexToModel(viewRows[i]);
            if (_daoFactory.createGroupDAO().delete(_tableModel.getItem(modelRow))) {
                nbrDel++;
            }
        }

        // Compares successes with the number of selected rows; one or more failed deletes produce
        // a single error message.
        if (nbrDel != viewRows.length) {
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlTable), ResMsgAdmin.getString("MSG_GRP_ERR_DELETE"), _application.getTitle(), //$NON-NLS-1$
                    JOptionPane.ERROR_MESSAGE);
        }
        // Refresh model + notify change state
        refresh();
        fireChangeState();
    }

    /**
     * Recomputes which actions are enabled from the panel state and the selection; edit needs
     * exactly one row, delete needs at least one.
     */
    @Override
    protected void refreshCtrl() {

        boolean isEnabled = isEnabled();
        int nbrSel = _ctrlTable.getSelectedRowCount();
        boolean isAdminSelect = false;
        if (nbrSel > 0) {
            int[] viewRows = _ctrlTable.getSelectedRows();
            // Stops at the first selected admin group; one such group is enough to disable delete
            // for the whole selection.
            for (int i = 0; i < viewRows.length && !isAdminSelect; i++) {
                int modelRow = _ctrlTable.convertRowIndexToModel(viewRows[i]);
                if (_tableModel.getItem(modelRow).isAdmin()) {
                    isAdminSelect = true;
                }
            }
        }

        _ctrlAdd.setEnabled(isEnabled);
        _ctrlEdit.setEnabled(isEnabled && nbrSel == 1);
        _ctrlDel.setEnabled(isEnabled && nbrSel > 0 && !isAdminSelect);
    }

}
