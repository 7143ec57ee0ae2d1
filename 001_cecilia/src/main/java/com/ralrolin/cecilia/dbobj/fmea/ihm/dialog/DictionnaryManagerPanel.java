/*
 * Modal dialog that lets the user view, add, edit and remove dictionaries in a two-column table of
 * name and description key, kept sorted by name ignoring case. The caller loads the list with
 * setDictionnaries, shows the dialog, then checks canceled() and reads a copy through
 * getDictionnaries(). Add and Edit open a DictionnaryDlg that is given the set of existing names,
 * and each result is stored as a new DefaultDictionnary built from the dialog's name, description
 * and entries. Button enablement is recomputed by updateComponentStates from the table selection
 * and the write-access flag.
 */
package com.ralrolin.cecilia.dbobj.fmea.ihm.dialog;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.fmea.Messages;
import com.ralrolin.cecilia.dbobj.fmea.model.DefaultDictionnary;
import com.ralrolin.cecilia.dbobj.fmea.model.Dictionnary;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class DictionnaryManagerPanel extends JDialog {

    /**
     * Starts true, so closing the window without pressing either button reads as a cancel; only
     * the OK handler sets it false.
     */
    private boolean                    _canceled    = true;

    /**
     * Gates the Add and Remove buttons and double-click editing, and is passed on to each
     * DictionnaryDlg; the Edit button depends on the selection alone.
     */
    private boolean _writeAccess = true;

    /**
     * Used on the initial load and after every add or modify, so rows stay in case-insensitive
     * name order; for example "beta" and "Alpha" become "Alpha", "beta". A null name on the first
     * argument throws NullPointerException.
     */
    Comparator                         _comparator  = new Comparator() {
                                                        public int compare(Object o1, Object o2) {
                                                            return ((Dictionnary) o1).getName().compareToIgnoreCase(
                                                                    ((Dictionnary) o2).getName());
                                                        }
                                                    };

    /**
     * Table model for the JTable; row N of the table is element N of _data, since no row sorter is
     * installed on the table.
     */
    private class DictionnaryTableModel extends AbstractTableModel {

        List<Dictionnary>        _data = new ArrayList<Dictionnary>();

        /**
         * Keeps the given list itself rather than a copy; the outer setDictionnaries hands it a
         * fresh sorted list.
         */
        public void setDictionnaries(List data) {
            _data = data;
            fireTableDataChanged();
        }

        public List getDictionnaries() {
            return _data;
        }

        public Dictionnary getDictionnary(int row) {
            return _data.get(row);
        }

        public void addDictionnary(Dictionnary dico) {
            _data.add(dico);
            Collections.sort(_data, _comparator);
            fireTableDataChanged();
        }

        /**
         * Removes from the highest index down so that earlier removals do not shift the indices
         * still to be removed; with rows {1, 3}, index 3 goes first, then 1. This relies on
         * ascending indices, as JTable.getSelectedRows returns them, and needs a non-empty array,
         * which doRemoveDictionnaries ensures.
         */
        public void removeDictionnaries(int[] rows) {
            for (int i = rows.length - 1; i >= 0; i--) {
                _data.remove(rows[i]);
            }

            fireTableRowsDeleted(rows[0], rows[rows.length - 1]);
        }

        /**
         * Drops the old entry, appends the new one and re-sorts, so a renamed dictionary moves to
         * its new alphabetical position rather than staying at row.
         */
        public void modifyDictionnary(int row, Dictionnary dico) {
            _data.remove(row);

            _data.add(dico);
            Collections.sort(_data, _comparator);
            fireTableDataChanged();
        }

        public int getColumnCount() {
            return 2;
        }

        public Class getColumnClass(int c) {
            switch (c) {
                case 0:
                    return String.class;

                case 1:
                    return String.class;

                default:
                    return String.class;
            }
        }

        public String getColumnName(int col) {
            switch (col) {
                case 0:
                    return Messages.getString("DictionnaryManagerPanel.0");

                case 1:
                    return Messages.getString("DictionnaryManagerPanel.1");

                default:
                    return null;
            }
        }

        /**
         * Treats a null list as empty so the table can be painted before any data is set.
         */
        public int getRowCount() {
            return _data == null ? 0 : _data.size();
        }

        public Object getValueAt(int row, int col) {
            Dictionnary dico = _data.get(row);
            switch (col) {
                case 0:
                    return dico.getName();

                case 1:
                    return dico.getDescriptionKey();

                default:
                    return "";
            }
        }

        /**
         * No cell is editable in place; every change goes through the add or edit dialog.
         */
        public boolean isCellEditable(int row, int col) {
            switch (col) {
                case 0:
                    return false;

                case 1:
                    return false;

                default:
                    return false;
            }
        }
    };

    private DictionnaryTableModel      dataModel    = new DictionnaryTableModel();

    /**
     * Without a row sorter, selected view rows are used directly as model indices in the edit and
     * remove handlers.
     */
    private JTable                     table        = new JTable(dataModel);

    private JScrollPane                scrollpane   = new JScrollPane(table);

    private JButton                    bAdd         = new JButton(Messages.getString("DictionnaryManagerPanel.3")); //$NON-NLS-1$

    private JButton                    bEdit        = new JButton(Messages.getString("DictionnaryManagerPanel.4")); //$NON-NLS-1$

    private JButton                    bRemove      = new JButton(Messages.getString("DictionnaryManagerPanel.5")); //$NON-NLS-1$

    private JButton                    bOk          = new JButton(Messages.getString("DictionnaryManagerPanel.6")); //$NON-NLS-1$

    private JButton                    bCancel      = new JButton(Messages.getString("DictionnaryManagerPanel.7")); //$NON-NLS-1$

    /**
     * Builds the layout: the table on the left takes all extra space, and the buttons sit in a
     * column on the right with OK and Cancel placed below Add, Edit and Remove.
     */
    public DictionnaryManagerPanel(Window owner, String title) throws HeadlessException {
        super(owner, title);
        setModal(true);
        // Runs before any data or selection exists, so Edit and Remove start disabled.
        updateComponentStates();

        JPanel tPanel = new JPanel();
        tPanel.setLayout(new GridBagLayout());
        tPanel.add(scrollpane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        JPanel bPanel = new JPanel(new GridBagLayout());
        bPanel.add(bAdd, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        bPanel.add(bEdit, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        bPanel.add(bRemove, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        bPanel.add(bOk, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        bPanel.add(bCancel, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        panel.add(tPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(bPanel, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        table.getTableHeader().setReorderingAllowed(false);
        table.setPreferredScrollableViewportSize(new Dimension(200, 100));

        getContentPane().add(panel);

        defineListeners();
        pack();
        // Overrides the packed size with a fixed 500 by 250 window.
        setSize(500, 250);

        setLocationRelativeTo(JOptionCecilia.getTopContainerOf(owner));
    }

    /**
     * Copies the caller's collection before sorting, so the caller's own collection is neither
     * reordered nor changed by later edits.
     */
    public void setDictionnaries(Collection<Dictionnary> dictionnaries) {
        List<Dictionnary> lst = new ArrayList<Dictionnary>(dictionnaries);
        Collections.sort(lst, _comparator);
        dataModel.setDictionnaries(lst);
    }

    /**
     * Returns a copy of the current rows, including edits made before a cancel; callers decide by
     * canceled() whether to use it.
     */
    public Collection<Dictionnary> getDictionnaries() {
        return new ArrayList<Dictionnary>(dataModel.getDictionnaries());
    }

    public boolean canceled() {
        return _canceled;
    }

    public void setWriteAccess(boolean b) {
        _writeAccess = b;
        updateComponentStates();
    }

    /**
     * Example: with write access off and one row selected, Add is disabled, Edit enabled and
     * Remove disabled.
     */
    public void updateComponentStates() {
        int count = table.getSelectedRowCount();
        bAdd.setEnabled(_writeAccess);
        bEdit.setEnabled(count != 0);
        bRemove.setEnabled(_writeAccess && (count != 0));
    }

    protected void defineListeners() {
        bAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doAddDictionnary();
            }
        });

        bEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doEditDictionnary();
            }
        });

        bRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doRemoveDictionnaries();
            }
        });

        // Setting the flag before hiding matters because hiding a modal dialog is what lets the
        // caller's setVisible(true) return and read canceled().
        bOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _canceled = false;
                setVisible(false);
                dispose();
            }
        });

        bCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _canceled = true;
                setVisible(false);
                dispose();
            }
        });

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateComponentStates();
            }
        });

        // Double-click editing is allowed only with write access, unlike the Edit button.
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (_writeAccess && SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() == 2)) {
                    doEditDictionnary();
                }
            }
        });
    }

    /**
     * Passes the current names to the dialog; a cancel returns without change, and the finally
     * block disposes the dialog on every path, including that early return.
     */
    void doAddDictionnary() {
        DictionnaryDlg dlg = new DictionnaryDlg(Messages.getString("DictionnaryManagerPanel.8") + " ", true); //$NON-NLS-1$ //$NON-NLS-2$

        try {
            dlg.setNames(getDictionnaryNames());
            dlg.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            dlg.setWriteAccess(_writeAccess);
            dlg.setVisible(true);
            if (dlg.isCanceled()) {
                return;
            }

            String name = dlg.getName();
            String description = dlg.getDescription();
            Collection entries = dlg.getEntries();
            DefaultDictionnary dico = new DefaultDictionnary(name, description, entries);
            dataModel.addDictionnary(dico);
        } finally {
            dlg.dispose();
        }
    }

    /**
     * Edits only the lowest selected row, which getSelectedRow returns when several are selected;
     * the names passed to the dialog include this dictionary's own name.
     */
    void doEditDictionnary() {
        if (table.getSelectedRowCount() == 0) {
            return;
        }

        int row = table.getSelectedRow();
        Dictionnary dico = dataModel.getDictionnary(row);

        DictionnaryDlg dlg = new DictionnaryDlg(Messages.getString("DictionnaryManagerPanel.10") + " '" + dico.getName() + "'", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        try {
            dlg.setNames(getDictionnaryNames());
            dlg.setName(dico.getName());
            dlg.setDescription(dico.getDescriptionKey());
            dlg.setEntries(dico.getEntries());
            dlg.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            dlg.setWriteAccess(_writeAccess);
            dlg.setVisible(true);
            if (dlg.isCanceled()) {
                return;
            }

            String name = dlg.getName();
            String description = dlg.getDescription();
            Collection entries = dlg.getEntries();
            // Replaces the entry with a new object rather than changing the existing one.
            dico = new DefaultDictionnary(name, description, entries);
            dataModel.modifyDictionnary(row, dico);
        } finally {
            dlg.dispose();
        }
    }

    private void doRemoveDictionnaries() {
        if (table.getSelectedRowCount() == 0) {
            return;
        }

        dataModel.removeDictionnaries(table.getSelectedRows());
    }

    /**
     * Collects names into a HashSet, so duplicate names appear once; it reads from a copy of the
     * model's list.
     */
    private Collection getDictionnaryNames() {
        Collection names = new HashSet();

        Iterator<Dictionnary> i = getDictionnaries().iterator();
        while (i.hasNext()) {
            names.add(i.next().getName());
        }

        return names;
    }

    public static void main(String[] args) throws HeadlessException {
    }

}
