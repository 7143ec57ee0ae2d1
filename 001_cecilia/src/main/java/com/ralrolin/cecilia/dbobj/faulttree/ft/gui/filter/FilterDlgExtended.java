/*
 * Builds a modal filter dialog for fault-tree events, with optional project, system and tree text
 * filters followed by event filters on type, name, remark, law value and attribute criterion.
 * Construction only sets the title; setOnlyEventFilter must be called before create(), which
 * fetches attributes from the subclass, merges enum values, lays out every row and packs. Each
 * type or event checkbox change runs updateCtrls, which recomputes which rows are enabled and
 * clears selections that no longer apply. Callers read the outcome through getters that return the
 * live Swing controls, and verifyParameters blocks OK while the law value is not a number.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.filter;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.ToggleBorderLayout;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrCriterion;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrType;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.attrib.gui.AttributeCriterionPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Fields for filter, with category for event and gate (given by parameter)
 *
 */
public abstract class FilterDlgExtended extends JDialogCecilia {

    // Attributes
    Map<DBAttrib, Set<String>> _attributes;

    // Project, system and tree
    JCheckBox _projectCheck;
    /**
     * The project, system and tree controls are built only when create() runs with the event-only
     * flag off; otherwise they stay null and their getters return null.
     */
    JTextField _projectText;

    JCheckBox _systemCheck;
    JTextField _systemText;

    JCheckBox _treeCheck;
    JTextField _treeText;

    // Events
    JCheckBox _eventSelectCheck;

    // Event types
    JCheckBox _evtTypeGateCheck;
    JCheckBox _evtTypeLeafCheck;
    JCheckBox _evtTypeSubTreeCheck;
    JCheckBox _evtTypeRootCheck;
    JCheckBox _evtTypeDSFCheck;
    JCheckBox _evtTypeInspectedCheck;
    JCheckBox _evtTypeTestedCheck;
    JButton _evtTypeAllBut;
    JButton _evtTypeNoneBut;

    // Event laws
    JCheckBox _evtLawCheck;
    /**
     * Holds FilterLaw.Type items, so getEvtLawType can cast the selection directly.
     */
    JComboBox _evtLawTypeCBox;
    JComboBox _evtLawOpCBox;
    JTextField _evtLawText;

    // Event attribute
    JCheckBox _evtAttrCheck;    // Apply attribute selection
    /**
     * Read-only display filled by refreshAttrText from _evtAttrSelect.
     */
    JTextField _evtAttrText;    // Attribute and criterion description
    JButton _evtAttrBut;        // Select the criterion
    /**
     * Null means no criterion has been chosen; updateCtrls unchecks _evtAttrCheck whenever this is
     * null.
     */
    AttrCriterion _evtAttrSelect;   // Current criterion

    // Event name
    JCheckBox _evtNameCheck;
    JTextField _evtNameText;

    // Event remark
    JCheckBox _evtRemarkCheck;
    JTextField _evtRemarkText;

    /**
     * Dialog box to select attribute and criterion
     */
    protected static class DlgSelectCriterion extends JDialogCecilia {

        /**
         * Built with null and given the attribute map by the edit listener before the dialog is
         * shown.
         */
        AttributeCriterionPanel _ctrlPanel = new AttributeCriterionPanel(null);

        DlgSelectCriterion(Window win) {

            // Modal, so setVisible in the edit listener blocks until the user closes it and the
            // result can be read right after.
            super(win, ResMsgArbor.getString("KEY_1102"), true);

            setLayout(new BorderLayout());
            add(_ctrlPanel, BorderLayout.CENTER);
            add(createButPanel(true), BorderLayout.SOUTH);

            init();
            pack();

            // Centres the dialog on the top container of the owner window rather than on the
            // attribute button.
            setLocationRelativeTo(JOptionCecilia.getTopContainerOf(win));
        }

        @Override
        protected boolean verifyParameters() {
            // The OK check is delegated to the criterion panel's own validation.
            return _ctrlPanel.verifyParameters();
        }
    }

    /**
     * One shared listener; it is added to the event checkbox and to all seven type checkboxes, so
     * every change there re-runs updateCtrls.
     */
    ActionListener _updaterCtrls = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            updateCtrls();
        }
    };

    /**
     * The checkbox label comes from the filter object's toString.
     */
    JCheckBox createCheckBox(FilterAbstract filterData) {

        return new JCheckBox(filterData.toString());
    }

    JTextField createTextField() {

        // Fifty columns wide and read-only; it becomes editable only through the checkbox listener
        // added in prepareStringFilter or through copyToCtrl.
        JTextField result = new JTextField("");
        result.setColumns(50);
        result.setEditable(false);

        return result;
    }

    /**
     * Places the checkbox in column 0 and the text in columns 1 to 5 with horizontal weight 1, so
     * the text field takes all extra width; idxRow chooses the grid row.
     */
    void prepareStringFilter(JPanel owner, int idxRow, JCheckBox check, JTextField text) {

        owner.add(check, new GridBagConstraints(0, idxRow, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        owner.add(text, new GridBagConstraints(1, idxRow, 5, 1, 1, 0,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0));

        check.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The text is editable exactly while its checkbox is checked.
                text.setEditable(check.isSelected());
            }
        });
    }

    public void copyToCtrl(FilterString filterString, JCheckBox check, JTextField text) {

        check.setSelected(filterString.isSelected());
        text.setText(filterString.getSearchString());
        // Editability follows the restored checkbox so the text and box stay consistent.
        text.setEditable(check.isSelected());
    }

    public void copyFromCtrl(FilterString filterString, JCheckBox check, JTextField text) {

        // A filter counts as selected only when the box is checked and the text is non-empty; for
        // example, checked with "" gives setSelected(false) and the previous search string is left
        // as it was.
        boolean select = check.isSelected() && text.getText().length() > 0;
        filterString.setSelected(select);
        if (select) {
            filterString.setSearchString(text.getText());
        }
    }

    /**
     * May return null, in which case create() uses an empty map; the value sets must be mutable
     * because create() adds enum values to them.
     */
    protected abstract Map<DBAttrib, Set<String>> createAttributes();

    public FilterDlgExtended(Window win) {

        super(win, ResMsgVoc.getString("VOC_FILTER"), true);
    }

    /**
     * Read by create() to choose which rows to build and by updateCtrls to decide whether type
     * boxes follow the event checkbox; changing it after create() leaves the two out of step.
     */
    boolean _bOnlyEventFilter = false;

    public void setOnlyEventFilter(boolean value) {

        _bOnlyEventFilter = value;
    }

    public boolean getOnlyEventFilter() {

        return _bOnlyEventFilter;
    }

    public void create() {

        _attributes = createAttributes();
        // A null map is replaced so updateCtrls can call size() without a null check.
        if (_attributes == null) {
            _attributes = new HashMap<DBAttrib, Set<String>>();
        }

        //
        // retrieve enum which don't exist in the base
        // attributes without occurence must have enums
        //
        for (Map.Entry<DBAttrib, Set<String>> entry : _attributes.entrySet()) {

            // For ENUM attributes every declared enum value is added to the set, so values that
            // occur nowhere can still be chosen; addAll ignores values already present.
            if (entry.getKey().getType() == AttrType.ENUM) {

                entry.getValue().addAll(entry.getKey().getEnums());
            }
        }

        getContentPane().setLayout(new BorderLayout());

        JPanel centerPanel = new JPanel(new GridBagLayout());

        int idxRow = 0;

        // These three rows take grid rows 0 to 2; in event-only mode idxRow stays 0 and the event
        // panel takes row 0.
        if (!_bOnlyEventFilter) {

            _projectCheck = new JCheckBox(ResMsgVoc.getString("VOC_PROJECT"));
            _projectText = createTextField();
            prepareStringFilter(centerPanel, idxRow++, _projectCheck, _projectText);

            _systemCheck = new JCheckBox(ResMsgVoc.getString("VOC_SYSTEM"));
            _systemText = createTextField();
            prepareStringFilter(centerPanel, idxRow++, _systemCheck, _systemText);

            _treeCheck = new JCheckBox(ResMsgVoc.getString("VOC_TREE"));
            _treeText = createTextField();
            prepareStringFilter(centerPanel, idxRow++, _treeCheck, _treeText);
        }


        // Event
        JPanel eventPanel = null;
        // In event-only mode this stays null until it is replaced by evtContentPanel further down.
        if (!_bOnlyEventFilter) {
            eventPanel = new JPanel(new ToggleBorderLayout());
        }

        _eventSelectCheck = new JCheckBox(ResMsgVoc.getString("VOC_EVENT"));
        // Toggling the event checkbox enables or disables the whole event section through
        // updateCtrls.
        _eventSelectCheck.addActionListener(_updaterCtrls);

        JPanel evtContentPanel = new JPanel(new GridBagLayout());
        int idxEvtRow = 0;

        // type of event
        JPanel typePanel = new JPanel(new GridBagLayout());
        typePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                ResMsgArbor.getString("KEY_0207")));

        // A 4 by 2 grid holds the seven type boxes, leaving the last cell empty.
        JPanel listTypePanel = new JPanel(new GridLayout(4, 2));
        listTypePanel.add(_evtTypeRootCheck = new JCheckBox(ResMsgVoc.getString("VOC_ROOTS")));
        listTypePanel.add(_evtTypeGateCheck = new JCheckBox(ResMsgVoc.getString("VOC_INERMEDIATES")));
        listTypePanel.add(_evtTypeLeafCheck = new JCheckBox(ResMsgVoc.getString("VOC_UNDEVELOPED")));
        listTypePanel.add(_evtTypeSubTreeCheck = new JCheckBox(ResMsgVoc.getString("VOC_SUBTREE")));
        listTypePanel.add(_evtTypeDSFCheck = new JCheckBox(ResMsgVoc.getString("VOC_DSF")));
        listTypePanel.add(_evtTypeInspectedCheck = new JCheckBox(ResMsgVoc.getString("VOC_INSPECTED")));
        listTypePanel.add(_evtTypeTestedCheck = new JCheckBox(ResMsgVoc.getString("VOC_INFLIGHT_TESTED")));

        typePanel.add(listTypePanel, new GridBagConstraints(0, 0, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 5), 0, 0));

        JPanel butTypePanel = new JPanel(new GridLayout(2, 1));
        butTypePanel.add(_evtTypeAllBut = new JButton(ResMsgVoc.getString("VOC_ALL")));
        butTypePanel.add(_evtTypeNoneBut = new JButton(ResMsgVoc.getString("VOC_NONE")));

        typePanel.add(butTypePanel, new GridBagConstraints(1, 0, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 10, 10), 0, 0));

        // Listen changes in event type
        _evtTypeGateCheck.addActionListener(_updaterCtrls);
        _evtTypeRootCheck.addActionListener(_updaterCtrls);
        _evtTypeLeafCheck.addActionListener(_updaterCtrls);
        _evtTypeSubTreeCheck.addActionListener(_updaterCtrls);
        _evtTypeDSFCheck.addActionListener(_updaterCtrls);
        _evtTypeInspectedCheck.addActionListener(_updaterCtrls);
        _evtTypeTestedCheck.addActionListener(_updaterCtrls);

        _evtTypeAllBut.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Only enabled boxes are checked, so boxes disabled because the event checkbox is
                // off keep their state; updateCtrls then refreshes the counts.
                if (_evtTypeGateCheck.isEnabled()) {
                    _evtTypeGateCheck.setSelected(true);
                }
                if (_evtTypeRootCheck.isEnabled()) {
                    _evtTypeRootCheck.setSelected(true);
                }
                if (_evtTypeLeafCheck.isEnabled()) {
                    _evtTypeLeafCheck.setSelected(true);
                }
                if (_evtTypeSubTreeCheck.isEnabled()) {
                    _evtTypeSubTreeCheck.setSelected(true);
                }
                if (_evtTypeDSFCheck.isEnabled()) {
                    _evtTypeDSFCheck.setSelected(true);
                }
                if (_evtTypeInspectedCheck.isEnabled()) {
                    _evtTypeInspectedCheck.setSelected(true);
                }
                if (_evtTypeTestedCheck.isEnabled()) {
                    _evtTypeTestedCheck.setSelected(true);
                }
                updateCtrls();
            }
        });
        _evtTypeNoneBut.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Unlike All, None clears every box whether or not it is enabled.
                _evtTypeGateCheck.setSelected(false);
                _evtTypeRootCheck.setSelected(false);
                _evtTypeLeafCheck.setSelected(false);
                _evtTypeSubTreeCheck.setSelected(false);
                _evtTypeDSFCheck.setSelected(false);
                _evtTypeInspectedCheck.setSelected(false);
                _evtTypeTestedCheck.setSelected(false);
                updateCtrls();
            }
        });

        // The type panel spans six columns so it lines up with the name, remark, law and attribute
        // rows below, which use columns 0 to 5.
        evtContentPanel.add(typePanel, new GridBagConstraints(0, idxEvtRow++, 6, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0));

        // Name & Remark
        _evtNameCheck = new JCheckBox(ResMsgVoc.getString("VOC_NAME"));
        _evtNameText = createTextField();
        prepareStringFilter(evtContentPanel, idxEvtRow++, _evtNameCheck, _evtNameText);

        _evtRemarkCheck = new JCheckBox(ResMsgVoc.getString("VOC_COMMENT"));
        _evtRemarkText = createTextField();
        prepareStringFilter(evtContentPanel, idxEvtRow++, _evtRemarkCheck, _evtRemarkText);

        // Law
        _evtLawCheck = new JCheckBox(ResMsgVoc.getString("VOC_LAW"));
        // Combo boxes are non-editable so only the listed enum values can be selected.
        _evtLawTypeCBox = new JComboBox();
        _evtLawTypeCBox.addItem(FilterLaw.Type.CST);
        _evtLawTypeCBox.addItem(FilterLaw.Type.EXP);
        _evtLawTypeCBox.setEditable(false);

        _evtLawOpCBox = new JComboBox();
        _evtLawOpCBox.addItem(FilterLaw.Op.LT);
        _evtLawOpCBox.addItem(FilterLaw.Op.LEq);
        _evtLawOpCBox.addItem(FilterLaw.Op.GT);
        _evtLawOpCBox.addItem(FilterLaw.Op.GEq);
        _evtLawOpCBox.setEditable(false);

        // Fifteen columns, read-only until the law checkbox is checked.
        _evtLawText = new JTextField(15);
        _evtLawText.setEditable(false);

        // Law row layout: checkbox, type, operator, then the value in columns 3 and 4, which
        // absorbs extra width.
        evtContentPanel.add(_evtLawCheck, new GridBagConstraints(0, idxEvtRow, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        evtContentPanel.add(_evtLawTypeCBox, new GridBagConstraints(1, idxEvtRow, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        evtContentPanel.add(_evtLawOpCBox, new GridBagConstraints(2, idxEvtRow, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        evtContentPanel.add(_evtLawText, new GridBagConstraints(3, idxEvtRow, 2, 1, 1, 0,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0));

        _evtLawCheck.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Enables and edits the type, operator and value together; updateCtrls applies the
                // same rule from lawSelect.
                boolean selected = _evtLawCheck.isSelected();
                _evtLawTypeCBox.setEnabled(selected);
                _evtLawOpCBox.setEnabled(selected);
                _evtLawText.setEnabled(selected);
                _evtLawText.setEditable(selected);
            }
        });
        // The law row was added using idxEvtRow without advancing it, so the row index moves on
        // here.
        idxEvtRow++;

        // Event attribute
        _evtAttrCheck = new JCheckBox(ResMsgVoc.getString("VOC_ATTRIBUTE"));
        _evtAttrText = new JTextField(15);
        _evtAttrText.setEditable(false);
        _evtAttrText.setEnabled(false);

        _evtAttrBut = new JButton(ResIcoCore.getImageIcon("FOLDER_ATTRIBUTE_"));
        // Opens the criterion dialog loaded with all attributes and the current criterion; OK
        // replaces _evtAttrSelect, cancel keeps the old one, and if no criterion exists afterwards
        // the checkbox is cleared.
        final ActionListener editAttribute = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Description for attribute criterion
                DlgSelectCriterion dlg = new DlgSelectCriterion(SwingUtilities.getWindowAncestor(_evtAttrBut));
                dlg._ctrlPanel.setAttributes(_attributes);

                // Current criterion
                if (_evtAttrSelect != null) {
                    dlg._ctrlPanel.setCurrentAttributeCriterion(_evtAttrSelect);
                }

                dlg.setVisible(true);

                if (dlg.getResult()) {

                    _evtAttrSelect = dlg._ctrlPanel.getCurrentAttributeCriterion();
                }

                refreshAttrText();

                if (_evtAttrSelect == null) {
                    _evtAttrCheck.setSelected(false);
                }
            }
        };
        _evtAttrBut.addActionListener(editAttribute);

        _evtAttrCheck.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                boolean select = _evtAttrCheck.isSelected();
                // Checking the box with no criterion opens the editor at once; cancelling there
                // clears the box again inside editAttribute.
                if (select && _evtAttrSelect == null) {
                    editAttribute.actionPerformed(e);
                }
                // Reads the checkbox again instead of using select, because editAttribute may have
                // just unchecked it.
                _evtAttrBut.setEnabled(_evtAttrCheck.isSelected());
            }
        });

        evtContentPanel.add(_evtAttrCheck, new GridBagConstraints(0, idxEvtRow, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
        // The description spans columns 1 to 4 with weight 2, taking more extra width than the
        // other columns.
        evtContentPanel.add(_evtAttrText, new GridBagConstraints(1, idxEvtRow, 4, 1, 2, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0));
        evtContentPanel.add(_evtAttrBut, new GridBagConstraints(5, idxEvtRow, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));

        idxEvtRow++;

        if (_bOnlyEventFilter) {

            // Event-only mode places the content directly, with no toggle header;
            // _eventSelectCheck is not added to the layout, yet its state still drives
            // updateCtrls.
            eventPanel = evtContentPanel;

        } else {

            // Attaches evtContentPanel to eventPanel with _eventSelectCheck as its toggle control.
            ToggleBorderLayout.configure(eventPanel, _eventSelectCheck, evtContentPanel);

        }
        // The event section goes below the project, system and tree rows, at row 3 normally and
        // row 0 in event-only mode.
        centerPanel.add(eventPanel, new GridBagConstraints(0, idxRow++, 6, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0));

        getContentPane().add(centerPanel, BorderLayout.CENTER);
        getContentPane().add(createButPanel(true), BorderLayout.SOUTH);

        // Packing happens after all rows exist so the dialog size fits the complete layout.
        pack();
    }

    /**
     * Update text description with attribute
     */
    public void refreshAttrText() {

        // An empty text means no criterion; otherwise the criterion's toString is shown.
        if (_evtAttrSelect == null) {

            _evtAttrText.setText("");

        } else {

            _evtAttrText.setText(_evtAttrSelect.toString());
        }
    }

    /**
     * Update enable ou disabled button according to other selections
     */
    public void updateCtrls() {

        // Counts checked types; only leaf, DSF, inspected and tested feed nbrLawSelect. For
        // example, gate and root checked give 2 and 0, so name and remark are enabled while law
        // and attribute are disabled and unchecked.
        int nbrTypeSelect = 0;
        int nbrLawSelect = 0;

        if (_evtTypeGateCheck.isSelected()) {
            nbrTypeSelect++;
        }
        if (_evtTypeRootCheck.isSelected()) {
            nbrTypeSelect++;
        }
        if (_evtTypeLeafCheck.isSelected()) {
            nbrTypeSelect++;
            nbrLawSelect++;
        }
        if (_evtTypeSubTreeCheck.isSelected()) {
            nbrTypeSelect++;
        }
        if (_evtTypeDSFCheck.isSelected()) {
            nbrTypeSelect++;
            nbrLawSelect++;
        }
        if (_evtTypeInspectedCheck.isSelected()) {
            nbrTypeSelect++;
            nbrLawSelect++;
        }
        if (_evtTypeTestedCheck.isSelected()) {
            nbrTypeSelect++;
            nbrLawSelect++;
        }

        boolean nbrGT0 = nbrTypeSelect > 0;
        boolean eventSelect = _eventSelectCheck.isSelected();

        // Enable type according to event activation
        if (!_bOnlyEventFilter) {

            // Outside event-only mode the type boxes follow the event checkbox; in event-only mode
            // they are never disabled here.
            _evtTypeGateCheck.setEnabled(eventSelect);
            _evtTypeRootCheck.setEnabled(eventSelect);
            _evtTypeLeafCheck.setEnabled(eventSelect);
            _evtTypeSubTreeCheck.setEnabled(eventSelect);
            _evtTypeDSFCheck.setEnabled(eventSelect);
            _evtTypeInspectedCheck.setEnabled(eventSelect);
            _evtTypeTestedCheck.setEnabled(eventSelect);
        }

        // All button need an unchecked event type (seven types)
        _evtTypeAllBut.setEnabled(eventSelect && nbrTypeSelect < 7);

        // None button needs at least one selected type
        if (!eventSelect) {

            // With the event checkbox off, None and the name and remark rows are disabled even
            // when types are checked.
            nbrGT0 = false;
        }
        _evtTypeNoneBut.setEnabled(nbrGT0);

        // Name
        _evtNameCheck.setEnabled(nbrGT0);
        _evtNameText.setEnabled(nbrGT0);
        // The text is editable only when its row is enabled and its own box is checked.
        _evtNameText.setEditable(nbrGT0 && _evtNameCheck.isSelected());

        // Remark
        _evtRemarkCheck.setEnabled(nbrGT0);
        _evtRemarkText.setEnabled(nbrGT0);
        _evtRemarkText.setEditable(nbrGT0 && _evtRemarkCheck.isSelected());

        // Law
        boolean terminalSelect = eventSelect && nbrLawSelect > 0;

        _evtLawCheck.setEnabled(terminalSelect);
        // A law filter cannot stay checked once no law-capable type is selected or the event
        // checkbox is off.
        if (!terminalSelect && _evtLawCheck.isSelected()) {
            _evtLawCheck.setSelected(false);
        }

        // Computed after any unchecking above, so the law inputs are disabled in the same pass.
        boolean lawSelect = terminalSelect && _evtLawCheck.isSelected();
        _evtLawTypeCBox.setEnabled(lawSelect);
        _evtLawOpCBox.setEnabled(lawSelect);
        _evtLawText.setEnabled(lawSelect);
        _evtLawText.setEditable(lawSelect);

        // Attribute
        _evtAttrCheck.setEnabled(terminalSelect && _attributes.size() > 0);
        // With no attributes at all the attribute filter can never be active.
        if (_attributes.size() == 0) {
            _evtAttrCheck.setSelected(false);
        }

        if (!terminalSelect && _evtAttrCheck.isSelected()) {
            _evtAttrCheck.setSelected(false);
        }

        // A checked box without a criterion is not allowed; it is cleared whenever _evtAttrSelect
        // is null.
        if (_evtAttrSelect == null) {
            _evtAttrCheck.setSelected(false);
        }

        // The editor button is usable only while the attribute filter itself is active.
        _evtAttrBut.setEnabled(terminalSelect && _evtAttrCheck.isSelected());
    }

    // ------------------------------------------------------------------------
    // Parameters check
    // ------------------------------------------------------------------------
    @Override
    protected boolean verifyParameters() {
        // Refuses OK while the law box is checked and the law text is not a number.
        if (_evtLawCheck.isSelected()) {
            // The parsed value is discarded; only the parse matters. For example "0.5" and "1e-3"
            // pass, while "abc" or "" throw, which moves focus to the field and keeps the dialog
            // open.
            try {
                getEvtLawValue();
            } catch (NumberFormatException e) {
                _evtLawText.requestFocusInWindow();
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------------
    // Results access
    // ------------------------------------------------------------------------
    // Events
    public JCheckBox getEventSelectCheck() {

        // These getters return the live controls, so callers read selection and text directly from
        // them after the dialog closes.
        return _eventSelectCheck;
    }

    public JCheckBox getEvtTypeGateCheck() {

        return _evtTypeGateCheck;
    }

    public JCheckBox getEvtTypeRootCheck() {

        return _evtTypeRootCheck;
    }

    public JCheckBox getEvtTypeLeafCheck() {

        return _evtTypeLeafCheck;
    }

    public JCheckBox getEvtTypeSubTreeCheck() {

        return _evtTypeSubTreeCheck;
    }

    public JCheckBox getEvtTypeDSFCheck() {

        return _evtTypeDSFCheck;
    }

    public JCheckBox getEvtTypeInspectedCheck() {

        return _evtTypeInspectedCheck;
    }

    public JCheckBox getEvtTypeTestedCheck() {

        return _evtTypeTestedCheck;
    }

    // Law
    public JCheckBox getEvtLawCheck() {

        return _evtLawCheck;
    }

    public FilterLaw.Type getEvtLawType() {

        // Returns null if the combo has no selection.
        return (FilterLaw.Type) _evtLawTypeCBox.getSelectedItem();
    }

    public FilterLaw.Op getEvtLawOp() {

        return (FilterLaw.Op) _evtLawOpCBox.getSelectedItem();
    }

    public double getEvtLawValue() {

        // Throws NumberFormatException for text that is not a number, so callers should read it
        // only after verifyParameters has passed.
        return Double.parseDouble(_evtLawText.getText());
    }

    public void setEvtLawType(FilterLaw.Type value) {

        _evtLawTypeCBox.setSelectedItem(value);
    }

    public void setEvtLawOp(FilterLaw.Op value) {

        _evtLawOpCBox.setSelectedItem(value);
    }

    public void setEvtLawValue(double value) {

        // Uses Double.toString, so 0.00001 is shown as "1.0E-5", which parses back to the same
        // value.
        _evtLawText.setText(Double.toString(value));
    }

    // Attribute
    public JCheckBox getEvtAttrCheck() {

        return _evtAttrCheck;
    }

    public AttrCriterion getEvtAttrSelect() {

        return _evtAttrSelect;
    }

    public void setEvtAttrSelect(AttrCriterion criter) {

        // Only the criterion and its text change; the checkbox state is adjusted on the next
        // updateCtrls call.
        _evtAttrSelect = criter;
        refreshAttrText();
    }

    // Name
    public JCheckBox getEvtNameCheck() {

        return _evtNameCheck;
    }

    public JTextField getEvtNameText() {

        return _evtNameText;
    }

    // Remark
    public JCheckBox getEvtRemarkCheck() {

        return _evtRemarkCheck;
    }

    public JTextField getEvtRemarkText() {

        return _evtRemarkText;
    }

    // Project, System and Tree
    public JCheckBox getProjectCheck() {

        // Null when the dialog was created in event-only mode, as are the other project, system
        // and tree getters.
        return _projectCheck;
    }

    public JTextField getProjectText() {

        return _projectText;
    }

    public JCheckBox getSystemCheck() {

        return _systemCheck;
    }

    public JTextField getSystemText() {

        return _systemText;
    }

    public JCheckBox getTreeCheck() {

        return _treeCheck;
    }

    public JTextField getTreeText() {

        return _treeText;
    }
}
