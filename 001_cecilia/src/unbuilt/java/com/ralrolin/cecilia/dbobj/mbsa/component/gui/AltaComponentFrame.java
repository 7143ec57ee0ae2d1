/*
 * Editor window for an AltaRica component. It works on a copy of the component and spreads it over
 * six tabs: general, flows, states, events, icons and code. The tab order set in makePanel is
 * hard-coded again in getTabIndex and focusTreatment, so all three must change together. A
 * tab-change listener deactivates the tab being left, stores the code text into the node when the
 * code tab is left, rebuilds the code header and footer when the code tab is entered, and then
 * activates the new tab. Saving and code generation copy the editor text into the node first, and
 * updateEdit refreshes every tab from the node.
 */
package com.ralrolin.cecilia.dbobj.mbsa.component.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.XPortConfig;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.dbobj.folder.DBFolderThreadClose;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.GenerateAltaricaCode;
import com.ralrolin.cecilia.dbobj.mbsa.ResIcoOcas;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.UtilOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.export.XPortCfgComponent;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaState;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.AltaCodeFrame;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.AltaEditor;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.HelperLabel;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecordField;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AltaComponentFrame extends AltaCodeFrame {

  public AltaComponentFrame(CeciliaAppl appl, AltaComponent dbComponent) {
    // The frame edits a copy, so the original component is untouched until a save. The modified
    // flag is cleared last so that loading the copy into the panels does not count as an edit.
    super(dbComponent.getCopy(), appl);
    makePanel();
    editComponent(getAltaNode());
    setModified(false);
  }

  protected AltaComponent getAltaNode() { return (AltaComponent) super.getAltaNode(); }
  /**
   * The case numbers follow the tab order of makePanel (0 general through 5 code). The icon and
   * code tabs have no focusTreatment, so they get focus directly.
   */
  public void focusTreatment() {
    requestFocus();
    if (_tabPane != null) {
      switch (_tabPane.getSelectedIndex()) {
      case 0:
        _generalPanel.focusTreatment();
        break;
      case 1:
        _flowPanel.focusTreatment();
        break;
      case 2:
        _statePanel.focusTreatment();
        break;
      case 3:
        _eventPanel.focusTreatment();
        break;
      case 4:
        _iconPanel.requestFocus();
        break;
      case 5:
        _codeEditor.getEditorComponent().requestFocus();
        break;
      default:
      }
    }
  }

  public void setVisible(boolean visible) {
    super.setVisible(visible);
    // Once the window is shown, focus moves into the selected tab rather than staying on the
    // frame.
    focusTreatment();
  }

  /**
   * The order of the addTab calls fixes the tab indices that getTabIndex and focusTreatment rely
   * on. The change listener is attached only after all tabs exist.
   */
  private void makePanel() {
    _generalPanel = new AltaGeneralPanel(getApplication());
    _tabPane.addTab(ResMsgVoc.getString("VOC_GENERAL"), _generalPanel);

    _flowPanel = new AltaFlowPanel(getApplication());
    _tabPane.addTab(ResMsgOcas.getString("MODEL_EDIT_INOUT"), ResIcoCore.getImageIcon("MBSA_FLOW"), _flowPanel);

    _statePanel = new AltaStatePanel(getApplication());
    _tabPane.addTab(ResMsgVoc.getString("VOC_STATES"), ResIcoCore.getImageIcon("MBSA_STATE"), _statePanel);

    _eventPanel = new AltaEventPanel(getApplication());
    _tabPane.addTab(ResMsgVoc.getString("VOC_EVENTS"), ResIcoCore.getImageIcon("MBSA_EVENT"), _eventPanel);

    _iconPanel = new AltaIconPanel(getApplication());
    _tabPane.addTab(ResMsgVoc.getString("VOC_ICONS"), ResIcoOcas.getImageIcon("ICONE_PI"), _iconPanel);

    _tabPane.addTab(ResMsgOcas.getString("MODEL_EDIT_ALTARICA_CODE"), ResIcoOcas.getImageIcon("CODE_PI"), createAltaEditor());

    JPanel content = new JPanel(new BorderLayout());
    getContentPane().add(content);

    _tabPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
    content.add(_tabPane, BorderLayout.CENTER);
    content.add(createAndPlugLogsButtonAt(createCodeAndClosePanel()), BorderLayout.SOUTH);

    defineActions();
    setSize(700, 500);
  }

  /**
   * Must match the addTab order in makePanel; -1 means the tab type has no tab in this frame.
   */
  protected int getTabIndex(CodeTabType tabType) {
    switch (tabType) {
    case GENERAL: return 0;
    case FLOW: return 1;
    case STATE: return 2;
    case EVENT: return 3;
    case ICON: return 4;
    case CODE: return 5;
    default: return -1;
    }
  }
  
  /**
   * The tab component selected before the current change; the listener uses it to deactivate that
   * panel or save its code. It starts null, so the first change has nothing to deactivate.
   */
  Component _oldTabSelected = null;
  AltaGeneralPanel _generalPanel;
  AltaFlowPanel _flowPanel;
  AltaStatePanel _statePanel;
  AltaEventPanel _eventPanel;
  AltaIconPanel _iconPanel;

  public void changePreferencies(Preferencies prefs) {
    super.changePreferencies(prefs);
    // Only the general panel receives the preferences besides the base frame.
    _generalPanel.changePreferencies(prefs);
  }
  /**
   * Fills list with helper labels for flows (input or output icon chosen by orientation), states
   * and events, plus an "icone" entry when the component has simulations. Each label is inserted
   * in alphabetical order, so the loop order does not matter. The result is the reference path of
   * the component's folder.
   */
  public String getHelpRoots(Vector list) {
    AltaComponent model = getAltaNode();
    for (AltaFlow port : model.getFlows()) {
      if (port.getOrientation() == AltaFlow.Orientation.IN) {
        UtilOcas.addInAlphabeticOrder(list, (new HelperLabel(port.getName(), ResIcoCore.getImageIcon("MBSA_FLOW_INPUT"), port.getType())));
      } else {
        UtilOcas.addInAlphabeticOrder(list, (new HelperLabel(port.getName(), ResIcoCore.getImageIcon("MBSA_FLOW_OUTPUT"), port.getType())));
      }
    }
    for (AltaState state : model.getStates()) {
      UtilOcas.addInAlphabeticOrder(list, (new HelperLabel(state.getName(), ResIcoCore.getImageIcon("MBSA_STATE"), state.getType())));
    }
    for (AltaEvent event : model.getEvents()) {
      UtilOcas.addInAlphabeticOrder(list, (new HelperLabel(event.getName(), ResIcoCore.getImageIcon("MBSA_EVENT"), "")));
    }
    if (model.getSimuls().size() > 0) {
      UtilOcas.addInAlphabeticOrder(list, (new HelperLabel("icone", ResIcoOcas.getImageIcon("ICONE_PI"), "")));
    }
    return model.getDBFolder().getRefPath();
  }

  /**
   * For the '^' or '_' character, looks up the flow named str. When its type is a record, every
   * field of that record is added to list and the type's folder path is returned. In every other
   * case the list is left as is and "" is returned.
   */
  public String analyseString(String str, char car, Vector list) {
    String resultString = "";
    switch (car) {
    case '^':
    case '_':
      AltaFlow flow = getAltaNode().getFlow(str);
      if (flow != null) {
        if (flow.getType() instanceof DBRecord) {
          DBRecord dbRecord = (DBRecord) flow.getType();
          // Iterating from the last field is harmless because addInAlphabeticOrder places each
          // label by name.
          for (int i = dbRecord.getValueCount() -1; i >=0 ; i--) {
            DBRecordField field = dbRecord.getFieldAt(i);
            UtilOcas.addInAlphabeticOrder(list, (new HelperLabel(field.getName(), ResIcoCore.getImageIcon("MBSA_FIELD"), field.getType())));
          }
          resultString = ((DBType) flow.getType()).getDBFolder().getRefPath();
        }
      }
      break;
    }
    return resultString;
  }

  private void defineActions() {
    _tabPane.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        // The tab being left is handled first: a panel is deactivated, and for the code tab the
        // editor text is written into the node so that the other tabs and later header generation
        // work from the edited code.
        if (_oldTabSelected instanceof AltaEditPanel) {
          ((AltaEditPanel) _oldTabSelected).toDoWhenDeActivated();
        } else if (_oldTabSelected == _editorTabPane) {
          getAltaNode().setCode(_codeEditor.getText());
        }
        final Component tabSelected = _tabPane.getSelectedComponent();
        // Entering the code tab resets its inner tab to the first one and regenerates the header
        // and footer from the current node. An IOException is shown as a code comment, so the tab
        // still opens.
        if (tabSelected == _editorTabPane) {
          _editorTabPane.setSelectedIndex(0);
          try {
            _codeEditor.setHeader(getAltaNode().getHeader(true));
          } catch (IOException ioe) {
            _codeEditor.setHeader("/*Exception: " + ioe.getMessage() + "*/");
          }
          try {
            _codeEditor.setBottom(getAltaNode().getFooter());
          } catch (IOException ioe) {
            _codeEditor.setBottom("/*Exception: " + ioe.getMessage() + "*/");
          }
        }
        focusTreatment();
        // The new tab is recorded before it is activated, so the next change deactivates the right
        // component.
        _oldTabSelected = tabSelected;
        if (_oldTabSelected instanceof AltaEditPanel) {
          ((AltaEditPanel) _oldTabSelected).toDoWhenActivated();
        }
      }
    });
  }

  /**
   * Every panel is given the same node so they all edit one shared copy; editNode then loads it
   * into the base frame and code editor.
   */
  private void editComponent(AltaComponent node) {
    _generalPanel.setComponent(node);
    _flowPanel.setComponent(node);
    _statePanel.setComponent(node);
    _eventPanel.setComponent(node);
    _iconPanel.setComponent(node);
    editNode(node);
  }

  public void updateLangage() {
    _generalPanel.updateLangage();
    _flowPanel.updateLangage();
    _statePanel.updateLangage();
    _eventPanel.updateLangage();
    _iconPanel.updateLangage();
    super.updateLangage();
  }
  @Override
  protected String getDescription() {
    return _generalPanel.getPropertiesPanel().getComment();
  }

  /**
   * The listener only stores the code text when the code tab is left, so the text is copied here
   * as well. Without this, edits made while the code tab is still selected would be lost on save.
   * After a successful save, the name field and properties panel are refreshed from the saved
   * folder.
   */
  public boolean save() {
    if (isReadOnly()) return false;
    updateSelectedOperator();
    getAltaNode().setCode(_codeEditor.getText());
    if (!doSave()) return false;
    _generalPanel.getCtrlName().setText(getDBFolder().getParent().getName());
    _generalPanel.getPropertiesPanel().updateDBFolder(getDBFolder());
    return true;
  }

  public boolean saveAsModel() {
    return false;
  }

  /**
   * Edits in the general panel are tracked separately from the frame's own flag, so both are
   * checked.
   */
  public boolean isModified() {
    if (super.isModified()) { return true; }
    if (_generalPanel.isModified()) { return true; }
    return false;
  }

  public void setModified(boolean modified) {
    super.setModified(modified);
    _generalPanel.setModified(modified);
  }

  protected String getDBLabel() {
    return ResMsgVoc.getString("VOC_COMPONENT");
  }

  /**
   * Closing stops if the base frame or verifyClose refuses. Otherwise a folder-close task is
   * started that hides the editor helper window first, and true is returned once realiseDo has
   * been called.
   */
  public boolean toDoWhenClosing() {
    if (!super.toDoWhenClosing()) { return false; }
    if (!verifyClose()) { return false; }
    new DBFolderThreadClose(getDBFolder(), getApplication(), _ctrlClose) {
      @Override
      protected void firstDo() {
        super.firstDo();
        _editorHelper.hideWindow();
      }
    }.realiseDo();
    return true;
  }

  public void toDoWhenDeActivated() {
    if (_tabPane.getSelectedComponent() instanceof AltaEditPanel) {
      ((AltaEditPanel) _tabPane.getSelectedComponent()).toDoWhenDeActivated();
    }
    if (_editorHelper != null) {
      _editorHelper.hideWindow();
    }
    super.toDoWhenDeActivated();
  }

  public void toDoWhenActivated() {
    super.toDoWhenActivated();
    if (_tabPane.getSelectedComponent() instanceof AltaEditPanel) {
      ((AltaEditPanel) _tabPane.getSelectedComponent()).toDoWhenActivated();
    }
    focusTreatment();
  }

  public boolean isEditable() { return !isReadOnly(); }
  public void setEditable(boolean etat) {
    super.setEditable(etat);
    // The state panel is told the read-only state only after super has updated it.
    _statePanel.forReadOnly(isReadOnly());
  }

  public AltaEditor getLawEditor() {
    return _codeEditor;
  }

  /**
   * Same synchronisation as save, so generated code reflects unsaved edits in the code tab.
   */
  protected GenerateAltaricaCode generateCode() {
    updateSelectedOperator();
    getAltaNode().setCode(_codeEditor.getText());
    return super.generateCode();
  }

  public IModel getModel(String key) {
    // The docbook and Word exports use the model variant with the "Component_" prefix; other keys
    // go to the base frame.
    if (key.equals("docbook.file") || key.equals("word.file")) { return getModel(key, "Component_"); }
    return super.getModel(key);
  }
  
  protected void configBook(ExpBook book) {
    XPortConfig<AltaComponent> xPortCfg = new XPortCfgComponent();
    xPortCfg.configBook(book, getAltaNode());
  }

  /**
   * The log level and count are captured before the node is updated so that updateLogs can compare
   * them with the logs produced by the update. The update is recorded under the current user's
   * login, then every tab is refreshed from the node before the dependency times are prepared from
   * its use relations.
   */
  protected void updateEdit() {
    DBLogs.DBLevel oldLevel = getLogs().getMaxLevel();
    int oldNbr = getLogs().getNbrLogs();
    DBLogs.DBLogsManager logMng = new DBLogs.DefaultManager(getApplication().getDBUser().getLogin(), getAltaNode().getLogs());
    getAltaNode().update(getApplication().getDAOFactory(), logMng);
    _flowPanel.refreshTable();
    _statePanel.refreshTable();
    _eventPanel.refreshTable();
    _iconPanel.refreshTable();
    _generalPanel.fireRefresh(false);
    getAltaNode().prepareDependTimeUpdt(getApplication().getDAOFactory(), getAltaNode().getUseRelations());
    updateLogs(getAltaNode().getUseRelations(), oldLevel, oldNbr);
  }

}
