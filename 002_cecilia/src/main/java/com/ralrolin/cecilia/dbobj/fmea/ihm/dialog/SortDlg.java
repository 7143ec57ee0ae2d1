/*
 * Modal dialog that lets the user build an ordered list of sort keys over FMEA columns, editing a
 * SortData in place as the table changes. Each table row is an Object[5] holding the column
 * definition, its order label, a formula flag, an operation label and a source column. The table
 * model reads these arrays, and every setValueAt writes the matching change straight through to
 * sortData. Callers call setData before showing the dialog, then read canceled(), getData(),
 * getSources() and getColumns() after it closes; adding and removing rows moves columns between
 * the columns set and the table.
 */
package com.ralrolin.cecilia.dbobj.fmea.ihm.dialog;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.fmea.Messages;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaColumnDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.SortData;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Data flows from the table into sortData as each edit happens; sortData is read back into rows
 * only by setRows.
 */
public class SortDlg extends JDialog {

    private SortData sortData = null;
    /**
     * Columns still available to add, ordered and de-duplicated by name through the comparator, so
     * two definitions with the same name count as one; addRows and setRows take entries out and
     * removeRows puts them back.
     */
    private Set columns = new TreeSet(new Comparator() {
        public int compare(Object o1, Object o2) {
            FmeaColumnDefinition col1 = (FmeaColumnDefinition) o1;
            FmeaColumnDefinition col2 = (FmeaColumnDefinition) o2;
            return col1.getName().compareTo(col2.getName());
        }
    });
    /**
     * Columns that may carry a formula: only rows whose column is in this set get an editable
     * formula checkbox, and only these columns are offered as formula sources.
     */
    private Set numericColumns = new TreeSet(new Comparator() {
        public int compare(Object o1, Object o2) {
            FmeaColumnDefinition col1 = (FmeaColumnDefinition) o1;
            FmeaColumnDefinition col2 = (FmeaColumnDefinition) o2;
            return col1.getName().compareTo(col2.getName());
        }
    });
    /**
     * Starts true so closing the window without pressing OK or Cancel still reports a cancel.
     */
    private boolean canceled = true;

    /**
     * One Object[5] per sort key, in row order: [0] column definition, [1] order label, [2]
     * Boolean formula flag, [3] operation label or null, [4] source column or null.
     */
    private Vector data = new Vector();
    private AbstractTableModel dataModel = new AbstractTableModel() {
        public int getColumnCount() {
            // Only the first two columns are shown unless cell grouping is on; columns 2 to 4
            // still exist in each row array and are just hidden. Before setData supplies a
            // SortData the table has no columns.
            return (sortData == null) ? 0 : ((sortData.getGroupCells()) ? 5 : 2);
        }

        public Class getColumnClass(int c) {
            switch (c) {
                case 0:
                    return String.class;
                case 1:
                    return String.class;
                case 2:
                    return Boolean.class;
                case 3:
                    return String.class;
                case 4:
                    return String.class;
            }
            return String.class;
        }

        public String getColumnName(int col) {
            switch (col) {
                case 0:
                    return Messages.getString("SortDlg.4");
                case 1:
                    return Messages.getString("SortDlg.3");
                case 2:
                    return Messages.getString("SortDlg.2");
                case 3:
                    return Messages.getString("SortDlg.1");
                case 4:
                    return Messages.getString("SortDlg.0");
                default:
                    return null;
            }
        }

        public int getRowCount() {
            return data.size();
        }

        public Object getValueAt(int row, int col) {
            Object[] temp = (Object[]) data.get(row);
            return temp[col];
        }

        // Editability follows the row state: the formula flag only for numeric columns, and
        // operation and source only once that flag is set.
        public boolean isCellEditable(int row, int col) {
            switch (col) {
                case 0:
                    return false;
                case 1:
                    return true;
                case 2:
                    return numericColumns.contains(getValueAt(row, 0));
                case 3:
                    return ((Boolean) getValueAt(row, 2)).booleanValue();
                case 4:
                    return ((Boolean) getValueAt(row, 2)).booleanValue();
            }
            return false;
        }

        // Stores the new value in the row array, then converts it back to the SortData form and
        // forwards it for the row's column.
        public void setValueAt(Object value, int row, int col) {
            Object[] temp = (Object[]) data.get(row);
            temp[col] = value;

            String order = "";
            int operation = 0;
            FmeaColumnDefinition sourceCol = null;

            switch (col) {
                case 1:
                    // The value is compared with the localized ascending label, so any other
                    // value, including the descending label, stores descending.
                    order = (value.toString().equals(Messages.getString("SortDlg.16"))) ? "ascending" : "descending";
                    sortData.setColumnOrder((FmeaColumnDefinition) getValueAt(row, 0), order);
                    break;
                case 2:
                    sortData.setColumnFormula((FmeaColumnDefinition) getValueAt(row, 0), ((Boolean) value).booleanValue());
                    // Rechecked after each formula edit because switching the flag on leaves
                    // operation and source empty, which must disable OK.
                    updateOkButton();
                    break;
                case 3:
                    // Maps the operation label to an index: null gives -1, the SortDlg.22 label
                    // gives 0 and any other label 1; setRows maps 0 back to that same label.
                    operation = (value == null) ? -1 : ((value.toString().equals(Messages.getString("SortDlg.22"))) ? 0 : 1);
                    sortData.setColumnFormulaOperation((FmeaColumnDefinition) getValueAt(row, 0), operation);
                    updateOkButton();
                    break;
                case 4:
                    sourceCol = (FmeaColumnDefinition) value;
                    sortData.setColumnFormulaSourceColumn((FmeaColumnDefinition) getValueAt(row, 0), sourceCol);
                    updateOkButton();
                    break;
            }
        }

    };
    /**
     * Supplies combo-box editors for the order, operation and source columns, each started by a
     * double click; other columns fall back to the default editors, such as the checkbox for the
     * Boolean column.
     */
    private JTable table = new JTable(dataModel) {

        public TableCellEditor getCellEditor(int row, int column) {
            DefaultCellEditor editor = null;
            JComboBox comboBox = null;
            String[] items = null;
            Collection values = null;
            switch (column) {
                case 1:
                    items = new String[2];
                    items[0] = Messages.getString("SortDlg.16");
                    items[1] = Messages.getString("SortDlg.17");
                    comboBox = new JComboBox(items);
                    editor = new DefaultCellEditor(comboBox);
                    editor.setClickCountToStart(2);
                    table.getColumnModel().getColumn(1).setCellEditor(editor);
                    return editor;
                case 3:
                    items = new String[2];
                    items[0] = Messages.getString("SortDlg.22");
                    items[1] = Messages.getString("SortDlg.23");
                    comboBox = new JComboBox(items);
                    editor = new DefaultCellEditor(comboBox);
                    editor.setClickCountToStart(2);
                    table.getColumnModel().getColumn(3).setCellEditor(editor);
                    return editor;
                case 4:

                    // Source choices are the numeric columns minus the row's own column, so a
                    // formula cannot name its own column; for example, with numeric columns A and
                    // B, row A offers only B.
                    values = new ArrayList(numericColumns);
                    values.remove(table.getValueAt(row, 0));
                    // The shared comboSources box gets a fresh model on each edit, so its list
                    // always matches the row being edited.
                    comboSources.setModel(new DefaultComboBoxModel(values.toArray()));
                    editor = new DefaultCellEditor(comboSources);
                    editor.setClickCountToStart(2);

                    return editor;
            }
            return super.getCellEditor(row, column);
        }
    };
    /**
     * Toggles the formula columns through its listener in defineListeners.
     */
    private JCheckBox bGroupCells = new JCheckBox(Messages.getString("SortDlg.9"));
    private JScrollPane scrollpane = new JScrollPane(table);
    private JComboBox comboSources = new JComboBox();
    private JButton bAdd = new JButton(Messages.getString("SortDlg.10"));
    private JButton bRemove = new JButton(Messages.getString("SortDlg.11"));
    private JButton bMoveUp = new JButton(Messages.getString("SortDlg.12"));
    private JButton bMoveDown = new JButton(Messages.getString("SortDlg.13"));
    private JButton bOk = new JButton(Messages.getString("SortDlg.14"));
    private JButton bCancel = new JButton(Messages.getString("SortDlg.15"));

    /**
     * Modal; init builds the whole layout and listeners before the dialog is placed over the
     * owner's top-level container.
     */
    public SortDlg(Frame owner, String title) throws HeadlessException {
        super(owner, title, true);
        init();
        setLocationRelativeTo(JOptionCecilia.getTopContainerOf(owner));
    }

    public SortDlg(Dialog owner, String title) throws HeadlessException {
        super(owner, title, true);
        init();
        setLocationRelativeTo(JOptionCecilia.getTopContainerOf(owner));
    }

    /**
     * Table area on the left, button column on the right; updateOkButton here sees no rows, so OK
     * starts enabled.
     */
    private void init() {
        setModal(true);
        JPanel tPanel = new JPanel();
        tPanel.setLayout(new GridBagLayout());

        tPanel.add(bGroupCells, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        tPanel.add(scrollpane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        JPanel bPanel = new JPanel();
        bPanel.setLayout(new GridBagLayout());

        bPanel.add(bAdd, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        bPanel.add(bRemove, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        bPanel.add(bMoveUp, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        bPanel.add(bMoveDown, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        bPanel.add(bOk, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        bPanel.add(bCancel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.add(tPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(bPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // Reordering stays off because the editors, isCellEditable and updateOkButton address
        // columns by fixed index; a moved header would make them act on the wrong column.
        table.getTableHeader().setReorderingAllowed(false);
        table.setPreferredScrollableViewportSize(new Dimension(200, 100));

        scrollpane.setBorder(new TitledBorder(Messages.getString("SortDlg.18")));



        getContentPane().add(panel);

        defineListeners();

        updateOkButton();

        pack();
        // The fixed size replaces the size pack computed.
        setSize(500, 250);
    }

    /**
     * Order matters: the two-argument setData refills the available columns first, then setRows
     * removes those already used as keys. sortData is set before bGroupCells.setSelected because a
     * changed selection fires the listener that writes to sortData. A null sort starts a fresh
     * SortData built with false.
     */
    public void setData(Vector cols, Vector numCols, SortData sort) {
        setData(cols, numCols);
        sortData = sort;
        if (sortData == null) {
            sortData = new SortData(false);
        }
        bGroupCells.setSelected(sortData.getGroupCells());
        setRows(sortData);
        // A null event makes JTable treat this as a structure change and rebuild its columns, so
        // the 2- or 5-column layout matches the grouping flag.
        table.tableChanged(null);
    }

    public SortData getData() {
        return sortData;
    }

    /**
     * Maps each key column to its formula source column; rows without a formula map to null.
     */
    public Map getSources() {
        Map map = new HashMap();
        for (int row = 0; row < data.size(); row++) {
            map.put(((Object[]) (data.get(row)))[0], ((Object[]) (data.get(row)))[4]);
        }
        return map;
    }

    /**
     * Key columns in the current row order.
     */
    public Vector getColumns() {
        Vector values = new Vector();
        for (int row = 0; row < data.size(); row++) {
            values.add(((Object[]) (data.get(row)))[0]);
        }
        return values;
    }

    public boolean isGroupingCells() {
        return bGroupCells.isSelected();
    }



    public boolean canceled() {
        return canceled;
    }

    /**
     * On hide with no rows left, sortData is dropped so getData returns null; OK and Cancel both
     * pass through here.
     */
    public void setVisible(boolean visible) {

        if (visible) {
            bAdd.requestFocus();
        }
        if (!visible && data.isEmpty()) {
            sortData = null;
        }

        super.setVisible(visible);
    }

    /**
     * Replaces both sets with the given lists; entries with equal names collapse through the
     * comparators.
     */
    protected void setData(Vector cols, Vector numCols) {
        columns.clear();
        columns.addAll(cols);
        numericColumns.clear();
        numericColumns.addAll(numCols);
    }

    /**
     * Swaps two row arrays and makes the same index swap in sortData so both keep one order.
     */
    protected void swapRows(int row1, int row2) {
        Object[] value1 = (Object[]) data.get(row1);
        Object[] value2 = (Object[]) data.get(row2);
        data.set(row1, value2);
        data.set(row2, value1);

        sortData.swapColumns(row1, row2);

    }

    /**
     * Returns true only when a swap happened, which the caller uses to shift the remembered
     * selection; nothing moves when no row is selected or the row is already first.
     */
    protected boolean moveUp(int row) {
        if (table.getSelectedRowCount() == 0) {
            return false;
        }
        if (row == 0) {
            return false;
        }
        swapRows(row - 1, row);

        return true;
    }

    /**
     * Returns true only when a swap happened; nothing moves when no row is selected or the row is
     * already last.
     */
    protected boolean moveDown(int row) {
        if (table.getSelectedRowCount() == 0) {
            return false;
        }
        if (row == table.getRowCount() - 1) {
            return false;
        }

        swapRows(row, row + 1);
        return true;
    }

    /**
     * Rebuilds every row from sort: a sort order other than "ascending" shows as the descending
     * label, and operation and source stay null when no formula is applied.
     */
    protected void setRows(SortData sort) {
        data.clear();

        Object[] clmnInfo = null;
        FmeaColumnDefinition colDef = null;
        if (sort == null) {
            return;
        }
        for (int i = 0; i < sort.getColumnCount(); i++) {

            colDef = sort.getColumnDefinition(i);

            // A column index with no definition gets no row.
            if (colDef == null) {
                continue;
            }

            clmnInfo = new Object[5];
            clmnInfo[0] = colDef;
            clmnInfo[1] = (sort.getColumnSortOrder(i).equals("ascending")) ? Messages.getString("SortDlg.16") : Messages.getString("SortDlg.17");
            clmnInfo[2] = (sort.formulaApplied(i)) ? Boolean.TRUE : Boolean.FALSE;
            clmnInfo[3] = (sort.formulaApplied(i)) ? ((sort.getFormulaOperation(i) == 0) ? Messages.getString("SortDlg.22") : Messages.getString("SortDlg.23")) : null;
            clmnInfo[4] = (sort.formulaApplied(i)) ? sort.getFormulaSourceColumn(i) : null;
            data.add(clmnInfo);
            // A column already used as a key is taken out of the add list.
            columns.remove(clmnInfo[0]);
        }

        // Notifies the table of all loaded rows, then rechecks OK in case a loaded formula lacks
        // an operation or source.
        dataModel.fireTableRowsInserted(0, dataModel.getRowCount() - 1);
        updateOkButton();

    }

    /**
     * Appends one row per picked column with ascending order and no formula, registers it in
     * sortData with the same defaults, and removes it from the add list.
     */
    protected void addRows(Object[] values) {
        Object[] value = null;
        for (int i = 0; i < values.length; i++) {
            value = new Object[5];
            value[0] = values[i];
            value[1] = Messages.getString("SortDlg.16");
            value[2] = Boolean.FALSE;
            value[3] = null;
            value[4] = null;
            data.add(value);
            columns.remove(value[0]);
            sortData.addColumn((FmeaColumnDefinition) value[0], "ascending");
        }
        // The inserted range is the last values.length rows; for example, three existing rows plus
        // two new ones gives rows 3 to 4.
        dataModel.fireTableRowsInserted(dataModel.getRowCount() - values.length, dataModel.getRowCount() - 1);
        updateOkButton();
    }

    protected void removeRows(int[] rows) {
        if (rows.length == 0) {
            return;
        }

        Object[] value = null;
        // Walks the indices from last to first so removing a row never shifts the index of one
        // still to remove; this relies on getSelectedRows returning ascending indices.
        for (int i = rows.length - 1; i >= 0; i--) {
            value = (Object[]) data.remove(rows[i]);
            // The column goes back to the add list so it can be picked again.
            columns.add(value[0]);
            sortData.removeColumn((FmeaColumnDefinition) value[0]);
        }
        // One event spans from the first to the last removed index, covering any unselected rows
        // between them.
        dataModel.fireTableRowsDeleted(rows[0], rows[rows.length - 1]);
        updateOkButton();
    }

    /**
     * OK is disabled while any row has its formula on but lacks an operation or a source; with the
     * formula columns hidden the check is skipped and OK is enabled.
     */
    protected void updateOkButton() {
        for (int i = 0; i < table.getRowCount(); i++) {
            if (table.getColumnCount() > 2) {
                if (table.getValueAt(i, 2) == Boolean.TRUE) {
                    if (table.getValueAt(i, 3) == null || table.getValueAt(i, 4) == null) {
                        bOk.setEnabled(false);
                        return;
                    }
                }
            }
        }
        bOk.setEnabled(true);
    }

    protected void defineListeners() {
        bGroupCells.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Stores the flag in sortData, then rebuilds the columns so the formula columns
                // appear or vanish.
                sortData.setGroupCells(bGroupCells.isSelected());
                table.tableChanged(null);
            }
        });
        bAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The picker is modal, so setVisible blocks until it closes; the selection is read
                // afterwards from its list, and a cancel leaves it empty so nothing is added.
                ColumnListDlg dlg = new ColumnListDlg(SortDlg.this, Messages.getString("SortDlg.28"));
                dlg.setVisible(true);
                dlg.dispose();
                Object[] values = dlg.getSelectedValues();
                addRows(values);
            }
        });

        bRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int[] rows = table.getSelectedRows();
                removeRows(rows);
            }
        });

        bMoveUp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Walks selected rows top-down, and a row moves only if the row above is not a
                // selected row that stayed put, so a selected block at the top stays intact: [0,1]
                // stays [0,1], while [2,3] becomes [1,2].
                int[] rows = table.getSelectedRows();
                for (int i = 0; i < rows.length; i++) {
                    if (i == 0) {
                        rows[i] = (moveUp(rows[i])) ? rows[i] - 1 : rows[i]; // shift selection
                    } else {
                        if (rows[i - 1] != rows[i] - 1) {
                            rows[i] = (moveUp(rows[i])) ? rows[i] - 1 : rows[i];
                        }
                    }
                }
                // A full data change drops the JTable selection, so the moved rows are selected
                // again afterwards.
                dataModel.fireTableDataChanged();
                for (int i = 0; i < rows.length; i++) {
                    table.addRowSelectionInterval(rows[i], rows[i]);
                }
            }
        });

        bMoveDown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Mirror of move up, walked bottom-up: with five rows, [3,4] stays [3,4] while
                // [2,3] becomes [3,4].
                int[] rows = table.getSelectedRows();
                for (int i = rows.length - 1; i >= 0; i--) {
                    if (i == rows.length - 1) {
                        rows[i] = (moveDown(rows[i])) ? rows[i] + 1 : rows[i]; // shift selection
                    } else {
                        if (rows[i + 1] != rows[i] + 1) {
                            rows[i] = (moveDown(rows[i])) ? rows[i] + 1 : rows[i];
                        }
                    }
                }
                dataModel.fireTableDataChanged();
                for (int i = rows.length - 1; i >= 0; i--) {
                    table.addRowSelectionInterval(rows[i], rows[i]);
                }
            }
        });

        bOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Edits are already in sortData; this flag is the only thing OK and Cancel set
                // differently.
                canceled = false;
                setVisible(false);
                dispose();
            }
        });
        bCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                canceled = true;
                setVisible(false);
                dispose();
            }
        });
    }

    /**
     * Modal picker over the columns still available when it is built; OK or a left double-click
     * closes it keeping the selection, Cancel closes it with the selection cleared.
     */
    class ColumnListDlg extends JDialog {

        /**
         * Snapshot of the available columns taken when the picker is created.
         */
        JList list = new JList(columns.toArray());

        public ColumnListDlg(Dialog owner, String title) throws HeadlessException {
            super(owner, title, true);

            JLabel label = new JLabel(Messages.getString("SortDlg.29"));
            JScrollPane scroll = new JScrollPane(list);
            JButton butOk = new JButton(Messages.getString("SortDlg.14"));
            JButton butCancel = new JButton(Messages.getString("SortDlg.15"));

            JPanel bPanel = new JPanel(new GridBagLayout());
            bPanel.add(butOk, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
            bPanel.add(butCancel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            panel.add(scroll, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
            panel.add(bPanel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

            getContentPane().add(panel);
            pack();

            butOk.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                }
            });
            butCancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                    // Clearing the selection makes getSelectedValues empty, so the caller adds no
                    // rows.
                    list.clearSelection();

                }
            });
            list.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if ((e.getClickCount() >= 2) && (SwingUtilities.isLeftMouseButton(e))) {
                        setVisible(false);
                    }
                }
            });

            setLocationRelativeTo(JOptionCecilia.getTopContainerOf(owner));
        }

        public Object[] getSelectedValues() {
            // Selected columns in list order.
            return list.getSelectedValuesList().toArray();
        }
    }

    /**
     *  DEBUG & TEST
     */
    public static void main(String[] args) throws HeadlessException {
        SortDlg sortDlg = new SortDlg((Frame) null, "Sort...");
        Vector columns = new Vector();
        columns.add("Function");
        columns.add("Failure Mode");
        columns.add("Component");
        columns.add("Failure Cause");

        Vector numericColumns = new Vector();
        numericColumns.add("Failure Cause");

        // The two-argument setData attaches no SortData, so sortData stays null.
        sortDlg.setData(columns, numericColumns);
        sortDlg.setVisible(true);
    }
}
