/*
 * Shows a modal dialog for editing a dictionary: a name, a free-text description and a table of
 * named numeric values. Callers fill it with setName, setNames, setDescription and setEntries,
 * show it, then read isCanceled and the getters. Add, Edit and double-click open the nested
 * EditEntryDlg; what it returns becomes a Map.Entry in EntryTableModel, which keeps its rows
 * sorted by key. updateComponentStates enables the controls from the write-access flag and the
 * table selection. OK passes only when checkFields accepts the name.
 */
package com.ralrolin.cecilia.dbobj.fmea.ihm.dialog;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.fmea.Messages;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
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
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Generic dialog to add/edit dictionnary entries. e.g. a title, a description and a set
 * of key/value pairs.
 */
@SuppressWarnings({"FieldCanBeLocal"})
public class DictionnaryDlg extends JDialog
{
    // When true the dialog edits a new dictionary, so checkFields also rejects a name already held
    // in _names.
    private boolean _create = false;
    // Starts true and only a successful OK clears it, so closing the window from its title bar
    // counts as a cancel.
    private boolean _canceled = true;
    // When false, updateComponentStates disables every editing control and double-clicking a row
    // does nothing.
    private boolean _writeAccess = true;
    // Names already taken, used only for the duplicate check in create mode; setNames replaces the
    // whole collection.
    private Collection _names = new HashSet();

    // Orders entries by the text of their keys, ignoring case, so "Alpha" sorts before "beta" even
    // though 'b' is lower case.
    Comparator _comparator = new Comparator() {
        public int compare(Object o1, Object o2)
        {
            return ((Map.Entry) o1).getKey().toString().compareToIgnoreCase(((Map.Entry) o2).getKey().toString());
        }
    };

    // Two read-only columns, key and value, over a list of Map.Entry that addEntry and modifyEntry
    // re-sort after every change.
    private class EntryTableModel extends AbstractTableModel
    {
        List<Map.Entry> _data = new ArrayList();

        public EntryTableModel()
        {
        }

        /**
         * Keeps the given list itself rather than a copy; the dialog's setEntries passes a fresh,
         * already sorted list.
         */
        public void setEntries(List data)
        {
            _data = data;
            fireTableDataChanged();
        }

        public List getEntries()
        {
            return _data;
        }

        /**
         * The new row is appended and the list is then re-sorted, so its index is not known until
         * the sort is done.
         */
        public void addEntry(Map.Entry entry)
        {
            _data.add(entry);
            Collections.sort(_data, _comparator);
            fireTableDataChanged();
        }

        /**
         * Removes from the highest index down so the lower indices still point at the right rows;
         * for selected rows 1 and 3, row 3 goes first and row 1 stays valid.
         */
        public void removeEntries(int[] rows)
        {
            for (int i = rows.length - 1; i >= 0; i--)
            {
                _data.remove(rows[i]);
            }
            fireTableRowsDeleted(rows[0], rows[rows.length - 1]);
        }

        /**
         * Replaces the row by removing it and adding the new entry, then re-sorts, because a
         * changed key can move the entry to another position.
         */
        public void modifyEntry(int row, Map.Entry entry)
        {
            _data.remove(row);
            _data.add(entry);
            Collections.sort(_data, _comparator);
            fireTableDataChanged();
        }

        /**
         * Linear scan comparing keys with equals, so the match is case-sensitive, unlike the sort
         * order; returns null when no key matches.
         */
        public Object getEntryValue(String key)
        {
            for (Iterator i = _data.iterator(); i.hasNext();)
            {
                Map.Entry entry = (Map.Entry) i.next();
                if (entry.getKey().equals(key))
                {
                    return entry.getValue();
                }
            }
            return null;
        }
        /**
         * Presence is judged by a non-null value from getEntryValue.
         */
        public boolean containsKey(String key)
        {
            return (getEntryValue(key) != null);
        }

        public int getColumnCount()
        {
            return 2;
        }

        /**
         * Declaring the value column as Double makes JTable use its number renderer, which
         * right-aligns the values.
         */
        public Class getColumnClass(int col)
        {
            switch (col)
            {
                case 0:
                    return String.class;
                case 1:
                    return Double.class;
            }
            return String.class;

        }

        public String getColumnName(int col)
        {
            switch (col)
            {
                case 0:
                    return Messages.getString("DictionnaryDlg.0"); //$NON-NLS-1$
                case 1:
                    return Messages.getString("DictionnaryDlg.1"); //$NON-NLS-1$
            }
            return null;
        }

        /**
         * A null list counts as zero rows.
         */
        public int getRowCount()
        {
            return (_data == null) ? 0 : _data.size();
        }

        public Object getValueAt(int row, int col)
        {
            Map.Entry entry = _data.get(row);
            switch (col)
            {
                case 0:
                    return entry.getKey();
                case 1:
                    return entry.getValue();
            }
            return ""; //$NON-NLS-1$
        }

        /**
         * Both columns are read-only in the table; changes go through the Edit dialog instead.
         */
        public boolean isCellEditable(int row, int col)
        {
            switch (col)
            {
                case 0:
                    return false;
                case 1:
                    return false;
            }
            return false;
        }
    }

    // Created before _tbl, which the field initializer below builds on top of this model.
    private EntryTableModel _dataModel = new EntryTableModel();

    JLabel _lname = new JLabel(Messages.getString("DictionnaryDlg.3") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
    JLabel _ldesc = new JLabel(Messages.getString("DictionnaryDlg.5") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
    JTextField _tfName = new JTextField();
    // Three rows tall; init uses its preferred height to fix the height of the surrounding scroll
    // pane.
    JTextArea _taDesc = new JTextArea(3, 10);
    JTable _tbl = new JTable(_dataModel);
    JButton _bAdd = new JButton(Messages.getString("DictionnaryDlg.7")); //$NON-NLS-1$
    JButton _bEdit = new JButton(Messages.getString("DictionnaryDlg.8")); //$NON-NLS-1$
    JButton _bRemove = new JButton(Messages.getString("DictionnaryDlg.9")); //$NON-NLS-1$
    JButton _bOk = new JButton(Messages.getString("DictionnaryDlg.10")); //$NON-NLS-1$
    JButton _bCancel = new JButton(Messages.getString("DictionnaryDlg.11")); //$NON-NLS-1$

    // Builds the whole dialog at once; the title is set here because this constructor has no owner
    // to pass it to.
    public DictionnaryDlg(String title, boolean create) throws HeadlessException
    {
        _create = create;
        setTitle(title);
        init();
    }

    // Same as the other constructor but attached to an owner dialog.
    public DictionnaryDlg(Dialog owner, String title, boolean create) throws HeadlessException
    {
        super(owner, title);
        _create = create;
        init();
    }

    public void setName(String name)
    {
        _tfName.setText(name);
    }

    public void setNames(Collection names)
    {
        _names = names;
    }

    public void setDescription(String description)
    {
        _taDesc.setText(description);
    }

    // Copies the collection into a new list and sorts it, so the caller's collection is never
    // reordered or changed by the dialog.
    public void setEntries(Collection entries)
    {
        List<Map.Entry> lst = new ArrayList<Map.Entry>(entries);
        Collections.sort(lst, _comparator);
        _dataModel.setEntries(lst);
    }


    public String getName()
    {
        return _tfName.getText();
    }

    public String getDescription()
    {
        return _taDesc.getText();
    }

    // Returns a copy, so a caller that changes the result does not change the rows shown in the
    // table.
    public Collection getEntries()
    {
        return new ArrayList(_dataModel.getEntries());
    }


    public boolean isCanceled()
    {
        return _canceled;
    }

    // Refreshes the controls at once, so it can be called after the dialog is built.
    public void setWriteAccess(boolean b)
    {
        _writeAccess = b;
        updateComponentStates();
    }

    // Edit and Remove need write access and at least one selected row; Add needs write access
    // only.
    public void updateComponentStates()
    {
        int count = _tbl.getSelectedRowCount();

        _tfName.setEnabled(_writeAccess);
        _taDesc.setEnabled(_writeAccess);
        _bAdd.setEnabled(_writeAccess);
        _bEdit.setEnabled(_writeAccess && (count != 0));
        _bRemove.setEnabled(_writeAccess && (count != 0));
    }

    protected void init()
    {
        // La description
        JScrollPane spTa = new JScrollPane(_taDesc);
        // Width 0 with the same height used as minimum, preferred and maximum keeps the
        // description at a fixed height while GridBag fill sets its width.
        Dimension d = new Dimension(0, _taDesc.getPreferredSize().height + 4);
        spTa.setMaximumSize(d);
        spTa.setMinimumSize(d);
        spTa.setPreferredSize(d);


        // Le data model
        JScrollPane spTbl = new JScrollPane(_tbl);
        spTbl.setPreferredSize(new Dimension(300, 200));

        // OK takes the preferred size of Cancel so the two buttons match.
        d = _bCancel.getPreferredSize();
        _bOk.setPreferredSize(d);
        _bCancel.setPreferredSize(d);

        // Runs before any row can be selected, so Edit and Remove start disabled.
        updateComponentStates();

        JPanel pnl = new JPanel(new GridBagLayout());

        JPanel bPnl = new JPanel(new GridBagLayout());
        bPnl.add(_bAdd,
                 new GridBagConstraints(0, 0, 1, 1, 0, 0,
                                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                        new Insets(0, 5, 5, 5), 0, 0));
        bPnl.add(_bEdit,
                 new GridBagConstraints(0, 1, 1, 1, 0, 0,
                                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                        new Insets(5, 5, 5, 5), 0, 0));
        // The only weighty in the button column belongs to Remove, anchored NORTH, so the spare
        // height falls below it and the three buttons stay at the top.
        bPnl.add(_bRemove,
                 new GridBagConstraints(0, 2, 1, 1, 0, 1,
                                        GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                                        new Insets(5, 5, 5, 5), 0, 0));


        JPanel bottomPnl = new JPanel(new GridBagLayout());
        // Ajout des boutons du bas
        bottomPnl.add(_bOk, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                                                   GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                   new Insets(5, 5, 5, 5), 0, 0));
        bottomPnl.add(_bCancel, new GridBagConstraints(1, 0, 1, 1, 0, 0,
                                                       GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                       new Insets(5, 5, 5, 5), 0, 0));


        // Table and button column share one titled panel; only the table grows sideways, and the
        // whole panel takes the extra height of the dialog.
        JPanel entries = new JPanel(new GridBagLayout());
        entries.setBorder(new TitledBorder(Messages.getString("DictionnaryDlg.12"))); //$NON-NLS-1$
        entries.add(spTbl,
                    new GridBagConstraints(0, 0, 1, 1, 1, 1,
                                           GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                           new Insets(5, 5, 5, 5), 0, 0));
        entries.add(bPnl,
                    new GridBagConstraints(1, 0, 1, 1, 0, 1,
                                           GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                           new Insets(5, 5, 5, 5), 0, 0));


        pnl.add(_lname,
                new GridBagConstraints(0, 0, 1, 1, 0, 0,
                                       GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                       new Insets(5, 5, 5, 5), 0, 0));
        pnl.add(_tfName,
                new GridBagConstraints(1, 0, 1, 1, 1, 0,
                                       GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                       new Insets(5, 5, 5, 5), 0, 0));
        pnl.add(_ldesc,
                new GridBagConstraints(0, 1, 2, 1, 0, 0,
                                       GridBagConstraints.WEST, GridBagConstraints.NONE,
                                       new Insets(5, 5, 5, 5), 0, 0));
        pnl.add(spTa,
                new GridBagConstraints(0, 2, 2, 1, 1, 0,
                                       GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                       new Insets(0, 5, 5, 5), 0, 0));
        pnl.add(entries,
                new GridBagConstraints(0, 3, 3, 1, 1, 1,
                                       GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                       new Insets(5, 5, 5, 5), 0, 0));
        pnl.add(bottomPnl, new GridBagConstraints(0, 4, 4, 3, 1.0, 0.0,
                                                  GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                  new Insets(0, 0, 0, 0), 0, 0));

        getContentPane().add(pnl);
        // pack sizes the window from the finished layout, so it must follow all the add calls.
        pack();
        setModal(true);
        validate();
        // Listeners are attached once here, after the layout is built.
        defineListeners();
        // A null argument centers the dialog on the screen.
        setLocationRelativeTo(null);
    }


    protected void defineListeners()
    {
        _bAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                doAddEntry();
            }
        });

        _bEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                doEditEntry();
            }
        });

        _bRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                doRemoveEntries();
            }
        });

        // Hides without disposing, so the caller can still read the fields once setVisible
        // returns.
        _bOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                if (checkFields())
                {
                    _canceled = false;
                    setVisible(false);
                }
            }
        });
        _bCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                _canceled = true;
                setVisible(false);
            }
        });

        // Every selection change re-evaluates whether Edit and Remove are enabled.
        _tbl.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e)
            {
                updateComponentStates();
            }
        });

        // Dbl click sur une ligne
        _tbl.addMouseListener(new MouseAdapter() {
            // Only left-button double-clicks with write access open the editor; doEditEntry also
            // returns when no row is selected.
            public void mouseClicked(MouseEvent e)
            {
                if (_writeAccess && SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() == 2))
                {
                    doEditEntry();
                }
            }
        });


    }

    /**
     * Vérifie les champs fixes. Le champ Name doit être non vide. Si c'est une nouveauté, on vérifie que le
     * nom ne soit pas déjà pris.
     *
     * @return boolean
     */
    protected boolean checkFields()
    {
        // Only the name is checked here; the entry table has no rule of its own.
        String name = _tfName.getText();
        if (name.length() == 0)
        {
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), Messages.getString("DictionnaryDlg.13"),
                    Messages.getString("ErrorManager.2"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }
        // Duplicates are checked only in create mode, so editing an existing dictionary may keep
        // its current name.
        if (_create && _names.contains(name))
        {
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), Messages.getString("DictionnaryDlg.14"),
                    Messages.getString("ErrorManager.2"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }

        return true;

    }

    /**
     * Point d'intervention pour invalider eventuellement le nom.
     *
     * @param name le nom saisi
     * @return true si OK
     */
    protected boolean isValidName(String name)
    {
        // Toujours ok
        return true;
    }


    /**
     * Ajoute une entrée
     */
    private void doAddEntry()
    {
        // The child dialog is modal and the editor is in create mode, so it rejects names already
        // in the table.
        final EditEntryDlg dlg = new EditEntryDlg(DictionnaryDlg.this, (Messages.getString("DictionnaryDlg.15")), true); //$NON-NLS-1$
        try
        {
            dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            // Blocks until the modal editor is hidden by OK or Cancel, or closed from its title
            // bar.
            dlg.setVisible(true);
            if (dlg.isCanceled())
                return;

            // A second guard on the name, though the editor's own check already rejects an empty
            // name before OK.
            if (dlg.getName() == null || dlg.getName().length() == 0)
                return;

            // The entry does not store a copy: its key and value are read from the editor's fields
            // each time, with the value parsed again as a Double on every call.
            Map.Entry entry = new Map.Entry() {

                public Object getKey()
                {
                    return dlg.getName();
                }

                public Object getValue()
                {
                    return dlg.getValue();
                }

                public Object setValue(Object value)
                {
                    return null;
                }
            };
            // The dialog is disposed in the finally block whatever path is taken, including the
            // early returns.
            _dataModel.addEntry(entry);
        } finally
        {
            dlg.dispose();
        }
    }

    /**
     * Modification d'une entrée
     */
    private void doEditEntry()
    {
        // Only the first selected row is edited when several rows are selected.
        int row = _tbl.getSelectedRow();
        if (row == -1)
            return;

        String name = _dataModel.getValueAt(row, 0).toString();
        // The table column holds the values the editors created with Double.valueOf, hence this
        // cast.
        Double value = (Double) _dataModel.getValueAt(row, 1);

        // Edit mode skips the duplicate-key check in the editor, so the entry can keep its own
        // name.
        final EditEntryDlg dlg = new EditEntryDlg(DictionnaryDlg.this, (Messages.getString("DictionnaryDlg.16")), false); //$NON-NLS-1$
        try
        {
            dlg.setName(name);
            dlg.setValue(value);

            dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            dlg.setVisible(true);
            if (dlg.isCanceled())
                return;

            if (dlg.getName() == null || dlg.getName().length() == 0)
                return;

            // As in doAddEntry, this entry reads the name and value from the editor each time it
            // is asked.
            Map.Entry entry = new Map.Entry() {

                public Object getKey()
                {
                    return dlg.getName();
                }

                public Object getValue()
                {
                    return dlg.getValue();
                }

                public Object setValue(Object val)
                {
                    return null;
                }
            };
            // The edited row is removed and the entry inserted again, so a renamed key moves to
            // its sorted place.
            _dataModel.modifyEntry(row, entry);
        } finally
        {
            dlg.dispose();
        }
    }


    /**
     * Supprime les entrées selectionnées
     */
    private void doRemoveEntries()
    {
        // getSelectedRows lists indices in ascending order, which suits removeEntries deleting
        // them from the end.
        _dataModel.removeEntries(_tbl.getSelectedRows());
    }


    /**
     * Edition d'une entrée. Le nom + une valeur.
     */
    private class EditEntryDlg extends JDialog
    {
        /**
         * True when adding, which enables the check against keys already in the table.
         */
        private boolean create = false;
        private boolean canceled = true;

        private JLabel lName = new JLabel(Messages.getString("DictionnaryDlg.3") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
        private JTextField tfName = new JTextField();
        private JLabel lValue = new JLabel(Messages.getString("DictionnaryDlg.1")); //$NON-NLS-1$
        private JTextField tfValue = new JTextField();
        private JButton bOk = new JButton(Messages.getString("DictionnaryDlg.10")); //$NON-NLS-1$
        private JButton bCancel = new JButton(Messages.getString("DictionnaryDlg.11")); //$NON-NLS-1$

        /**
         * Modal and fully built here; the caller sets name and value, then shows it and reads
         * isCanceled.
         */
        EditEntryDlg(Dialog owner, String title, boolean bCreate) throws HeadlessException
        {
            super(owner, title);
            create = bCreate;
            setModal(true);

            Dimension d = bCancel.getPreferredSize();
            bOk.setPreferredSize(d);
            bCancel.setPreferredSize(d);

            JPanel bottomPnl = new JPanel(new GridBagLayout());
            bottomPnl.add(bOk, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                                                      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                      new Insets(5, 5, 5, 5), 0, 0));
            bottomPnl.add(bCancel, new GridBagConstraints(1, 0, 1, 1, 0, 0,
                                                          GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                          new Insets(5, 5, 5, 5), 0, 0));

            JPanel pnl = new JPanel(new GridBagLayout());
            pnl.add(lName, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                                                  GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                  new Insets(5, 5, 5, 5), 0, 0));
            pnl.add(tfName, new GridBagConstraints(1, 0, 1, 1, 1, 0,
                                                   GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                   new Insets(5, 5, 5, 5), 0, 0));
            pnl.add(lValue, new GridBagConstraints(0, 1, 1, 1, 0, 0,
                                                   GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                   new Insets(5, 5, 5, 5), 0, 0));
            pnl.add(tfValue, new GridBagConstraints(1, 1, 1, 1, 1, 0,
                                                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                    new Insets(5, 5, 5, 5), 0, 0));

            pnl.add(bottomPnl, new GridBagConstraints(0, 2, 2, 1, 1, 0,
                                                      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                      new Insets(5, 5, 5, 5), 0, 0));

            getContentPane().add(pnl);
            pack();
            // Centered on the top container of the owner rather than on the screen.
            setLocationRelativeTo(JOptionCecilia.getTopContainerOf(owner));

            bOk.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    // Calls this class's own checkFields, which also validates the value, not the
                    // outer dialog's.
                    if (checkFields())
                    {
                        canceled = false;
                        setVisible(false);
                    }
                }
            });
            bCancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    canceled = true;
                    setVisible(false);
                }
            });
        }

        public boolean isCanceled()
        {
            return canceled;
        }

        public void setName(String name)
        {
            tfName.setText(name);
        }

        /**
         * The value is shown as Double text, such as "2.5" for 2.5.
         */
        public void setValue(Double value)
        {
            tfValue.setText(String.valueOf(value));
        }

        public String getName()
        {
            return tfName.getText();
        }

        /**
         * Parses the text again on every call; OK has already checked that it parses.
         */
        public Object getValue()
        {
            return Double.valueOf(tfValue.getText());
        }

        /**
         * Checks run in order and stop at the first failure: empty name, duplicate key in create
         * mode, empty value, then a value that Double.valueOf cannot parse.
         */
        protected boolean checkFields()
        {
            String name = tfName.getText();
            if (name.length() == 0)
            {
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), Messages.getString("DictionnaryDlg.13"),
                        Messages.getString("ErrorManager.2"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
                return false;
            }
            // Key lookup is case-sensitive, so "Foo" is accepted when only "foo" exists.
            if (create && _dataModel.containsKey(name))
            {
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), Messages.getString("DictionnaryDlg.14"),
                        Messages.getString("ErrorManager.2"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
                return false;
            } else if (tfValue.getText().length() == 0)
            {
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), Messages.getString("DictionnaryDlg.24"), //$NON-NLS-1$
                        Messages.getString("ErrorManager.2"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
                return false;
            } else
            {
                try
                {
                    // The parse is only a test; the result is thrown away and getValue parses
                    // again later. "1,5" fails here, while "1.5" and "1e3" pass.
                    Double.valueOf(tfValue.getText());
                } catch (NumberFormatException e)
                {
                    JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
                                                  Messages.getString("DictionnaryDlg.25"), //$NON-NLS-1$
                                                  Messages.getString("ErrorManager.2"), //$NON-NLS-1$
                                                  JOptionPane.ERROR_MESSAGE);
                    return false;
                }

            }

            return true;
        }
    }
}
