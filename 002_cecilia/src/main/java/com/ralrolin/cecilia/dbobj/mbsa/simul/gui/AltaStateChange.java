/*
 * Modal dialog that lists the state variables directly under one folder path of a simulation
 * stepper and lets the user pick one and type a new value. display fills the table model from the
 * stepper and shows the dialog only when there is at least one state, then empties the model
 * again. Editing a value cell records the chosen variable and text and hides the dialog, which
 * ends the modal wait. Close, Enter and Escape instead clear the selection. A caller checks
 * display's result, then reads getSelectVariable and getSelectValue.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

import com.ralrolin.cecilia.core.cecilia.stepper.SimStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewData;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewFolder;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewNode;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewState;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.dbobj.mbsa.simul.ResMsgSimul;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Dialog box to choose a state and its new value
 */
public class AltaStateChange extends JDialogCecilia {

    /**
     * Model holding one row per state; the JTable sees it through a SortFilterModel wrapper.
     */
    TableModelFilterVariable _tableModel;
    JTable _tableCtrl;

    JLabel _lblCurrentNode;

    /**
     * Set only by setValueAt; null after display means no choice was made.
     */
    ViewVariable _select;

    /**
     * Not reset by display, so it is meaningful only when display returned true.
     */
    String _value;

    public AltaStateChange(Window owner) {
        super(owner);
        make(owner);
    }

    private void make(Window owner) {
        init();
        getContentPane().setLayout(new BorderLayout());
        setTitle(ResMsgSimul.getString("DLG_STATE_TITLE"));

        JPanel root = new JPanel(new BorderLayout());

        root.add(new JLabel(ResMsgSimul.getString("DLG_STATE_LIST")), BorderLayout.NORTH);

        _tableModel = new TableModelFilterVariable();

        SortFilterModel sortModel = new SortFilterModel(_tableModel);

        _tableCtrl = new JTable(sortModel);

        sortModel.connectTable(_tableCtrl);

        _tableCtrl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // The value column gets its own renderer and editor. Committing an edit reaches
        // setValueAt, which closes the dialog.
        _tableCtrl.getColumnModel().getColumn(TableModelFilterVariable.COL_SVALUE).setCellRenderer(new TableRendererVarValue());

        _tableCtrl.getColumnModel().getColumn(TableModelFilterVariable.COL_SVALUE).setCellEditor(new AltaStateValueEditor());

        JScrollPane scroll = new JScrollPane(_tableCtrl);

        scroll.setPreferredSize(new Dimension(300, 200));

        root.add(scroll, BorderLayout.CENTER);

        root.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        getContentPane().add(root, BorderLayout.CENTER);

        Box box = Box.createHorizontalBox();
        _lblCurrentNode = new JLabel();
        _lblCurrentNode.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        box.add(_lblCurrentNode);
        getContentPane().add(box, BorderLayout.NORTH);

        JPanel panel = new JPanel();

        // One action serves the button and both the Enter and Cancel keys, and each of them
        // discards any selection.
        AbstractAction actionESC = new AbstractAction(ResMsgSimul.getString("DLG_CLOSE")) {

            @Override
            public void actionPerformed(ActionEvent evt) {
                _select = null;
                setVisible(false);
            }

        };
        panel.add(new JButton(actionESC));

        putAction("CECILIA_ENTER", actionESC);
        putAction("CECILIA_CANCEL", actionESC);

        getContentPane().add(panel, BorderLayout.SOUTH);

        // These widths only set a 2:1 ratio; the table scales them to the space available.
        _tableCtrl.getColumnModel().getColumn(TableModelFilterVariable.COL_NAME).setPreferredWidth(4000);
        _tableCtrl.getColumnModel().getColumn(TableModelFilterVariable.COL_SVALUE).setPreferredWidth(2000);

        pack();

        // Being modal makes setVisible(true) in display block until the dialog is hidden.
        setModal(true);
        setLocationRelativeTo(getParent());
    }

    /**
     * Returns true only if a value cell was edited before the dialog closed. With no matching
     * states the dialog is never shown and the result is false.
     */
    public boolean display(SimStepper stepper, String baseFilter) {

        _select = null;

        _tableModel.defineModel(stepper, baseFilter);

        _lblCurrentNode.setText(ResMsgSimul.getString("DLG_SELECT_NAME") + " " + baseFilter);

        if (_tableModel.getRowCount() > 0) {
            setVisible(true);
        }

        // Empties the model and drops the stepper reference once the dialog is closed, so nothing
        // is held between calls.
        _tableModel.defineModel(null, baseFilter);

        return _select != null;
    }

    public ViewVariable getSelectVariable() {
        return _select;
    }

    public String getSelectValue() {
        return _value;
    }

    class TableModelFilterVariable extends AbstractTableModel {

        public static final int COL_NAME = 0;
        public static final int COL_SVALUE = 1;

        private List<ViewVariable> _states;
        private String _baseFilter;
        private SimStepper _stepper;

        public TableModelFilterVariable() {
            _states = new ArrayList<ViewVariable>();
            _baseFilter = "";
        }

        /**
         * A null stepper yields an empty model. Only direct ViewState children of a ViewFolder
         * found at baseFilter are kept; any other result gives no rows. Rows are sorted by path,
         * then by name.
         */
        public void defineModel(SimStepper stepper, String baseFilter) {
            _states.clear();

            _stepper = stepper;
            _baseFilter = baseFilter;

            if (_stepper != null) {
                ViewData data = stepper.findViewData(baseFilter);
                if (data != null && data instanceof ViewFolder) {
                    ViewFolder folder = (ViewFolder) data;

                    for (int i = 0; i < folder.getChildCount(); i++) {

                        ViewNode child = folder.getChildAt(i);
                        if (child instanceof ViewState) {
                            _states.add((ViewState) child);
                        }
                    }
                }

                Collections.sort(_states, new Comparator<ViewVariable>() {

                    @Override
                    public int compare(ViewVariable o1, ViewVariable o2) {
                        int result = o1.getPath().compareTo(o2.getPath());
                        if (result == 0) {
                            return o1.getName().compareTo(o2.getName());
                        }
                        return result;
                    }
                });

                // The added dot lets COL_NAME strip the whole prefix: filter "sys.a" and final
                // name "sys.a.st" show as "st".
                if (_baseFilter.length() > 0) {
                    _baseFilter = _baseFilter + ".";
                }
            }

            fireTableDataChanged();
        }

        @Override
        public int getRowCount() {
            return _states.size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        public int getColumnWidth(int column) {
            switch (column) {
                case COL_NAME:
                    return 5000;
                case COL_SVALUE:
                    return 2500;
            }
            return 1;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case COL_NAME:
                    return ResMsgSimul.getString("PAN_STEP_NAME");
                case COL_SVALUE:
                    return ResMsgSimul.getString("PAN_STEP_VAR_VALUE");
            }
            // Shown for any column index outside the two defined ones.
            return "<Error>";
        }

        @Override
        public Class getColumnClass(int column) {
            switch (column) {
                default:
                    return String.class;
            }
        }

        /**
         * Column -1 returns the variable and column -2 the stepper, for code that queries the
         * model directly; any other unknown index returns the variable.
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            ViewVariable var = _states.get(rowIndex);
            switch (columnIndex) {
                case COL_NAME:
                    // The prefix is removed by length only, so this relies on each final name
                    // beginning with the dotted filter.
                    return var.getFinalName().substring(_baseFilter.length());
                case COL_SVALUE:
                    return var.getSValue();
                case -1:
                    return var;
                case -2:
                    return _stepper;
            }
            return var;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return columnIndex == COL_SVALUE;
        }

        /**
         * Any edit counts as the user's choice. The model row's variable and the typed text are
         * stored, and hiding the dialog releases the blocked display call.
         */
        @Override
        public void setValueAt(Object item, int row, int column) {
            _select = _states.get(row);
            _value = (String) item;
            setVisible(false);
        }
    }
}
