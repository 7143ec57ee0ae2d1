/*
 * Builds and runs the property dialog of the BTP folder tree in two modes: creating a child under
 * the current folder, or editing the current folder. For creation, the family of the parent and
 * its depth below the system folder decide whether the new entry is a family sub-folder, a model
 * or a version. That choice sets the panel's title, question text and flags. Substantiation
 * entries use their own panel with a date, which createModelFolder stores as the
 * "btp.substantiation.date" property of the folder's object and updateModelFolder writes back.
 * createObject gives each new version a default data model for its family.
 */
package com.ralrolin.cecilia.main.cecilia.folders;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.folder.DBFolderResources;
import com.ralrolin.cecilia.core.cecilia.pref.GeneralTextPreferencies;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ccf.CCF;
import com.ralrolin.cecilia.dbobj.fmea.DBModelFMEA;
import com.ralrolin.cecilia.dbobj.folder.DBFolderCmdProperty;
import com.ralrolin.cecilia.dbobj.folder.DBFolderPropertiesPanel;
import com.ralrolin.cecilia.dbobj.folder.DBFolderTreeEditable;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamValue;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.nparam.DBParam;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Modification des propriétés d'un répertoire.<br>
 *
 */
public class BTPFolderCmdProperty
  extends DBFolderCmdProperty
 {
   /****************************************************************************
    * Attributs privés.
    ****************************************************************************
    */
   /**
    * Entête des fichiers de traces pour cette classe
    */
   private static final Logger _LOG =
         Logger.getLogger(BTPFolderCmdProperty.class.getPackage().getName());
   
   
   /****************************************************************************
    * Constructeurs.
    ****************************************************************************
    */
   /**
    * Constructeur.<br>
    * Création de la commande de création d'un nouveau répertoire.
    * Le répertoire père est à ajouter avant d'exécuter la commande.
    * @param application
    * @param ctrlTree
    * @param edit
    */
   public BTPFolderCmdProperty (CeciliaAppl   application,
                                DBFolderTreeEditable ctrlTree,
                                boolean       edit)
    {
      // The edit flag is handed to the base command; constructDialog later branches on
      // isEditProperties to choose the modify or the create panel.
      super(application, ctrlTree, edit);
    }
   
   
   /****************************************************************************
    * Getters.
    ****************************************************************************
    */
   @Override
   protected CeciliaAppl	getAppl()
     {
       // The constructor only takes a CeciliaAppl, and this cast expects the base getter to return
       // that same kind of application.
       return (CeciliaAppl)super.getAppl();
     }

   /****************************************************************************
    * Fonctions réalisant la création d'enregistrement.
    ****************************************************************************
    */
   private static String[] _BTP_FOLDER_TITLE_ID =
    { "TITLE_GEN_CREATE_FAMILY",
      "TITLE_GEN_CREATE_FAMILY_EQUIPMENT",
      "TITLE_GEN_CREATE_FAMILY_FUNCTION",
      "TITLE_GEN_CREATE_FAMILY_DEFECT"
    } ;
   
   /**
    * Affichage de la fenetre de dialogue pour la collecte des paramètres.
    */
   protected DBFolderPropertiesPanel constructDialog ()
    {
      // Either branch may return null when no dialog applies to the folder's family and depth.
      if (isEditProperties())
        return constructDialogForModify();
        else
        return constructDialogForCreate();
    }
   
   /**
    * Builds the creation panel for a new child of _dbFolder. It returns null when the family has
    * no sub-folders at this depth, when verifyCreateNewModel refuses, or when a model has no
    * unlocked version to reference.
    */
   protected DBFolderPropertiesPanel constructDialogForCreate ()
    {
      DBFolderPropertiesPanel refPanel = null;
      //
      DBFolderPropertiesPanel     dlg = new DBFolderPropertiesPanel();
      dlg.setDAOFactory(_application.getDAOFactory());
      dlg.setUserIsAdmin(_dbUser.isAdmin());
      //
      Preferencies prefs = _application.getPreferencies();
      // Without preferences the panel keeps its own default date format.
      if (prefs!=null)
       {
         PluginWithOptions opts =
               prefs.getOptions(GeneralTextPreferencies.PREF_KEY);
         // Only a GeneralTextPreferencies plugin supplies the date format; any other options
         // object is ignored.
         if ((opts!=null) && (opts instanceof GeneralTextPreferencies))
          dlg.setDateFormat(((GeneralTextPreferencies)opts).getDateFormat());
       }
      //
      DBFolder   create = new DBFolder(_dbFolder, _dbUser);
      // The new folder is attached to the panel before its flags and rights are set below.
      dlg.setFolder(create);
      //
      DBFolder.Family familyFolder = _dbFolder.getFamily();
      // Depth is the parent's level below the system folder, compared with the family's folder
      // depth.
      final int       depth        = _dbFolder.getDepthUntilSystem();
      // Strictly less: with a family depth of 2, a parent at depth 0 or 1 gets a family
      // sub-folder, while a parent at depth 2 gets a model or a version.
      boolean isFamilyTarget = (depth < familyFolder.getDepthFolder());
      dlg.setFamilyTarget(isFamilyTarget);
      // In family mode only BTP_MODEL, ATTRIBUTE and PARAMETER get a panel; the other families
      // fall through to the log and null below.
      if (isFamilyTarget)
       {
         switch (familyFolder)
          {
         case BTP_MODEL :
           // Depth indexes _BTP_FOLDER_TITLE_ID, whose four titles cover depths 0 to 3; for
           // example, depth 2 gives TITLE_GEN_CREATE_FAMILY_FUNCTION.
           dlg.setTitle(ResMsgObj.getString(_BTP_FOLDER_TITLE_ID[depth]));
           // The path is shown only below the top level.
           dlg.setVisiblePath(depth > 0);
           dlg.setQuestion(DBFolderResources.getTypeFolder(familyFolder, depth));
           //
           create.setFlags(DBFolder.createFlagsFolder(familyFolder,
                                                      (short)0, (short)0));
           return dlg;
         case ATTRIBUTE :
         case PARAMETER :
           dlg.setTitle(ResMsgObj.getString("TITLE_GEN_CREATE_FAMILY"));
           dlg.setVisiblePath(depth > 0);
           dlg.setQuestion(DBFolderResources.getTypeFolder(familyFolder, depth));
           //
           create.setFlags(DBFolder.createFlagsFolder(familyFolder,
                                                      (short)0, (short)0));
           return dlg;
         // These families have no family folders: they skip the warning and go straight to the
         // severe log and null.
         case BTP_APPLICATION :
         case BTP_AUTHOR :
         case BTP_SUBSTANTIATION :
           break;
         default :
           _LOG.warning("Type de famille non autorisé pour cette arborescence : "
                        +familyFolder);
           break;
          }
         // Reached by every family that did not return a panel in the switch above.
         _LOG.severe("Pas d'arboresence pour ce type de données : "+familyFolder);
         return null;
       }  // if (isFamilyTarget)
      else
       {
         // Création d'un nouveau modèle dans la famille
         if (! verifyCreateNewModel())
           return null;
       }  // ... if (isFamilyTarget)...else
      // 
      switch (familyFolder)
       {
      // Application entries get group write and other read rights, no DAO factory and no path, and
      // flags from createFlagsVersion.
      case BTP_APPLICATION :
        create.setRightGroup(DBAccess.Right.WRITE).setRightOther(DBAccess.Right.READ);
        refPanel = dlg;
        dlg.setDAOFactory(null)
           .setVisiblePath(false);
        dlg.setQuestion(ResMsgVoc.getString("VOC_APPLICATION"));
        dlg.setTitle(ResMsgObj.getString("TITLE_GEN_CREATE_APPLICATION"));
        create.setFlags(DBFolder.createFlagsVersion(familyFolder, (short)0, (short)0));
        break;
      // Author entries are set up exactly like application entries, with their own question and
      // title.
      case BTP_AUTHOR :
        create.setRightGroup(DBAccess.Right.WRITE).setRightOther(DBAccess.Right.READ);
        refPanel = dlg;
        dlg.setDAOFactory(null)
           .setVisiblePath(false);
        dlg.setQuestion(ResMsgVoc.getString("VOC_AUTHOR"));
        dlg.setTitle(ResMsgObj.getString("TITLE_GEN_CREATE_AUTHOR"));
        create.setFlags(DBFolder.createFlagsVersion(familyFolder, (short)0, (short)0));
        break;
      case BTP_SUBSTANTIATION :
            // Replaces the generic panel with the substantiation panel, which sets its own title
            // and question. The folder is attached again because the new panel starts empty. It
            // does not get the admin flag or the date format given to the first panel.
            refPanel = dlg = new BTPFolderPropertiesSubstPanel();
            dlg.setFolder(create);
        create.setRightGroup(DBAccess.Right.WRITE).setRightOther(DBAccess.Right.READ);
        create.setFlags(DBFolder.createFlagsVersion(familyFolder, (short)0, (short)0));
        break;
      case BTP_MODEL :
      case ATTRIBUTE :
      case PARAMETER :
      case CCF_MODEL :
      case FMEA_MODEL :
        // Under a model the new entry is a version that references unlocked siblings; under any
        // other folder it is a new model.
        if (_dbFolder.isModel())
         {
           List<DBFolder> refChildren =
                 getUnlockChildren(SwingUtilities.getWindowAncestor(dlg));
           // No unlocked child means nothing to reference, so creation is cancelled with null.
           if (refChildren.isEmpty())
             return null;
           dlg.setQuestion(DBFolderResources.getTypeVersion(familyFolder));
           // The panel gets the unlocked children as references, alongside all of the model's
           // children.
           dlg.setVersionsReferencies(refChildren, _dbFolder.getChildren());
           create.setFlags(DBFolder.createFlagsVersion(familyFolder, (short)0, (short)0));
         }  // if (_dbFolder.isModel())
        else
         {
           dlg.setQuestion(DBFolderResources.getTypeModel(familyFolder, (short)0));
           create.setFlags(DBFolder.createFlagsModel(familyFolder, (short)0, (short)0));
         }
        // CCF_MODEL and FMEA_MODEL only reach this point outside family mode; in family mode they
        // hit the default branch and get null.
        refPanel = dlg;
        switch (familyFolder)
         {
        case BTP_MODEL :
          dlg.setTitle(ResMsgObj.getString("TITLE_GEN_CREATE_EVENTS_MODEL"));
          break;
        case ATTRIBUTE :
          dlg.setTitle(ResMsgObj.getString("TITLE_GEN_CREATE_ATTRIBUTE"));
          break;
        case PARAMETER :
          dlg.setTitle(ResMsgObj.getString("TITLE_GEN_CREATE_PARAMETER"));
          break;
        case CCF_MODEL :
          dlg.setTitle(ResMsgObj.getString("TITLE_GEN_CREATE_CCF_MODEL"));
          break;
        case FMEA_MODEL :
          dlg.setTitle(ResMsgObj.getString("TITLE_GEN_CREATE_FMEA"));
          break;
         }  // switch (familyFolder)...
        break;
        //
      default :
        // Any family not listed, outside family mode, gets no creation dialog.
        return null;
       }  // switch (familyFolder)
      return refPanel;
    }
   
   /**
    * Builds the properties panel for a DBFolder constructed from _dbFolder. It returns null only
    * for application, author or substantiation folders found at family depth.
    */
   protected DBFolderPropertiesPanel constructDialogForModify ()
    {
      DBFolderPropertiesPanel dlg = new DBFolderPropertiesPanel();
      //
      Preferencies prefs = _application.getPreferencies();
      if (prefs!=null)
       {
         PluginWithOptions opts =
               prefs.getOptions(GeneralTextPreferencies.PREF_KEY);
         if ((opts!=null) && (opts instanceof GeneralTextPreferencies))
          dlg.setDateFormat(((GeneralTextPreferencies)opts).getDateFormat());
       }
      //
      dlg.setDAOFactory(_application.getDAOFactory());
      dlg.setUserIsAdmin(_dbUser.isAdmin());
      //
      DBFolder   modify = new DBFolder(_dbFolder);
      dlg.setFolder(modify);
      // Read-only state for properties and access comes from the base command's checks on the
      // current folder and user.
      dlg.setReadOnly(propertiesHasReadOnly());
      dlg.setAccessReadOnly(accessHasReadOnly());
      //
      DBFolder.Family familyFolder = modify.getFamily();
      final int       depth        = modify.getDepthUntilSystem();
      // This test includes equality, unlike creation: with a family depth of 2, a folder at depth
      // 2 counts as a family folder here.
      boolean isFamilyTarget = (depth <= familyFolder.getDepthFolder());
      dlg.setFamilyTarget(isFamilyTarget);
      dlg.setQuestion(ResMsgVoc.getString("VOC_NAME"));
      dlg.setVisiblePath(depth > 0);
      dlg.setEditProperties(true);
      if (isFamilyTarget)
       {
         // Application, author and substantiation have no family folders, so editing one at that
         // depth is logged and refused.
         switch (familyFolder)
          {
         case BTP_APPLICATION :
         case BTP_AUTHOR :
         case BTP_SUBSTANTIATION :
           _LOG.severe("Pas d'arboresence pour ce type de données : "+familyFolder);
           return null;
         default :
           break;
          }
       }  // if (isFamilyTarget)
      else
       {
         // Modification de la version d'un modèle dans la famille
         switch (familyFolder)
          {
         // Application and author versions show dependencies but hide the path and the access
         // rights.
         case BTP_APPLICATION :
         case BTP_AUTHOR :
           dlg.setWithDepends(true);
           dlg.setVisiblePath(false);
           dlg.setWithAccess(false);
           // Pas de droit d'accès pour l'auteur ou l'application
           break;
         case BTP_SUBSTANTIATION :
               // Swaps to the substantiation panel and repeats the factory, folder and edit-mode
               // setup. The read-only settings made on the discarded panel are lost. Here the
               // fields can be edited only when the user's access right on _dbFolder is WRITE.
               dlg = new BTPFolderPropertiesSubstPanel();
               dlg.setDAOFactory(_application.getDAOFactory());
               dlg.setWithDepends(true);
               dlg.setFolder(modify);
               dlg.setEditProperties(true);
               dlg.setWithAccess(false);
               dlg.setReadOnly(_application.getDAOFactory()
                                           .createFolderDAO()
                                           .getAccessRight(_dbFolder, _dbUser)
                               != DBAccess.Right.WRITE);
               // Reprise de la date de substantiation
               if (modify.getObject()!=null)
                {
                  // The stored date is loaded back into the panel; setDate logs an invalid value
                  // but still shows it.
                  DBObject       obj  = modify.getObject();
                  DBObjProperty  prop = obj.getProperty(
                                        "btp.substantiation.date");
                  if (prop!=null)
                    ((BTPFolderPropertiesSubstPanel)dlg).setDate(prop.getValue());
                }        
           break;
           //
         default :
           // Other families allow renaming unless nameHasReadOnly says otherwise.
           dlg.setNameEditable(! nameHasReadOnly());
           dlg.setWithDepends(true);
          }  // switch (familyFolder)...
       }  // ... if (isFamilyTarget)...else
      // The title combines the localized properties word with the folder's type name.
      dlg.setTitle(ResMsgVoc.getString("VOC_PROPERTIES")+" - "
                   +DBFolderResources.getTypeName(modify));
      //
      return dlg;
    }
   
   /**
    * Exécution de la création d'un modèle de calcul.
    */
   protected void createModelFolder (DBFolderPropertiesPanel dlg)
    {
      // Application and author entries are created as they are. Substantiation entries first get
      // their date property. Every other family uses the base creation.
      DBFolder create = dlg.getDBFolder();
      //
      switch (create.getFamily())
       {
      case BTP_APPLICATION :
      case BTP_AUTHOR :
        createDBFolder(create);
        break;
      case BTP_SUBSTANTIATION :
           // If the panel is not a substantiation panel, the date cannot be read, so nothing is
           // created.
           if (!(dlg instanceof BTPFolderPropertiesSubstPanel))
            {
              _LOG.severe("Mauvaise fenetre de dialogue : "
                          +"impossibilite de recuperer la date d'instantiation");
              break;
            }
           // Création de la date de substantiation qui sera reprise
           // dans les différentes saisies
         DBObject          obj  = new DBObject();
         // The property name must match the one read in constructDialogForModify and
         // updateModelFolder. The value is the panel's trimmed text, which verifyParameters
         // requires in dd/MM/yyyy form.
         DBObjProperty     prop = new DBObjProperty().setName("btp.substantiation.date");
         prop.setType("Date");
         prop.setValue(((BTPFolderPropertiesSubstPanel)dlg).getDate());
         obj.addProperty(prop);
         // The object is set before createDBFolder so that the date is saved with the new folder.
         create.setObject(obj);
         createDBFolder(create);
           break;
      default :
        super.createModelFolder(dlg);
       }
    }
   

   /**
    * Création des modèles de saisie associé au répertoire
    * @param dbFolderVersion
    * @return l'objet portant les modèles de saisie
    */
   protected DBObject createObject(DBFolder dbFolderVersion)
    {
      // Starts from the base object and lets a family-specific model configure it. An unknown
      // family is logged, and the base object is returned as it is.
      DBObject                              dbObject= super.createObject(dbFolderVersion);
      switch (dbFolderVersion.getFamily ( ) )
       {
      case BTP_MODEL :
            final DBModelLaw  dbModelLaw = new DBModelLaw(dbFolderVersion);
            // A BTP model gets a law from createLaw(1); its first parameter is reset to 1.0 and
            // keeps its type.
            final Law         law        = getAppl()
                                                .getDAOFactory().getLawManager()
                                                .createLaw(1);
            final Param       p0         = law.getParamAt(0);
            //
            law.setParamAt(0, new ParamValue(p0.getType(), 1.0));
            dbModelLaw.setLaw             (law);
            // A private INIT log entry records the current date, the user's login and the
            // not-initialized message.
            dbModelLaw.getLogs()
                     .addLog(new Date( ),
                             getAppl().getDBUser().getLogin ( ),
                             DBLogs.DBLevel.INIT,
                             ResMsgObj.getString("MSG_ERR_OBJ_NOT_INITIALIZED"))
                     .setPrivate(true);
            dbModelLaw.configureModels    (dbObject);
        break;
      case ATTRIBUTE :
        final DBAttrib dbAttrib = new DBAttrib(dbFolderVersion);
        dbAttrib.configureModels(dbObject);
        break ;

      case PARAMETER :
        final DBParam  dbParam = new DBParam(dbFolderVersion);
        dbParam.configureModels(dbObject);
        break ;

      case CCF_MODEL :
        final CCF  dbCCF = new CCF(dbFolderVersion);
        // A CCF model defaults to the BETA type with a single factor of 0.02 and a law from
        // createLaw(0).
        dbCCF.setType(CCF.CCFType.BETA);
        dbCCF.setFactors(new double[] { 0.02 } );
        dbCCF.setLaw(getAppl().getDAOFactory().getLawManager().createLaw(0)) ;
        dbCCF.configureModels(dbObject);
        break ;

      case FMEA_MODEL :
        final DBModelFMEA  dbCCF2 = new DBModelFMEA(dbFolderVersion);
        dbCCF2.configureModels(dbObject);
        break ;

      default:
        _LOG.severe("Pas de modele de donnee pour l'object '"+dbFolderVersion.toString());
        break ;
       }
      return dbObject;
    }
   
   /**
    * Exécution de la modification d'un modèle de calcul.
    */
   protected void updateModelFolder (DBFolderPropertiesPanel dlg)
    {
      DBFolder  modify = dlg.getDBFolder();
      //
      if (modify.getFamily() == DBFolder.Family.BTP_SUBSTANTIATION)
       {
         // Snapshot used to restore _dbFolder if the update does not go through.
         final DBFolder        cancelFolder = new DBFolder(_dbFolder);
         // Expects the existing folder to carry an object with the substantiation date property.
         final DBObjProperty   propSubst    = _dbFolder.getObject()
                                                       .getProperty(
                                                           "btp.substantiation.date");
         // Modification de la date de substantiation
         final String          cancelSubst  = propSubst.getValue();
         //
         boolean  update = false;
         // Changes are applied to _dbFolder in place. The finally block restores the folder fields
         // and the old date whenever updateDBFolder returns false or throws.
         try
          {
            _dbFolder.copyFrom(modify);
            // The cast relies on constructDialogForModify supplying a substantiation panel for
            // this family.
            propSubst.setValue(((BTPFolderPropertiesSubstPanel)dlg).getDate());
            update = updateDBFolder(_dbFolder);
          }
            finally
          {
            if (! update)
             {
               // Restoration des anciennes data
               _dbFolder.copyFrom(cancelFolder);
               propSubst.setValue(cancelSubst);
             }
          }  // try ... finally
       }  // if (modify.getFamily() == DBFolder.Family.BTP_SUBSTANTIATION)
      else
       {
         // Every other family uses the base update.
         super.updateModelFolder(dlg);
       }
    }

 }
