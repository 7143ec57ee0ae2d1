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

/**
 * Fenetre d'edition d'un component.<br>
 * Son contenu comporte differents onglets:
 * <ul>
 *   <li>les proprietes visibles</li>
 *   <li>les entrees sorties</li>
 *   <li>les etats</li>
 *   <li>les evenements</li>
 *   <li>les icones</li>
 *   <li>le code Altarica</li>
 * </ul>
 */
public class AltaComponentFrame extends AltaCodeFrame {

  Component                       _oldTabSelected  = null;

  /** Les differents onglets .*/
  AltaGeneralPanel                _generalPanel;
  AltaFlowPanel                   _flowPanel;
  AltaStatePanel                  _statePanel;
  AltaEventPanel                  _eventPanel;
  AltaIconPanel                   _iconPanel;


  /**
   * Construit la fenetre associee au composant.
   *
   * @param appl l'application
   * @param dbComponent le composant a editer (une copie est editee)
   */
  public AltaComponentFrame(CeciliaAppl appl, AltaComponent dbComponent) {
    // The frame edits a copy of the component, so changes reach the stored one only through
    // save().
    super(dbComponent.getCopy(),appl);

    // Creation des differents panels
    makePanel();

    // edition du composant
    editComponent(getAltaNode());
    // Loading the panels marks the frame modified, so the flag is cleared last, once everything is
    // filled in.
    setModified(false);
  }

  /** Ramene l'AltaNode edite. */
  @Override
  protected AltaComponent getAltaNode() {
    return (AltaComponent)super.getAltaNode();
  }


  /**
   * Demande le focus sur le panel actuellement visible .
   */
  public void focusTreatment() {
    requestFocus();
    if (_tabPane != null) {
      // These indices must match the order of the tabs added in makePanel() and the values
      // returned by getTabIndex().
      switch (_tabPane.getSelectedIndex()) {
      case 0: _generalPanel.focusTreatment();
              break;

      case 1: _flowPanel.focusTreatment();
              break;

      case 2: _statePanel.focusTreatment();
              break;

      case 3: _eventPanel.focusTreatment();
              break;

      // The icon panel gets plain focus; the other panels choose their own field through
      // focusTreatment().
      case 4: _iconPanel.requestFocus();
              break;

       case 5: _codeEditor.getEditorComponent().requestFocus();
              break;

     }
    }
  }


  /**
   * Gere le focus de la fenetre.
   * @param visible vrai si elle est visible
   */
@Override
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    // Focus is requested after the window is shown, because a hidden component cannot take focus.
    focusTreatment();
  }


  /** Creation des differents panels. */
  private void makePanel() {
    // Information generales
    _generalPanel = new AltaGeneralPanel(getApplication());
    // The order of these addTab calls fixes the tab indices 0 to 5 used in focusTreatment() and
    // getTabIndex().
    _tabPane.addTab(ResMsgVoc.getString("VOC_GENERAL"),_generalPanel);

    // Entree-sorties
    _flowPanel = new AltaFlowPanel(getApplication());
    _tabPane.addTab(ResMsgOcas.getString("MODEL_EDIT_INOUT"),ResIcoCore.getImageIcon("MBSA_FLOW"),_flowPanel);

    // Etats
    _statePanel = new AltaStatePanel(getApplication());
    _tabPane.addTab(ResMsgVoc.getString("VOC_STATES"),ResIcoCore.getImageIcon("MBSA_STATE"),_statePanel);

    // Evenements
    _eventPanel = new AltaEventPanel(getApplication());
    _tabPane.addTab(ResMsgVoc.getString("VOC_EVENTS"),ResIcoCore.getImageIcon("MBSA_EVENT"),_eventPanel);

    // Icone
    _iconPanel = new AltaIconPanel(getApplication());
    _tabPane.addTab(ResMsgVoc.getString("VOC_ICONS"),ResIcoOcas.getImageIcon("ICONE_PI"),_iconPanel);

    // Code Altarica
    _tabPane.addTab(ResMsgOcas.getString("MODEL_EDIT_ALTARICA_CODE"),ResIcoOcas.getImageIcon("CODE_PI"),
                    createAltaEditor());

    JPanel content = new JPanel(new BorderLayout());
    getContentPane().add(content);

    _tabPane.setBorder(BorderFactory.createEmptyBorder(10,10,5,10));
    content.add(_tabPane,BorderLayout.CENTER);
    content.add(createAndPlugLogsButtonAt(createCodeAndClosePanel()),BorderLayout.SOUTH);

    // The listeners need _tabPane and _editorTabPane to be built, so they are attached only after
    // every tab has been added.
    defineActions();
    setSize(700,500);
  }


  @Override
protected int getTabIndex(AltaCodeFrame.CodeTabType tabType) {
    // Returns -1 for a tab type that this frame does not show.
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


 /** changement des preferences. */
  @Override
  public void changePreferencies(Preferencies prefs) {
    super.changePreferencies(prefs);
    _generalPanel.changePreferencies(prefs);
  }


  /**
   * Permet au systeme d'aide de s'initialiser.
   * @param   list   la liste de top-level contextuels
   * @return  le path
   */
  @Override
  public String getHelpRoots(Vector list) {
    AltaComponent model = getAltaNode();
    // Ports whose orientation is not IN are all listed with the output icon.
    for (AltaFlow port : model.getFlows()) {
      if (port.getOrientation() == AltaFlow.Orientation.IN) {
        UtilOcas.addInAlphabeticOrder(list,
                                      new HelperLabel(port.getName(),
                                                      ResIcoCore.getImageIcon("MBSA_FLOW_INPUT"),
                                                      port.getType()));
      } else {
        UtilOcas.addInAlphabeticOrder(list,
                                      new HelperLabel(port.getName(),
                                                      ResIcoCore.getImageIcon("MBSA_FLOW_OUTPUT"),
                                                      port.getType()));
      }
    }
    for (AltaState state : model.getStates()) {
      UtilOcas.addInAlphabeticOrder(list,
                                    new HelperLabel(state.getName(),
                                                    ResIcoCore.getImageIcon("MBSA_STATE"),
                                                    state.getType()));
    }
    for (AltaEvent event : model.getEvents()) {
      UtilOcas.addInAlphabeticOrder(list,
                                    new HelperLabel(event.getName(),
                                                    ResIcoCore.getImageIcon("MBSA_EVENT"),
                                                    ""));
    }
    // One "icone" entry is added whenever the component has at least one simul, however many there
    // are.
    if (model.getSimuls().size() > 0) {
      UtilOcas.addInAlphabeticOrder(list,
          new HelperLabel("icone",
              ResIcoOcas.getImageIcon("ICONE_PI"),
              ""));
    }
    // The folder path of the component is returned as the root under which the help entries are
    // listed.
    return model.getDBFolder().getRefPath();
  }


  /**
   * Permet au systeme d'aide de se propager.
   * le path est un path "d'edition" c'est a dire '/' est
   * une categorie et non une racine
   *
   * @param   text   le path
   * @param   kind   le type de '/' en cours de calcul
   * @param   list   le tableau de sous branches
   * @return         le path
   */
  @Override
  public String analyseString(String text,
                              char   kind,
                              Vector list) {
    // Returns an empty path when the kind is unknown, or when the flow is missing or its type is
    // not a record.
    String resultString = "";
    // calcule des sous branches et des resultats
    switch (kind) {
      // '_' and '^' are handled alike: both expand the fields of a record-typed flow.
      case '_':
      case '^':                   { AltaFlow flow = getAltaNode().getFlow(text);
                                    if ((flow != null) && (flow.getType() instanceof DBRecord)) {
                                      DBRecord dbRecord = (DBRecord)flow.getType();
                                      // Because each field is inserted in alphabetical order, the
                                      // reverse walk does not change the final order of the list.
                                      for (int i=dbRecord.getValueCount()-1;i>=0;i--) {
                                        DBRecordField field = dbRecord.getFieldAt(i);
                                        UtilOcas.addInAlphabeticOrder(list,
                                                                      new HelperLabel(field.getName(),
                                                                                      ResIcoCore.getImageIcon("MBSA_FIELD"),
                                                                                      field.getType()));
                                      }
                                      resultString = ((DBType)flow.getType()).getDBFolder().getRefPath();
                                    }
                                    break;

                                  }
      default:
        break;
    }
    return resultString;
  }


  /** Les differents reactions de la fenetre. */
  private void defineActions() {
    _tabPane.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {
        // The tab being left is handled first: an edit panel is deactivated, and the code tab
        // writes its text back to the component.
        if (_oldTabSelected instanceof AltaEditPanel) {
          ((AltaEditPanel)_oldTabSelected).toDoWhenDeActivated();

        // mise a jour du domaine depuis l'editeur
        } else if (_oldTabSelected == _editorTabPane) {
          // The typed code is written back before another tab can read the component, so edits in
          // the code tab are kept.
          getAltaNode().setCode(_codeEditor.getText());
        }
        Component tabSelected = _tabPane.getSelectedComponent();
        // Header and footer are rebuilt on every entry to the code tab, so a rename made in
        // another tab shows up.
        if (tabSelected == _editorTabPane) {
          // forcement sur le code
          _editorTabPane.setSelectedIndex(0);

          // mise a jour des headers si besoin (changement de nom par exemple)
          try {
            _codeEditor.setHeader(getAltaNode().getHeader(true));
          } catch (IOException ioe) {
            // A header that fails to load becomes a code comment holding the message, so the code
            // tab still opens.
            _codeEditor.setHeader("/*Exception: " + ioe.getMessage() + "*/");
          }
          try {
            _codeEditor.setBottom(getAltaNode().getFooter());
          } catch (IOException ioe) {
            _codeEditor.setBottom("/*Exception: " + ioe.getMessage() + "*/");
          }
        }

        focusTreatment();
        // Must be set before the new panel is activated, so the next change event deactivates this
        // tab.
        _oldTabSelected = tabSelected;
        if (_oldTabSelected instanceof AltaEditPanel) {
          ((AltaEditPanel)_oldTabSelected).toDoWhenActivated();
        }
      }
    });
  }


  /**
   * Edite un composant.
   * @param node le composant
   */
  private void editComponent(AltaComponent node) {
    _generalPanel.setComponent(node);
    _flowPanel.setComponent(node);
    _statePanel.setComponent(node);
    _eventPanel.setComponent(node);
    _iconPanel.setComponent(node);
        
    editNode(node);
  }


  /**
   * Mise a jour des textes lors d'un changement de langage.
   */
   @Override
  public void updateLangage() {
    _generalPanel.updateLangage();
    _flowPanel.updateLangage();
    _statePanel.updateLangage();
    _eventPanel.updateLangage();
    _iconPanel.updateLangage();
    super.updateLangage();
  }

   
  /**
   * Ramene les commentaires du composant.
   * @return les commentaires
   */
  @Override
  protected String getDescription() {
    return _generalPanel.getPropertiesPanel().getComment();
  }

    @Override
    public boolean save() {
        // A read-only frame never saves and reports false.
        if (isReadOnly()) {
            return false;
        }
        // The code text is copied into the component before doSave(), so typing not yet synced by
        // a tab change is still saved.
        updateSelectedOperator();

        getAltaNode().setCode(_codeEditor.getText());
        // The name field and the properties are refreshed only after a successful save.
        if (!doSave()) {
            return false;
        }

        // mise a jour du nom
        _generalPanel.getCtrlName().setText(getDBFolder().getParent().getName());

        _generalPanel.getPropertiesPanel().updateDBFolder(getDBFolder());

        return true;
    }

    public boolean saveAsModel() {
        return false;
    }


  /**
   * Indique si la fenetre a ete modifiee.
   * @return vrai si elle a ete modifiee
   */
  @Override
  public boolean isModified() {
    // The frame counts as modified when either the base editor or the general panel is modified.
    if (super.isModified()) {
      return true;
    }
    if (_generalPanel.isModified()) {
      return true;
    }
    return false;
  }


  /** Force la modification. */
  @Override
  public void setModified(boolean modified) {
    super.setModified(modified);
    _generalPanel.setModified(modified);
  }


  /**
   * Ramene l'appellation de la notion editee.
   * @return le label de cette notion.
   */
  @Override
  protected String getDBLabel() {
    return ResMsgVoc.getString("VOC_COMPONENT");
  }


  /**
   * Indique que la fenetre est en train de se detruire.
   */
  @Override
  public boolean toDoWhenClosing() {
    // Closing stops if the parent refuses or if verifyClose() returns false; in both cases the
    // window stays open.
    if (!super.toDoWhenClosing()) {
      return false;
    }
    if (!verifyClose()) {
      return false;
    }
    // fermeture
    DBFolderThreadClose operation = new DBFolderThreadClose(getDBFolder(),getApplication(),_ctrlClose) {
      @Override
      protected void firstDo() {
        super.firstDo();
        // The editor helper window is hidden as the first step of the close operation.
        _editorHelper.hideWindow();
      }
    };
    operation.realiseDo();
    return true;
  }


  /** on informe les infos qu'elle devient invisible. */
  @Override
  public void toDoWhenDeActivated() {
    // Only the selected tab needs deactivation, since it is the only one that can be active.
    if (_tabPane.getSelectedComponent() instanceof AltaEditPanel) {
      ((AltaEditPanel)_tabPane.getSelectedComponent()).toDoWhenDeActivated();
    }
    if (_editorHelper != null) {
      _editorHelper.hideWindow();
    }
    super.toDoWhenDeActivated();
  }


  /** on informe les infos qu'elle redevient visible. */
  @Override
  public void toDoWhenActivated() {
    super.toDoWhenActivated();
    if (_tabPane.getSelectedComponent() instanceof AltaEditPanel) {
      ((AltaEditPanel)_tabPane.getSelectedComponent()).toDoWhenActivated();
    }
    focusTreatment();
  }

  /** editable seulement hors lecture seule. */
  @Override
  public boolean isEditable() {
    return !isReadOnly();
  }

  @Override
  public void setEditable(boolean etat) {
    super.setEditable(etat);
    // The read-only state is read back after super.setEditable(), so the state panel sees the
    // value the parent has just set.
    _statePanel.forReadOnly(isReadOnly());
  }

  /**
   * Ramene l'editeur de code.
   * @return l'editeur
   */
  public AltaEditor getLawEditor() {
    return _codeEditor;
  }


  /**
   * Genere le code Altarica pour ce composant.
   * @return le generateur de code
   */
  @Override
  protected GenerateAltaricaCode generateCode() {
    updateSelectedOperator();
    // As in save(), the editor text is synced first so the generated code reflects unsaved typing.
    getAltaNode().setCode(_codeEditor.getText());
    return super.generateCode();
  }


  /**
   * Ramene un modele avec ses parametres pour etre herite par un plugin de conversion d'un fichier Cecilia
   * @param key la cle du modele
   * @return IModel le model du plugin
   */
  @Override
  public IModel getModel(String key) {
    if (key.equals("docbook.file")) {
      // The DocBook and Word exports share the "Component_" model prefix.
      return getModel(key, "Component_");
    } else if (key.equals("word.file")) {
      return getModel(key, "Component_");
    } else {
      return super.getModel(key);
    }
  }


  @Override
   protected void configBook(ExpBook book) {
    XPortConfig<AltaComponent> xPortCfg = new XPortCfgComponent();
    xPortCfg.configBook(book, getAltaNode());
  }


  /** Mise a jour de(s) (l')objet(s). */
@Override
  protected void updateEdit() {
    // Level and count are taken before update() so updateLogs() can compare them with the new
    // entries.
    DBLogs.DBLevel oldLevel = getLogs().getMaxLevel();
    int            oldNbr   = getLogs().getNbrLogs();
    DBLogs.DBLogsManager  logMng   = new DBLogs.DefaultManager(getApplication().getDBUser().getLogin(),
                               getAltaNode().getLogs());
    getAltaNode().update(getApplication().getDAOFactory(),logMng);

    // The tables are refreshed after update() so they show the updated component;
    // fireRefresh(false) asks for a minor refresh.
    _flowPanel.refreshTable();
    _statePanel.refreshTable();
    _eventPanel.refreshTable();
    _iconPanel.refreshTable();
    _generalPanel.fireRefresh(false);

    getAltaNode().prepareDependTimeUpdt(getApplication().getDAOFactory(),
                                        getAltaNode().getUseRelations());
    updateLogs(getAltaNode().getUseRelations(),
               oldLevel,
               oldNbr);
  }

}
