package com.ralrolin.cecilia.io.ftp10;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.error.DlgDisplayMsg;
import com.ralrolin.cecilia.core.cecilia.error.Msg;
import com.ralrolin.cecilia.core.cecilia.error.MsgType;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.xml.DAOImportXmlFactory;
import com.ralrolin.cecilia.dbobj.CeciliaFactory;
import com.ralrolin.cecilia.dbobj.demo.DemoLimitedFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.main.cecilia.ResMsgCecilia;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.DateTimeType;
import com.healthmarketscience.jackcess.PropertyMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * FTP management : build FTP objects from MDB file.
 * 
 */
public class FtpHandler {

	/**
	 * Application logger.
	 */
	public static Logger _LOG = Logger.getLogger(FtpHandler.class.getPackage().getName());

	/**
	 * Cecilia factory for construction all objects in the package.
	 */
	private final CeciliaFactory _cecFactory;

	/**
	 * The MDB file to read.
	 */
	private final File _mdbFile;

	/**
	 * Sets the root of the model containing all model objects.
	 */
	private final DBFolder _root;

	/**
	 * User preference in the application.
	 */
	private final CAppl _appl;

	/**
	 * User login for the Cecilia object: not null.
	 */
	private final String _login;
	/**
	 * All messages for FTP import result
	 */
	private final List<Msg> _msgs;
	/**
	 * Set for all objects the current date of the object.
	 */
	private static final Date _currentDate;
	static {
		/**
		 * Fixed date used when the JUnit property is set.
		 */
		final long dateForJUnit = 1472594500000L;
		// The date is fixed once per JVM when the class loads, so every handler and every imported
		// object share the same current date. When the system property PROP_JUNIT_FTP is true, a
		// constant is used so that test output stays stable from run to run.
		_currentDate = new Date(Boolean.getBoolean("PROP_JUNIT_FTP") ? dateForJUnit : System.currentTimeMillis());
	}

	/**
	 * Set for all objects the update date of the object (update date of the table).
	 */
	private Date _updateDate;
	/**
	 * Set for all objects the create date of the object (creation date of the table).
	 */
	private Date _createDate;

	/**
	 * Counter used for creating arbitrary names.
	 */
	private int _cpt;

	/**
	 * Constructor of the FTP handler. The login used is the login of theCecilia user.
	 * @param appl Cecilia preferences needed for creating factory.
	 * @param mdbFile The source of file.
	 * @param root The model that will be filled in.
	 */
	public FtpHandler(final CAppl appl, final File mdbFile, final DBFolder root) {
		// The login is read from the application user at construction time, so getDBUser() must
		// already return a user here.
		this(appl, mdbFile, root, appl.getDBUser().getLogin());
	}

	/**
	 * Constructor of the FTP handler.
	 * @param appl Cecilia preferences needed for creating factory.
	 * @param mdbFile The source of file.
	 * @param root The model that will be filled in.
	 * @param login The user to setting in the new objects.
	 */
	public FtpHandler(final CAppl appl, final File mdbFile, final DBFolder root, final String login) {
		_appl = appl;

		// In the demo version a DemoLimitedFactory is used instead, so objects are created with
		// the demo limits rather than the full factory.
		if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO) {
			_cecFactory = new DemoLimitedFactory(_appl, new DAOImportXmlFactory());
		} else {
			_cecFactory = new CeciliaFactory(_appl, new DAOImportXmlFactory());
		}

		_mdbFile = mdbFile;
		// Counting starts at 1, so the first call to getCounterIncr returns 1.
		_cpt = 1;
		_root = root;
		_login = login;
		_msgs = new ArrayList<Msg>();
	}

	/**
	 * Gets a counter sequence for creating arbitrary names.
	 * @return The counter that increments.
	 */
	public final int getCounterIncr() {
		// This is a post-increment: it returns the current value and then advances it, giving 1,
		// 2, 3 on successive calls.
		return _cpt++;
	}

	/**
	 * Gets the Cecilia factory. This factory manage all objects creation.
	 * @return The factory (not null).
	 */
	public final CeciliaFactory getFactory() {
		return _cecFactory;
	}

	/**
	 * Logs the message and records it for the import result.
	 * @param level The log level.
	 * @param mess The message to log.
	 */
	public final void logMessage(final Level level, final String mess) {
		_LOG.log(level, mess);

		// Any level other than INFO, WARNING or SEVERE maps to FATAL, including FINE and CONFIG.
		// Comparison is by identity, so only the standard Level constants are matched.
		MsgType type = MsgType.FATAL;
		if (level == Level.INFO) {
			type = MsgType.INFO;
		} else if (level == Level.WARNING) {
			type = MsgType.WARNING;
		} else if (level == Level.SEVERE) {
			type = MsgType.ERROR;
		}
		// Every logged message is also kept for the result dialog that readFile shows when at
		// least one message was recorded.
		_msgs.add(new Msg(mess, type));
	}

	/**
	 * @return the currentDate
	 */
	public final Date getCurrentDate() {
		return _currentDate;
	}

	/**
	 * @return the createDate
	 */
	public final Date getCreateDate() {
		// This stays null until readFile has read the dates table.
		return _createDate;
	}

	/**
	 * @return the updateDate
	 */
	public final Date getUpdateDate() {
		return _updateDate;
	}

	/**
	 * @return the login
	 */
	public final String getLogin() {
		return _login;
	}

	/**
	 * Gets the path of the MDB file.
	 * @return The FTP file path.
	 */
	public final String getFilePath() {
		return _mdbFile.getAbsolutePath();
	}

	/**
	 * Read the model tables and generate basic event tree or fault tree.
	 * @return <code>true</code> if no error detected, <code>false</code> otherwise.
	 */
	public final boolean readFile() {
		Database mdb = null;
		try {
			// The file is opened read-only, so the import never modifies the source MDB.
			mdb = new DatabaseBuilder(_mdbFile).setReadOnly(true).open();
			// Jackcess 4 gives LocalDateTime by default; the readers use Row.getDate (java.util.Date)
			mdb.setDateTimeType(DateTimeType.DATE);
			// Database properties are only collected when FINEST logging is enabled, to avoid
			// building the text otherwise.
			if (_LOG.isLoggable(Level.FINEST)) {

				final PropertyMap map = mdb.getDatabaseProperties();
				if (map != null) {
					final StringBuilder sb = new StringBuilder();
					for (PropertyMap.Property prop : map) {
						sb.append(prop.getName());
						sb.append('(');
						sb.append(prop.getType());
						sb.append(") = ");
						sb.append(prop.getValue());
						sb.append("\n");
					}
					_LOG.log(Level.FINEST, sb.toString());
				}
			}

			// Reads the creation and update dates.
			final FtpDatesReader readerRatio = new FtpDatesReader(mdb);
			readerRatio.readTable();

			final Date creationDate = readerRatio.getCreationDate();
			final Date updateDate = readerRatio.getUpdateDate();
			// A missing creation date falls back to the shared current date. Because of that,
			// _createDate is never null afterwards, so the final branch below is never reached in
			// practice.
			_createDate = (creationDate != null ? creationDate : _currentDate);
			if (updateDate != null) {
				_updateDate = updateDate;
			} else {
				if (_createDate != null) {
					_updateDate = _createDate;
				} else {
					_updateDate = _currentDate;
				}
			}

			// Load all generic models.

			final FtpGenericModelTableReader genericModelReader = new FtpGenericModelTableReader(this, mdb);
			// The readers run in a fixed order: generic models, then CCFs, then events, then
			// gates. The gate reader links to the events through the maps produced by the event
			// reader, so events must be read before gates.
			genericModelReader.readTable();

			// Loads all common cause failures.
			final FtpCCFTableReader ccfReader = new FtpCCFTableReader(this, mdb);
			ccfReader.readTable();

			// Loads the lists of events.
			final FtpEventTableReader eventsReader = new FtpEventTableReader(this, mdb);
			eventsReader.readTable();

			final Map<String, FTVariable> mapNameToEvent = eventsReader.getMapNameToFTVar();
			final Map<FTVariable, DBLogs> mapVarToDBLogs = eventsReader.getMapVarToLogs();

			// Loads the lists of gates.

			// link all object with parent/child relationship

			final FtpGateTableReader gatesReader = new FtpGateTableReader(this, _root, mdb,
					mapNameToEvent, mapVarToDBLogs);
			gatesReader.readTable();

			// Generates the roots.
			gatesReader.generateRoots();

			// Display message.
			if ((_msgs.size() > 0) && (_appl.getDAOFactory() != null)) {
				final DlgDisplayMsg dlg = new DlgDisplayMsg(_appl.getTopWindow(), false)
						.setMsgs(_msgs);
				dlg.setTitle(ResMsgCecilia.getString("MENU_IMPORT_FTP") + ": "
						+ _mdbFile);
				dlg.setModal(true);
				dlg.setLocationRelativeTo(_appl.getTopWindow());
				dlg.setVisible(true);
				if (!dlg.getResult()) {
					return false;
				}
			}
		} catch (FtpException exFTP) {
			// FtpException carries a user-facing message, so that message is shown directly. Any
			// other Throwable gets a generic message in the dialog and is logged with its stack
			// trace.
			JOptionPane.showMessageDialog(_appl.getTopWindow(), exFTP.getMessage(),
					ResMsgFtp.getString(ResMsgFtp.FTP_ERROR_DLG_TITLE), JOptionPane.ERROR_MESSAGE);
			return false;
		} catch (Throwable ex) {
			JOptionPane.showMessageDialog(_appl.getTopWindow(),
					ResMsgFtp.getString(ResMsgFtp.FTP_ERROR_EXCEPTION),
					ResMsgFtp.getString(ResMsgFtp.FTP_ERROR_DLG_TITLE), JOptionPane.ERROR_MESSAGE);
			_LOG.log(Level.SEVERE, ResMsgFtp.getString(ResMsgFtp.FTP_ERROR_EXCEPTION), ex);
			return false;
		} finally {
			// The database is closed on every path, including early returns. A failure to close is
			// logged but does not change the result.
			if (mdb != null) {
				try {
					mdb.close();
				} catch (Exception ex) {
					_LOG.log(Level.SEVERE, ex.getMessage());
				}
			}
		}
		return true;
	}

}
