/*
 * Imports the BTP section of an Arbor XML file from SAX start and end events. Tags build folders
 * under the LAW_MODELS root and author, application and substantiation folders under their own
 * roots. Law elements are handed to an SA51LawHandler until it reports the law complete. At the
 * end of an event model, a version folder is created with a DBModelLaw that links the law, author,
 * application and substantiation. The object is stored and registered with the linker. endAction
 * returns true once the enclosing BTP tag closes.
 */
package com.ralrolin.cecilia.io.arbor51;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.dao.xml.DBObjModelBytes;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXActionHandler;

import java.util.Date;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Traitement des données du fichier d'import xml propre au format XML Import Arbor.
 *
 */
public class SA51BTPHandler extends AbstractSA51Handler implements SAXActionHandler, SA51Constant {

  /**
   * Folder that new folders and identification data attach to; it moves down when a folder is
   * opened and back to the parent when its tag ends.
   */
  private DBFolder _currentFolder;
  private DBFolder _btpFolder;
  /**
   * Non-null only while inside a law element; every start and end event goes to it until its
   * endAction returns true.
   */
  private SA51LawHandler _lawHandler;
  /**
   * Name and version pair parsed from an event-model identification; its version later names the
   * version folder.
   */
  private SA51Utils.Pair _p;
  /**
   * Set at the start of EVENT_MODEL and cleared at its end. While set, closing AUTHOR,
   * SUBSTANTIATION and APPLICATION tags create nothing, because the event-model end creates or
   * reuses those folders.
   */
  private boolean _isInEventModel;
  /**
   * Last law completed by the law handler, attached to the DBModelLaw when the event model ends.
   */
  private Law _law;
  private String _appName;
  private String _appComment;
  private String _authorName;
  private String _commentAuthor;
  private String _substantationName;
  private String _substantationDate;
  private String _substantationComment;
  private String _commentVers;

  /**
   * @param handler SA51Handler
   */
  public SA51BTPHandler(SA51Handler handler) {
    super(handler);
    _isInEventModel = false;
    _btpFolder = getCeciFactory().createFolderDAO().getRootID("LAW_MODELS");
    _currentFolder = _btpFolder;
  }

  @Override
  public void startAction(String name, Map<String, String> attrs, boolean action) throws SAXException {
    if (_lawHandler != null) {
      _lawHandler.startAction(name, attrs, action);
    }
    else {
      if (BTP_TAGS.contains(name)) {
        // The folder is created unnamed; an enclosed IDENTIFICATION_BTP outside an event model
        // gives it its name and description.
        final DBFolder newFolder = createNewFolder(null, DBFolder.createFlagsFolder(DBFolder.Family.BTP_MODEL, (short) 0, (short) 0), false, _currentFolder);
        _currentFolder = newFolder;
      }
      else if ("EVENT_MODEL".equals(name)) {
        _isInEventModel = true;
      }
      else if ("IDENTIFICATION_BTP".equals(name)) {
        final String varname = getValidName(getAttribute(attrs, "NAME"), DBFolder.Family.BTP_MODEL, name, "NAME");
        final String comment = getValidDesc(getAttribute(attrs, "COMMENT"));
        // Inside an event model, an existing child with the same name is reused, so several
        // versions can share one model folder.
        if (_isInEventModel) {
          // On ne peut pas encore creer un Event Model (il n'y a pas encore de version de Model), on cree donc le dossier racine Model
          // puis on cree un sous-dossier Version du Event Model en fin de traitement
          DBFolder modelFolder = _currentFolder.findChild(varname);
          if (modelFolder == null) {
            modelFolder = createNewFolder(varname, DBFolder.createFlagsModel(DBFolder.Family.BTP_MODEL, (short) 0, (short) 0), false, _currentFolder);
          }
          _currentFolder = modelFolder;
          _commentVers = getValidDesc(getAttribute(attrs, "COMMENT"));
          String varvers = getAttribute(attrs, "VERSION");
          // A missing VERSION means "1"; for NAME "M" the buffer passed to createVarWithVer is
          // "M/1".
          if (varvers == null) {
            varvers = "1";
          }
          final String buffer = new StringBuilder().append(varname).append("/").append(varvers).toString();
          _p = SA51Utils.createVarWithVer(buffer);
          // A null pair is reported through error() with the "name/version" text that failed.
          if (_p == null) {
            error(new SAXParseException(ResMsgSA51.msgFormat("MSG_ERR_BTP_IDENTIFICATION", buffer), getLocator()));
          }
        }
        else {
          // Outside an event model, this names the folder opened by the enclosing BTP tag.
          _currentFolder.setName(varname);
          _currentFolder.setDescription(comment);
        }
        // The dates go to whichever folder is now current: the model folder or the renamed folder.
        final Date updateTime = SA51Utils.convertDate(getAttribute(attrs, "UPDATE_DATE"));
        _currentFolder.setDateModify(updateTime);
        final Date creationTime = SA51Utils.convertDate(getAttribute(attrs, "CREATION_DATE"));
        _currentFolder.setDateCreate(creationTime);

      }
      else if (SA51Utils.INDEX_LAWS.containsKey(name)) {
        // The new handler is also given this same start event, so it sees its own opening tag.
        _lawHandler = new SA51LawHandler(name, super.getHandler());
        _lawHandler.startAction(name, attrs, true);
      }
      else if ("APPLICATION".equals(name)) {
        _appName = getAttribute(attrs, "NAME");
        _appComment = getAttribute(attrs, "COMMENT");
      }
      else if ("AUTHOR".equals(name)) {
        _authorName = getAttribute(attrs, "NAME");
        _commentAuthor = getAttribute(attrs, "COMMENT");
        // A comment longer than 1023 characters raises a warning and is cut to its first 1023
        // characters.
        if (_commentAuthor != null && _commentAuthor.length() > 1023) {
          warning(new SAXParseException(ResMsgSA51.msgFormat("MSG_WARNING_COMMENT_TOO_LONG", _commentAuthor), getLocator()));
          _commentAuthor = _commentAuthor.substring(0, 1023);
        }

      }
      else if ("SUBSTANTIATION".equals(name)) {
        _substantationName = getAttribute(attrs, "NAME");
        _substantationComment = getAttribute(attrs, "COMMENT");
        // DATE is expected with '-' separators; other values are kept as given.
        _substantationDate = convertDateSubsToFormat(getAttribute(attrs, "DATE"));
      }

    }
  }

  @Override
  public boolean endAction(String name, Map<String, String> attrs, String txt) throws SAXException {
    // The law is captured only when the law handler says its element ended. The modifier is stored
    // as a copy, and the handler is dropped so that later events come back here.
    if (_lawHandler != null && _lawHandler.endAction(name, attrs, txt)) {
      _law = _lawHandler.getLaw();
      final Law modifier = _lawHandler.getModifier();
      if (modifier != null) {
        _law.setModifierLaw(modifier.getCopy());
      }
      _lawHandler = null;
    }
    else {
      if ("AUTHOR".contains(name) && !_isInEventModel) {
        createNewFolderBTP("BTP_AUTHORS", _authorName, DBFolder.Family.BTP_AUTHOR, _commentAuthor);
        _authorName = null;
      }
      else if ("SUBSTANTIATION".contains(name) && !_isInEventModel) {
        final DBFolder mySub = createNewFolderBTP("BTP_SUBSTANTIATIONS", _substantationName, DBFolder.Family.BTP_SUBSTANTIATION, _substantationComment);

        // The substantiation object gets a log entry naming the imported file, and its date is
        // stored as a property.
        final DBLogs logs = new DBLogs();
        logs.addLog(getHandler().getCurrentDate(), getLogin(), DBLogs.DBLevel.FINE, ResMsgSA51.msgFormat("MSG_LOG_IMPORT_FROM_FILE", getHandler().getFilePathForLog()));

        final DBObject obj = new DBObject(mySub.getID()).setFolder(mySub);
        SA51Utils.addLogsToObj(obj, logs);
        mySub.setObject(obj);

        SA51Utils.createProperty(obj, _substantationDate, "btp.substantiation.date");

        // Cleared so that the event-model end does not link a substantiation read outside the
        // event model.
        _substantationName = null;
      }
      else if ("APPLICATION".contains(name) && !_isInEventModel) {
        createNewFolderBTP("BTP_APPLICATIONS", _appName, DBFolder.Family.BTP_APPLICATION, _appComment);
      }
      else if ("EVENT_MODEL".contains(name)) {// ajout de la Version Event Model
        // The version folder is a child of the model folder. An empty version comment is passed as
        // null, and both dates use the last update date.
        final DBFolder folderVersion = createNewFolder(_p.getVersion(), -1, getLastUpdateDate(), getLastUpdateDate(),
            _commentVers != null && !_commentVers.isEmpty() ? _commentVers : null, _currentFolder);

        DBFolder mySubs = null;

        // A substantiation is linked only when one was named inside this event model; otherwise
        // setSubstantiation is skipped.
        if(_substantationName != null && !_substantationName.isEmpty()) {
          final DBFolder foldSubs = getCeciFactory().createFolderDAO().getRootID("BTP_SUBSTANTIATIONS");
          mySubs = foldSubs.findChild(_substantationName);
          if(mySubs == null) {
            mySubs = createNewFolderBTP("BTP_SUBSTANTIATIONS", _substantationName, DBFolder.Family.BTP_SUBSTANTIATION, _substantationComment);
          }
        }

          // The author and application are looked up by name under their roots and created if
          // absent. Unlike the substantiation, there is no empty-name check here.
          final DBFolder foldAuthor = getCeciFactory().createFolderDAO().getRootID("BTP_AUTHORS");
          DBFolder myAuthor = foldAuthor.findChild(_authorName);
          if (myAuthor == null) {
            myAuthor = createNewFolderBTP("BTP_AUTHORS", _authorName, DBFolder.Family.BTP_AUTHOR, _commentAuthor);
          }

          final DBFolder foldApp = getCeciFactory().createFolderDAO().getRootID("BTP_APPLICATIONS");
          DBFolder myApp = foldApp.findChild(_appName);
          if (myApp == null) {
            myApp = createNewFolderBTP("BTP_APPLICATIONS", _appName, DBFolder.Family.BTP_APPLICATION, _appComment);
          }

        final DBModelLaw dbLaw = new DBModelLaw(folderVersion);
        dbLaw.setLaw(_law);
        dbLaw.setAuthor(myAuthor);
        dbLaw.setApplication(myApp);
        // FINEST entries from the import logs are copied into the law's own logs before the
        // default log is added.
        for (final DBLogs.Log log : getLogs().getLogs(DBLogs.DBLevel.FINEST)) {
          dbLaw.getLogs().addLog(log);
        }
        addDefaultLog(dbLaw);

        if(mySubs != null) {
          dbLaw.setSubstantiation(mySubs);
        }

        final DBObject object = new DBObject(folderVersion.getID()).setFolder(folderVersion);
        SA51Utils.createProperty(object, _authorName,"object.creator");
        folderVersion.setObject(object);
        // The version flags mark the folder as a model version; before this, the folder was
        // created with flags -1.
        folderVersion.setFlags(DBFolder.createFlagsVersion(DBFolder.Family.BTP_MODEL, (short) 0, (short) 0));

        // The model and its logs are each serialized and added as byte models before putWrap
        // stores the object together with the law.
        final DBObjModel dbObjModel = dbLaw.writeDBObjModel(false);
        object.addModel(new DBObjModelBytes(dbObjModel));

        final DBObjModel dbObjLogs = dbLaw.writeDBObjLogs(false);
        object.addModel(new DBObjModelBytes(dbObjLogs));

        getCeciFactory().createObjectDAO().putWrap(object, dbLaw);

        _isInEventModel = false;
        _substantationName = null;
        // Returns to the folder that was current before the identification moved into the model
        // folder. Registration uses the version folder's full path below LAW_MODELS.
        _currentFolder = _currentFolder.getParent();
        getLinker().addNewObject(SA51Utils.getFullPath(folderVersion, "LAW_MODELS"), SA51Handler.TypeObject.BTP, folderVersion);
      }
      else if (BTP_TAGS.contains(name)) {
        // Closes a folder opened at the matching start tag.
        _currentFolder = _currentFolder.getParent();
      }
      else if ("BTP".equals(name)) {
        // true tells the caller that the BTP section is finished.
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the child named nameFolder under the given root, creating it with version flags if
   * absent, so a repeated name reuses one folder.
   */
  private final DBFolder createNewFolderBTP(String parentFolderName, String nameFolder, DBFolder.Family family, String comment) {
    final DBFolder parentFolder = getCeciFactory().createFolderDAO().getRootID(parentFolderName);
    DBFolder myFolder = parentFolder.findChild(nameFolder);
    if (myFolder == null) {
      myFolder = createNewFolder(nameFolder, DBFolder.createFlagsVersion(family, (short) 0, (short) 0), getLastUpdateDate(), getLastUpdateDate(), comment, parentFolder);
    }
    return myFolder;
  }

  /**
   * Reorders a "day-month-year" style value into "first/month/last", mapping the middle part
   * through INDEX_DATES; e.g. "12-X-2020" gives "12/" + INDEX_DATES.get("X") + "/2020". An unknown
   * month is written as "null"; a null value or one without two '-' is returned as given.
   */
  private final String convertDateSubsToFormat(String dateFormatUnallow) {
    final String date = dateFormatUnallow;
    if (date == null || date.indexOf('-') == date.lastIndexOf('-')) {
      return date;
    }
    // The middle part runs from the first '-' to the last one, so "1-2-3-4" gives the month key
    // "2-3".
    final String month = date.substring(date.indexOf('-') + 1, date.lastIndexOf('-'));
    final String numericalMonth = SA51Utils.INDEX_DATES.get(month);
    final StringBuilder sb = new StringBuilder();
    sb.append(date.substring(0, date.indexOf('-'))).append('/').append(numericalMonth).append('/').append(date.substring(date.lastIndexOf('-') + 1, date.length()));
    return sb.toString();
  }
}
