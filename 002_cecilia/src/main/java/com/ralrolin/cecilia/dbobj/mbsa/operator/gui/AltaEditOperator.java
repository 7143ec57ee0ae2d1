/*
 * Provides the Swing editing window for an AltaOperator, built on AltaCodeFrame with three tabs:
 * the name and operand panel, a properties panel, and an AltaRica code editor. The constructor
 * builds the widgets, loads the operator and then clears the modified flag. Completion callbacks
 * (analyseString, getHelpRoots) and a right-click popup in the code editor draw suggestions from
 * the operator's own name and type and from its flows, including fields of record types. Save and
 * code generation both push the operator panel and editor text into the node before delegating to
 * the superclass, and the modified state is combined from the superclass, the operand panel and
 * the properties panel.
 */
package com.ralrolin.cecilia.dbobj.mbsa.operator.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.XPortConfig;
import com.ralrolin.cecilia.core.cecilia.pref.GeneralTextPreferencies;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.folder.DBFolderThreadClose;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.GenerateAltaricaCode;
import com.ralrolin.cecilia.dbobj.mbsa.ResIcoOcas;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.UtilOcas;
import com.ralrolin.cecilia.dbobj.mbsa.export.XPortCfgOperator;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.AltaCodeFrame;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.AltaPropertiesPanel;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.EditorInterface;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.HelperLabel;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperator;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecordField;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AltaEditOperator extends AltaCodeFrame implements EditorInterface {

    JLabel _nameLabel;
    JTextField _name;
    AltaOperandePanel _operandePanel;
    AltaPropertiesPanel _propertiesPanel;

    /**
     * Order matters: makePanel must create _name and _operandePanel before editOperator fills
     * them, and setModified(false) comes last so loading the operator into the widgets does not
     * count as a user edit.
     */
    public AltaEditOperator(CeciliaAppl appl, AltaOperator dbOperator) {
        // The superclass receives the result of getCopy rather than dbOperator itself.
        super(dbOperator.getCopy(), appl);
        makePanel();

        editOperator(getAltaNode());
        setModified(false);
    }

    @Override
    protected AltaOperator getAltaNode() {
        return (AltaOperator) super.getAltaNode();
    }

    @Override
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        // _operandePanel stays null until makePanel runs, so this guard covers any call made
        // before then; focus goes back to the last text field recorded by the focus listener.
        if (_operandePanel != null&& _operandePanel.getLastFocusField() != null) {
            _operandePanel.getLastFocusField().requestFocus();
        }
    }

    private void makePanel() {
        _nameLabel = new JLabel(ResMsgVoc.getString("VOC_NAME") + " : ");
        _nameLabel.setForeground(Color.black);
        _name = new JTextField("");
        _operandePanel = new AltaOperandePanel(getAltaNode(), getApplication());
        _operandePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResMsgOcas
                .getString("OPERATOR_EDIT_OPERANDE")));
        ((TitledBorder) _operandePanel.getBorder()).setTitleColor(Color.black);
        JPanel panelTop = new JPanel();
        panelTop.setLayout(new GridBagLayout());
        // The name label keeps its natural width in column 0, while the text field in column 1
        // takes all horizontal weight.
        panelTop.add(_nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(10, 10, 5, 10), 0, 0));
        panelTop.add(_name, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 0, 5, 10), 0, 0));
        // The operand panel spans both columns and takes all extra space in both directions.
        panelTop.add(_operandePanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
        // Tabs are added in the order General (0), Properties (1), Code (2); updateLangage and
        // getTabIndex rely on these positions.
        _tabPane.addTab(ResMsgVoc.getString("VOC_GENERAL"), panelTop);
        _propertiesPanel = new AltaPropertiesPanel(getDBFolder());
        _tabPane.addTab(ResMsgVoc.getString("VOC_PROPERTIES"), _propertiesPanel);
        _tabPane.addTab(ResMsgOcas.getString("MODEL_EDIT_ALTARICA_CODE"), ResIcoOcas
                .getImageIcon("CODE_PI"), createAltaEditor());
        JPanel panel = new JPanel(new BorderLayout());
        getContentPane().add(panel);
        _tabPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        panel.add(_tabPane, BorderLayout.CENTER);
        panel.add(createAndPlugLogsButtonAt(createCodeAndClosePanel()), BorderLayout.SOUTH);
        // defineActions attaches listeners to _name, the code editor component and _tabPane, so it
        // must run after the tabs and editor exist.
        defineActions();
        setSize(650, 400);
    }

    /**
     * Maps tab kinds to positions in _tabPane as added by makePanel: FLOW gives 0, GENERAL gives 1
     * and CODE gives 2; any other kind yields -1.
     */
    protected int getTabIndex(AltaCodeFrame.CodeTabType tabType) {
        return switch (tabType) {
            case FLOW -> 0;
            case CODE -> 2;
            case GENERAL -> 1;
            default -> -1;
        };
    }

    public void changePreferencies(Preferencies pref) {
        super.changePreferencies(pref);
        PluginWithOptions options = pref.getOptions(GeneralTextPreferencies.PREF_KEY);
        // The date format is forwarded only when the options stored under the general-text key are
        // GeneralTextPreferencies; otherwise the properties panel keeps its current format.
        if (options != null && options instanceof GeneralTextPreferencies) {
            _propertiesPanel.setDateFormat(((GeneralTextPreferencies) options).getDateFormat());
        }
    }

    @Override
    public String analyseString(String srcString, char typeHelp, Vector list) {
        String newString = "";
        if (typeHelp == '_' || typeHelp == '^') {
            AltaType type = null;
            // The operator's own name is tested first, so a flow with the same name as the
            // operator is never consulted here.
            if (getAltaNode().getName().equals(srcString)) {
                type = getAltaNode().getType();
            }
            else {
                AltaFlow operande = getAltaNode().getFlow(srcString);
                if (operande != null) {
                    type = operande.getType();
                }
            }
            if (type != null && type instanceof DBRecord dbRecord) {
                for (int i = dbRecord.getValueCount() - 1; i >= 0; i--) {
                    DBRecordField field = dbRecord.getFieldAt(i);
                    UtilOcas.addInAlphabeticOrder(list, new HelperLabel(field.getName(), ResIcoCore
                            .getImageIcon("MBSA_FIELD"), field.getType()));
                }
                newString = ((DBRecord) type).getRefPath();
            }
        }
        return newString;
    }

    @Override
    public String getHelpRoots(Vector list) {
        UtilOcas.addInAlphabeticOrder(list, new HelperLabel(getAltaNode().getName(), ResIcoCore
                .getImageIcon("MBSA_FLOW_OUTPUT"), getAltaNode().getType()));
        for (AltaFlow operande : getAltaNode().getFlows()) {
            UtilOcas.addInAlphabeticOrder(list, new HelperLabel(operande.getName(), ResIcoCore
                    .getImageIcon("MBSA_FLOW_INPUT"), operande.getType()));
        }
        return getDBInfo();
    }

    private void defineActions() {
        // Remembers the last focused text field in the operand panel so activation, visibility and
        // tab changes can restore focus to it; the cast relies on the listener being attached only
        // to text fields, here _name.
        FocusListener focusListener = new FocusAdapter() {

            public void focusGained(FocusEvent mousEvent) {
                _operandePanel.setLastFocusField((JTextField) mousEvent.getSource());
            }
        };
        _name.addFocusListener(focusListener);
        _codeEditor.getEditorComponent().addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent mousEvent) {
                // Only a press with the right button held down opens the value popup.
                if ((mousEvent.getModifiersEx() & MouseEvent.BUTTON3_DOWN_MASK) != 0) {
                    // The selected text is read either as a flow name or as a flow name followed
                    // by one separator and a field name.
                    String fieldName = _codeEditor.getEditorComponent().getSelectedText();
                    if (getAltaNode() != null && fieldName != null) {
                        AltaFlow operande = getAltaNode().getFlow(fieldName);
                        if (operande != null) {
                            Vector values = new Vector();
                            AltaType type = operande.getType();
                            for (int i = 0; i < type.getValueCount(); i++) {
                                values.addElement(type.getValueAt(i));
                            }
                            // The popup appears only when the type lists values; a type with no
                            // values shows nothing.
                            if (!values.isEmpty()) {
                                JPopupMenu jPopup = new JPopupMenu();
                                JList jList = new JList();
                                jPopup.insert(new JScrollPane(jList), 0);
                                jList.setListData(values);
                                JOptionCecilia.showPopupMenu(jPopup, mousEvent.getPoint(), _codeEditor.getEditorComponent());
                            }
                        }
                        else {
                            // Each record-typed flow whose name prefixes the selection is tried:
                            // for selection "in1.status" and flow "in1", the name plus one
                            // separator character (4 chars) is cut, leaving "status" for
                            // fieldExist. Several matching flows can each open a popup.
                            for (AltaFlow lOperande : getAltaNode().getFlows()) {
                                if (fieldName.indexOf(lOperande.getName()) == 0 && (lOperande.getType()instanceof DBRecord)) {
                                    DBRecord operandeType = (DBRecord) lOperande.getType();
                                    DBRecordField field = operandeType
                                            .fieldExist(fieldName.substring(lOperande.getName().length() + 1));
                                    if (field != null) {
                                        Vector<String> values = new Vector<String>();
                                        AltaType type = field.getType();
                                        for (int i = 0; i < type.getValueCount(); i++) {
                                            values.addElement(type.getValueAt(i));
                                        }
                                        if (!values.isEmpty()) {
                                            JPopupMenu jPopup = new JPopupMenu();
                                            JList jList = new JList();
                                            jPopup.insert(new JScrollPane(jList), 0);
                                            jList.setListData(values);
                                            JOptionCecilia.showPopupMenu(jPopup, mousEvent.getPoint(), _codeEditor.getEditorComponent());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        // Listener qui teste les differents passages du code a l'interface
        _tabPane.addChangeListener(new ChangeListener() {

            // Tabs are located by their current resource titles, so these lookups stay valid as
            // long as updateLangage sets titles from the same keys.
            public void stateChanged(ChangeEvent changeEvent) {
                if (_tabPane.getSelectedIndex() == _tabPane.indexOfTab(ResMsgOcas.getString("MODEL_EDIT_ALTARICA_CODE"))) {
                    // Refreshes the fixed header and bottom around the editable code from the node
                    // each time the code tab is shown.
                    _codeEditor.setHeader(getAltaNode().getHeader(false, true));
                    _codeEditor.setBottom(getAltaNode().getBottom(false));
                }
                else
                    if (_tabPane.getSelectedIndex() == _tabPane.indexOfTab(ResMsgVoc.getString("VOC_GENERAL"))) {
                        _operandePanel.getLastFocusField().requestFocus();
                    }
            }
        });
    }

    public void updateSelectedOperator() {
        // Pushes the current editor text and the operator name into the operator panel.
        _operatorPanel.update(_codeEditor.getText(), getAltaNode().getName());
    }

    private void editOperator(AltaOperator dbOperator) {
        // The operand panel is bound to the frame's node, while the name comes from the argument;
        // the constructor passes getAltaNode(), so both refer to the same object.
        _operandePanel.setCurrentOperator(getAltaNode());
        _name.setText(dbOperator.getName());
        // The name is display-only here; after a save it is rewritten from the node.
        _name.setEditable(false);
        editNode(dbOperator);
    }

    public void updateLangage() {
        ((TitledBorder) _operandePanel.getBorder()).setTitle(ResMsgOcas.getString("OPERATOR_EDIT_OPERANDE"));
        _nameLabel.setText(ResMsgVoc.getString("VOC_NAME") + " : ");
        _propertiesPanel.updateLangage();
        // Titles are set by fixed index, matching the tab order built in makePanel; the editor tab
        // pane is assumed to hold code at 0 and operators at 1.
        _tabPane.setTitleAt(0, ResMsgVoc.getString("VOC_GENERAL"));
        _tabPane.setTitleAt(1, ResMsgVoc.getString("VOC_PROPERTIES"));
        _tabPane.setTitleAt(2, ResMsgOcas.getString("MODEL_EDIT_ALTARICA_CODE"));
        _editorTabPane.setTitleAt(0, ResMsgVoc.getString("VOC_CODE"));
        _editorTabPane.setTitleAt(1, ResMsgVoc.getString("VOC_OPERATORS"));
        _operatorPanel.updateLangage();
        super.updateLangage();
    }

    protected String getDescription() {
        return _propertiesPanel.getComment();
    }

    /**
     * Returns false without touching the node when read-only. Otherwise the operator panel and
     * editor text are pushed into the node before doSave; if doSave fails, the name and properties
     * widgets are left as they were.
     */
    public boolean save() {
        if (isReadOnly()) {
            return false;
        }
        updateSelectedOperator();
        getAltaNode().setCode(_codeEditor.getText());
        if (!doSave()) {
            return false;
        }
        _name.setText(getAltaNode().getName());
        _propertiesPanel.updateDBFolder(getDBFolder());
        return true;
    }

    public void saveAsOperator() {
    }

    /**
     * The frame counts as modified if the superclass, the operand panel or the properties panel
     * reports a change.
     */
    public boolean isModified() {
        if (super.isModified()) {
            return true;
        }
        if (_operandePanel.isModified()) {
            return true;
        }
        if (_propertiesPanel.isModified()) {
            return true;
        }
        return false;
    }

    /**
     * Propagates the flag to all three sources so that isModified agrees after a save or a reset.
     */
    public void setModified(boolean aFlag) {
        super.setModified(aFlag);
        _operandePanel.setModified(aFlag);
        _propertiesPanel.setModified(aFlag);
    }

    @Override
    public String toString() {
        return ResMsgVoc.getString("VOC_OPERATOR") + " : " + getTitle();
    }

    @Override
    protected String getDBLabel() {
        return ResMsgVoc.getString("VOC_OPERATOR");
    }

    @Override
    public boolean toDoWhenClosing() {
        if (!super.toDoWhenClosing()) {
            return false;
        }
        if (!verifyClose()) {
            return false;
        }
        DBFolderThreadClose dbFolderThreadClose = new DBFolderThreadClose(getDBFolder(), getApplication(), _ctrlClose) {

            protected void firstDo() {
                super.firstDo();
                _editorHelper.hideWindow();
            }
        };
        dbFolderThreadClose.realiseDo();
        return true;
    }

    /**
     * Focus goes to the frame first, then to the last recorded text field in the operand panel.
     */
    public void toDoWhenActivated() {
        super.toDoWhenActivated();
        requestFocus();
        _operandePanel.getLastFocusField().requestFocus();
    }

    public void toDoWhenDeActivated() {
        // The completion helper window is hidden before the superclass handles deactivation, so it
        // does not stay open over another window.
        _editorHelper.hideWindow();
        super.toDoWhenDeActivated();
    }

    public boolean isEditable() {
        return !isReadOnly();
    }

    public void setEditable(boolean aBoolean) {
        // The operand panel reads isReadOnly after super.setEditable, so it picks up whatever
        // read-only state that call leaves.
        super.setEditable(aBoolean);
        _operandePanel.forReadOnly(isReadOnly());
    }

    @Override
    protected GenerateAltaricaCode generateCode() {
        updateSelectedOperator();
        getAltaNode().setCode(_codeEditor.getText());
        return super.generateCode();
    }

    public IModel getModel(String nameModel) {
        // DocBook and Word exports use the model whose name carries the "Operator_" prefix; every
        // other model name is resolved by the superclass.
        if (nameModel.equals("docbook.file") || nameModel.equals("word.file")) {
            return getModel(nameModel, "Operator_");
        }
        else {
            return super.getModel(nameModel);
        }
    }

    protected void configBook(ExpBook book) {
        // Book export content for this node is configured by XPortCfgOperator.
        XPortConfig<AltaOperator> xPortCfg = new XPortCfgOperator();
        xPortCfg.configBook(book, getAltaNode());
    }

    /**
     * The maximum log level and log count are captured before the update so that updateLogs can
     * compare them with the state afterwards. The update is logged under the current user's login,
     * and if it returns false the operand panel is refreshed from the node. Dependent objects
     * reached through the use relations then get their time updates prepared.
     */
    protected void updateEdit() {
        // post update of the object: update dates for dependent objects
           DBLogs.DBLevel oldLevel =getLogs().getMaxLevel();
           int oldNbr =getLogs().getNbrLogs();
            DBLogs.DBLogsManager logMng = new DBLogs.DefaultManager(getApplication().getDBUser().getLogin(), getAltaNode().getLogs());
            if (!getAltaNode().update(getApplication().getDAOFactory(), logMng))
                _operandePanel.refresh();
            getAltaNode().prepareDependTimeUpdt(getApplication().getDAOFactory(),getAltaNode().getUseRelations());
           updateLogs(getAltaNode().getUseRelations(), oldLevel, oldNbr);
        
    }
}
