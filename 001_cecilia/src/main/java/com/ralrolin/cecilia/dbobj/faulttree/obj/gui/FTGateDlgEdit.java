/*
 * Edits one fault-tree gate in a modal dialog: its description, its gate type, K for K-of-N gates,
 * a GSR flag and an ordered list of argument names. Callers get the shared dialog from getInstance
 * and load it with setVariable. verifyParameters then checks the edit, and the caller reads the
 * result through getFTArgs, getFTType, getLabel, getK and isGSR. Argument names are kept as plain
 * strings in _ftArgsModel, which the inner FTArgsPanel edits. verifyParameters resolves those
 * names against the equation given to setVariable, so setVariable must run first. The editable
 * flag decides which button panel is built and which controls accept input.
 */
package com.ralrolin.cecilia.dbobj.faulttree.obj.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.list.ArrayListModel;
import com.ralrolin.cecilia.core.swing.list.ListPanel;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition.Type;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * Reused as one static instance, so values left from a previous edit stay in the controls until
 * setVariable overwrites them.
 */
public class FTGateDlgEdit extends JDialogCecilia {

    /**
     * Holds the cached dialog; it is replaced only when a call asks for a different editable flag.
     */
    private static FTGateDlgEdit __dlg;

    /**
     * One shared dialog is reused. The owner only counts when the dialog is built and placed, which
     * happens on the first call and whenever the editable flag differs from the previous call.
     */
    public static FTGateDlgEdit getInstance(Window owner, boolean isEditable) {
        // A dialog built with the other flag is thrown away because make picks the button panel
        // only once, in the constructor, and never swaps it afterwards.
        if (__dlg != null && __dlg.isEditable() != isEditable) {
            __dlg.dispose();
            __dlg = null;
        }
        if (__dlg == null) {
            __dlg = new FTGateDlgEdit(owner, isEditable);
        }
        __dlg.setEditable(isEditable);
        return __dlg;
    }

    JTextField             _ctrlName;
    JTextArea              _ctrlLabel;
    JComboBox              _ctrlType;
    JComboBox              _ctrlKofN;
    JLabel                 _lblKofN;

    JCheckBox              _ctrlGSR;

    /**
     * Toggles the description, type and K controls together; the name field is left alone because
     * it is disabled permanently when it is created.
     */
    protected void setEditable(boolean value) {
        _bEditable = value;
        _ctrlLabel.setEditable(value);
        _ctrlType.setEnabled(value);
        _ctrlKofN.setEnabled(value);
    }

    protected boolean isEditable() {
        return _bEditable;
    }

    /**
     * Read by refreshCtrlKOfN, FTArgsPanel.refreshCtrl and setVariable, so those methods honour
     * the current read-only state.
     */
    boolean _bEditable;

    /**
     * Constructor
     * 
     * @param owner
     * @param editable
     * @throws java.awt.HeadlessException
     */
    private FTGateDlgEdit(Window owner, boolean editable) throws HeadlessException {
        super(owner, ResMsgArbor.getString("TITLE_EDIT_GATE"), true);
        _bEditable = editable;
        // make must run before fixSize, because pack needs the finished component tree.
        make();
        fixSize(owner);
    }

    protected void fixSize(Window owner) {
        pack();
        // The fixed 720 by 450 size replaces the size that pack computed; pack still lays out the
        // components before the window is placed.
        setSize(720, 450);
        setLocationRelativeTo(JOptionCecilia.getTopContainerOf(owner));
    }

    private void make() {
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(createContentPanel(), BorderLayout.CENTER);
        // This choice is fixed for the life of the dialog, which is why getInstance rebuilds it
        // when editability changes.
        if (isEditable()) {
            getContentPane().add(createButPanel(), BorderLayout.SOUTH);
        } else {
            getContentPane().add(createButPanelClose(), BorderLayout.SOUTH);
        }
        init();
    }

    protected Component createContentPanel() {
        JPanel content = new JPanel(new GridBagLayout());
        // The header sits in row 0 with weighty 0.6 and the arguments in row 2 with weighty 1.0,
        // so extra height is split 0.6 to 1.0. For example, 160 spare pixels give 60 to the header
        // and 100 to the argument list.
        content.add(createFatherPanel(), //
                new GridBagConstraints(0, 0, 1, 1, 1, 0.6, //
                        GridBagConstraints.NORTH, GridBagConstraints.BOTH, //
                        new Insets(5, 5, 5, 5), 0, 0));
        content.add(createFTArgsPanel(), //
                new GridBagConstraints(0, 2, 1, 1, 1, 1.0, //
                        GridBagConstraints.SOUTH, GridBagConstraints.BOTH, //
                        new Insets(5, 5, 5, 5), 0, 0));
        content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        return content;
    }

    private Component createFatherPanel() {
        _ctrlName = new JTextField(20);
        // The name is display-only; only setVariable fills it.
        _ctrlName.setEnabled(false);
        _ctrlLabel = new JTextArea(5, 20);
        _ctrlType = new JComboBox();
        _ctrlType.setEditable(false);
        // The enum constants themselves are the items, so getSelectedItem can be cast straight
        // back to FTDefinition.Type. The order of these calls is the order shown in the list.
        _ctrlType.addItem(FTDefinition.Type.OR);
        _ctrlType.addItem(FTDefinition.Type.AND);
        _ctrlType.addItem(FTDefinition.Type.KOFN);
        _ctrlType.addItem(FTDefinition.Type.XOR);
        _ctrlType.addItem(FTDefinition.Type.NOR);
        _ctrlType.addItem(FTDefinition.Type.NAND);
        _ctrlType.addItem(FTDefinition.Type.NXOR);
        _ctrlType.addItem(FTDefinition.Type.NOT);
        _ctrlType.addItem(FTDefinition.Type.ITE);

        _ctrlType.setRenderer(FTDefinition.Type.getListRenderer());

        // Fires on every selection, including the programmatic one made in setVariable, which
        // keeps the K control in step with the loaded type.
        _ctrlType.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                refreshCtrlKOfN();
            }
        });

        _lblKofN = new JLabel(ResMsgArbor.getString("VOC_K"));
        _ctrlKofN = new JComboBox();

        // Editable so a K outside the preset values 2 to 10 can be typed. The control starts
        // disabled until a K-of-N type is selected.
        _ctrlKofN.setEditable(true);
        _ctrlKofN.setEnabled(false);
        for (int i = 2; i <= 10; i++) {
            _ctrlKofN.addItem(i);
        }
        _ctrlKofN.setEditor(new BasicComboBoxEditor() {

            @Override
            protected JTextField createEditorComponent() {
                // Skipping a setText call with identical text keeps the document, and so the
                // caret, untouched when the combo writes back the value it already shows.
                editor = new JTextField("", 2) {

                    @Override
                    public void setText(String s) {
                        if (getText().equals(s)) {
                            return;
                        }
                        super.setText(s);
                    }
                };
                return editor;
            }

            @Override
            public Object getItem() {
                // Converts the typed text into an Integer of at least 1. For example, "3" gives 3,
                // while "0", "-2" and "abc" all give 0, which verifyParameters later rejects
                // through its k < 1 check. Because an Integer is always returned, getK and
                // verifyParameters can cast the selected item without a type check.
                Object result = super.getItem();
                try {
                    int ires = Integer.parseInt(result.toString());
                    if (ires >= 1) {
                        return ires;
                    }
                } catch (NumberFormatException e) {
                    // non-numeric input is reported as 0
                }
                return 0;
            }
        });
        _ctrlGSR = new JCheckBox(ResMsgArbor.getString("VOC_GSR"));

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JLabel(ResMsgVoc.getString("VOC_NAME")), //
                new GridBagConstraints(0, 0, 1, 1, 0, 0, //
                        GridBagConstraints.WEST, GridBagConstraints.NONE, //
                        new Insets(5, 5, 5, 5), 0, 0));
        panel.add(_ctrlName, //
                new GridBagConstraints(1, 0, 5, 1, 1, 0, //
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, //
                        new Insets(5, 5, 5, 5), 0, 0));
        JScrollPane scrollLabel = new JScrollPane(_ctrlLabel);
        panel.add(new JLabel(ResMsgVoc.getString("VOC_DESCRIPTION")), //
                new GridBagConstraints(0, 1, 1, 1, 0, 0, //
                        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, //
                        new Insets(5, 5, 5, 5), 0, 0));
        panel.add(scrollLabel, //
                new GridBagConstraints(1, 1, 5, 1, 1, 1, //
                        GridBagConstraints.WEST, GridBagConstraints.BOTH, //
                        new Insets(5, 5, 5, 5), 0, 0));

        // Row 2 uses columns 0 to 5: type label, type combo, K label, K combo, a filler with
        // weightx 1, then GSR. The filler pushes the GSR box to the right edge. The name and
        // description fields above span columns 1 to 5 so they match this width.
        int idx = 0;
        panel.add(new JLabel(ResMsgVoc.getString("VOC_TYPE")), //
                new GridBagConstraints(idx++, 2, 1, 1, 0, 0, //
                        GridBagConstraints.WEST, GridBagConstraints.NONE, //
                        new Insets(5, 5, 5, 5), 0, 0));
        panel.add(_ctrlType, //
                new GridBagConstraints(idx++, 2, 1, 1, 0, 0, //
                        GridBagConstraints.WEST, GridBagConstraints.NONE, //
                        new Insets(5, 5, 5, 5), 0, 0));

        panel.add(_lblKofN, //
                new GridBagConstraints(idx++, 2, 1, 1, 0, 0, //
                        GridBagConstraints.WEST, GridBagConstraints.NONE, //
                        new Insets(5, 25, 5, 5), 0, 0));
        panel.add(_ctrlKofN, //
                new GridBagConstraints(idx++, 2, 1, 1, 0, 0, //
                        GridBagConstraints.WEST, GridBagConstraints.NONE, //
                        new Insets(5, 5, 5, 5), 0, 0));

        panel.add(new JLabel(""), //
                new GridBagConstraints(idx++, 2, 1, 1, 1, 0, //
                        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, //
                        new Insets(5, 5, 5, 5), 0, 0));

        panel.add(_ctrlGSR, //
                new GridBagConstraints(idx++, 2, 1, 1, 0, 0, //
                        GridBagConstraints.WEST, GridBagConstraints.NONE, //
                        new Insets(5, 5, 5, 5), 0, 0));

        return panel;
    }

    /**
     * The K label follows the type even in read-only mode, while the K combo also needs
     * editability. For example, an AND gate disables both, and a K-of-N gate shown read-only
     * enables only the label.
     */
    protected void refreshCtrlKOfN() {
        FTDefinition.Type type = (FTDefinition.Type) _ctrlType.getSelectedItem();
        _lblKofN.setEnabled(type == FTDefinition.Type.KOFN);
        _ctrlKofN.setEnabled(type == FTDefinition.Type.KOFN && isEditable());
    }

    /**
     * A list editor over _ftArgsModel: names typed in the text field are added with the Add action
     * or Enter, and selected rows are removed with Delete or moved with up and down actions.
     */
    class FTArgsPanel extends ListPanel {

        JTextField    _ctrlNameArg;
        protected CeciliaAction _ctrlUp;
        protected CeciliaAction _ctrlDown;

        public FTArgsPanel(ListModel model) {
            super(model, true, true);
            // _ctrlNameArg is assigned only in createPanel, so this relies on the superclass
            // constructor having called it. The field has no initializer, which is why the value
            // assigned during super survives; adding "= null" would reset it before this line
            // runs.
            _ctrlNameArg.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "CECILIA_ENTER");
            _ctrlNameArg.getActionMap().put("CECILIA_ENTER", _ctrlAdd);
            _ctrlList.getInputMap().put(KeyStroke.getKeyStroke("DELETE"), "CECILIA_DELETE");
            _ctrlList.getActionMap().put("CECILIA_DELETE", _ctrlDel);
        }

        @Override
        protected Component createPanel() {
            _ctrlNameArg = new JTextField(10);
            // A caret event follows every text edit, so Add is enabled exactly while the field is
            // non-empty.
            _ctrlNameArg.addCaretListener(new CaretListener() {

                public void caretUpdate(CaretEvent e) {
                    _ctrlAdd.setEnabled(!_ctrlNameArg.getText().isEmpty());
                }
            });
            return super.createPanel();
        }

        protected void createActions() {
            // The superclass actions, including _ctrlAdd and _ctrlDel, are created first; the
            // toolbar and popup below use them together with the two actions added here.
            super.createActions();
            _ctrlUp = new CeciliaAction( //
                    ResIcoCore.getImageIcon("BUT_UP"), //
                    ResMsgVoc.getString("VOC_UP"), //
                    ResMsgCore.getString("ACTION_UP_TTIP")) //
            {

                public void actionPerformed(ActionEvent e) {
                    // Moves only the row returned by getSelectedRow, and the selection follows it.
                    // For example, idx 2 moves to 1 and row 1 is selected. idx 0 cannot move up,
                    // and -1 means nothing is selected.
                    int idx = getSelectedRow();
                    if (idx > 0 && idx < _ftArgsModel.getSize()) {
                        _ftArgsModel.up(idx);
                        _ctrlList.setSelectedIndex(idx - 1);
                    }
                }
            };
            _ctrlDown = new CeciliaAction( //
                    ResIcoCore.getImageIcon("BUT_DOWN"), //
                    ResMsgVoc.getString("VOC_DOWN"), //
                    ResMsgCore.getString("ACTION_DOWN_TTIP")) //
            {

                public void actionPerformed(ActionEvent e) {
                    int idx = getSelectedRow();
                    // The upper bound is size - 1 so the last row cannot move down. For example,
                    // with 4 rows, idx 3 is ignored.
                    if (idx >= 0 && idx < _ftArgsModel.getSize() - 1) {
                        _ftArgsModel.down(idx);
                        _ctrlList.setSelectedIndex(idx + 1);
                    }
                }
            };

        }

        @Override
        protected JPopupMenu createMenuActions(JPopupMenu popupList) {
            popupList.add(_ctrlDel);
            popupList.addSeparator();
            popupList.add(_ctrlUp);
            popupList.add(_ctrlDown);
            return popupList;
        }

        @Override
        protected void createToolBarActions(Container aPanel) {
            aPanel.add(_ctrlNameArg);
            aPanel.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
            aPanel.add(_ctrlAdd.createButton(CeciliaAction.BorderStyle.LIGHT));
            aPanel.add(Box.createRigidArea(new Dimension(10, 10)));
            aPanel.add(Box.createHorizontalGlue());
            aPanel.add(_ctrlDel.createButton(CeciliaAction.BorderStyle.LIGHT));
            aPanel.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
            aPanel.add(_ctrlUp.createButton(CeciliaAction.BorderStyle.LIGHT));
            aPanel.add(Box.createRigidArea(CeciliaAction.RIGID_AREA));
            aPanel.add(_ctrlDown.createButton(CeciliaAction.BorderStyle.LIGHT));
        }

        @Override
        protected void refreshCtrl() {
            // In read-only mode, or when the panel is disabled, every action and the name field
            // are switched off.
            if (isEnabled() && FTGateDlgEdit.this.isEditable()) {
                int nbrSelect = getSelectedRowCount();
                boolean canDelete = false;
                boolean canUp = false;
                boolean canDown = false;
                if (nbrSelect > 0) {
                    canDown = true;
                    canUp = true;
                    canDelete = true;

                    // Up is disabled if any selected row is the first row, and down if any is the
                    // last row. For example, with rows {0, 2} selected out of 3, both are disabled
                    // while delete stays enabled.
                    int[] viewRows = getSelectedRows();
                    for (int i = 0; i < nbrSelect; i++) {
                        int modelRow = viewRows[i];
                        if (modelRow == 0) {
                            canUp = false;
                        }
                        if (modelRow == _ftArgsModel.getSize() - 1) {
                            canDown = false;
                        }
                    }
                }
                _ctrlDel.setEnabled(canDelete);
                _ctrlUp.setEnabled(canUp);
                _ctrlDown.setEnabled(canDown);
                if (_ctrlNameArg != null) {
                    _ctrlNameArg.setEditable(true);
                }
                // Add also requires text, matching the caret listener, so a refresh cannot enable
                // Add on an empty field.
                _ctrlAdd.setEnabled(_ctrlNameArg != null && !_ctrlNameArg.getText().isEmpty());
            } else {
                _ctrlAdd.setEnabled(false);
                _ctrlDel.setEnabled(false);
                _ctrlUp.setEnabled(false);
                _ctrlDown.setEnabled(false);
                if (_ctrlNameArg != null) {
                    _ctrlNameArg.setEditable(false);
                }
            }
        }

        @Override
        protected void addData(int idx) {
            String item = _ctrlNameArg.getText();
            if (item == null) {
                return;
            }
            // A non-zero result from DBFactory.verifyName rejects the name with an error dialog,
            // and nothing is inserted.
            if (DBFactory.verifyName(item) != 0) {
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlNameArg), //
                        ResMsgArbor.msgFormat("MSG_ERR_VAR_BADNAME", item), FTGateDlgEdit.this.getTitle(), //
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            // A duplicate name is dropped without any message, so each argument appears at most
            // once in the list.
            if (_ftArgsModel.getList().contains(item)) {
                return;
            }
            _ftArgsModel.insertAt(idx, item);
            // After insertion, -1 selects the last row; any other position selects the row at idx
            // + 1. The text field keeps its content after the insert.
            if (idx == -1) {
                idx = _ftArgsModel.getSize() - 1;
            } else idx++;
            _ctrlList.setSelectedIndex(idx);
        }

        @Override
        protected void delData(int[] idx) {
            // Remove in reverse order
            if (idx.length == 0) {
                return;
            }
            // Going from the highest index down keeps the lower indices valid. For example, with
            // {1, 3}, removing row 1 first would shift the target row 3 to row 2. This assumes idx
            // is in ascending order.
            for (int i = idx.length - 1; i >= 0; i--)
                _ftArgsModel.removeAt(idx[i]);
        }

        /**
         * Called by setVariable so that names from a previous gate do not carry over into the
         * shared dialog.
         */
        protected void clear() {
            this._ctrlNameArg.setText("");
            _ftArgsModel.clear();
        }

    }

    FTArgsPanel         _ftArgsPanel;
    /**
     * Argument names in gate order; getFTArgs and verifyParameters read this list directly.
     */
    ArrayListModel<String> _ftArgsModel;

    private Component createFTArgsPanel() {

        // Created before the panel because FTArgsPanel's actions and delete logic work on this
        // field.
        _ftArgsModel = new ArrayListModel();
        _ftArgsPanel = new FTArgsPanel(_ftArgsModel);
        _ftArgsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), //
                "Arguments"));
        return _ftArgsPanel;

    }

    /**
     * Set by setVariable and used by verifyParameters to resolve names and detect loops.
     */
    FTEquation       _ftEquation;
    FTVariableAbstract _ftVariable;
    FTDefinition  _ftDefinition;

    public void setVariable(FTEquation ftEquation, FTVariableAbstract ftVar, FTDefinition ftDef) {
        _ftEquation = ftEquation;
        _ftVariable = ftVar;
        _ftDefinition = ftDef;
        // ftVar must be non-null, since its name, label and root state are read directly.
        _ctrlName.setText(_ftVariable.getName());
        _ctrlName.setCaretPosition(0);
        _ctrlLabel.setText(_ftVariable.getLabel());
        _ctrlLabel.setCaretPosition(0);
        _ftArgsPanel.clear();
        ArrayList args;
        // With no definition, the list starts empty and GSR is cleared, but the type and K combos
        // keep whatever the previous use of the shared dialog left in them.
        if (_ftDefinition != null) {

            int nbrArg = _ftDefinition.getArgs().size();

            args = new ArrayList(nbrArg);
            _ctrlType.setSelectedItem(_ftDefinition.getType());
            if (_ftDefinition.getType() == FTDefinition.Type.KOFN) {
                // K is loaded only for K-of-N gates; the editable combo accepts a value even when
                // it is not among the presets 2 to 10.
                _ctrlKofN.setSelectedItem(_ftDefinition.getAtLeast());
            }

            for (FTVariableAbstract ftArg : _ftDefinition.getArgs()) {
                args.add(ftArg.getName());
            }
            _ctrlGSR.setSelected(!_ftVariable.isRoot() && _ftDefinition.isGSR());

        } else {
            args = new ArrayList(10);
            _ctrlGSR.setSelected(false);
        }
        _ctrlGSR.setEnabled(!_ftVariable.isRoot() && isEditable());
        _ftArgsModel.setList(args);
    }

    protected boolean verifyParameters() {
        FTDefinition.Type type = (FTDefinition.Type) _ctrlType.getSelectedItem();
        if (type == null) {
            _ctrlType.requestFocus();
            return false;
        }
        List<String> args = _ftArgsModel.getList();
        // The count must lie within the type's getMinArg to getMaxArg range, inclusive at both
        // ends.
        if (args.size() < type.getMinArg() || args.size() > type.getMaxArg()) {
            _ftArgsPanel.getCtrlCollection().requestFocus();
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlType), //
                    ResMsgArbor.msgFormat("MSG_ERR_DAG_NBRARG_DEF", //
                            type.getLabel(), args.size()), //
                    getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (type == FTDefinition.Type.KOFN) {
            // The editor returns 0 for invalid text, so the k < 1 test also catches non-numeric
            // input. A K larger than the argument count is rejected next; for example, K = 3 with
            // 2 arguments fails.
            int k = (Integer) _ctrlKofN.getSelectedItem();
            if (k < 1) {
                _ctrlKofN.requestFocus();
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlKofN), //
                        ResMsgArbor.getString("MSG_ERR_DAG_KOFN"), //
                        getTitle(), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (args.size() < k) {
                _ctrlKofN.requestFocus();
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlKofN), //
                        ResMsgArbor.msgFormat("MSG_ERR_DAG_NBRARG_DEF", //
                                type.getLabel() + " [" + k + "]", args.size()), //
                        getTitle(), JOptionPane.ERROR_MESSAGE);
                return false;
            }

        }
        // Flags are cleared on the whole equation before the searches, and each argument resets
        // its own descendants after its search, so every search starts clean.
        _ftEquation.setFlags(0);
        for (int i = 0; i < args.size(); i++) {
            String argName = args.get(i);
            FTVariableAbstract arg = _ftEquation.getVariable(argName);
            // Names the equation does not know pass without a loop check, and arguments already in
            // the existing definition are skipped. Only newly added, existing variables are
            // tested.
            if (arg != null) {
                if (_ftDefinition != null && _ftDefinition.getArgs().contains(arg)) {
                    continue;
                }
                // When findDescendant reports the edited variable below this argument, the
                // argument is rejected with the loop message.
                boolean loop = arg.findDescendant(_ftVariable);
                arg.resetFlagDescendant(0, true);
                if (loop) {
                    _ftArgsPanel.getCtrlCollection().requestFocus();
                    JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ftArgsPanel), //
                            ResMsgArbor.msgFormat("MSG_ERR_VAR_DOLOOP", argName), //
                            getTitle(), JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the model's list as it stands, which may be unverified if verifyParameters was not
     * called or failed.
     */
    public List<String> getFTArgs() {
        return _ftArgsModel.getList();
    }

    public FTDefinition.Type getFTType() {
        return (FTDefinition.Type) _ctrlType.getSelectedItem();
    }

    public String getLabel() {
        return _ctrlLabel.getText();
    }

    public int getK() {
        // The cast holds because the editor's getItem always returns an Integer; the value can
        // still be 0 unless verifyParameters passed.
        return (Integer) _ctrlKofN.getSelectedItem();
    }

    public boolean isGSR() {
        return _ctrlGSR.isSelected();
    }
}
