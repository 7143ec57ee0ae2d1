/*
 * Shows every user in a sortable table and lets the user add, edit and delete users through
 * UsersEditDlg and the user DAO. It also offers an action that switches a bit in another admin
 * user's flags. The constructor stores the application and its DAO factory, then calls
 * initialise(), which creates the edit and master-admin actions, sizes the columns, adds an
 * optional hex renderer, double-click editing, a default sort and a refresh every minute. Each
 * data operation writes through a new DAO per item, reports any failure once, then refreshes the
 * table and calls fireChangeState(). refreshCtrl() enables the actions from the selection and the
 * current user.
 */
package com.ralrolin.cecilia.main.admin.users;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.table.ItemsTablePanel;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.IGroup;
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
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
 * User table panel.
 */
public class UsersPanel extends ItemsTablePanel<DBUser> {

    /**
     * Edit action for one or more selected users; unlike the groups panel, a multiple selection is
     * edited in one dialog.
     */
    CeciliaAction _ctrlEdit;

    /**
     * Action that switches the master admin flag of one selected admin user; it appears in the
     * popup menu only for a master admin.
     */
    CeciliaAction _ctrlMasterAdmin;

    CAppl _application;

    /**
     * Taken from the application once; each operation below asks it for a new user or group DAO.
     */
    DAOFactory _daoFactory;

    /**
     * Constructor.
     */
    public UsersPanel(CAppl application, UsersTableModel model) {
        // Debug mode is set on the model before initialise(), so the first configuration already
        // sees it.
        super(application.getTopWindow(), model, false);
        _application = application;
        _daoFactory = _application.getDAOFactory();
        _tableModel.setDebugMode(application.isDebugMode());
        initialise();
    }

    /**
     * Returns every stored user, read through a new user DAO on each call.
     */
    protected Collection<DBUser> findAll() {
        return _daoFactory.createUserDAO().findAll();
    }

    @Override
    protected void initialise() {
        // Created before super.initialise() so the toolbar and popup builders that add it find it
        // already built.
        _ctrlEdit = new CeciliaAction(ResIcoCore.getImageIcon("BUT_EDIT"), //$NON-NLS-1$
                ResMsgVoc.getString("VOC_EDIT"), ResMsgCore.getString("ACTION_EDIT_TTIP")) {  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            @Override
            public void actionPerformed(ActionEvent e) {
                // Any non-empty selection is edited; refresh() reloads first, and the selection is
                // read again afterwards.
                if (_ctrlTable.getSelectedRowCount() > 0) {
                    refresh();
                    editData(_ctrlTable.getSelectedRows());
                }
            }
        };
        _ctrlMasterAdmin = new CeciliaAction(ResMsgAdmin.getString("LBL_MASTER_ADMIN")) { //$NON-NLS-1$
            @Override
            public void actionPerformed(ActionEvent e) {
                // Acts on getSelectedRow(), the first selected view row; refreshCtrl enables the
                // action only when exactly one row is selected.
                if (_ctrlTable.getSelectedRowCount() < 1) {
                    return;
                }
                int viewRow = _ctrlTable.getSelectedRow();
                int modelRow = _ctrlTable.convertRowIndexToModel(viewRow);
                DBUser dbUser = _tableModel.getItem(modelRow);
                // Nothing happens for a non-admin user or for the logged-in user, so no one can
                // change their own master admin flag this way.
                if (!dbUser.isAdmin()) {
                    return;
                }
                if (dbUser.equals(_application.getDBUser())) {
                    return;
                }

                // Toggle the master admin flag
                if (dbUser.isMasterAdmin()) {
                    // Clears bit 0x800000 when isMasterAdmin() is true and sets it otherwise; all
                    // other flag bits are kept.
                    dbUser.setFlags(dbUser.getFlags() & ~0x800000);
                } else {
                    dbUser.setFlags(dbUser.getFlags() | 0x800000);
                }
                // The result of the update is not checked here; the table is reloaded either way.
                _application.getDAOFactory().createUserDAO().update(dbUser);
                refresh();
            }
        }.setDesc(ResMsgAdmin.getString("LBL_MASTER_ADMIN_TTIP")); //$NON-NLS-1$

        super.initialise();

        // Preferred widths for the first six columns; any further column keeps its default.
        TableColumn column = null;
        for (int i = 0; i < _tableModel.getColumnCount(); i++) {

            column = _ctrlTable.getColumnModel().getColumn(i);

            switch(i) {
                case 0:
                    column.setPreferredWidth(50);
                    break;
                case 1:
                    column.setPreferredWidth(50);
                    break;
                case 2:
                    column.setPreferredWidth(200);
                    break;
                case 3:
                    column.setPreferredWidth(100);
                    break;
                case 4:
                    column.setPreferredWidth(40);
                    break;
                case 5:
                    column.setPreferredWidth(20);
                    break;
                default:
                    break;
            }
        }

        // Only in debug mode, Integer cells show as 0x plus eight upper-case hex digits, e.g. 4096
        // becomes 0x00001000, aligned right.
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
                // Reacts only to a left-button double click with at least one row selected,
                // matching the edit action.
                if (e.getClickCount() != 2) {
                    return;
                }
                if (!SwingUtilities.isLeftMouseButton(e)) { // NOPMD
                    return;
                }

                if (_ctrlTable.getSelectedRowCount() > 0) {
                    refresh();
                    editData(_ctrlTable.getSelectedRows());
                }
            }
        });

        // Sorts the view by column 0 ascending, so view indexes must be converted to model indexes
        // before items are read.
        TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(_ctrlTable.getModel());
        _ctrlTable.setRowSorter(sorter);
        List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
        sortKeys.add(new RowSorter.SortKey(0, SortOrder.ASCENDING));
        sorter.setSortKeys(sortKeys);

        // Table selection mode
        _ctrlTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Scheduled refresh: first run after 5000 ms, then every 60000 ms.
        _application.addShedulerTask(new TimerTask() {

            @Override
            public void run() {
                refresh();
            }
        }, 5000, 60000);

    }

    protected void createToolBarActions(Container toolbar) {
        toolbar.add(_ctrlRefresh.createButton(CeciliaAction.BorderStyle.LIGHT));
        toolbar.add(Box.createGlue());
        toolbar.add(_ctrlAdd.createButton(CeciliaAction.BorderStyle.LIGHT));
        toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        toolbar.add(_ctrlEdit.createButton(CeciliaAction.BorderStyle.LIGHT));
        toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        toolbar.add(_ctrlDel.createButton(CeciliaAction.BorderStyle.LIGHT));
    }

    /**
     * The master-admin item is added only if the logged-in user is a master admin at the moment
     * this menu is built.
     */
    protected JPopupMenu createMenuActions(JPopupMenu popupList) {

        popupList.add(_ctrlRefresh);
        popupList.addSeparator();
        popupList.add(_ctrlAdd);
        popupList.add(_ctrlEdit);
        popupList.add(_ctrlDel);
        if (_application.getDBUser().isMasterAdmin()) {
            popupList.addSeparator();
            popupList.add(_ctrlMasterAdmin);
        }
        return popupList;
    }

    /**
     * Opens the dialog with an empty selection to create new users; a null result means nothing is
     * stored or refreshed.
     */
    protected void addData(int viewRow) {

        Window win = SwingUtilities.getWindowAncestor(_ctrlTable);

        UsersEditDlg dlg = new UsersEditDlg(win);
        dlg.setUsersAndGroups(_daoFactory.createUserDAO().findAll(), _daoFactory.createGroupDAO().findAll());
        dlg.setSelected(new ArrayList<DBUser>());
        dlg.setVisible(true);
        Collection<DBUser> results = dlg.getSelected();

        if (results != null) {
            int nbrCreate = 0;
            for (DBUser dbUser : results) {
                // A non-null return from create counts as a success; any shortfall against the
                // result count raises one error dialog.
                if (_daoFactory.createUserDAO().create(dbUser) != null) {
                    nbrCreate++;
                }
            }

            if (nbrCreate != results.size()) {
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlTable), ResMsgAdmin.getString("MSG_USR_ERR_INSERT"), _application.getTitle(), //$NON-NLS-1$
                        JOptionPane.ERROR_MESSAGE);
            }

            // Refresh model + notify change state
            refresh();
            fireChangeState();
        }
    }

    /**
     * Edits the selected users and passes each user's groups from before the dialog to the DAO
     * update, next to the edited user.
     */
    protected void editData(int[] viewRows) {

        if (viewRows.length == 0) {
            return;
        }

        // Get selecteds items for edition
        ArrayList<DBUser> selecteds = new ArrayList<DBUser>(viewRows.length);
        Map<DBUser, Set<IGroup>> mapToOldGroups = new HashMap<DBUser, Set<IGroup>>();
        for (int i = 0; i < viewRows.length; i++) {
            int modelRow = _ctrlTable.convertRowIndexToModel(viewRows[i]);
            DBUser dbUser = _tableModel.getItem(modelRow);
            selecteds.add(dbUser);
            // A copy of the current groups is taken before the dialog opens, so later changes to
            // the user's groups do not alter this snapshot.
            mapToOldGroups.put(dbUser, new LinkedHashSet<IGroup>(dbUser.getGroups()));
        }

        Window win = SwingUtilities.getWindowAncestor(_ctrlTable);

        UsersEditDlg dlg = new UsersEditDlg(win);
        dlg.setUsersAndGroups(_daoFactory.createUserDAO().findAll(), _daoFactory.createGroupDAO().findAll());
        dlg.setSelected(selecteds);
        dlg.setVisible(true);
        Collection<DBUser> results = dlg.getSelected();

        if (results != null) {
            // Update data
            int nbrUpdate = 0;
            for (DBUser dbUser : results) {
                // The snapshot is looked up by DBUser equals and hashCode; a returned user that is
                // not equal to a selected one gets null as its old groups.
                if (_daoFactory.createUserDAO().update(dbUser, mapToOldGroups.get(dbUser)))
                 {
                    nbrUpdate++;
                }
            }

            if (nbrUpdate != results.size()) {
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlTable), ResMsgAdmin.getString("MSG_USR_ERR_UPDATE"), _application.getTitle(), //$NON-NLS-1$
                        JOptionPane.ERROR_MESSAGE);
            }
            // The DAO folder is reloaded only if at least one user was updated; the table refresh
            // always happens.
            if (nbrUpdate > 0) { // Refresh DAO nodes
                _application.refreshDAOFolder(false);
            }

            // Refresh model + notify change state
            refresh();
            fireChangeState();
        }

    }

    /**
     * Deletes the user behind each view row. The model is not reloaded until after the loop, so
     * the index conversions stay valid.
     */
    protected void delData(int[] viewRows) {

        int nbrDel = 0;
        for (int i = 0; i < viewRows.length; i++) {
            int modelRow = _ctrlTable.convertRowIndexToModel(viewRows[i]);
            if (_daoFactory.createUserDAO().delete(_tableModel.getItem(modelRow))) {
                nbrDel++;
            }
        }

        // Any failed delete, e.g. 2 of 3, yields one error message for the whole selection.
        if (nbrDel != viewRows.length) {
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlTable), ResMsgAdmin.getString("MSG_USR_ERR_DELETE"), _application.getTitle(), //$NON-NLS-1$
                    JOptionPane.ERROR_MESSAGE);
        }
        // Refresh model + notify change state
        refresh();
        fireChangeState();
    }

    /**
     * Edit needs any selection. Delete is disabled if a master admin is selected. The master-admin
     * toggle ignores isEnabled() and needs exactly one row that is an admin other than the current
     * user.
     */
    @Override
    protected void refreshCtrl() {

        boolean isEnabled = isEnabled();
        int nbrSel = _ctrlTable.getSelectedRowCount();
        boolean isMasterAdminSelect = false;
        boolean isAdminSelect = false;
        if (nbrSel > 0) {
            int[] viewRows = _ctrlTable.getSelectedRows();
            // The loop stops at the first master admin. With the single selection that the toggle
            // requires, both checks still run for that one row.
            for (int i = 0; i < viewRows.length && !isMasterAdminSelect; i++) {
                int modelRow = _ctrlTable.convertRowIndexToModel(viewRows[i]);
                DBUser dbUser = _tableModel.getItem(modelRow);
                if (dbUser.isMasterAdmin()) {
                    isMasterAdminSelect = true;
                }
                if (dbUser.isAdmin() && !dbUser.equals(_application.getDBUser())) {
                    isAdminSelect = true;
                }
            }
        }

        _ctrlAdd.setEnabled(isEnabled);
        _ctrlEdit.setEnabled(isEnabled && nbrSel > 0);
        _ctrlDel.setEnabled(isEnabled && nbrSel > 0 && !isMasterAdminSelect);
        _ctrlMasterAdmin.setEnabled(nbrSel == 1 && isAdminSelect);
    }
}
