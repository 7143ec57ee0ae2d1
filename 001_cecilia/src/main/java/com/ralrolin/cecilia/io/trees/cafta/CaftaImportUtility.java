package com.ralrolin.cecilia.io.trees.cafta;

import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBGlobEvent;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.DAGImportChoice;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.general.conflict.DBConflict;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.DBLogsWrap;
import com.ralrolin.cecilia.io.trees.UtilityImportTreeAbstract;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Stores an imported CAFTA fault tree equation into the database folders.
 */
public class CaftaImportUtility extends UtilityImportTreeAbstract {
   /** folder containing the new fault tree to import. */
   private final DBFolder _systemFolder;
   /** fault tree equation. */
   private final FTEquation _equation;
   /** date of creation of the new fault tree. */
   private final Date _dateImport;
   /** origin file of the fault tree. */
   private final File _originFile;
   /** name of the new fault tree. */
   private final String _nameTree;
   /** user choice in case of conflict. */
   private DBConflict _conflict;
   /** messages or errors discovered during the process. */
   private List<GeneralError<File>> _listMsg;

   /**
    * Complete constructor.
    * @param daoFactory needed access to persistent data
    * @param dbUser owner of the created element
    * @param systemFolder folder containing the new fault tree to import
    * @param nameTree name of the new fault tree
    * @param originFile origin file of the fault tree
    * @param equation fault tree equation
    * @param dateImport date of creation of the new fault tree
    * @param conflict user choice in case of two fault trees having same names
    */
   public CaftaImportUtility(DAOFactory daoFactory, DBUser dbUser,
                     DBFolder systemFolder,
                     String nameTree, File originFile,
                     FTEquation equation,
                     Date dateImport, DBConflict conflict) {
      // The factory and user passed up here are what getDAOFactory() and getDBUser() return for
      // every later folder, object and log created by this import.
      super(daoFactory, dbUser);

      _systemFolder = systemFolder;
      _nameTree = nameTree;
      _originFile = originFile;
      _equation = equation;
      _dateImport = dateImport;
      // A null conflict means no tree of that name exists yet, so doImportFile builds a fresh
      // model and version pair; UPDATE and NEWVERSION reuse the existing model folder found by
      // name.
      _conflict = conflict;
   }

   /**
    * Sets the list of errors to fill w/eventual messages discovered during the process.
    * @param listMsg a list of messages or errors
    * @return this
    */
   public CaftaImportUtility setErrorMsgs(List<GeneralError<File>> listMsg) {
      // Must be called before doImportFile whenever an error can be reported, since addError
      // appends to this list without a null check.
      _listMsg = listMsg;
      return this;
   }

   /** @see #withError(). */
   boolean _bError = false;

   @Override
   protected void addError(File folder, MsgType type, String msg) {
      // Only FATAL and ERROR stop the import; a WARNING is recorded in the list but leaves
      // withError() false.
      if ((type == MsgType.FATAL) || (type == MsgType.ERROR)) {
         _bError = true;
      }
      _listMsg.add(new GeneralError<File>(folder, msg, type));
   }

   /**
    * @return <i>true</i> if an error or fatal error appeared.
    */
   private boolean withError() {
      return _bError;
   }

   /**
    * Launches the import process.
    * @return folder containing the fault tree created or updated, <i>null</i> on error
    */
   public DBFolder doImportFile() {
      DBFolder folderModel = null;
      DBFolder folderVers = null;

      // With no conflict the new tree always starts as model folder _nameTree holding a single
      // version folder named "1.0", both stamped with the import date.
      if (_conflict == null) {
         folderModel = new DBFolder(_systemFolder, getDBUser());
         folderModel.setName(_nameTree);
         folderModel.setDateCreate(_dateImport);
         folderModel.setDateModify(_dateImport);
         // Loads the system folder's children when they are not in memory yet, so the new model
         // folder is placed among a complete child list.
         if (_systemFolder.getChildren() == null) {
            getDAOFactory().createFolderDAO().findChildren(_systemFolder);
         }
         // folder model (1)
         folderModel.setFlags(DBFolder.createFlagsModel(DBFolder.Family.PROJECT, (short) 2, (short) 0));

         folderVers = new DBFolder(folderModel, getDBUser());
         folderVers.setName("1.0");
         folderVers.setDateCreate(_dateImport);
         folderVers.setDateModify(_dateImport);
         // folder version (2)
         folderVers.setFlags(DBFolder.createFlagsVersion(DBFolder.Family.PROJECT, (short) 2, (short) 0));

      } else if ((_conflict == DBConflict.UPDATE) || (_conflict == DBConflict.NEWVERSION)) {
         // Looks up the existing model folder by tree name; the verify call may report an error
         // instead of returning a usable version folder, hence the check right after it.
         folderModel = _systemFolder.findChild(_nameTree);
         folderVers = verifyVersionTargetWhenConflict(_originFile, folderModel, _conflict, DAGImportChoice.FAULT_TREE);
         if (withError()) {
            return null;
         }
         // Any other non-null conflict value matches no branch here, leaves folderVers null, and
         // that null reaches setFolder and the object creation below.
         folderVers = createWithConflict(_conflict, folderModel, folderVers, false);
      }

      // complete logs
      addDefaultLog(_equation);
      // complete tree memory model
      _equation.setFolder(folderVers);

      // create tree in memory and in database
      if (_conflict == DBConflict.UPDATE) {
         folderVers.setParent(folderModel);
         DBObject dbObject = folderVers.getObject();

         DBObjModel logsModel = _equation.writeDBObjLogs(true);
         // A negative ID marks a model not yet persisted; only those are attached, since models
         // already stored are updated in place with the folder.
         if (logsModel.getID() < 0) {
            dbObject.addModel(logsModel);
         }
         DBObjModel equationModel = _equation.writeDBObjModel(true);
         if (equationModel.getID() < 0) {
            dbObject.addModel(equationModel);
         }

         DBObjProperty releaseProperty = dbObject.getProperty("object.release");
         if (releaseProperty == null) {
            dbObject.addProperty(new DBObjProperty().setName("object.release").setType("Long").setValue("1"));
         } else {
            // Each update bumps the release by one, for example 3 becomes 4; a negative stored
            // release is left unchanged.
            long oldRelease = DBObjProperty.getObjectRelease(releaseProperty);
            if (oldRelease >= 0) {
               releaseProperty.setValue(Long.toString(oldRelease + 1));
            }
         }

         folderVers.setRelations(_equation.getUseRelations());
         getDAOFactory().createFolderDAO().update(folderVers);
      } else if (_conflict != DBConflict.UPDATE) {
         DBObject obj = new DBObject(folderVers.getID()).setFolder(folderVers);
         obj.addModel(_equation.writeDBObjModel(false));
         obj.addModel(_equation.writeDBObjLogs(false));
         folderVers.setRelations(_equation.getUseRelations());
         folderVers.setObject(obj);

         obj.addProperty(new DBObjProperty().setName("object.release").setType("Long").setValue("1"));
         obj.addProperty(new DBObjProperty().setName("object.creator").setType(String.class.getSimpleName()).setValue(getDBUser().getLogin()));

         // A brand-new tree needs both folders created on disk and in the database, whereas a new
         // version only creates the version folder under the existing model.
         if (_conflict == null) {
            createFolders(_originFile, folderModel, folderVers);
            if (withError()) {
               return null;
            }
         } else {
            getDAOFactory().createFolderDAO().create(folderVers);
         }
      }

      // default option in case of strategy selected
      if (folderVers != null) {
         folderVers.setMustBeUpdated(true);

         // security on EGLs
         if (!Boolean.getBoolean("cecilia.ft.import.NoUpdateEGL")) {
            Collection<DBGlobEvent> events = _equation.createGlobalEvents(folderVers);
            // A failed insert is reported as a WARNING only, so the folder is still returned as a
            // successful import.
            if (!getDAOFactory().createGlobEventDAO().insertAll(folderVers, events)) {
               // not possible to create the events
               addError(_originFile,
                        MsgType.WARNING,
                        ResMsgObj.getString("EGL_MSG_GENERATE_GENERAL"));
            }
         }
      }
      return folderVers;
   }

   /**
    * Adds the first log line, specific for the cafta import, naming the origin file.
    * @param dbWrap element receiving the log
    */
   protected void addDefaultLog(DBLogsWrap dbWrap) {
      // The log entry is built in a temporary DBLogs and then attached to the wrapped element's
      // own log list.
      DBLogs logs = new DBLogs();
      DBLogs.Log log = logs.addLog(_dateImport, getDBUser().getLogin(), DBLogs.DBLevel.FINE,
                          ResMsgCafta.msgFormat(ResMsgCafta.CAFTA_IMPORT_LOGS_INFORMATION,
                                                _originFile.getAbsolutePath()));

      dbWrap.getLogs().addLog(log);
   }

}
