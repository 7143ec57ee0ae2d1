package com.ralrolin.cecilia.main.admin.others;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.table.ItemsTablePanel;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.dao.DAOSession;
import com.ralrolin.cecilia.main.admin.ResMsgAdmin;

import java.awt.Component;
import java.awt.Container;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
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
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * The panel containing the table with all the sessions.
 */
public class SessionsPanel extends ItemsTablePanel<DBSession>
{
    /** Component for formatting dates. */
    DateFormat _expireDataFormat = SimpleDateFormat.getDateTimeInstance();

    /** Current application. */
    CAppl _application;
    /** The DAO to persistent sessions. */
    DAOSession _daoSession;

    /**
     * Build the panel.
     * @param appl The current application.
     * @param model The model for the table of sessions.
     */
    public SessionsPanel(CAppl appl, SessionTableModel model)
    {
        super(appl.getTopWindow(), model, false);
        _application = appl;
        // The model takes the application's debug flag before initialise() runs.
        model.setDebugMode(_application.isDebugMode());

        // The DAO is created before initialise(), which can call findAll() and needs it.
        _daoSession = appl.getDAOFactory().createSessionDAO();
        initialise();
    }

    /**
     * Load the list of all the sessions in the persistence data base.
     * @see com.ralrolin.cecilia.core.swing.table.ItemsTablePanel#findAll()
     */
    protected Collection<DBSession> findAll()
    {
        // The result comes straight from the DAO for all sessions in persistence, with no
        // filtering.
        return _daoSession.findAll();
    }

    /**
     * {@inheritDoc}
     * @see com.ralrolin.cecilia.core.swing.table.ItemsTablePanel#initialise()
     */
    protected void initialise()
    {
        super.initialise();

        // Définition des largeurs de colonnes
        TableColumn column = null;
        // Widths are set only for columns 0 to 3; any further column keeps its default width.
        for (int i = 0; i < _tableModel.getColumnCount(); i++)
        {
            column = _ctrlTable.getColumnModel().getColumn(i);
            switch (i)
            {
            case 0:
                column.setPreferredWidth(200);
                break;
            case 1:
                column.setPreferredWidth(100);
                break;
            case 2:
                column.setPreferredWidth(100);
                break;
            case 3:
                column.setPreferredWidth(20);
                break;
            }
        }
        // Multiple interval selection allows several sessions to be deleted in one action.
        _ctrlTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Date cell renderer
        _ctrlTable.setDefaultRenderer(Date.class, new DefaultTableCellRenderer()
        {
            /**
             * {@inheritDoc}
             * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
             */
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // The value is cast to Date and formatted with no null check, so every cell in a
                // Date column must hold a non-null Date.
                setText(_expireDataFormat.format((Date)value));
                setHorizontalAlignment(SwingConstants.CENTER);

                return this;
            }
        });

        // Install le trieur de table sur la table
        TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(_ctrlTable.getModel());
        _ctrlTable.setRowSorter(sorter);
        List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
        // Rows start sorted ascending on model column 2.
        sortKeys.add(new RowSorter.SortKey(2, SortOrder.ASCENDING));
        sorter.setSortKeys(sortKeys);

        // Reload all every 30 s
        _application.addShedulerTask(new TimerTask()
        {
            /**
             * {@inheritDoc}
             * @see java.util.TimerTask#run()
             */
            public void run()
            {
                refresh();
            }
        }, 5000, 30000);
    }

    /**
     * {@inheritDoc}
     * @see com.ralrolin.cecilia.core.swing.table.ItemsTablePanel#createToolBarActions(java.awt.Container)
     */
    protected void createToolBarActions(Container toolbar)
    {
        // Glue pushes the delete button to the far end of the toolbar, away from refresh.
        toolbar.add(_ctrlRefresh.createButton(CeciliaAction.BorderStyle.LIGHT));
        toolbar.add(Box.createGlue());
        toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        toolbar.add(_ctrlDel.createButton(CeciliaAction.BorderStyle.LIGHT));
    }

    /**
     * {@inheritDoc}
     * @see com.ralrolin.cecilia.core.swing.table.ItemsTablePanel#createMenuActions(javax.swing.JPopupMenu)
     */
    protected JPopupMenu createMenuActions(JPopupMenu popupList)
    {
        popupList.add(_ctrlRefresh);
        popupList.addSeparator();
        popupList.add(_ctrlDel);

        // The same menu passed in is returned with the refresh and delete actions added.
        return popupList;
    }

    /**
     * {@inheritDoc}
     * @see com.ralrolin.cecilia.core.swing.table.ItemsTablePanel#refreshCtrl()
     */
    protected void refreshCtrl()
    {
        super.refreshCtrl();
        boolean isEnabled = isEnabled();

        // On ne peut supprimer que si les items sélectionnés ne sont pas actif.
        if (isEnabled)
        {
            int nbr = _ctrlTable.getSelectedRowCount();
            // With nothing selected there is nothing to delete, so the delete action stays
            // disabled.
            if (nbr <= 0)
            {
                isEnabled = false;
            }
            else
            {
                int[] viewRows = _ctrlTable.getSelectedRows();
                // The loop stops at the first active session, since one active session in the
                // selection is enough to forbid deletion.
                for (int i = 0; isEnabled && i < viewRows.length; i++)
                {
                    // The view index is mapped through the sorter so the active test looks at the
                    // session actually shown in that row.
                    int modelRow = _ctrlTable.convertRowIndexToModel(viewRows[i]);
                    if (_tableModel.getItem(modelRow).isActive())
                    {
                        isEnabled = false;
                    }
                }
            }
        }

        _ctrlDel.setEnabled(isEnabled);
    }

    /**
     * Unsupported action.
     * @param viewRow The view row.
     * @see com.ralrolin.cecilia.core.swing.table.ItemsTablePanel#addData(int)
     */
    protected void addData(int viewRow)
    {
        // Unsupported action : Session must be created programmaticaly
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     * @see com.ralrolin.cecilia.core.swing.table.ItemsTablePanel#delData(int[])
     */
    protected void delData(int[] viewRows)
    {
        // Delete all the selected models
        int nbrDel = 0;
        for (int i = 0; i < viewRows.length; i++)
        {
            // Selected rows are view indices under the row sorter, so each is mapped to its model
            // index before the item is fetched; without the mapping a sorted table would delete
            // the wrong sessions.
            int modelRow = _ctrlTable.convertRowIndexToModel(viewRows[i]);
            if (_daoSession.delete(_tableModel.getItem(modelRow)))
            {
                nbrDel++;
            }
        }
        // A single error message is shown if any delete returned false; sessions that were deleted
        // stay deleted and the table is reloaded either way.
        if (nbrDel != viewRows.length)
        {
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlTable), ResMsgAdmin.getString("MSG_SES_ERR_DELETE"), _application.getTitle(), JOptionPane.ERROR_MESSAGE);
        }


        // Recharge the sessions
        refresh();
        // On surcharge la selection suite reload, et on force un appel a ctrlTable.valueChanged pour reactualiser les menus
        _ctrlTable.setRowSelectionInterval(0, 0);
    }
}
