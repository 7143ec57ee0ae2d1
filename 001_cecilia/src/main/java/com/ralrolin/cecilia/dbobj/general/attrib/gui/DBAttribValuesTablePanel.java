package com.ralrolin.cecilia.dbobj.general.attrib.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.dependencies.DependsListener;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.table.TablePanel;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrType;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * <p/>
 * <b>Class DBAttribValuesTablePanel</b> : 
 * <p/>
 * This class implements the TablePanel in order to display a list
 * of attributes and their values.
 * 
 */
public class DBAttribValuesTablePanel extends TablePanel {
    /**
     * One add dialog is shared by every panel and created on first use; later calls reuse it with
     * the window and application given at creation.
     */
    private static DBAttribValueDlgAdd _dlgAddAttribValue = null;
    private static Object _LockerDlgAdd = new Object();

    /**
     * Double-checked creation: the outer test skips the lock once the dialog exists, the inner
     * tests under the lock keep two threads from each installing a dialog.
     */
    static DBAttribValueDlgAdd getDlgAddAttribValue(Window win, CeciliaAppl appl) {
        if (_dlgAddAttribValue == null) {
            DBAttribValueDlgAdd dlg = null;
            synchronized (_LockerDlgAdd) {
                if (_dlgAddAttribValue == null)
                    dlg = new DBAttribValueDlgAdd(appl, win);

                if (_dlgAddAttribValue == null)
                    _dlgAddAttribValue = dlg;
            }
        }
        return _dlgAddAttribValue;
    }

    //*************************************************************************
    //
    // Class DBAttribValuesTableModel
    //
    //*************************************************************************
    /**
     * This class represents the table model associated with the table
     * panel on this panel.
     * 
     */
    public static class DBAttribValuesTableModel extends AbstractTableModel {
        /**
         * Model rows in display order; addItem keeps new entries before the first entry whose path
         * sorts after theirs.
         */
        ArrayList<DBAttrib.Value> _dbAttribValues = new ArrayList<DBAttrib.Value>();

        DBAttribValuesTableModel() {
            // Nothing by default...
        }

        public int getRowCount() {
            return _dbAttribValues.size();
        }

        protected DBAttrib.Value getItem(int row) {
            return _dbAttribValues.get(row);
        }

        public int getColumnCount() {
            return 3;
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableModel#getColumnName(int)
         */
        public String getColumnName(int column) {
            switch (column) {
                case 0 :
                    return ResMsgVoc.getString("VOC_NAME");
                case 1 :
                    return ResMsgVoc.getString("VOC_TYPE");
                case 2 :
                    return ResMsgVoc.getString("VOC_VALUE");
            }

            return super.getColumnName(column);
        }

        public Class getColumnClass(int column) {
            switch (column) {
                case 0 :
                    return String.class;
                case 1 :
                    return AttrType.class;
                case 2 :
                    return String.class;
            }

            return super.getColumnClass(column);
        }

        public Object getValueAt(int row, int column) {
            switch (column) {
                case 0 :
                    return getItem(row).getKey().getRefPath();
                case 1 :
                    return getItem(row).getKey().getType();
                case 2 :
                    return getItem(row).getValue().toString();
            }

            return null;
        }

        public void setItems(ArrayList<DBAttrib.Value> dbAttribValues) {
            _dbAttribValues = dbAttribValues;
            fireTableDataChanged();
        }

        /**
         * Returns the model index of the inserted value, or -1 when a value whose attribute folder
         * has the same parent folder is already in the list, so the caller can report the
         * duplicate. Example: with paths "/a" and "/c" present, adding "/b" inserts at index 1.
         */
        public int addItem(DBAttrib.Value create) {
            int idx = -1;

            DBFolder dbCreateAttribParent = //
            create.getKey().getDBFolder().getParent();

            // The whole list is scanned even after the insert position is found, because a
            // duplicate may sit later in the list.
            for (int i = 0; i < _dbAttribValues.size(); i++) {
                DBAttrib.Value current = _dbAttribValues.get(i);

                // Pour que l'on ne puisse pas definir deux fois une meme valeur
                if (dbCreateAttribParent.equals(current.getKey().getDBFolder().getParent())) {
                    // Nothing is inserted and no table event is fired for a duplicate.
                    return -1;
                }

                // pour une jolie presentation
                if (idx == -1
                    && create.getKey().getRefPath().compareTo(current.getKey().getRefPath()) < 0) {
                    idx = i;
                }
            }

            // No entry sorts after the new one, so it is appended at the end.
            if (idx != -1) {
                _dbAttribValues.add(idx, create);
            } else {
                idx = _dbAttribValues.size();
                _dbAttribValues.add(create);
            }

            fireTableRowsInserted(idx, idx);
            return idx;
        }

        /**
         * Only the value column (2) is repainted; the value object itself was already changed in
         * place by the caller.
         */
        public void changeItem(DBAttrib.Value select) {
            int idx = _dbAttribValues.indexOf(select);
            if (idx != -1) {
                fireTableCellUpdated(idx, 2);
            }
        }

        /**
         * The deletion event is fired once the row has left the list.
         */
        public void delItem(int row) {
            _dbAttribValues.remove(row);
            fireTableRowsDeleted(row, row);
        }
    }

    //*************************************************************************
    //-METHOD-
    //  PROCEDURE:	DBAttribValuesTablePanel
    //
    //-ARGS-//----------------------+--------------+-------------------------------------
    //   paramType 			 paramName 			data description
    //----------------------+--------------+-------------------------------------
    /*	Window 			 				window,		/* The parent of the panel */
    /*	CeciliaAppl 	 				application,	/* The application managing the db */
    //----------------------+--------------+-------------------------------------
    //-DESCRIPTION-
    /**
     * 	The constructor of the class DBAttribValuesTablePanel.
     */
    //*************************************************************************
    public DBAttribValuesTablePanel(Window window, CeciliaAppl application) {
        // The model must exist before initialise, which reads its column count to size the
        // columns.
        super(window, new DBAttribValuesTableModel(), false);
        _application = application;
        initialise();
    }

    public void setItems(ArrayList<DBAttrib.Value> dbAttribValues) {
        ((DBAttribValuesTableModel) getTableModel()).setItems(dbAttribValues);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Action
    //
    ///////////////////////////////////////////////////////////////////////////

    /** Action used to edit the selected value */
    CeciliaAction _ctrlEdit;

    /** Cecilia application managing the db for this panel*/
    CeciliaAppl _application;

    //*************************************************************************
    //-METHOD-
    //  PROCEDURE:	initialise
    //
    //-ARGS-//----------------------+--------------+-------------------------------------
    //   paramType 			 paramName 			data description
    //----------------------+--------------+-------------------------------------
    //-DESCRIPTION-
    /**
     * 	This method extends the inherited initialise method in order to
     * 	add a MouseListener to the table in order to edit the
     * 	item when the user double click on a it.
     * 	 
     */
    //*************************************************************************
    /**
     * @see com.ralrolin.cecilia.core.swing.table.TablePanel#initialise()
     */
    protected void initialise() {
        // Creating Controls
        _ctrlEdit = new CeciliaAction(
            ResIcoCore.getImageIcon("BUT_EDIT"),
            ResMsgVoc.getString("VOC_EDIT"),
            ResMsgCore.getString("ACTION_EDIT_TTIP")) {
            // The edit action also runs on a multiple selection; editData ignores anything but a
            // single row.
            public void actionPerformed(ActionEvent e) {
                if (_ctrlTable.getSelectedRowCount() > 0) {
                    editData(_ctrlTable.getSelectedRows());
                }
            }
        };

        // Initializing the TablePanel
        super.initialise();

        //-- Resizing columns
        TableColumn column = null;
        TableModel tableModel = getTableModel();
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            column = _ctrlTable.getColumnModel().getColumn(i);
            switch (i) {
                case 0 :
                    column.setPreferredWidth(150);
                    break;
                case 1 :
                    column.setPreferredWidth(75);
                    break;
                case 2 :
                    column.setPreferredWidth(100);
                    break;
            }
        }

        //-- Adding a MouseListener on the table
        _ctrlTable.addMouseListener(new MouseAdapter() {
            // Readers cannot edit; only a left double-click with a selection opens the editor.
            public void mouseClicked(MouseEvent e) {
                if (_application.isReader())
                    return;

                if (e.getClickCount() != 2)
                    return;

                if (!SwingUtilities.isLeftMouseButton(e))
                    return;

                if (_ctrlTable.getSelectedRowCount() > 0) {
                    editData(_ctrlTable.getSelectedRows());
                }
            }
        });

        // Cells of column 1 hold AttrType objects; this renderer shows their label instead of
        // their toString.
        _ctrlTable.setDefaultRenderer(AttrType.class, new DefaultTableCellRenderer() {
            /** 
             * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(
             * javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
             */
            public Component getTableCellRendererComponent(//
            JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {
                super.getTableCellRendererComponent(
                // --
                    table,
                    value,
                    isSelected,
                    hasFocus,
                    row,
                    column);

                if (value instanceof AttrType) {
                    AttrType attrType = (AttrType) value;
                    setText(attrType.getLabel());
                }

                return this;
            }
        });

        _ctrlTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    //*************************************************************************
    //-METHOD-
    //  PROCEDURE:	createToolBarActions
    //
    //-ARGS-//----------------------+--------------+-------------------------------------
    //   paramType 			 paramName 			data description
    //----------------------+--------------+-------------------------------------
    /*	Container 		 				aPanel		/* The Panel where to add a component */
    //----------------------+--------------+-------------------------------------
    //-DESCRIPTION-
    /**
     * 	This method extends the inherited createToolBarActions method.
     * 	It adds an edit button.
     * 	 
     */
    //*************************************************************************	
    protected void createToolBarActions(Container aPanel) {
        // Readers get no add, edit or delete buttons.
        if (_application.isReader())
            return;

        aPanel.add(Box.createGlue());
        aPanel.add(_ctrlAdd.createButton(CeciliaAction.BorderStyle.LIGHT));
        aPanel.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        aPanel.add(_ctrlEdit.createButton(CeciliaAction.BorderStyle.LIGHT));
        aPanel.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        aPanel.add(_ctrlDel.createButton(CeciliaAction.BorderStyle.LIGHT));
    }

    //*************************************************************************
    //-METHOD-
    //  PROCEDURE:	createMenuActions
    //
    //-ARGS-//----------------------+--------------+-------------------------------------
    //   paramType 			 paramName 			data description
    //----------------------+--------------+-------------------------------------
    /*	JPopupMenu 			 			popupList	/* The PopuMenu where to add a component */
    //----------------------+--------------+-------------------------------------
    //-RETURN-
    /*	JPopupMenu 			 			-	/* The extended PopuMenu */
    //----------------------+--------------+-------------------------------------
    //-DESCRIPTION-
    /**
     * 	This method extends the inherited createMenuActions method.
     * 	It adds an edit menu item.
     */
    //*************************************************************************	
    protected JPopupMenu createMenuActions(JPopupMenu popupList) {
        // Readers get the popup menu unchanged.
        if (_application.isReader())
            return popupList;

        popupList.add(_ctrlAdd);
        popupList.add(_ctrlEdit);
        popupList.add(_ctrlDel);

        return popupList;
    }

    //*************************************************************************
    //-METHOD-
    //  PROCEDURE:	addData
    //
    //-ARGS-//----------------------+--------------+-------------------------------------
    //   paramType 			 paramName 			data description
    //----------------------+--------------+-------------------------------------
    /*	int                             viewRow		/* The selected row in the view */
    //----------------------+--------------+-------------------------------------
    //-DESCRIPTION-
    /**
     * 	Implements the abstract method in order to add a selection of
     * attribute values to the set.
     */
    //*************************************************************************	
    protected void addData(int viewRow) {
        Window win = SwingUtilities.getWindowAncestor(_ctrlTable);
        DBAttribValueDlgAdd dlg = getDlgAddAttribValue(
        // --
            win,
            _application);

        // The shared dialog keeps state between uses, so its selection is refreshed before each
        // display.
        dlg.refreshSelect();
        dlg.setVisible(true);

        // The dialog is modal, so its result is ready once setVisible returns; a cancel or a
        // missing attribute or value adds nothing.
        if (!dlg.getResult()) {
            return;
        }

        DBAttrib dbAttrib = dlg.getSelectAttrib();
        if (dbAttrib == null)
            return;

        String value = dlg.getSelectValue();
        if (value == null)
            return;

        DBAttrib.Value create = dbAttrib.createInstance(value);

        // A -1 result means the attribute's parent folder is already represented; an error is
        // shown and nothing is marked modified.
        int idx = ((DBAttribValuesTableModel) getTableModel()).addItem(create);
        if (idx == -1) {
            String title = ResMsgObj.getString("DBATTRIB_VALUES_TITLE");
            // The error box uses the parent window title when it has one, and a fixed title
            // otherwise.
            if (win instanceof Frame) {
                title = ((Frame) win).getTitle();
            } else if (win instanceof Dialog) {
                title = ((Dialog) win).getTitle();
            }

            String msg = ResMsgObj.msgFormat(
                "DBATTRIB_VALUES_ERROR_ADD",
                dbAttrib.getRefPath());

            JOptionPane.showMessageDialog(
                JOptionCecilia.getTopContainerOf(_ctrlTable),
                msg,
                title,
                JOptionPane.ERROR_MESSAGE);
        } else {
            setModified(true);
            // The model index is turned into a view index so the new row is selected even if the
            // table is sorted.
            int idxView = _ctrlTable.convertRowIndexToView(idx);
            _ctrlTable.getSelectionModel().setSelectionInterval(idxView, idxView);
            fireChangeDepends();
        }

        return;
    }

    //*************************************************************************
    //-METHOD-
    //  PROCEDURE:	editData
    //
    //-ARGS-//----------------------+--------------+-------------------------------------
    //   paramType 			 paramName 			data description
    //----------------------+--------------+-------------------------------------
    /*	int[]                           viewRows	/* The selected rows in the view */
    //----------------------+--------------+-------------------------------------
    //-DESCRIPTION-
    /**
     * 	Displays an edition dialog showing the selected item attribute,
     * 	in order to modify its value. A value whose attribute is no longer
     * 	consistent is removed instead.
     */
    //*************************************************************************	
    protected void editData(int[] viewRows) {
        // Only a single selected row can be edited; a multiple selection does nothing.
        if (viewRows.length != 1)
            return;

        // Recuperation de la valeur de l'attribut
        int modelRow = _ctrlTable.convertRowIndexToModel(viewRows[0]);
        DBAttrib.Value select = //
        ((DBAttribValuesTableModel) getTableModel()).getItem(modelRow);

        // Recuperation de l'attribut en integrite
        DBAttrib dbAttrib = null;
        DBWrap dbWrap =
            _application.getDAOFactory().findOrCreateWrap(select.getKey().getDBFolder());
        // The attribute is looked up again from its folder so the value is checked against the
        // current attribute.
        if ((dbWrap != null) && (dbWrap instanceof DBAttrib)) {
            dbAttrib = (DBAttrib) dbWrap;
        }

        //-- Si l'attribut en integrite est l'attribut de la valeur
        if ((dbAttrib != null) && (dbAttrib.equals(select.getKey()))) {
            // Alias-typed values are never edited here.
            if (select.getKey().getType() == AttrType.ALIAS)
                return;

            // A null value is shown as an empty string in the dialog.
            String value = select.getValue() == null ? "" : select.getValue().toString();

            Window win = SwingUtilities.getWindowAncestor(_ctrlTable);
            DBAttribValueDlgEdit dlg = new DBAttribValueDlgEdit(win, select.getKey(), value);
            dlg.setVisible(true);

            if (!dlg.getResult())
                return;

            String newValue = dlg.getSelectValue();
            // An unchanged value neither marks the list modified nor notifies listeners.
            if (value.equals(newValue))
                return;

            // setValue returns false when the new text is rejected; the value is then reported as
            // an error and the list stays unmodified.
            if (!select.setValue(newValue)) {
                String title = ResMsgObj.getString("DBATTRIB_VALUES_TITLE");
                if (win instanceof Frame) {
                    title = ((Frame) win).getTitle();
                } else if (win instanceof Dialog) {
                    title = ((Dialog) win).getTitle();
                }

                JOptionPane.showMessageDialog(
                    JOptionCecilia.getTopContainerOf(_ctrlTable),
                    ResMsgObj.getString("DBATTRIB_VALUES_ERROR_CREATE"),
                    title,
                    JOptionPane.ERROR_MESSAGE);
            } else {
                setModified(true);
                ((DBAttribValuesTableModel) getTableModel()).changeItem(select);
                fireChangeDepends();
            }
        } else {
            //-- Sinon si la valeur selectionnee est incoherente avec le systeme
            delData(viewRows);
        }

    }

    //*************************************************************************
    //-METHOD-
    //  PROCEDURE:	delData
    //
    //-ARGS-//----------------------+--------------+-------------------------------------
    //   paramType 			 paramName 			data description
    //----------------------+--------------+-------------------------------------
    /*	int[]                           viewRows	/* The selected rows in the view */
    //----------------------+--------------+-------------------------------------
    //-DESCRIPTION-
    /**
     * 	Implements the abstract method in order to remove
     * 	attributes from the set depending on a view selection.
     */
    //*************************************************************************	
    protected void delData(int[] viewRows) {
        // An empty selection changes nothing and does not set the modified flag.
        if (viewRows.length == 0)
            return;

        setModified(true);

        DBAttribValuesTableModel tableModel = //
        ((DBAttribValuesTableModel) getTableModel());

        if (viewRows.length == 1) {
            tableModel.delItem(_ctrlTable.convertRowIndexToModel(viewRows[0]));
        } else {
            int[] modelRows = new int[viewRows.length];

            for (int i = 0; i < viewRows.length; i++) {
                modelRows[i] = _ctrlTable.convertRowIndexToModel(viewRows[i]);
            }

            // Model rows are deleted from the highest index down so each removal leaves the
            // remaining lower indexes valid. Example: rows {4,1} are removed as 4, then 1.
            Arrays.sort(modelRows);

            for (int i = modelRows.length - 1; i >= 0; i--) {
                tableModel.delItem(modelRows[i]);
            }
        }

        fireChangeDepends();

        return;
    }

    //*************************************************************************
    //-METHOD-
    //  PROCEDURE:	refreshCtrl
    //
    //-ARGS-//----------------------+--------------+-------------------------------------
    //   paramType 			 paramName 			data description
    //----------------------+--------------+-------------------------------------
    //-DESCRIPTION-
    /**
     * 	Implements the abstract method in order to manage
     * 	the action enable at the selected row number.
     */
    //*************************************************************************	
    /**
     * @see com.ralrolin.cecilia.core.swing.table.TablePanel#refreshCtrl()
     */
    protected void refreshCtrl() {
        boolean isEnabled = isEnabled();
        int nbrSel = _ctrlTable.getSelectedRowCount();

        _ctrlAdd.setEnabled(isEnabled);
        // Edit needs exactly one selected row; delete needs at least one.
        _ctrlEdit.setEnabled(isEnabled && (nbrSel == 1));
        _ctrlDel.setEnabled(isEnabled && (nbrSel > 0));
    }

    /** 
     * Set at true if the value list has been modified
     */
    boolean _bIsModified = false;

    /** 
     * Return <code>true</code> if the value list has been modified
     */
    public boolean isModified() {
        return _bIsModified;
    }

    /** 
     * Change the <i>modified</i> flag to a new value
     */
    public void setModified(boolean value) {
        _bIsModified = value;
    }

    List<DependsListener> _listeners = new ArrayList<DependsListener>();

    /** 
     * Add a listener which is notified when the depends file is modify.
     * 
     */
    public void addDependsListener(DependsListener l) {
        // A listener is registered once even if added several times.
        if (!_listeners.contains(l)) {
            _listeners.add(l);
        }
    }

    /** 
     * Remove a listener which is notified when the depends file is modify.
     * 
     */
    public void removeDependsListener(DependsListener l) {
        _listeners.remove(l);
    }

    /**
     * Listeners are notified from last to first, so a listener may remove itself during the call
     * without skipping another one.
     */
    protected void fireChangeDepends() {
        for (int i = _listeners.size() - 1; i >= 0; i--) {
            _listeners.get(i).changeDepends();
        }
    }
}
