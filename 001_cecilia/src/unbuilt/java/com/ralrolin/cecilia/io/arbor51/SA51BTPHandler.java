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
 * Class parser an event model arbor51. Include law , author, application,
 * substantiation If not, one or more of these items does not exist in DBFolder,
 * Create it.
 */
public class SA51BTPHandler extends AbstractSA51Handler implements
		SAXActionHandler, SA51Constant {

	/**
	 * Folder that new BTP_TAGS folders and model folders are created under; moved down on open
	 * tags and back to the parent on close.
	 */
	private DBFolder _currentFolder;

	/**
	 * Root folder of the law models
	 */
	private DBFolder _btpFolder;

	/**
	 * Laws model
	 */
	private SA51LawHandler _lawHandler;

	/**
	 * Variable contain NAME and VERSION
	 */
	private SA51Utils.Pair _p;

	/**
	 * We are in event model if TRUE
	 */
	private boolean _isInEventModel = false;

	/**
	 * Law captured from the last completed law element; used when the enclosing EVENT_MODEL
	 * closes.
	 */
	private Law _law;

	/**
	 * Application name
	 */
	private String _appName;

	/**
	 * Application Comment Description
	 */
	private String _appComment;

	/**
	 * Name of a author
	 */
	private String _authorName;

	/**
	 * Comment a author
	 */
	private String _commentAuthor;

	/**
	 * Substantion name
	 */
	private String _substantationName;

	/**
	 * Substantation date
	 */
	private String _substantationDate;

	/**
	 * Comment substantiation
	 */
	private String _substantationComment;

	/**
	 * Comment version of event model
	 */
	private String _commentVers;

	/**
	 * Constructor SA51BTPHandler
	 * 
	 * @param handler
	 */
	public SA51BTPHandler(SA51Handler handler) {
		super(handler);
		// Starting point is the LAW_MODELS root, so full paths registered in the linker are
		// relative to it.
		_btpFolder = this.getCeciFactory().createFolderDAO()
				.getRootID("LAW_MODELS");
		_currentFolder = _btpFolder;
	}

	@Override
	public void startAction(String name, Map<String, String> attrs,
			boolean startAction) throws SAXException {

		// Capture laws
		if (_lawHandler != null) {
			// While a law is being parsed, every start tag goes to the law handler, including tags
			// this class would otherwise handle.
			_lawHandler.startAction(name, attrs, startAction);

		} else if (BTP_TAGS.contains(name)) {
			// Grouping tag: an unnamed BTP_MODEL folder is pushed; a later IDENTIFICATION_BTP
			// outside an event model names it, and the matching end tag pops it.
			DBFolder newFolder = createNewFolder(null, DBFolder
					.createFlagsFolder(DBFolder.Family.BTP_MODEL, (short) 0, (short) 0),
					false, _currentFolder);
			_currentFolder = newFolder;
		} else if ("EVENT_MODEL".equals(name)) {
			_isInEventModel = true;
		} else if ("IDENTIFICATION_BTP".equals(name)) {

			// Check name
			String varname = getValidName(getAttribute(attrs, "NAME"),
					DBFolder.Family.BTP_MODEL, name, "NAME");

			// Check comment
			String comment = getValidDesc(getAttribute(attrs, "COMMENT"));
			if (_isInEventModel) {
				// An existing model folder with this name is reused, so a new version is added
				// beside earlier ones instead of a duplicate model.
				DBFolder modelFolder = _currentFolder.findChild(varname);

				if (modelFolder == null) {
					modelFolder = createNewFolder(varname, DBFolder
							.createFlagsModel(DBFolder.Family.BTP_MODEL, (short) 0,
									(short) 0), false, _currentFolder);
				}
				_currentFolder = modelFolder;

				// Kept for the version folder created when EVENT_MODEL closes; the comment local
				// is used only for grouping folders.
				_commentVers = getValidDesc(getAttribute(attrs, "COMMENT"));

				// Get and create variable with it version
				// Default version is 1
				String varvers = getAttribute(attrs, "VERSION");
				if (varvers == null) {
					varvers = "1";
				}
				// Example: NAME "M" without VERSION gives "M/1"; a null pair is reported through
				// error(), and the EVENT_MODEL close then reads _p.
				String buffer = varname + "/" + varvers;
				_p = SA51Utils.createVarWithVer(buffer);
				if (_p == null) {
					error(new SAXParseException(ResMsgSA51.msgFormat(
							"MSG_ERR_BTP_IDENTIFICATION", buffer),
							getLocator()));
				}
			} else {
				// Outside an event model this names the grouping folder pushed by the matching
				// BTP_TAGS start tag.
				_currentFolder.setName(varname);
				_currentFolder.setDescription(comment);
			}

			// Date update check
			Date updateTime = SA51Utils.convertDate(getAttribute(attrs,
					"UPDATE_DATE"));
			// Dates are applied to whichever folder is current: the model folder inside an event
			// model, the grouping folder otherwise.
			_currentFolder.setDateModify(updateTime);

			// Date creation check
			Date creationTime = SA51Utils.convertDate(getAttribute(attrs,
					"CREATION_DATE"));
			_currentFolder.setDateCreate(creationTime);

		} else if (SA51Utils.INDEX_LAWS.containsKey(name)) {
			// A new law handler takes over until its endAction reports the law complete.
			_lawHandler = new SA51LawHandler(name, getHandler());
			_lawHandler.startAction(name, attrs, true);
		} else if ("APPLICATION".equals(name)) {
			_appName = getAttribute(attrs, "NAME");
			_appComment = getAttribute(attrs, "COMMENT");
		} else if ("AUTHOR".equals(name)) {
			_authorName = getAttribute(attrs, "NAME");
			_commentAuthor = getAttribute(attrs, "COMMENT");

			// Truncate a comment because it too long
			if (_commentAuthor != null
					&& _commentAuthor.length() > 1023) {
				warning(new SAXParseException(ResMsgSA51.msgFormat(
						"MSG_WARNING_COMMENT_TOO_LONG", _commentAuthor),
						getLocator()));
				// Keeps the first 1023 characters; a warning is raised, not an error, so parsing
				// continues.
				_commentAuthor = _commentAuthor.substring(0, 1023);
			}
		} else if ("SUBSTANTIATION".equals(name)) {
			_substantationName = getAttribute(attrs, "NAME");
			_substantationComment = getAttribute(attrs, "COMMENT");
			// DATE is expected with '-' separators; other values are kept as given.
			_substantationDate = convertDateSubsToFormat(getAttribute(attrs,
					"DATE"));
		}
	}

	/**
	 * Returns true only on the closing BTP tag, which ends this handler.
	 */
	@Override
	public boolean endAction(String name, Map<String, String> attrs, String txt)
			throws SAXException {

		// Capture data from a law handler
		if (_lawHandler != null && _lawHandler.endAction(name, attrs, txt)) {
			// A law end hands over its law and a copy of its modifier, then routing returns to
			// this class.
			_law = _lawHandler.getLaw();
			Law modifier = _lawHandler.getModifier();
			if (modifier != null) {
				_law.setModifierLaw(modifier.getCopy());
			}
			_lawHandler = null;

		} else if ("AUTHOR".contains(name) && !_isInEventModel) {
			// Outside an event model, an author element creates the shared author folder at once;
			// inside, creation waits for EVENT_MODEL.
			createNewFolderBTP("BTP_AUTHORS", _authorName,
					DBFolder.Family.BTP_AUTHOR, _commentAuthor);
			_authorName = null;

		} else if ("SUBSTANTIATION".contains(name) && !_isInEventModel) {
			DBFolder mySub = createNewFolderBTP("BTP_SUBSTANTIATIONS",
					_substantationName, DBFolder.Family.BTP_SUBSTANTIATION,
					_substantationComment);

			// Logs for DBSubstantiation
			DBLogs logs = new DBLogs();
			// Import log records the file path so the substantiation shows where it came from.
			logs.addLog(this.getHandler().getCurrentDate(), this.getLogin(),
					DBLogs.DBLevel.FINE, ResMsgSA51.msgFormat("MSG_LOG_IMPORT_FROM_FILE",
							this.getHandler().getFilePathForLog()));
			DBObject obj = new DBObject(mySub.getID())
					.setFolder(mySub);
			SA51Utils.addLogsToObj(obj, logs);
			mySub.setObject(obj);
			SA51Utils.createProperty(obj, _substantationDate, "btp.substantiation.date");
			// Cleared so a later event model without its own SUBSTANTIATION does not link this
			// one.
			_substantationName = null;

		} else if ("APPLICATION".contains(name) && !_isInEventModel) {
			createNewFolderBTP("BTP_APPLICATIONS", _appName,
					DBFolder.Family.BTP_APPLICATION, _appComment);
		}

		// Create a BTP
		else if ("EVENT_MODEL".contains(name)) {

			// Create and update a BTP
			DBFolder folderVersion = createNewFolder(_p.getVersion(), -1,
					getLastUpdateDate(), getLastUpdateDate(),
					((_commentVers != null && !(_commentVers.isEmpty())) ? _commentVers
							: null), _currentFolder);

			// Only mySubs starts null: substantiation is optional, author and application are
			// always resolved.
			DBFolder myAuthor, myApp, mySubs = null;

			// Check if substantiation is valid
			if (_substantationName != null && !_substantationName.isEmpty()) {
				// Try to find in DB
				DBFolder foldSubs = this.getCeciFactory().createFolderDAO()
						.getRootID("BTP_SUBSTANTIATIONS");
				mySubs = foldSubs.findChild(_substantationName);
				if (mySubs == null) {
					mySubs = createNewFolderBTP("BTP_SUBSTANTIATIONS",
							_substantationName, DBFolder.Family.BTP_SUBSTANTIATION,
							_substantationComment);
				}
			}

			// Check if author is valid
			DBFolder foldAuthor = this.getCeciFactory().createFolderDAO()
					.getRootID("BTP_AUTHORS");
			// Author and application have no emptiness check, unlike substantiation; findChild and
			// createNewFolderBTP get whatever was read last.
			myAuthor = foldAuthor.findChild(_authorName);
			if (myAuthor == null) {
				myAuthor = createNewFolderBTP("BTP_AUTHORS", _authorName,
						DBFolder.Family.BTP_AUTHOR, _commentAuthor);
			}

			// Check if application is valid
			DBFolder foldApp = this.getCeciFactory().createFolderDAO()
					.getRootID("BTP_APPLICATIONS");
			myApp = foldApp.findChild(_appName);
			if (myApp == null) {
				myApp = createNewFolderBTP("BTP_APPLICATIONS", _appName,
						DBFolder.Family.BTP_APPLICATION, _appComment);
			}

			// Create the model law
			DBModelLaw dbLaw = new DBModelLaw(folderVersion);
			dbLaw.setLaw(_law);
			dbLaw.setAuthor(myAuthor);
			dbLaw.setApplication(myApp);
			// FINEST entries from the shared log are copied into every model before the default
			// log is added.
			for (DBLogs.Log log : this.getLogs().getLogs(DBLogs.DBLevel.FINEST)) {
				dbLaw.getLogs().addLog(log);
			}
			this.addDefaultLog(dbLaw);
			if (mySubs != null) {
				dbLaw.setSubstantiation(mySubs);
			}

			DBObject object = new DBObject(folderVersion.getID())
					.setFolder(folderVersion);
			SA51Utils.createProperty(object, _authorName, "object.creator");
			folderVersion.setObject(object);
			// Flags are switched to a version folder after creation, which used a default of -1.
			folderVersion.setFlags(DBFolder.createFlagsVersion(
					DBFolder.Family.BTP_MODEL, (short) 0, (short) 0));

			// Both serialized models must be added to the object before putWrap saves it.
			DBObjModel dbObjModel = dbLaw.writeDBObjModel(false);
			object.addModel(new DBObjModelBytes(dbObjModel));

			DBObjModel dbObjLogs = dbLaw.writeDBObjLogs(false);
			object.addModel(new DBObjModelBytes(dbObjLogs));
			// Save a model
			this.getCeciFactory().createObjectDAO().putWrap(object, dbLaw);
			// Reset before popping so following tags are handled as outside an event model again.
			_isInEventModel = false;
			_substantationName = null;

			// Back prev object
			_currentFolder = _currentFolder.getParent();

			// Register the BTP in the linker under its full path
			getLinker().addNewObject(
					SA51Utils.getFullPath(folderVersion, "LAW_MODELS"),
					SA51Handler.TypeObject.BTP, folderVersion);
		} else if (BTP_TAGS.contains(name)) {
			// Closes the folder pushed by the matching BTP_TAGS start tag.
			_currentFolder = _currentFolder.getParent();
		} else if ("BTP".equals(name)) {
			// End of the document
			return true;
		}
		return false;
	}

	/**
	 * Find a BTP element folder, creating it if it does not exist
	 * 
	 * @param parentFolderName
	 *            name of the root parent folder
	 * @param nameFolder
	 *            name of the folder
	 * @param family
	 *            family of a BTP element
	 * @param comment
	 *            a comment of BTP element
	 * @return the existing or new folder
	 */
	private final DBFolder createNewFolderBTP(String parentFolderName,
			String nameFolder, DBFolder.Family family, String comment) {

		DBFolder parentFolder = this.getCeciFactory().createFolderDAO()
				.getRootID(parentFolderName);
		DBFolder myFolder = parentFolder.findChild(nameFolder);

		// Create the folder if not exist
		if (myFolder == null) {
			// Created with version flags for the given family, under the named root.
			myFolder = createNewFolder(nameFolder, DBFolder
					.createFlagsVersion(family, (short) 0, (short) 0),
					getLastUpdateDate(), getLastUpdateDate(), comment,
					parentFolder);
		}

		return myFolder;
	}

	/**
	 * Convert to correct format
	 * 
	 * @param dateFormatUnallow
	 *            Date in unallow format
	 * @return the date as day/numerical month/year
	 */
	private final String convertDateSubsToFormat(String dateFormatUnallow) {
		// Expected shape is day-MONTH-year with the month name a key of INDEX_DATES; an unknown
		// key appends "null".
		String date = dateFormatUnallow;
		if (date == null || date.indexOf('-') == date.lastIndexOf('-')) {
			return date;
		}

		// Get a month
		String month = date.substring(date.indexOf('-') + 1,
				date.lastIndexOf('-'));

		// Get numerical month
		String numericalMonth = SA51Utils.INDEX_DATES.get(month);

		// Example: with INDEX_DATES mapping "JAN" to "01", "05-JAN-2010" becomes "05/01/2010".
		StringBuilder sb = new StringBuilder();
		sb.append(date.substring(0, date.indexOf('-'))).append('/')
				.append(numericalMonth).append('/')
				.append(date.substring(date.lastIndexOf('-') + 1, date.length()));
		return sb.toString();
	}
}
