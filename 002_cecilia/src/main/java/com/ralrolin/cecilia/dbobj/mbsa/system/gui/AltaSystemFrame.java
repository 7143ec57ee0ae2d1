package com.ralrolin.cecilia.dbobj.mbsa.system.gui;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.error.GeneralDlgDisplayError;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.XPortConfig;
import com.ralrolin.cecilia.core.cecilia.pref.GeneralTextPreferencies;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.InfoDatum;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.dbobj.folder.DBFolderThreadClose;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.AltaInfoStepper;
import com.ralrolin.cecilia.dbobj.mbsa.GenerateAltaricaCode;
import com.ralrolin.cecilia.dbobj.mbsa.ResIcoOcas;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.UtilOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.component.gui.AltaEditPanel;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSynchro;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaSynchroPanel;
import com.ralrolin.cecilia.dbobj.mbsa.export.XPortCfgSystem;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaState;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.AltaCodeFrame;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.AltaPropertiesPanel;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.EditorInterface;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.HelperLabel;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaConfig;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;
import com.ralrolin.cecilia.dbobj.mbsa.system.io.config.ConfigIOUtility;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecordField;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;
import com.ralrolin.cecilia.dbobj.wrap.gui.DBWrapSaveAsDlg;
import com.ralrolin.cecilia.dbobj.wrap.gui.DBWrapSaveAsDlgWithVirtual;
import com.ralrolin.cecilia.lib.util.format.StringUtilities;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;
import com.ralrolin.cecilia.main.cecilia.actions.search.SearchAction;
import com.ralrolin.cecilia.main.cecilia.actions.search.SearchDlg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * La classe <code>AltaSystemFrame</code> represente la fenetre graphique 
 * permettant d'editer un systeme
 * 
 * @see AltaSystem
 */
@SuppressWarnings("serial")
public class AltaSystemFrame extends AltaCodeFrame implements EditorInterface {
    private static Logger _LOG = 
        Logger.getLogger(AltaSystemFrame.class.getPackage().getName());

    /**
     * L'indice du panel contenant les sous-composants connectes entre eux
     */
    private static final int IDX_CONT = 0;
    /**
     * L'indice du panel contenant les synchros
     */
    private static final int IDX_SYNC = 1;
    /**
     * L'indice du panel contenant le code AltaRica
     */
    private static final int IDX_CODE = 2;
    /**
     * L'indice du panel contenant les configurations
     */
    private static final int IDX_INIT = 3;
    /**
     * L'indice du panel contenant les evenements
     */
    private static final int IDX_EVTS = 4;
    /**
     * L'indice du panel contenant les couleurs des liens
     */
    private static final int IDX_COLS = 5;
    /**
     * L'indice du panel contenant les proprietes
     */
    private static final int IDX_PROP = 6;

    /**
     * L'onglet actif au desactivation de la fenetre courante
     */
    Component _oldTabSelected = null;
    /**
     * le panel permettant d'editer les synchronisations
     */
    AltaSynchroPanel _syncPanel;
    /**
     * le panel permettant d'editer le contenu du systeme et les liens entre les sous composants
     */
    AltaContentEditPanel _contentPanel;
    /**
     * le panel permettant d'editer les configurations initiales du systeme
     */
    AltaConfigPanel _configPanel;
    /**
     * le panel permettant d'editer les evenements du systeme
     */
    AltaModifiedEventPanel _eventPanel;
    /**
     * le panel permettant d'editer les couleurs des liens
     */
    AltaColorPanel _colorPanel;
    /**
     * le panel permettant d'editer les proprietes du systeme
     */
    AltaPropertiesPanel _propertiesPanel;
    private CeciliaGUI _gui;

    /**
     * Le constructeur de la classe transmet l'objet vers la methode
     * {@link #editSystem(AltaSystem)}
     * @param appl l'objet <code>CeciliaAppl</code> de l'application
     * @param dbSystem le systeme a editer
     */
    public AltaSystemFrame(CeciliaAppl appl, AltaSystem dbSystem) {
        // on clone l'objet pour cacher les cancels
        super(dbSystem.getCopy(), appl);
        _gui = appl.getTopWindow();

        // The panels must exist before editSystem hands the node to them. The modified flag is
        // then cleared, because loading the node into the panels may have set it.
        makePanel();
        editSystem(getAltaNode());
        setModified(false);
    }

    /**
     * {@inheritDoc}
     * @return le systeme
     */
    @Override
    protected AltaSystem getAltaNode() {
        return (AltaSystem) super.getAltaNode();
    }

    /**
     * @return la fenetre d'edition du contenu du systeme
     */
    public AltaContentEditPanel getEditPanel() {
        return _contentPanel;
    }

    /**
     * Focus sur le composant appele par l'utilisateur
     */
    public void focusTreatment() {
        requestFocus();
        if (_tabPane != null) {
            // The tab index constants must match the order in which makePanel adds the tabs.
            switch (_tabPane.getSelectedIndex()) {
                case IDX_SYNC:
                    _syncPanel.requestFocus();
                    break;
                case IDX_CODE:
                    _codeEditor.getEditorComponent().requestFocus();
                    break;
                case IDX_INIT:
                    _configPanel.focusTreatment();
                    break;
                case IDX_EVTS:
                    _eventPanel.focusTreatment();
                    break;
                case IDX_COLS:
                    _colorPanel.focusTreatment();
                    break;
                case IDX_PROP:
                    _propertiesPanel.requestFocus();
                    break;
                case IDX_CONT:
                default:
                    break;
            }
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        focusTreatment();
    }

    /**
     * Cree les differentes fenetres qui permettent d'editer le systeme
     */
    private void makePanel() {
        // cree le panel permettant d'editer le contenu du systeme
        _contentPanel = new AltaContentEditPanel(getApplication());
        // Tabs are added in the order of the IDX_ constants; changing this order requires changing
        // those constants and getTabIndex.
        _contentPanel.make();
        _tabPane.addTab(ResMsgVoc.getString("VOC_CONTENT"), _contentPanel);

        // cree le panel permettant d'editer les synchronisations
        _syncPanel = new AltaSynchroPanel(getApplication());
        _tabPane.addTab(ResMsgVoc.getString("VOC_SYNCS"),
            ResIcoCore.getImageIcon("MBSA_SYNC"), _syncPanel);

        _tabPane.addTab(ResMsgOcas.getString("MODEL_EDIT_ALTARICA_CODE"),
            ResIcoOcas.getImageIcon("CODE_PI"), createAltaEditor());

        // creation du panel permettant d'editer les configurations initiales
        _configPanel = new AltaConfigPanel(getApplication());
        _tabPane.addTab(ResMsgOcas.getString("VOC_INITIAL_CONFIGS"), _configPanel);

        // creation du panel permettant d'editer les evenements du systeme
        _eventPanel = new AltaModifiedEventPanel(getApplication());
        _tabPane.addTab(ResMsgOcas.getString("VOC_MODIFIED_EVENTS"),
            ResIcoCore.getImageIcon("MBSA_EVENT"), _eventPanel);

        _colorPanel = new AltaColorPanel(getApplication());
        _tabPane.addTab(ResMsgOcas.getString("MENU_LINK_COLORS"),
            ResIcoCore.getImageIcon("PALETTE"), _colorPanel);

        // cree le panel permettant d'editer les proprietes de la dbfolder
        _propertiesPanel = new AltaPropertiesPanel(getDBFolder());
        _propertiesPanel.setEditable(!getApplication().isReader());
        _tabPane.addTab(ResMsgVoc.getString("VOC_PROPERTIES"), _propertiesPanel);

        JPanel content = new JPanel(new BorderLayout());
        getContentPane().add(content);
        _tabPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        content.add(_tabPane, BorderLayout.CENTER);
        content.add(createAndPlugLogsButtonAt(createCodeAndClosePanel()), BorderLayout.SOUTH);

        defineActions();

        setSize(950, 600);
    }

    /** @return l'index de tabulation d'un type */
    @Override
    protected int getTabIndex(CodeTabType tabType) {
        switch (tabType) {
            case CONTENT:
                return IDX_CONT;
            case SYNC:
                return IDX_SYNC;
            case CODE:
                return IDX_CODE;
            case INIT:
                return IDX_INIT;
            case EVENT:
                return IDX_EVTS;
            case COLOR:
                return IDX_COLS;
            case GENERAL:
                return IDX_PROP;
            default:
                break;
        }
        // -1 is returned for a tab type this frame has no tab for.
        return -1;
    }

    /** @see super#changePreferencies(Preferencies) */
    @Override
    public void changePreferencies(Preferencies prefs) {
        super.changePreferencies(prefs);

        _contentPanel.changePreferencies(prefs);
        _syncPanel.changePreferencies(prefs);
        PluginWithOptions opts = prefs.getOptions(GeneralTextPreferencies.PREF_KEY);
        if (opts != null && opts instanceof GeneralTextPreferencies) {
            _propertiesPanel.setDateFormat(((GeneralTextPreferencies) opts).getDateFormat());
        }
    }

    @Override
    public String getHelpRoots(Vector list) {
        AltaSystem modele = getAltaNode();
        for (AltaSynchro sync : modele.getSynchros()) {
            UtilOcas.addInAlphabeticOrder(
                list, new HelperLabel(sync.getName(), ResIcoCore.getImageIcon("MBSA_SYNC"), ""));
        }

        for (AltaSub sub : modele.getSubs()) {
            UtilOcas.addInAlphabeticOrder(
                list, new HelperLabel(
                    sub.getName(), sub.getNode() instanceof AltaEquipment ? ResIcoCore
                        .getImageIcon("FOLDER_EQUIPMENT_") : ResIcoCore
                        .getImageIcon("FOLDER_COMPONENT_"), ""));
        }

        for (AltaEvent event : modele.getEvents()) {
            UtilOcas.addInAlphabeticOrder(
                list, new HelperLabel(event.getName(), ResIcoCore.getImageIcon("MBSA_EVENT"), ""));
        }
        return modele.getDBFolder().getRefPath();
    }

    @Override
    public String analyseString(String str, char car, Vector list) {
        String resultString = "";
        switch (car) {
            case '.':// liste des sous composants
                // The dotted path is walked from this system through the subs. The walk returns
                // null as soon as a name is not a sub of an equipment. An empty string splits into
                // one empty name, which normally fails this lookup.
                String[] componentsSplited = str.split("\\.");

                AltaComponent modele = null;
                for (String component : componentsSplited) {
                    if (modele == null) {
                        modele = getAltaNode();
                    }
                    if (!(modele instanceof AltaEquipment)
                            || ((AltaEquipment) modele).getSub(component) == null) {
                        return null;
                    }
                    modele = ((AltaEquipment) modele).getSub(component).getNode();
                }
                // A component lists its flows, states, events and an "icone" entry when it has
                // simulations. An equipment also lists its syncs and subs, and its folder path is
                // the one returned.
                if (modele != null) {
                    if (modele instanceof AltaComponent) {
                        for (AltaFlow port : modele.getFlows()) {
                            if (port.getOrientation() == AltaFlow.Orientation.IN) {
                                UtilOcas.addInAlphabeticOrder(
                                    list, new HelperLabel(port.getName(),
                                        ResIcoCore.getImageIcon("MBSA_FLOW_INPUT"), port.getType()));
                            } else {
                                UtilOcas.addInAlphabeticOrder(
                                    list, new HelperLabel(port.getName(),
                                        ResIcoCore.getImageIcon("MBSA_FLOW_OUTPUT"), port
                                            .getType()));
                            }
                        }

                        for (AltaState state : modele.getStates()) {
                            UtilOcas.addInAlphabeticOrder(
                                list,
                                new HelperLabel(state.getName(), ResIcoCore
                                    .getImageIcon("MBSA_STATE"), state.getType()));
                        }

                        for (AltaEvent event : modele.getEvents()) {
                            UtilOcas.addInAlphabeticOrder(
                                list,
                                new HelperLabel(event.getName(), ResIcoCore
                                    .getImageIcon("MBSA_EVENT"), ""));
                        }

                        if (modele.getSimuls().size() > 0) {
                            UtilOcas.addInAlphabeticOrder(
                                list, new HelperLabel("icone", ResIcoOcas
                                    .getImageIcon("ICONE_PI"), ""));
                        }
                        resultString = modele.getDBFolder().getRefPath();
                    }
                    if (modele instanceof AltaEquipment) {
                        for (AltaSynchro sync : ((AltaEquipment) modele).getSynchros()) {
                            UtilOcas.addInAlphabeticOrder(
                                list, new HelperLabel(sync.getName(), ResIcoCore
                                    .getImageIcon("MBSA_SYNC"), ""));
                        }

                        for (AltaSub sub : ((AltaEquipment) modele).getSubs()) {
                            UtilOcas.addInAlphabeticOrder(
                                list,
                                new HelperLabel(sub.getName(), sub.getNode()
                                        instanceof AltaEquipment ? ResIcoCore
                                        .getImageIcon("FOLDER_EQUIPMENT_") : ResIcoCore
                                        .getImageIcon("FOLDER_COMPONENT_"), ""));
                        }
                        resultString = modele.getDBFolder().getRefPath();
                    }
                }
                break;
            case '^':// liste des champs d'un port
                componentsSplited = str.split("\\.");

                AltaComponent component = getAltaNode();
                // All segments but the last are sub names, and the last is a flow of the component
                // they lead to. Only record-typed flows give fields; otherwise the empty string is
                // returned.
                if (componentsSplited.length > 1) {
                    for (int i = 0; i < componentsSplited.length - 1; i++) {
                        if (!(component instanceof AltaEquipment)
                                || ((AltaEquipment) component).getSub(componentsSplited[i]) == null) {
                            return null;
                        }
                        component = ((AltaEquipment) component).getSub(
                            componentsSplited[i]).getNode();
                    }
                }

                AltaFlow flow = component.getFlow((componentsSplited[componentsSplited.length - 1]));
                if (flow != null && flow.getType() instanceof DBRecord) {
                    DBRecord dbRecord = (DBRecord) flow.getType();
                    // The fields are walked backwards, but the list order is set by
                    // addInAlphabeticOrder.
                    for (int i = dbRecord.getValueCount() - 1; i >= 0; i--) {
                        DBRecordField field = dbRecord.getFieldAt(i);
                        UtilOcas.addInAlphabeticOrder(
                            list, new HelperLabel(field.getName(), ResIcoCore
                                .getImageIcon("MBSA_FIELD"), field.getType()));
                    }
                    resultString = ((DBType) flow.getType()).getDBFolder().getRefPath();
                }
                break;
            default:
                break;
        }

        return resultString;
    }

    /**
     * Definit les actions associees aux differentes fenetres de la fenetre 
     * d'edition du systeme
     */
    private void defineActions() {
        _tabPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Leaving the code tab pushes the editor text into the node before the next tab is
                // set up, so other panels see the edited code. Entering the code tab rebuilds the
                // header, body and footer from the node; an IOException is shown as a comment in
                // place of the header or footer.
                if (_oldTabSelected == _editorTabPane) {
                    getAltaNode().setCode(_codeEditor.getText());
                }
                if (_oldTabSelected instanceof AltaEditPanel) {
                    ((AltaEditPanel) _oldTabSelected).toDoWhenDeActivated();
                }

                Component tabSelected = _tabPane.getSelectedComponent();
                if (tabSelected == _editorTabPane) {
                    _editorTabPane.setSelectedIndex(0);
                    try {
                        _codeEditor.setHeader(getAltaNode().getHeader(true));
                    } catch (IOException ioe) {
                        _codeEditor.setHeader("/*Exception: " + ioe.getMessage() + "*/");
                    }
                    _codeEditor.setText(getAltaNode().getCode());
                    try {
                        _codeEditor.setBottom(getAltaNode().getFooter());
                    } catch (IOException ioe) {
                        _codeEditor.setBottom("/*Exception: " + ioe.getMessage() + "*/");
                    }
                }
                else if (tabSelected instanceof AltaEditPanel) {
                    ((AltaEditPanel) tabSelected).toDoWhenActivated();
                }
                focusTreatment();
                // The tab remembered here is the one that gets the deactivation call on the next
                // change and whose text is saved by save and generateCode.
                _oldTabSelected = tabSelected;
            }
        });
    }

    /**
     * Transmission de la nouvelle equipement a editer aux differentes 
     * fenetres d'edition de la fenetre principale d'edition du systeme
     * @param modele le systeme
     */
    private void editSystem(AltaSystem modele) {
        super.editNode(modele);
        _contentPanel.setComponent(modele);
        _syncPanel.setComponent(modele);
        _configPanel.setComponent(modele);
        _eventPanel.setComponent(modele);
        _colorPanel.setComponent(modele);
        _propertiesPanel.setDBFolder(modele.getDBFolder());
    }

    /**
     * Mise a jour des differentes fenetres de la fenetre principale d'edition 
     * du systeme
     */
    @Override
    public void updateLangage() {
        _syncPanel.updateLangage();
        _configPanel.updateLangage();
        _eventPanel.updateLangage();
        _colorPanel.updateLangage();
        _propertiesPanel.updateLangage();
        super.updateLangage();
    }

    /**
     * Verifie la coherance du modele du systeme
     * Case a verifier : Il fait exister au moins un etat initial
     */
    @Override
    public boolean verifyData() {

        // A system without any initial configuration cannot pass verification; the user is taken
        // to the configurations tab.
        List<AltaConfig> configurations = getAltaNode().getConfigs();
        if (configurations.isEmpty()) {
            JOptionPane.showMessageDialog(
                JOptionCecilia.getTopContainerOf(this),
                ResMsgOcas.getString("MSG_XML_CONFIG_NONE"), getTitle(), JOptionPane.ERROR_MESSAGE);
            _tabPane.setSelectedIndex(IDX_INIT);
            return false;
        }
        return super.verifyData();
    }

    /**
     * Retourne le commentaire de la dbfolder
     */
    @Override
    protected String getDescription() {
        return _propertiesPanel.getComment();
    }

    /**
     * Sauvegarde le systeme
     * @return <code>false</code> si echec
     */
    @Override
    public boolean save() {
        if (isReadOnly()) {
            return false;
        }

        // save refuses silently when there is no configuration, without the message that
        // verifyData shows.
        if (getAltaNode().getConfigs().isEmpty()) {
            return false;
        }

        // The pending code-tab text must reach the node before doSave, or the last edits in the
        // code editor would be lost.
        if (_oldTabSelected == _editorTabPane) {
            getAltaNode().setCode(_codeEditor.getText());
        }
        updateSelectedOperator();

        if (!doSave()) {
            return false;
        }
        // On met ^ jour le dbfolderle comment
        _propertiesPanel.updateDBFolder(getDBFolder());
        return true;
    }

    /**
     * {@inheritDoc}
     * @see super#saveAsPrepareDialog()
     */
    @Override
    protected DBWrapSaveAsDlg saveAsPrepareDialog() {
        return new DBWrapSaveAsDlgWithVirtual(
            JOptionCecilia.getWindowOf(this), getApplication(), getDBFolder().getFamily());
    }

    /**
     * Teste si le systeme ou un de ses sous-composants a ete modifie
     * @return <code>true</code> si modifie
     */
    @Override
    public boolean isModified() {
        if (super.isModified()) {
            return true;
        }

        if (_propertiesPanel.isModified()) {
            return true;
        }
        return false;
    }

    /**
     * Molifie l'etat de modification de la fenetre ainsi que de celui de toutes
     * les instances presentes dans cette fenetre
     * @param modified si modifie
     */

    @Override
    public void setModified(boolean modified) {
        super.setModified(modified);
        _propertiesPanel.setModified(modified);
    }

    /**
     * @return le libelle alt-a du systeme (le meme qua altarica)
     */
    @Override
    protected String getDBLabel() {
        return ResMsgVoc.getString("VOC_COMPONENT");
    }

    /**
     * Tache a executer avant de fermer la fenetre. Affiche un message
     * permettant, si le systeme a ete modifie, de confirmer la fermeture.
     */
    @Override
    public boolean toDoWhenClosing() {
        // Closing goes ahead only if the parent allows it and the user confirms. The close thread
        // then hides the helper and event editor windows before the folder is closed.
        if (!super.toDoWhenClosing()) {
            return false;
        }
        if (!verifyClose()) {
            return false;
        }

        // execute une commande de fermeture du fichier
        new DBFolderThreadClose(getDBFolder(), getApplication(), _ctrlClose) {
            @Override
            protected void firstDo() {
                super.firstDo();
                _editorHelper.hideWindow();
                _eventPanel.hideEditor();
            }
        }.realiseDo();

        return true;
    }

    /**
     * Methode d'evenement a executer au desactivation de la fenetre.
     */
    @Override
    protected void toDoWhenDeActivated() {
        // The search action is disabled only when the content tab was active, and it is re-enabled
        // on activation under the same condition.
        _oldTabSelected = _tabPane.getSelectedComponent();
        if (_oldTabSelected instanceof AltaEditPanel) {
            ((AltaEditPanel) _oldTabSelected).toDoWhenDeActivated();
        }

        if (_oldTabSelected == _contentPanel) {
            _gui.setEnabledAction("SEARCH", false);
        }
        ((SearchAction) _gui.getAction("SEARCH")).saveContextDlg(
            getApplication(), this, SearchDlg.SearchType.ARCHITECTURE, getAltaNode().getRefPath());
        if (_editorHelper != null) {
            _editorHelper.hideWindow();
        }
        _eventPanel.hideEditor();
        super.toDoWhenDeActivated();
    }

    /**
     * Methode d'evenement a executer a l'activation de la fenetre.
     */
    @Override
    protected void toDoWhenActivated() {
        // The state is sampled before the parent's activation, which may change it. The event tree
        // is refreshed only when updating was possible before and is no longer possible after.
        boolean canBeUpdated = getUpdateUtility().canBeUpdated();

        super.toDoWhenActivated();

        // Si etat precedent de la base (canBeUpdated)
        // était OK nous etions dans le cas de modification
        // locale en l'absence de la base
        if (canBeUpdated) {
            // -si la base ne peut plus etre mise a jour, l'etat
            // precedent courant etait celui ou des transactions de mises
            // a jour etaient deja en attente: des modifications
            // renseignees dans la logique metier peuvent changer
            if (!getUpdateUtility().canBeUpdated()) {
                _eventPanel.refreshTree();
            }
        }

        ((SearchAction) _gui.getAction("SEARCH")).updateContextDlg(
            getApplication(), this, SearchDlg.SearchType.ARCHITECTURE,
            _contentPanel.getAltaComponent().getRefPath());

        // On notifie les pages du changement
        _oldTabSelected = _tabPane.getSelectedComponent();
        if (_oldTabSelected instanceof AltaEditPanel) {
            ((AltaEditPanel) _oldTabSelected).toDoWhenActivated();
        }

        if (_oldTabSelected == _contentPanel) {
            _gui.setEnabledAction("SEARCH", true);
        }

        _configPanel.refresh();
        focusTreatment();
    }

    /**
     * Represente si les données de la fenêtre sont ouvertes en edition ou reduites a une simple visualisation.
     * Dans le cas ou la fenêtre ne porte que sur des information visuelles.
     */
    @Override
    public boolean isEditable() {
        return !isReadOnly();
    }

    protected AltaConfig choiceConfig(List<AltaConfig> configurations) {
        Window win = SwingUtilities.getWindowAncestor(this);
        AltaConfigSelectDlg dlg = 
            new AltaConfigSelectDlg(win, getApplication().getPlugable());
        if (!dlg.display(configurations)) {
            return null;
        }

        // A configuration loaded from a file takes precedence over the one picked in the list. It
        // is named "[loaded]", labelled with the file path and checked against this system; any
        // error shows the dialog and returns null.
        File file = dlg.getLoadedConfiguration();
        if (file != null) {
            // charge la configuration 
            Map<String, String> inits = null;
            ConfigIOUtility utility = new ConfigIOUtility();
            try {
                inits = utility.getReadConfig(file.getAbsolutePath());
            } catch (IOException e) {
                JOptionPane.showMessageDialog(
                    JOptionCecilia.getTopContainerOf(this), e.getMessage(),
                    ResMsgOcas.getString("KEY_0857"), JOptionPane.ERROR_MESSAGE);
                return null;
            }
            AltaConfig config = new AltaConfig().setStates(inits);
            config.setName("[loaded]").setLabel(file.getAbsolutePath());

            // verifie la configuaration
            ArrayList<GeneralError<String>> errors = new ArrayList<GeneralError<String>>();
            config.verify(errors, getAltaNode());
            if (errors.size() > 0) {
                GeneralDlgDisplayError<String> dlgError = 
                    new GeneralDlgDisplayError<String>(win) {
                    @Override
                    protected Class<?> getSourceClass() {
                        return String.class;
                    }
                    @Override
                    protected String getSourceName() {
                        return ResMsgOcas.getString("OCAS_INIT_STATES");
                    }
                    @Override
                    protected TableCellRenderer getSourceRenderer() {
                        return new DefaultTableCellRenderer();
                    }
                };
                dlgError.setErrors(errors);
                dlgError.setModal(true);
                dlgError.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
                dlgError.setVisible(true);
                return null;
            }
            return config;
        }

        return dlg.getSelectedConfiguration();
    }

    protected GenerateAltaricaCode generateCode(AltaConfig config) {
        // determine la configuration
        if (config == null) {
            boolean alwaysDisplayDlg = Boolean.parseBoolean(
                getApplication().getPlugable().getOption(AltaConfig.OPTION_CONFIG_ALWAYS_SELECT));
            List<AltaConfig> configurations = getAltaNode().getConfigs();
            // With no configuration and the always-select option off, code is generated with a
            // null config. With exactly one configuration and the option off, that configuration
            // is used without a dialog. Otherwise the user chooses, and cancelling returns null.
            if (configurations.size() != 0 || alwaysDisplayDlg) {
                
                // une ou plusieurs configurations existent
                if (configurations.size() > 0) {
                    config = configurations.get(0);
                }

                if (configurations.size() > 1 || alwaysDisplayDlg) {
                    config = choiceConfig(configurations);
                }

                if (config == null) {
                    return null;
                }
            }
        }

        if (_oldTabSelected == _editorTabPane) {
            getAltaNode().setCode(_codeEditor.getText());
        }
        updateSelectedOperator();

        // Recuperation du systeme
        AltaSystem node = getAltaNode();
        GenerateAltaricaCode generator = 
            node.generateCode(
                getAltaOcasFile(), getApplication().getDAOFactory(), 
                new GenerateAltaricaCode.GenerateAltaRicaCodeUtility.Default(config));
        if (generator.getFile() == null) {
            displayErrors(generator.getErrors(), JOptionCecilia.getTopTitleOf(this));
            return null;
        }
        // La configuration a ete verifiee, on memorise la configuration utilisee pour generer le code
        node.setCurrentConfig(config);

        return generator;
    }

    /** {@inheritDoc} */
    @Override
    protected GenerateAltaricaCode generateCode() {
        return generateCode(null);
    }

    // sauvegarde de steppers
    Map<String, AltaInfoStepper> _altaInfoStepper = new LinkedHashMap<String, AltaInfoStepper>();

    @Override
    public InfoDatum getDatum(String key) {
        if (!key.startsWith("Stepper.")) {
            return null;
        }

        // recuperation du systeme
        AltaSystem node = getAltaNode();
        if (node == null) {
            return null;
        }
        // key = "Stepper.E1"
        String stepperKey = key.substring("Stepper.".length());
        // key = "E1"

        // Determination de la config
        AltaConfig altaConfig = null;
        // With "@", the text after the first "@" names the initial configuration to compile with.
        // An unknown name aborts with null, while no "@" passes a null config on to generateCode.
        if (stepperKey.indexOf("@") != -1) {
            // plusieurs stepper compiles possibles (selon configurations initiales)
            int idx = stepperKey.indexOf("@");
            String strConfig = stepperKey.substring(idx + 1);
            stepperKey = stepperKey.substring(0, idx);
            // strConfig contient le nom de la config initiale a utiliser pour le stepper

            altaConfig = node.getConfig(strConfig);
            if (altaConfig == null) {
                _LOG.info("Le modele MBSA '" + node.getDBFolder().getRefPath()
                    + "' n'a pas de configuration initiale : " + strConfig);
                return null;
            }
        }

        // Generation de code
        GenerateAltaricaCode code = generateCode(altaConfig);
        if (code == null || code.getFile() == null) {
            return null;
        }

        // determination de la config
        String config = node.getInitialConfiguration().getName();

        // On verifie si c'est un stepper deja present dans le cache
        String mapKey = new StringBuilder(128).append(stepperKey).append(".").append(config).toString();
        // mapKey = "E1.configuration-1"

        // recherche du stepper sauvegarde en base :
        // 1 - regarde si la nature existe
        // 2 - si la nature existe, regarde si le crc est bon : sinon on ne charge pas le stepper en base
        // 3 - si c'est un bon CRC on charge le stepper depuis la base
        // 4 - si c'est un mauvais CRC, on ne charge pas le stepper

        String nature = DBObjModel.constructNature("system.stepper", config, stepperKey);
        // Si le stepper n'est pas dans le cache, on le charge
        AltaInfoStepper istepper = _altaInfoStepper.get(mapKey);

        if (istepper == null) {
            DBObjModel modelXTra = getDBFolder().getObject().getModel(nature);
            if (modelXTra == null) {
                _LOG.finest(StringUtilities.STR(
                    "Pas de stepper de sauvegarde : ", getDBFolder().getRefPath(), ", ", stepperKey,
                    ", ", config));
            } else {
                if (!modelXTra.getCRC().equals(code.getCRC())) {
                    // CRC differents
                    _LOG.fine(StringUtilities.STR(
                        "CRC different pour le stepper de sauvegarde : ", 
                        getDBFolder().getRefPath(), ", ", stepperKey, ", ", config, ", ", modelXTra
                            .getCRC(), ", ", code.getCRC()));
                } else {
                    // lecture du modele
                    InputStream stream =
                            getApplication().getDAOFactory().createObjModelDAO().getBinaryStream(
                                modelXTra);
                    if (stream == null) {
                        _LOG.warning(StringUtilities.STR(
                            "Probleme de lecture DAO pour le stepper de sauvegarde : ", 
                            getDBFolder().getRefPath(), ", ", stepperKey, ", ", config, ", ",
                            modelXTra.getCRC()));
                    } else {
                        try {
                            istepper = new AltaInfoStepper(stream);
                        } catch (IOException ex) {
                            _LOG.log(Level.WARNING, StringUtilities.STR(
                                "Probleme lors de la lecture d'un stepper sauvegarde en base : ", 
                                getDBFolder().getRefPath(), ", ", stepperKey, ", ", config), ex);
                        }

                        // A stepper read from the store is only cached and returned when it has a
                        // key; on an IOException or a null key it stays null and a new stepper is
                        // built further down.
                        if ((istepper != null) && (istepper.getKey() != null)) {
                            _altaInfoStepper.put(mapKey, istepper);
                            istepper.getInputFiles().put("altarica.file", code.getFile());
                            Map<String, String> params = istepper.getParameters();
                            params.put("ID", Long.toString(getDBFolder().getID()));
                            params.put("CRC", code.getCRC());
                            params.put("Config", config);
                            params.put("Main", node.getAltaRicaName());
                            // IsLoadedConfig marks this stepper as coming from the store, so
                            // setDatum will not write the same data back when it is returned.
                            params.put("IsLoadedConfig", "true");
                            return istepper;
                        }
                        // probleme de lecture : istepper est null
                    }
                }
            }
        }

        // A cached stepper stays valid only while its stored CRC equals the CRC of the code just
        // generated. Any edit to the model changes the CRC, and then the stale stepper is cleaned
        // and dropped from the cache before a new one is built.
        if (istepper != null) {
            // verifie que le stepper est de la bonne version
            if (code.getCRC().equals(istepper.getParameters().get("CRC"))) {
                return istepper;
            }

            // CRC differents
            _LOG.fine(StringUtilities.STR(
                "CRC different pour le stepper en cache : ", getDBFolder().getRefPath(), ", ",
                stepperKey, ", ", config, ", ", istepper.getParameters().get("CRC"), ", ", code
                    .getCRC()));
            // on detruit le stepper (INPUTs/OUTPUTs), on traitera le stepper quelque soit
            // son origine (cache/construction)
            istepper.clean();
            _altaInfoStepper.remove(mapKey);
            istepper = null;
        }

        // Creation du stepper
        istepper = new AltaInfoStepper(key, stepperKey, getDBFolder().getID());
        istepper.getInputFiles().put("altarica.file", code.getFile());
        Map<String, String> params = istepper.getParameters();
        params.put("CRC", code.getCRC());
        params.put("Config", config);
        params.put("Main", node.getAltaRicaName());
        return istepper;
    }

    @Override
    public void setDatum(InfoDatum idatum, Plugable srcPlugable) {
        if (getApplication().isReader()) {
            return;
        }

        // verifie l'ID
        if (idatum.getModel().getUID() != getDBFolder().getID()) {
            _LOG.info("setDatum(...) with bad ID for equation '" + getDBFolder().getRefPath() + "'");
            return;
        }

        String key = idatum.getKey();
        if (!key.startsWith("Stepper.")) {
            return;
        }

        // key = "Stepper.E1"
        String stepperKey = key.substring("Stepper.".length());
        // key = "E1"

        // Determination de la config
        if (stepperKey.indexOf("@") != -1) {
            int idx = stepperKey.indexOf("@");
            stepperKey = stepperKey.substring(0, idx);
        }
        // The config is read from the datum's "Config" parameter and not from the key suffix. This
        // keeps mapKey equal to the one getDatum built for the same stepper.
        String config = idatum.getParameters().get("Config");
        String mapKey = stepperKey + "." + config;
        // mapKey = "E1.configuration-1"

        // Rechargement du stepper s'il est deja present dans le cache
        AltaInfoStepper istepper = _altaInfoStepper.get(mapKey);
        // Storing a stepper replaces any cached entry under the same mapKey after cleaning the old
        // one. The cache therefore holds at most one stepper for each stepper and configuration
        // pair.
        if (istepper != null) {
            // On purge et on clean tout
            istepper.clean();
            _altaInfoStepper.remove(mapKey);
        }
        istepper = new AltaInfoStepper(idatum);
        _altaInfoStepper.put(mapKey, istepper);

        // On sauve dans la base uniquement si la TRA n'est pas deja sauvee
        if (!Boolean.parseBoolean(istepper.getParameters().get("IsLoadedConfig"))) {
            byte[] data = istepper.generateData();
            if (data == null) {
                _LOG.fine(StringUtilities.STR(
                    "Non generation des donnees de la sauvegarde du strepper : ", 
                    getDBFolder().getRefPath(), ", ", stepperKey, ", ", config));
            } else {
                String nature = DBObjModel.constructNature("system.stepper", config, stepperKey);
                DBObjModel modelXTra = getDBFolder().getObject().getModel(nature);

                // When the data is over the size that validXTraSize allows, nothing is saved and
                // any older saved copy is deleted. Otherwise a stale stepper could later be loaded
                // under a CRC that still matches.
                if (!DBObjModel.validXTraSize(data.length)) {
                    _LOG.info(StringUtilities.STR(
                        "La sauvegarde du simulateur compile n'est pas effective a cause de la " 
                        + "taille du flux : ", getDBFolder().getRefPath(), ", ", stepperKey, ", ", 
                        config, ", ", Integer.toString(data.length)));
                    if (modelXTra != null) {
                        getDBFolder().getObject().delModel(modelXTra);
                    }
                } else {
                    // sauvegarde/mise a jour du simulateur
                    if (modelXTra == null) {
                        modelXTra = new DBObjModel();
                        modelXTra.setNature(nature);
                        getDBFolder().getObject().addModel(modelXTra);
                    }

                    modelXTra.setFormat("ZIP");
                    modelXTra.setEncoding("");
                    // The CRC saved with the model is what getDatum compares against the generated
                    // code's CRC before it reloads this stepper.
                    modelXTra.setCRC(istepper.getParameters().get("CRC"));
                    modelXTra.setSize(data.length);
                    modelXTra.setStreamToSave(new ByteArrayInputStream(data));
                    // Marking the node modified makes the new stored stepper part of the next save
                    // of the system.
                    getAltaNode().setModified(true);
                }
            }
        }
    }

    /**
     * @see EditorInterface
     */
    @Override
    public IModel getModel(String key) {
        // DocBook and Word exports look their model up with the "MBSA_" prefix; other keys use the
        // parent's lookup.
        if (key.equals("docbook.file") || key.equals("word.file")) {
            return getModel(key, "MBSA_");
        }
        return super.getModel(key);
    }
    
    /** {@inheritDoc} */
    @Override
    protected void configBook(ExpBook book) {
        XPortConfig<AltaSystem> xport = new XPortCfgSystem();
        xport.configBook(book, getAltaNode());
    }

    @Override
    protected void updateEdit() {
        // The previous log level and count are kept so that updateLogs can report what the update
        // added.
        DBLogs.DBLevel oldLevel = getLogs().getMaxLevel();
        int oldNbr = getLogs().getNbrLogs();
        DBLogs.DBLogsManager logMng = 
            new DBLogs.DefaultManager(
                getApplication().getDBUser().getLogin(), getAltaNode().getLogs());
        getAltaNode().update(getApplication().getDAOFactory(), logMng);
        
        _syncPanel.refreshTable();
        // Control points are recomputed after the update and before the content panel redraws with
        // them.
        getAltaNode().computeControlPoints();
        _contentPanel.refreshContent();
        _colorPanel.setComponent(getAltaNode());
        _configPanel.refresh();
        _eventPanel.refreshTable();
        getAltaNode().prepareDependTimeUpdt(getApplication().getDAOFactory(), getAltaNode().getUseRelations());
        updateLogs(getAltaNode().getUseRelations(), oldLevel, oldNbr);
    }
    
    /**
     * Mise a jour des liens
     */
    @Override
    protected void updatePrivateLogs() {
        getAltaNode().updateLinksLogs(getApplication().getDBUser().getLogin(), getAltaNode().getLinks());
    }

}
