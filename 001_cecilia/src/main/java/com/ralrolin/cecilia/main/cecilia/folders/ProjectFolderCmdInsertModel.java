package com.ralrolin.cecilia.main.cecilia.folders;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBGlobEvent;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.demo.DemoLimitedFactory;
import com.ralrolin.cecilia.dbobj.faulttree.dsf.DSFEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEquationAbstract;
import com.ralrolin.cecilia.dbobj.fmea.DBTableFMEA;
import com.ralrolin.cecilia.dbobj.folder.DBFolderCmdProperty;
import com.ralrolin.cecilia.dbobj.folder.DBFolderPropertiesPanel;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeEditable;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Commande d'insertion d'un modèle.
 * 
 */
public class ProjectFolderCmdInsertModel extends DBFolderCmdProperty {

    /**
     * Constructeur donnant le contexte.
     * 
     * @param appl application métier.
     * @param ctrlTree arbre des dossiers de la vue principale.
     * @param familyFlag type du MODEL et donc du premier modèle.
     */
    public ProjectFolderCmdInsertModel(CAppl appl, DBFolderTreeEditable ctrlTree, short familyFlag) {
        super(appl, ctrlTree, false);
        _familyFlag = familyFlag;
    }

    @Override
    protected DBFolderPropertiesPanel constructDialog() {

        // analyse si les conditions requises sont obtenues (FMEA).
        if (_familyFlag == 4) {
            FMEAFolderInsertPanel dlg;

            // créatison du dialogue spécifique.
            dlg = new FMEAFolderInsertPanel((CeciliaAppl) getAppl());
            // Returning null means the panel could not be configured and no dialog is shown.
            if (!configurePanel(dlg))
                return null;
            return dlg;
        }

        // défaut...
        return super.constructDialog();
    }

    /**
     * Index familyFlag du MODEL à créer
     */
    short _familyFlag;

    /**
     * Vérifie la création d'un nouvea MODEL dans le cadre de la version DEMO.
     * 
     * @return true : action autorisée.
     */
    @Override
    protected boolean verifyCreateNewModel() {

        // intercepte uniquement la version DEMO
        if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO) {

            // génère le dossier à créer
            DBFolder dbFolder = new DBFolder(_dbFolder);
            // The copy carries the target family flag so the demo factory judges the model as it
            // would actually be created.
            dbFolder.setFamilyFlag(_familyFlag);

            // vérifie si son insertion est autorisée
            if (!((DemoLimitedFactory) _application.getDAOFactory()).verifyCreateNewModel(dbFolder)) {
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getSource()),
                        ResMsgCore.getString("DEMO_ERROR_CREATE"),
                        _application.getTitle(), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Initialise la dlg pour la création d'un nouveau modèle.
     * 
     * @param dlg dialogue à paramétrer.
     * @return true : paramètre interne correctement initialisé.
     */
    @Override
    protected boolean configurePanel(DBFolderPropertiesPanel dlg) {

        // appelle classique.
        if (!super.configurePanel(dlg))
            return false;

        // manipulation distincte pour ajout à la racine.
        if (!isEditProperties()) {

            // paramètrage du titre général.
            DBFolder create;

            // Only for creation: the system flags are set from the family and _familyFlag before
            // the user edits the folder.
            create = dlg.getDBFolder();

            // flag système à utiliser
            create.setFlags(DBFolder.createFlagsModel(create.getFamily(), _familyFlag, (short) 0));

            // Flags outside 1 to 5 keep the question and title set by the inherited configuration.
            switch (_familyFlag) {
                case 1: // AltaRica
                    dlg.setQuestion(ResMsgVoc.getString("VOC_MODEL"));
                    dlg.setTitle(ResMsgObj.getString("TITLE_GEN_CREATE_MODEL"));
                    break;
                case 2: // fault-tree
                    dlg.setQuestion(ResMsgVoc.getString("VOC_TREE"));
                    dlg.setTitle(ResMsgObj.getString("TITLE_GEN_CREATE_TREE"));
                    break;
                case 3: // DSF
                    dlg.setQuestion(ResMsgVoc.getString("VOC_DSF"));
                    dlg.setTitle(ResMsgObj.getString("TITLE_GEN_CREATE_DSF"));
                    break;
                case 4: // FMEA
                    dlg.setQuestion(ResMsgVoc.getString("VOC_FMEA"));
                    dlg.setTitle(ResMsgObj.getString("TITLE_GEN_CREATE_FMEA"));
                    break;
                case 5: // BEQ
                    dlg.setQuestion(ResMsgVoc.getString("VOC_BEQ"));
                    dlg.setTitle(ResMsgObj.getString("TITLE_GEN_CREATE_BEQ"));
                    break;
            }

        }

        return true;
    }

    /**
     * Création d'un nouveau modèle.
     * 
     * @param dlg dialogue contenant le modèle à créer. ATTENTION, l'identifiant du dossier peut être à zéro et ne pas
     *            refléter le modèle valide créé.
     */
    @Override
    protected void createModelFolder(DBFolderPropertiesPanel dlg) {

        // dossier modèle à créer
        DBFolder dbFolderModel;
        dbFolderModel = dlg.getDBFolder();

        // création premier dossier version
        DBFolder dbFolderVersion;
        // Each new model always gets exactly one first version, attached below as its only child.
        dbFolderVersion = new DBFolder(dbFolderModel, _dbUser);

        // nom version (AltaRica : entier simple).
        if (_familyFlag == 1) {
            // AltaRica versions are plain integers; the other families use major.minor, matching
            // ProjectFolderCreateTreeVersionPanel.
            dbFolderVersion.setName("1");
        } else {
            dbFolderVersion.setName("1.0");
        }

        // flag système à utiliser
        dbFolderVersion.setFlags(DBFolder.createFlagsVersion(dbFolderModel.getFamily(), _familyFlag, (short) 0));

        // hérite de la description saisi par l'utilisateur.
        dbFolderVersion.setDescription(dbFolderModel.getDescription());

        // création du premier objet (FMEA)...
        if (_familyFlag == 4) {
            DBObject dbObject;

            // For FMEA the base object is created through super so that this class's createObject
            // switch, which does nothing for flag 4, is bypassed explicitly.
            dbObject = super.createObject(dbFolderVersion);
            dbFolderVersion.setObject(dbObject);

            // création du FMEA par recopie.
            DBTableFMEA dbFMEA;

            // table référente au FMEA à créer.
            dbFMEA = new DBTableFMEA(dbFolderVersion);

            // liaison au modèle.
            dbFMEA.setModelFolder(((FMEAFolderInsertPanel) dlg).getModelFolder());

            // insertion des données dans la base à partir de la recopie
            dbFMEA.configureModels(dbObject);

        } else {

            // un model utilisateur générique peut se représenter sans surcouche métier !
            dbFolderVersion.setObject(createObject(dbFolderVersion));

        }

        // lie l'objet modèle à son unique version.
        dbFolderModel.setChildren(Collections.singletonList(dbFolderVersion));

        // insertion.
        createDBFolder(dbFolderModel);
    }

    /** Contenu fault-tree à l'aide de l'expression missionnaire */
    FTEquationAbstract _ftEquation;

    /**
     * Contenu par défaut d'un nouveaux modèle.
     * 
     * @param dbFolderVersion dossier Version référent.
     * @return objet par défaut unique.
     */
    @Override
    protected DBObject createObject(DBFolder dbFolderVersion) {

        // objet à générer.
        DBObject dbObject;
        // The base object always comes first; the switch then adds the family-specific content to
        // it.
        dbObject = super.createObject(dbFolderVersion);

        // traite les paramètres des différents modèles
        switch (_familyFlag) {

        // modèle altarica par défaut vide.
            case 1:
                AltaSystem dbSystem;
                dbSystem = new AltaSystem(dbFolderVersion);
                dbSystem.configureModels(dbObject);
                break;

            case 2:
                // sous-type spécifique ajouté (fault-tree)
                _ftEquation = new FTEquation(dbFolderVersion);
                _ftEquation.configureModels(dbObject);
                break;

            case 3:
                // sous-type spécifique initialisé (DSF).
                _ftEquation = new DSFEquation(dbFolderVersion);

                // marque de non initialisation !
                _ftEquation.getLogs()
                        .addLog(new Date(),
                                getAppl().getDBUser().getLogin(),
                                DBLogs.DBLevel.INIT,
                                ResMsgObj.getString("MSG_ERR_OBJ_NOT_INITIALIZED"))
                        .setPrivate(true);

                // The log entry is added before configureModels so it is stored with the new DSF
                // content, flagging it as not yet initialised.
                _ftEquation.configureModels(dbObject);
                break;

            default:
                break;
        }

        return dbObject;
    }

    /**
     * Ajoute les équations par défaut.
     * 
     * @param create dossier à insérer.
     * @return dossier inséré.
     */
    @Override
    protected DBFolder createDBFolder(DBFolder create) {

        // insère le dossier en base.
        DBFolder result;

        // A null result means insertion failed; no events are generated then.
        if ((result = super.createDBFolder(create)) == null)
            return null;

        // sous-traitance possible (fault-tree ou DSF).
        if (_familyFlag == 2 || _familyFlag == 3) {

            // version associée au modèles
            List<DBFolder> children = result.getChildren();

            // les fils ne sont pas renvoyés par le service de création.
            if (children == null) {
                // When the creation service does not return the children, they are reloaded from
                // the database to reach the new version.
                children = getAppl().getDAOFactory()
                        .createFolderDAO()
                        .findChildren(result);
            }

            // génère les équations depuis le service en cours.
            if (children.size() == 1) {
                DBFolder child;
                child = children.get(0);

                // récupère le contenu de l'expression
                Collection<DBGlobEvent> events;
                events = _ftEquation.createGlobalEvents(child);

                // A failed event insertion only warns the user; the created folders are kept and
                // still returned.
                if (!getAppl().getDAOFactory()
                        .createGlobEventDAO()
                        .insertAll(child, events)) {

                    // un message informatif !
                    JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlTree),
                            ResMsgObj.getString("EGL_MSG_GENERATE_GENERAL"),
                            _application.getTitle(),
                            JOptionPane.WARNING_MESSAGE);
                }
            }
        }

        return result;
    }
}
