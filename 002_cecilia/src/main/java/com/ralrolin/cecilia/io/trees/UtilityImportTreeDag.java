package com.ralrolin.cecilia.io.trees;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.faulttree.DAGImportChoice;
import com.ralrolin.cecilia.dbobj.faulttree.ft.BoolEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef.EquBoolConvert;
import com.ralrolin.cecilia.dbobj.general.conflict.DBConflict;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.DeflaterInputStream;

/**
 * Class Utilitaire pour l'import et la conversion en equation d'un arbre DAG / ARA et DEF.
 */
public abstract class UtilityImportTreeDag extends UtilityImportTreeAbstract  {
  
	/** _LOG de la classe */
  private static Logger _LOG = Logger.getLogger(UtilityImportTreeDag.class.getPackage().getName());

  // --------------------------------------------------
  // Constantes utilisees pour controler l'import d'arbres
  // de grande taille
  // --------------------------------------------------
  public static final String DEFAULT_BIGTREE_MINSIZE = "10ko";
  public static final String PROP_BIGTREE_MINSIZE = "cecilia.ft.import.EquBoolMinSize";
  public static final String PROP_BIGTREE_CHECK = "cecilia.ft.import.EquBoolCheck";
  // --------------------------------------------------
  
  /** Plugin en cours */
  Plugable        _plugable;
  
  /** Choix du format a importer */
  DAGImportChoice _choiceType;
  	
  /**
   * Constructeur.
   * @param plugable le plugin en cours
   * @param choiceType choix du format a importer
   */
  public UtilityImportTreeDag(Plugable plugable, DAGImportChoice choiceType) {
    // _plugable is only set by this constructor, and the big-tree check in doImportFile needs it.
    super(plugable.getAppl().getDAOFactory(),plugable.getAppl().getDBUser());  
    _choiceType = choiceType;
    _plugable = plugable;
  }

  /**
   * Constructeur.
   * @param daoFactory dao factory
   * @param dbUser dbuser
   * @param choiceType choix du format a importer
   */
  public UtilityImportTreeDag(DAOFactory daoFactory, DBUser dbUser, DAGImportChoice choiceType) {
    super(daoFactory, dbUser);  
    _choiceType = choiceType;
    _plugable = null;
  }

  // ================================================================================
  /**
   * Convertit une taille (suffixes "o", "ko", "Mo" ou sans suffixe) en octets.
   * La valeur est bornee selon l'unite ; retourne -1 si la valeur est invalide.
   */
  protected long parseMinSize(String in) {
    try {
      long res = 0;
      long maxValue = 0;
      int unite = 0;
      
      // The "MO" and "KO" tests have to come before the bare "O" test, because both of those
      // suffixes also end with "O".
      if (in.toUpperCase().endsWith("MO")) {
        maxValue = (long)Math.pow(2,11);
        unite = (int)Math.pow(2,20);
        // Parse failures, such as "ko" alone or a decimal value, fall into the catch block and
        // give -1. A null input also ends there.
        res = Long.parseLong(in.substring(0, in.length()-2));
      } else if (in.toUpperCase().endsWith("KO")) {
        unite = (int)Math.pow(2,10);
        maxValue = (long)Math.pow(2,21);
        res = Long.parseLong(in.substring(0, in.length()-2));
      } else if (in.toUpperCase().endsWith("O")) {
        unite = (int)Math.pow(2,0);
        maxValue = (long)Math.pow(2,31);
        res = Long.parseLong(in.substring(0, in.length()-1));
      } else {
        unite = (int)Math.pow(2,0);
        maxValue = (long)Math.pow(2,31);
        res = Long.parseLong(in);
      }
  
      // Caps are in units, not bytes: 2^11 Mo, 2^21 ko and 2^31 o each come to 2^31 bytes.
      // Example: "4096ko" is kept as 4096 units and gives 4096 * 1024 = 4194304 bytes; "3000Mo" is
      // cut down to 2048 units.
      if (res >= maxValue) {
        _LOG.warning("Value of 'cecilia.ft.import.EquBoolMinSize' property is too large, set to (2Go - 1) octets : " + in);
      }
      res = Math.min(res, maxValue);
      // Negative inputs such as "-5ko" become 0, so every file larger than zero bytes counts as a
      // big tree.
      res = Math.max(0, res);
      
      // Both factors are long after promotion, so the product cannot overflow; the largest result
      // is 2^31 bytes.
      return unite * res;
      
    } catch (Exception ex) {
      _LOG.log(Level.WARNING, "Exception during evaluation of 'cecilia.ft.import.EquBoolMinSize' property [" + in + "]", ex);
      return -1;
    }
  }

  /** Ferme le flux de lecture d'un fichier importe. */
  private static void closeInput(FileInputStream input) {
    try {
      input.close();
    } catch (IOException ex) {
      _LOG.log(Level.INFO, "Le fichier importe ne peut pas se fermer !!", ex);
    }
  }
  
  // --------------------------------------------------
  // --------------------------------------------------
  // --------------------------------------------------
  
  public DBFolder doImportFile(File importFile, String dstPath, String strName, DBConflict dbConflict) {
    DAOFolder daoFolder = getDAOFactory().createFolderDAO();
    // dstPath is resolved under the PROJECTS root. The children are loaded when missing so that
    // the duplicate-name lookup can see existing elements.
    DBFolder dstFolder = daoFolder.findFolder(daoFolder.getRootID("PROJECTS"), dstPath, false);
    if (dstFolder == null) {
      addError(importFile, ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER", dstPath));
      return null;
    }
    if (dstFolder.getChildren() == null) {
      daoFolder.findChildren(dstFolder);
    }
    return doImportFile(importFile, dstFolder, strName, dbConflict);
  }
    
  public DBFolder doImportFile(File importFile, DBFolder dstFolder, String strName, DBConflict dbConflict) {
    // dbConflict is dereferenced right below, so it must not be null here even though it is reset
    // to null later for a creation.
    if (dstFolder == null)
      throw new NullPointerException();
    _LOG.fine("doImportFile(" + importFile + ", " + dstFolder.getRefPath() + ", " + strName + ", " + dbConflict.getLabel() + ")");
    
    // ------------------------------------------------------------------------
    // Etape 1 : Preparation avec verification du type d'arbre d'origine base sur
    //           la taille de fichier (si demande)
    // ------------------------------------------------------------------------
    boolean bBigTree = false;
    
    DBFolder dbFTVersion = null;
    DBFolder dbFTModel = dstFolder.findChild(strName);
    if (dbFTModel != null) {
      // Verification du conflit
      dbFTVersion = verifyVersionTargetWhenConflict(importFile, dbFTModel, dbConflict, _choiceType);
      if (dbFTVersion == null)
        return null;
      // Famille 5 : modele de formule booleenne
      bBigTree = (dbFTModel.getFamilyFlag() == 5);
    } else {
      // Verification des droits en ecriture du dossier destination dans le cas d'une creation
      if (_daoFactory.createFolderDAO().getAccessRight(dstFolder, getDBUser()) != DBAccess.Right.WRITE) {
        addError(importFile, ResMsgCore.msgFormat("MSG_ERR_ACCESS_WRITE", dstFolder.getRefPath()));
        return null;
      }
  
      // This clearing also makes the step 6 model lookup and finalizeImportFile behave as a
      // creation.
      dbConflict = null;
      
      // Determination du type de fichier a importer
      switch (_choiceType) {
        case BOOL_FORMULA :
          bBigTree = true;
          break;
          
        case FAULT_TREE :
          bBigTree = false;
          break;
          
        case FT_OR_BF :
          String defineBigSize = System.getProperty(PROP_BIGTREE_MINSIZE, DEFAULT_BIGTREE_MINSIZE);
          if ((defineBigSize != null)) {
            long limitBigSize = parseMinSize(defineBigSize);
            // A negative limit means the size property could not be parsed, so the file is then
            // never treated as a boolean formula by size alone.
            if ((limitBigSize >= 0) && (importFile.length() > limitBigSize)) {
              bBigTree = true;
            }
          }
          break;
      }
    }
    
    // ------------------------------------------------------------------------
    // Etape 2 : Si option demande, et si bBigTree = true : ouverture d'une session
    //           du gestionnaire PluginCmdEngine sur le fichier ;
    //           si l'ouverture lance une exception on arrete la conversion.
    // ------------------------------------------------------------------------
    if (bBigTree && Boolean.getBoolean(PROP_BIGTREE_CHECK)) {
      PluginModel plugin = (_plugable != null) ? _plugable.getPlugin("com.ralrolin.cecilia.plugin.faulttree.compute.PluginCmdEngine") : null;
      if ((plugin != null) && (plugin instanceof PluginMAction)) {
        try {
          ((PluginMAction)plugin).createSession(_plugable, importFile);
        } catch (Throwable ex) {
          addError(importFile, ex.getMessage());
          return null;
        }
      } else {
        _LOG.warning("Don't find plugin 'com.ralrolin.cecilia.plugin.faulttree.compute.PluginCmdEngine'\nBigTree file doesn't check !");
      }
    }

    // ------------------------------------------------------------------------
    // Etape 3 : Ouverture du fichier DEF si present
    // ------------------------------------------------------------------------
    File defFile = null;
    // Nom du fichier DEF
    String defName = importFile.getName();
    int defLen = defName.length();

    // Only names longer than four characters can carry a ".dag" or ".ara" extension with a base
    // name. The DEF file has to sit in the same directory and share that base name.
    if (defLen > 4) {
      String ext = defName.substring(defLen - 4);
      if (ext.equalsIgnoreCase(".DAG") || ext.equalsIgnoreCase(".ARA")) {
        defName = defName.substring(0, defLen - 4) + ".def";
        defFile = new File(importFile.getParentFile(), defName);
        if (!defFile.exists()) {
          defFile = null;
        }
      }
    }

    // ------------------------------------------------------------------------
    // Etape 4 : Creation ou reutilisation de l'objet base de donnees
    // ------------------------------------------------------------------------
    DBFolder dbVersion = null;
    // The conflict is cleared when a new element is created, so a null conflict here means
    // creation and a non-null one means an existing model is reused.
    if (dbConflict == null)
      dbVersion = createWithoutConflict(dstFolder, strName, bBigTree);
    else
      dbVersion = createWithConflict(dbConflict, dbFTModel, dbFTVersion, bBigTree);
    
    if (dbVersion == null)
      return null;
    // ------------------------------------------------------------------------
    
    // Permet d'utiliser un convertisseur DAG
    FTEquation ftEquation = (bBigTree ? new BoolEquation(dbVersion) : new FTEquation(dbVersion));
    
    // On n'initialise pas l'equation avec l'objet, on se contente de lire les logs
    if (dbVersion.getID() >= 0)
      ftEquation.readLogs(getDAOFactory());
    // ------------------------------------------------------------------------
    DBLogs.DBLogsManager logMng = new DBLogs.DefaultManager(getDBUser().getLogin(),ftEquation.getLogs());
    logMng.addLog(DBLogs.DBLevel.FINE, "Import from '" + importFile.getAbsolutePath() + "'");

    // ------------------------------------------------------------------------

    Date currentDate = new Date();
    boolean error = false;
    
    EquBoolConvert ftConvert = new EquBoolConvert((CECFactory)getDAOFactory(), logMng,bBigTree);
    // When a DEF file is present, leaf processing is switched off in the converter, because the
    // basic event data comes from the DEF file instead.
    if (defFile != null)
      ftConvert.setProcessLeaves(false);

    // ------------------------------------------------------------------------
    // Etape 5 : Import des fichiers est preparation des donnees
    // ------------------------------------------------------------------------
    try {
      FileInputStream input = new FileInputStream(importFile);
      // Lecture et conversion du flux
      ftConvert.readDag(new InputStreamReader(input));
      // Un probleme de cannibalisation (lecture incompatible du fichier par exemple) est monte dans les logs.
  
      for (DBLogs.Log log : ftEquation.getLogs().getLogs(DBLogs.DBLevel.WARNING)) {
        // Only logs created during this import are reported; older entries read back from the
        // database are skipped by comparing them with the start date.
        if (log.getCreate() == null || currentDate.compareTo(log.getCreate()) > 0)
          continue;
        // Seul l'echec de la creation arrete le traitement
        if (log.getLevel() == DBLogs.DBLevel.ERROR) {
          addError(importFile, MsgType.ERROR, log.getMessage());
          error = true;
        } else {
          addError(importFile, MsgType.WARNING, log.getMessage());
        }
      }
    } catch (FileNotFoundException ex) {
      _LOG.log(Level.FINE, "Probleme lors de l'import d'un arbre au format dag|ara",ex);
      addError(importFile, MsgType.FATAL, ResMsgCore.getString("FILE_ERROR_FILENOTFOUND"));
      error = true;
    }

    try {
      // Si un fichier DEF est present : Import des donnees d'evenements de base
      if (!error && defFile != null) {
        FileInputStream input = new FileInputStream(defFile);
        try {
          ftConvert.readDef(new InputStreamReader(input));
        } finally {
          closeInput(input);
        }
        // Un probleme de cannibalisation (lecture incompatible du fichier par exemple) est monte dans les logs.
  
        for (DBLogs.Log log : ftEquation.getLogs().getLogs(DBLogs.DBLevel.WARNING)) {
          if (log.getCreate() == null || currentDate.compareTo(log.getCreate()) > 0)
            continue;
          // Seul l'echec de la creation arrete le traitement
          if (log.getLevel() == DBLogs.DBLevel.ERROR) {
            addError(importFile, MsgType.ERROR, log.getMessage());
            error = true;
          } else {
            addError(importFile, MsgType.WARNING, log.getMessage());
          }
        }
      }
    } catch (FileNotFoundException ex) {
      _LOG.log(Level.FINE, "Probleme lors de l'import de donnees d'un arbre au format def",ex);
      addError(importFile, MsgType.FATAL, ResMsgCore.getString("FILE_ERROR_FILENOTFOUND") +"[ def]");
      error = true;
    }

    // ------------------------------------------------------------------------
    if (error)
      return null;

    // ------------------------------------------------------------------------
    // Etape 6 : Partie specifique a bBigtree : rangement du fichier
    //           d'origine
    // ------------------------------------------------------------------------
    FileInputStream inputStream = null;
    // The source file is opened a second time here so that it can be stored compressed as the
    // "tree.dag" model. The stream stays open until the finally block after finalizeImportFile,
    // which presumably reads it during the save.
    if (bBigTree) {
      // Enregistrement du fichier original dag
      try {
        inputStream = new FileInputStream(importFile);
      } catch (FileNotFoundException ex) {
        _LOG.log(Level.WARNING,"Le fichier d'equation est devenu tout a coup inaccessible !!",ex);
      }
      // Indique une erreur.
      if (inputStream == null) {
        addError(importFile, MsgType.FATAL, "Y a eu un probl\u00e9me lors de la lecture !!");
        return null;
      }
      // ------------------------------------------------------------
      // On regarde si le DBObject possede deja un modele ...
      DBObject dbObject = dbVersion.getObject();
      // ------------------------------------------------------------
      // Recuperation du modele existant ou creation d'un nouveau modele
      DBObjModel model = null;
      // On recupere le modele existant si et seulement si :
      //     * l'element existe deja
      //     * demande de mise a jour
      if ((dbFTModel != null) && (dbConflict == DBConflict.UPDATE))
        model = dbObject.getModel("tree.dag");
      // Creation de modele de DAG
      if (model == null) {
        model = new DBObjModel();
        model.setNature("tree.dag");
        dbObject.addModel(model);
      }
      model.setFormat("ARBOR");
      // The size recorded is the uncompressed file length, not the deflated size of the stream.
      model.setSize(importFile.length());
  
      model.setStreamToSave(new DeflaterInputStream(inputStream));
    }
    
    // Preparation finale de l'arbre
    ftConvert.prepareEquation(ftEquation);
      
    // Garde le niveau de criticite en memoire
    String criticity = ftConvert.getReadingCriticity();
    if (criticity != null)
      ftEquation.setCriticityLevel(criticity);

    // Garde la configuration initiale en memoire
    String initialConf = ftConvert.getReadingInitialConf();
    if (initialConf != null)
      ftEquation.setInitialConfMBSA(initialConf);

    // Garde la generation de user en memoire
    String userGeneration = ftConvert.getReadingUserGeneration();
    if (userGeneration != null)
      ftEquation.setUserGenerationMBSA(userGeneration);

    // Garde le chemin du modele de reference en memoire
    String modelRefPath = ftConvert.getReadingModelRefPath();
    if (modelRefPath != null)
      ftEquation.setModelePathMBSA(modelRefPath);

    // Garde la date de generation en memoire
    String dateGeneration = ftConvert.getReadingDateGeneration();
    if (dateGeneration != null)
      ftEquation.setLastModifDataMBSA(dateGeneration);

    // Garde la cible en memoire
    String target = ftConvert.getReadingTarget();
    if (target != null)
      ftEquation.setTargetMBSA(target);

    try {
      // Finalisation de l'import 
      DBFolder dbResult = finalizeImportFile(importFile, dbVersion, dbConflict, ftEquation);
      
      // The destination folder is marked for refresh only when finalization returns a result.
      if (dbResult != null)
        dstFolder.setMustBeUpdated(true);
      
      return dbResult;
    } finally {
      // Fermeture de la sauvegarde des donnees d'origine
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException ex) {
          _LOG.log(Level.INFO,"Le fichier d'equation ne peut pas se fermer !!", ex);
        }
      }
    }
  }

}
