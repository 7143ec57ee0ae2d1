/*
 * Edits a list of batch export entries in a table, where each row has a format, a target file and
 * an options cell, and provides toolbar and popup actions to add, delete and move rows. The
 * constructor sets the model's compute key before initialise() builds the actions, editors and
 * table, because the table's column setup and refreshCtrl() both depend on that state.
 * refreshCtrl() runs after every selection or model change: it enables the actions and refills the
 * shared format combo with the formats allowed by the current compute key and attributes.
 * configureComputeKey() switches the key, drops rows whose format the new key does not offer and
 * can rename files. A single left press on the options column opens a format-specific dialog,
 * which writes its settings back into the row's item.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.batch;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.table.LeftDotTableCellRenderer;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.UIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class ExportPanel extends JPanel {
    /**
     * Used only by the options-cell button listener, which logs at finest level.
     */
    private static Logger _LOG = Logger.getLogger(
            ExportPanel.class.getPackage().getName());

    /**
     * Handed to the file path cell editor when it is created.
     */
    Plugable _plugable;

    ExportTableModel _modelTable;
    JTable _ctrlTable;

    CeciliaAction _ctrlAdd;
    CeciliaAction _ctrlDel;
    CeciliaAction _ctrlUp;
    CeciliaAction _ctrlDown;

    JPopupMenu _popupList;

    /**
     * One combo shared by every row as the column 0 editor; refreshCtrl() refills it for whichever
     * row is selected.
     */
    JComboBox _editorFormat;
    ExportEditorFilePath _editorFile;

    /**
     * _defaultPath and _treePath are read only when the add action builds a new item, so they must
     * be configured before rows are added.
     */
    String _defaultPath;
    String _treePath;
    /**
     * Drives which formats are offered, the key given to new items, and the suffix swapped when
     * files are renamed.
     */
    String _computeKey;

    /**
     * The model and _computeKey must exist before initialise(), because initialise() ends in
     * refreshCtrl(), which reads _computeKey through getListFormatAvailable().
     */
    public ExportPanel(Plugable plugable) {
        super(new BorderLayout());
        _plugable = plugable;
        _modelTable = new ExportTableModel();
        // always configure by default with MCS; configureComputeKey() switches to another key
        _computeKey = "MCS";
        _modelTable.configureComputeKey(_computeKey);

        initialise();
    }

    public ExportTableModel getTableModel() {
        return _modelTable;
    }

    public void configureDefaultPath(String value) {
        _defaultPath = value;
    }

    public void configureTreePath(String value) {
        _treePath = value;
    }

    /**
     * Protected so a subclass can supply attributes; a null or empty result hides the two CAA
     * formats in getListFormatAvailable() and is passed to the CAA dialogs when they are first
     * built.
     */
    protected Map<Attr.Key, Set<String>> getAttributes() {
        return null;
    }

    /**
     * Does nothing when the key is unchanged. When reconfig is true, file names carrying the old
     * key are rewritten to carry the new one. _editorFormat must already exist, which initialise()
     * ensures.
     */
    public void configureComputeKey(String value, boolean reconfig) {
        if (_computeKey.equals(value)) {
            return;
        }

        _modelTable.configureComputeKey(value);
        // Under "MEL" the three CAA and tree formats leave the combo, and every row that uses one
        // of them is deleted.
        if (value.equals("MEL")) {
            _editorFormat.removeItem(ExportItem.Format.CAA_DOCBOOK);
            _editorFormat.removeItem(ExportItem.Format.CAA_WORD);
            _editorFormat.removeItem(ExportItem.Format.TREE_WORD);

            // Walks from the last row down so that removing row i does not shift the indices still
            // to be visited.
            for (int i = _modelTable.getRowCount() - 1; 0 <= i; i--) {
                ExportItem item = _modelTable.getItem(i);
                switch (item.getFormat()) {
                    case TREE_WORD:
                    case CAA_WORD:
                    case CAA_DOCBOOK:
                        _modelTable.removeData(i);
                        break;
                }
            }
        } else if (value.equals("MCS")) {
            _editorFormat.addItem(ExportItem.Format.CAA_DOCBOOK);
            _editorFormat.addItem(ExportItem.Format.CAA_WORD);
            _editorFormat.addItem(ExportItem.Format.TREE_WORD);
        }
        if (reconfig) {
            for (int i = 0; i < _modelTable.getRowCount(); i++) {
                ExportItem item = _modelTable.getItem(i);
                File file = item.getFile();
                String oldName = file.getName();
                // Built from the old key, because _computeKey is only reassigned after this loop.
                // With old key "MCS" and new key "MEL", a name ending in ".mcs" plus the format
                // extension becomes the same stem with ".mel" plus that extension.
                String extName = "." + _computeKey.toLowerCase() + item.getFormat()._ext;

                // Names that do not end with the expected suffix, such as files the user renamed
                // by hand, are left untouched.
                if (oldName.endsWith(extName)) {
                    String newName =
                            oldName.substring(0, oldName.length() - extName.length()) +
                                    "." + value.toLowerCase() + item.getFormat()._ext;

                    item.setFile(new File(file.getParent(), newName));
                    // Column 1 is the file column, so only that cell is repainted.
                    _modelTable.fireTableCellUpdated(i, 1);
                }
            }
        }
        // Assigned last so the renaming loop above could still read the previous key.
        _computeKey = value;
        refreshCtrl();
    }

    private void createActions() {
        _ctrlAdd = new CeciliaAction(ResIcoCore.getImageIcon("BUT_ADD"),
                ResCompute.getString("ACTION_ADD_MENU"),
                ResCompute.getString("ACTION_ADD_TTIP")) {
            public void actionPerformed(ActionEvent e) {
                // Captures the selected row before the selection is cleared, since it decides
                // where the new row is inserted.
                int idx = _ctrlTable.getSelectedRow();
                ExportItem item = new ExportItem(_defaultPath, _treePath, _computeKey);

                _ctrlTable.clearSelection();

                List<ExportItem.Format> listFormatAvailable = getListFormatAvailable();
                // With no format available nothing is added, but the selection has already been
                // cleared.
                if (listFormatAvailable.isEmpty()) {
                    return;
                }

                // search the most appropriate format for next added element
                ExportItem.Format newFormat = null;
                // Picks the first available format not yet used by any row. For example, with
                // available formats [A, B, C] and rows using A and C, it picks B. If every format
                // is in use, it falls back to the first.
                for (ExportItem.Format format : listFormatAvailable) {
                    boolean isPresent = false;
                    for (int i = 0; i < _modelTable.getRowCount(); i++) {
                        ExportItem existingItem = _modelTable.getItem(i);
                        if (existingItem.getFormat() == format) {
                            isPresent = true;
                            break;
                        }
                    }
                    if (!isPresent) {
                        newFormat = format;
                        break;
                    }
                }
                if (newFormat == null) {
                    // all formats are already present; retain the first one
                    newFormat = listFormatAvailable.get(0);
                }

                // A RESULT_WORD choice leaves the item as constructed. Any other choice sets the
                // format and, if the name ends with the model's compute key plus RESULT_WORD's
                // extension, swaps that tail for the new format's extension, keeping the key only
                // when withComputeExt() is true.
                if (!newFormat.equals(ExportItem.Format.RESULT_WORD)) {
                    item.setFormat(newFormat);
                    File file = item.getFile();
                    String oldName = file.getName();
                    String extName =
                            _modelTable._computeKey + ExportItem.Format.RESULT_WORD._ext;

                    if (oldName.endsWith(extName)) {
                        String newName =
                                oldName.substring(0, oldName.length() - extName.length()) +
                                        (newFormat.withComputeExt() ?
                                                _modelTable._computeKey : "") + newFormat._ext;
                        item.setFile(new File(file.getParent(), newName));
                    }
                }

                // With no selection the row is appended and becomes the last index. Otherwise it
                // is inserted at the selected index, pushing the old row down. Either way the new
                // row is then selected.
                if (idx == -1) {
                    _modelTable.addData(item);
                    idx = _modelTable.getRowCount() - 1;
                } else {
                    _modelTable.insertData(item, idx);
                }
                _ctrlTable.setRowSelectionInterval(idx, idx);
                refreshCtrl();
            }
        };
        _ctrlDel = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DEL"),
                ResCompute.getString("ACTION_DEL_MENU"),
                ResCompute.getString("ACTION_DEL_TTIP")) {
            public void actionPerformed(ActionEvent e) {
                // JTable returns selected rows in ascending order, so deleting from the end keeps
                // the remaining indices valid.
                int idx[] = _ctrlTable.getSelectedRows();

                for (int i = idx.length - 1; 0 <= i; i--) {
                    _modelTable.removeData(idx[i]);
                }
                // refreshCtrl() is also triggered by the model listener; this call covers the case
                // where the listener is not fired.
                if (0 < idx.length) {
                    refreshCtrl();
                }
            }
        };
        _ctrlUp = new CeciliaAction(ResIcoCore.getImageIcon("BUT_UP"),
                ResCompute.getString("ACTION_UP_MENU"),
                ResCompute.getString("ACTION_UP_TTIP")) {
            public void actionPerformed(ActionEvent e) {
                // Selection is a single interval (see createTable), so min to max is one
                // contiguous block that moves as a whole.
                int idxMin = _ctrlTable.getSelectionModel().getMinSelectionIndex();
                int idxMax = _ctrlTable.getSelectionModel().getMaxSelectionIndex();

                // Only moves when the block does not start at row 0. The selection is shifted up
                // by one so it stays on the moved rows.
                if (idxMin != -1 && 0 < idxMin) {
                    _modelTable.up(idxMin, idxMax);
                    _ctrlTable.setRowSelectionInterval(idxMin - 1, idxMax - 1);

                    refreshCtrl();
                }
            }
        };
        _ctrlDown = new CeciliaAction(ResIcoCore.getImageIcon("BUT_DOWN"),
                ResCompute.getString("ACTION_DOWN_MENU"),
                ResCompute.getString("ACTION_DOWN_TTIP")) {
            public void actionPerformed(ActionEvent e) {
                int idxMin = _ctrlTable.getSelectionModel().getMinSelectionIndex();
                int idxMax = _ctrlTable.getSelectionModel().getMaxSelectionIndex();

                // Only moves when the block ends above the last row; for example, with 5 rows,
                // idxMax must be at most 3.
                if (idxMax != -1 && idxMax < _modelTable.getRowCount() - 1) {
                    _modelTable.down(idxMin, idxMax);
                    _ctrlTable.setRowSelectionInterval(idxMin + 1, idxMax + 1);

                    refreshCtrl();
                }
            }
        };

        // The popup reuses the same action objects as the toolbar, so enabling or disabling an
        // action in refreshCtrl() affects both menu item and button.
        _popupList = new JPopupMenu();
        _popupList.add(_ctrlAdd);
        _popupList.add(_ctrlDel);
        _popupList.add(_ctrlUp);
        _popupList.add(_ctrlDown);
    }

    private void createEditorFormat() {
        // Starts with every format value; the list is narrowed later by configureComputeKey() and
        // refreshCtrl().
        _editorFormat = new JComboBox(ExportItem.Format.values());

        // Each change of the combo's selection re-runs refreshCtrl().
        _editorFormat.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refreshCtrl();
            }
        });
        _editorFormat.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list,
                                                          Object value,
                                                          int index,
                                                          boolean isSelected,
                                                          boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index,
                        isSelected, cellHasFocus);
                // The null check covers rendering an empty combo or an unselected item; otherwise
                // the format's label is shown instead of its enum name.
                if (value != null) {
                    setText(((ExportItem.Format)value).getLabel());
                }
                return this;
            }
        });
    }

    private void createEditorFile() {
        ExportEditorFilePath.ExtendedFileFilter fileFilter = new ExportEditorFilePath.ExtendedFileFilter() {
            public String getDescription() {
                return ResMsgCore.getString("FILE_TYPE_XML");
            }

            // Directories are accepted so the chooser can navigate into them. Files match on a
            // case-insensitive ".xml" suffix of the absolute path.
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }

                if (f.getAbsolutePath().toLowerCase().endsWith(".xml")) {
                    return true;
                }

                return false;
            }

            public String getDefaultExtension() {
                return ".xml";
            }
        };

        _editorFile = new ExportEditorFilePath(_plugable, fileFilter);
    }

    /**
     * Paints a "..." button in the options column. As a Swing renderer it is only painted, so its
     * button never receives clicks; those are handled by the table's mouse listener, which calls
     * editOptionsExport().
     */
    class OptsCellRenderer extends JPanel implements TableCellRenderer, UIResource {
        public OptsCellRenderer() {
            super(new GridBagLayout());

            JButton ctrlBut = new JButton("...");
            ctrlBut.setHorizontalAlignment(JButton.CENTER);
            ctrlBut.setEnabled(true);
            ctrlBut.setMargin(new Insets(0, 0, 0, 0));
            ctrlBut.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _LOG.finest("optRenderer");
                }
            });

            add(ctrlBut, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE,
                    new Insets(2, 2, 2, 2), 0, 0));
        }

        /**
         * Follows the table's selection colours and shows the row item's options summary as the
         * tooltip, or none when the row has no item.
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column) {
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }

            ExportItem item = _modelTable.getItem(row);
            if (item != null) {
                setToolTipText(item.getAbstractOptions());
            } else {
                setToolTipText(null);
            }

            return this;
        }
    }

    private void createTable() {
        // Overriding this method re-applies widths and editors every time JTable rebuilds columns
        // from the model, including the first build inside the JTable constructor. That is why
        // _editorFormat and _editorFile must be created before createTable().
        _ctrlTable = new JTable(_modelTable) {
            public void createDefaultColumnsFromModel() {
                super.createDefaultColumnsFromModel();
                for (int col = 0; col < getColumnCount(); col++) {
                    TableColumn tcol = getColumnModel().getColumn(col);
                    int width = 90;
                    TableCellEditor editor = null;

                    // Column 0 edits the format with a max width of 90, column 1 edits the file
                    // with a preferred width of 275, and column 2 (options) is capped at 35. Any
                    // other column keeps the default of 90 and its default editor.
                    switch (col) {
                        case 0:
                            width = 90;
                            editor = new DefaultCellEditor(_editorFormat);
                            tcol.setMaxWidth(width);
                            break;
                        case 1:
                            width = 275;
                            editor = _editorFile;
                            break;
                        case 2:
                            width = 35;
                            tcol.setMaxWidth(width);
                            break;
                        default:
                            break;
                    }

                    if (editor != null) {
                        tcol.setCellEditor(editor);
                    }
                    tcol.setPreferredWidth(width);
                }
            }
        };
        // Adds 10 pixels to the row height so the options button fits inside a row.
        _ctrlTable.setRowHeight(_ctrlTable.getRowHeight() + 10);
        _ctrlTable.setDefaultRenderer(ExportItem.Format.class, new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(javax.swing.JTable table,
                                                           Object value, boolean isSelected,
                                                           boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // Casts and reads the label without a null check, so every value in a column of
                // this class must be non-null.
                setText(((ExportItem.Format)value).getLabel());
                return this;
            }
        });
        _ctrlTable.setDefaultRenderer(File.class, new LeftDotTableCellRenderer());
        OptsCellRenderer optRenderer = new OptsCellRenderer();
        // Applies to any model column whose class is Boolean, which is how the options column gets
        // its button look.
        _ctrlTable.setDefaultRenderer(Boolean.class, optRenderer);
        _ctrlTable.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Only single presses with the left button open options; a double press is ignored
                // here.
                if (e.getClickCount() != 1) {
                    return;
                }
                if (SwingUtilities.isLeftMouseButton(e)) {
                    Point p = e.getPoint();
                    // Converts view indices to model indices. A press below the last row gives -1,
                    // which the row check rejects.
                    int row =
                            _ctrlTable.convertRowIndexToModel(_ctrlTable.rowAtPoint(p));
                    int column =
                            _ctrlTable.convertColumnIndexToModel(_ctrlTable.columnAtPoint(p));

                    if (0 <= row && column == 2) {
                        editOptionsExport(row);
                    }
                }
            }
        });
        // The popup is also set on the scroll pane (createScrollTable), so a right press in the
        // empty area under the rows still shows it.
        _ctrlTable.setComponentPopupMenu(_popupList);
        _ctrlTable.setPreferredScrollableViewportSize(new Dimension(400, 50));

        ListSelectionModel selMod = _ctrlTable.getSelectionModel();
        // Single-interval selection guarantees the contiguous block that the up and down actions
        // rely on.
        selMod.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        selMod.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                refreshCtrl();
            }
        });
        // Keeps action enablement and the format combo in step with additions, removals and cell
        // updates.
        _modelTable.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                refreshCtrl();
            }
        });
    }

    private JScrollPane createScrollTable() {
        JScrollPane scrollTable = new JScrollPane(_ctrlTable);
        scrollTable.setComponentPopupMenu(_popupList);
        return scrollTable;
    }

    /**
     * Order matters: actions come first for the toolbar, the editors come before createTable()
     * whose column setup uses them, and refreshCtrl() runs last, once the table exists.
     */
    protected void initialise() {
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        createActions();

        JToolBar toolbar = new JToolBar();
        toolbar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        toolbar.setFloatable(false);

        toolbar.add(Box.createGlue());
        toolbar.add(_ctrlAdd.createButton(CeciliaAction.BorderStyle.LIGHT));
        toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        toolbar.add(_ctrlDel.createButton(CeciliaAction.BorderStyle.LIGHT));
        toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        toolbar.add(_ctrlUp.createButton(CeciliaAction.BorderStyle.LIGHT));
        toolbar.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
        toolbar.add(_ctrlDown.createButton(CeciliaAction.BorderStyle.LIGHT));
        add(toolbar, BorderLayout.NORTH);
        createEditorFormat();
        createEditorFile();
        createTable();
        add(createScrollTable(), BorderLayout.CENTER);
        refreshCtrl();
    }

    /**
     * Delete needs a selection, Up needs the block to start after row 0, and Down needs it to end
     * before the last row. For example, with 4 rows and rows 2 to 3 selected, Up is enabled and
     * Down is not.
     */
    protected void refreshCtrl() {
        int nbrSel = _ctrlTable.getSelectedRowCount();
        int nbrElt = _ctrlTable.getRowCount();

        _ctrlDel.setEnabled(0 < nbrSel);
        _ctrlUp.setEnabled(0 < nbrSel &&
                0 < _ctrlTable.getSelectionModel().getMinSelectionIndex());
        _ctrlDown.setEnabled(0 < nbrSel &&
                _ctrlTable.getSelectionModel().getMaxSelectionIndex() < nbrElt - 1);

        // refresh combo list
        int selectedRow = _ctrlTable.getSelectedRow();
        // The row count check guards against a selection index that still points past the model
        // after rows were removed.
        if ((selectedRow != -1) && (_modelTable.getRowCount() > selectedRow)) {
            ExportItem item = _modelTable.getItem(selectedRow);
            ExportItem.Format currentValue = item.getFormat();

            _editorFormat.removeAllItems();
            for (ExportItem.Format formatAvailable : getListFormatAvailable()) {
                _editorFormat.addItem(formatAvailable);
            }

            // If the row's current format is no longer offered, for instance a CAA format once
            // attributes are absent, it is appended so the editor can still show the row's value.
            if (((DefaultComboBoxModel)_editorFormat.getModel()).getIndexOf(currentValue) == -1) {
                _editorFormat.addItem(currentValue);
            }

            _editorFormat.updateUI();
        }
    }

    /**
     * Copies the formats for the current compute key into a new mutable list, so the removals
     * below do not touch the source. CAA_DOCBOOK and CAA_WORD are dropped whenever getAttributes()
     * is null or empty.
     */
    public final List<ExportItem.Format> getListFormatAvailable() {
        List<ExportItem.Format> listFormatAvailable = new ArrayList<ExportItem.Format>();
        for (ExportItem.Format format : ExportItem.Format.getValues(_computeKey)) {
            listFormatAvailable.add(format);
        }

        if ((getAttributes() == null) || (getAttributes().isEmpty())) {
            listFormatAvailable.remove(ExportItem.Format.CAA_DOCBOOK);
            listFormatAvailable.remove(ExportItem.Format.CAA_WORD);
        }

        return listFormatAvailable;
    }
    ///////////////////////////////////////////////////////////////////////////
    ///
    ///					EDITION DES OPTIONS D'EXPORT
    ///
    ///////////////////////////////////////////////////////////////////////////

    /**
     * edit Export options
     *
     * @param row int
     */
    protected void editOptionsExport(int row) {
        // Sends each format to its own options dialog. EVENTS_WORD and RESULT_WORD share the Word
        // dialog, and every other format gets the plain one-hour checkbox dialog.
        ExportItem item = _modelTable.getItem(row);

        switch (item.getFormat()) {
            case TREE_WORD:
                editTreeExport(item, row);
                break;
            case CAA_WORD:
                editCAAWordExport(item, row);
                break;
            case CAA_DOCBOOK:
                editCAAExport(item, row);
                break;
            case EVENTS_WORD:
            case RESULT_WORD:
                editWordExport(item, row);
                break;
            default:
                editDefaultExport(item, row);
                break;
        }
    }

    /**
     * One checkbox reused by every call to editDefaultExport(); its state is reset from the item
     * before each dialog is shown.
     */
    JCheckBox _ctrlForOneHour = new JCheckBox(
            ResCompute.getString("KEY_0050"));

    /**
     * edit default for one hour
     *
     * @param item ExportItem
     */
    private void editDefaultExport(ExportItem item, int row) {
        // The original value is kept so the item is only written, and column 2 only repainted,
        // when the user confirms with OK and the box actually changed.
        boolean forOneHour = item.isForOneHour();
        Object[] params = {_ctrlForOneHour};
        int result;

        _ctrlForOneHour.setSelected(forOneHour);
        result =
                JOptionPane.showConfirmDialog(JOptionCecilia.getTopContainerOf(_ctrlTable),
                        params,
                        ResCompute.getString(
                                "BATCH_EXPORT_OPTS_TITLE"),
                        JOptionPane.OK_CANCEL_OPTION);
        if (result == JOptionPane.OK_OPTION && forOneHour !=
                _ctrlForOneHour.isSelected()) {
            item.setForOneHour(_ctrlForOneHour.isSelected());
            _modelTable.fireTableCellUpdated(row, 2);
        }
    }

    ExportItemWordPanel.ExportItemWordDlg _wordOptionsDlg = null;

    /**
     * edition des options d'export Word
     *
     * @param item ExportItem
     */
    private void editWordExport(ExportItem item, int row) {
        // The dialog is built, packed and positioned once, then reused; later calls only reload it
        // from the current item.
        if (_wordOptionsDlg == null) {
            _wordOptionsDlg = new ExportItemWordPanel.ExportItemWordDlg(SwingUtilities.getWindowAncestor(_ctrlTable));
            _wordOptionsDlg.pack();
            _wordOptionsDlg.setLocationRelativeTo(_ctrlTable);
        }
        _wordOptionsDlg.getPanel().setForOneHour(item.isForOneHour());
        _wordOptionsDlg.getPanel().configureDlg(item.getWordOptions());
        _wordOptionsDlg.setVisible(true);
        // Only a positive result copies the one-hour flag and the panel's settings back into the
        // item. Column 2 is then repainted so its tooltip shows the new options.
        if (_wordOptionsDlg.getResult()) {
            item.setForOneHour(_wordOptionsDlg.getPanel().isForOneHour());
            _wordOptionsDlg.getPanel().configureOptions(item.getWordOptions());
            _modelTable.fireTableCellUpdated(row, 2);
        }
    }

    ExportItemWordTreePanel.ExportItemWordTreeDlg _treeOptionsDlg = null;

    /**
     * edition des options d'export Tree
     *
     * @param item ExportItem
     */
    private void editTreeExport(ExportItem item, int row) {
        // Built once and reused like the Word dialog. It shares the item's Word options object but
        // uses the tree panel to edit them.
        if (_treeOptionsDlg == null) {
            _treeOptionsDlg =
                    new ExportItemWordTreePanel.ExportItemWordTreeDlg(SwingUtilities.getWindowAncestor(_ctrlTable));
            _treeOptionsDlg.pack();
            _treeOptionsDlg.setLocationRelativeTo(_ctrlTable);
        }
        _treeOptionsDlg.getPanel().setForOneHour(item.isForOneHour());
        _treeOptionsDlg.getPanel().configureDlg(item.getWordOptions());
        _treeOptionsDlg.setVisible(true);
        if (_treeOptionsDlg.getResult()) {
            item.setForOneHour(_treeOptionsDlg.getPanel().isForOneHour());
            _treeOptionsDlg.getPanel().configureOptions(item.getWordOptions());
            _modelTable.fireTableCellUpdated(row, 2);
        }
    }

    ExportItemCAAPanel.ExportItemCAADlg _caaOptionsDlg = null;

    /**
     * edition des options d'export CAA
     *
     * @param item ExportItem
     */
    private void editCAAExport(ExportItem item, int row) {
        // The attributes are handed to the panel only when the dialog is first built, so later
        // changes to getAttributes() are not seen by this dialog.
        if (_caaOptionsDlg == null) {
            _caaOptionsDlg =
                    new ExportItemCAAPanel.ExportItemCAADlg(SwingUtilities.getWindowAncestor(_ctrlTable));
            _caaOptionsDlg.getPanel().setAttributes(getAttributes());
            _caaOptionsDlg.pack();
            _caaOptionsDlg.setLocationRelativeTo(_ctrlTable);
        }
        _caaOptionsDlg.getPanel().setForOneHour(item.isForOneHour());
        _caaOptionsDlg.getPanel().configureDlg(item.getCAAOptions());
        _caaOptionsDlg.setVisible(true);
        if (_caaOptionsDlg.getResult()) {
            item.setForOneHour(_caaOptionsDlg.getPanel().isForOneHour());
            _caaOptionsDlg.getPanel().configureOptions(item.getCAAOptions());
            _modelTable.fireTableCellUpdated(row, 2);
        }
    }

    ExportItemWordWithCAAPanel.ExportItemWordWithCAADlg _caaWithWordOptionsDlg = null;
    /**
     * edition des options d'export Word + CAA
     *
     * @param item ExportItem
     */
    private void editCAAWordExport(ExportItem item, int row) {
        // Loads and stores both the Word and the CAA options of the item. As with the CAA dialog,
        // attributes are read only at creation.
        if (_caaWithWordOptionsDlg == null) {
            _caaWithWordOptionsDlg =
                    new ExportItemWordWithCAAPanel.ExportItemWordWithCAADlg(SwingUtilities.getWindowAncestor(_ctrlTable));
            _caaWithWordOptionsDlg.getPanel().setAttributes(getAttributes());
            _caaWithWordOptionsDlg.pack();
            _caaWithWordOptionsDlg.setLocationRelativeTo(_ctrlTable);
        }
        _caaWithWordOptionsDlg.getPanel().setForOneHour(item.isForOneHour());
        _caaWithWordOptionsDlg.getPanel().configureDlg(item.getWordOptions(), item.getCAAOptions());
        _caaWithWordOptionsDlg.setVisible(true);
        if (_caaWithWordOptionsDlg.getResult()) {
            item.setForOneHour(_caaWithWordOptionsDlg.getPanel().isForOneHour());
            _caaWithWordOptionsDlg.getPanel().configureOptions(item.getWordOptions(), item.getCAAOptions());
            _modelTable.fireTableCellUpdated(row, 2);
        }
    }
}
