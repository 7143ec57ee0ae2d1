/*
 * Parses the one-line raw text form of a model-law event, for example
 * "refApp=12;refAut=7;refSub=;law=…", where the substantiation id may be left empty. Each id is
 * looked up through the factory's folder DAO. An unknown id or a folder of the wrong family is
 * logged as a warning, but the lookup result is still stored, including null. The law text goes to
 * LawParserRaw, and when parsing fails a createLaw(-1) law is used instead. readRaw returns false
 * only when the whole string does not match the format, and in that case no field is changed.
 */
package com.ralrolin.cecilia.dbobj.modellaw.io;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.io.LawParserRaw;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;

import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DBModelLawReaderRaw {
	private static Logger _LOG = Logger.getLogger(DBModelLawReaderRaw.class.getPackage().getName());

	/**
	 * _dbFolder is set by the constructor but is not used in readRaw.
	 */
	protected DBFolder _dbFolder;
	DBLogs.DBLogsManager _logManager;
	DBFolder _dbApplication;
	DBFolder _dbAuthor;
	DBFolder _dbSubstantiation;
	Law _law;

	public DBModelLawReaderRaw(DBFolder dbFolder, DBLogs.DBLogsManager logMng) {
		_dbFolder = dbFolder;
		_logManager = logMng;
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	public DBFolder getApplication() {
		return _dbApplication;
	}

	public DBFolder getAuthor() {
		return _dbAuthor;
	}

	public DBFolder getSubstantiation() {
		return _dbSubstantiation;
	}

	public Law getLaw() {
		return _law;
	}

	/**
	 * matches() requires the whole string to fit the pattern. The first two ids are required digit
	 * runs, and a run too long for a long makes Long.parseLong throw NumberFormatException.
	 * Because law=(.+) is greedy and comes last, the law text may itself contain semicolons.
	 */
	private static final String _FORMAT_RAW = "refApp=([0-9]+);refAut=([0-9]+);refSub=([0-9]+)?;law=(.+)";
	private static final Pattern _PATTERN_RAW = Pattern.compile(_FORMAT_RAW);
	// ------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------

	public boolean readRaw(String data, CECFactory cecFactory) {
		Matcher matcher = _PATTERN_RAW.matcher(data);
		// When the format fails, the string and the expected pattern are logged as an error, and
		// the getters keep whatever they held before.
		if (!matcher.matches()) {
			_logManager.addLog(DBLogs.DBLevel.ERROR, ResMsgObj.msgFormat("MSG_ERR_DBMOD_EVENT_RAW_FORMAT", data, _FORMAT_RAW));
			return false;
		}

		DAOFolder daoFolder = cecFactory.createFolderDAO();
		// ----- Application
		long id = Long.parseLong(matcher.group(1));
		// Unlike the XML handler, a folder of the wrong family is only reported here and is still
		// stored.
		_dbApplication = daoFolder.find(id);
		if (_dbApplication == null)
			_logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgObj.msgFormat("MSG_ERR_DBMOD_EVENT_RAW_ID_UNKNOWN", Long.valueOf(id), DBFolder.Family.BTP_APPLICATION));
		else if (_dbApplication.getFamily() != DBFolder.Family.BTP_APPLICATION)
			_logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgObj.msgFormat("MSG_ERR_DBMOD_EVENT_RAW_ID_FAMILY", Long.valueOf(id), DBFolder.Family.BTP_APPLICATION));

		// ----- author
		long id1 = Long.parseLong(matcher.group(2));
		_dbAuthor = daoFolder.find(id1);
		if (_dbAuthor == null)
			_logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgObj.msgFormat("MSG_ERR_DBMOD_EVENT_RAW_ID_UNKNOWN", Long.valueOf(id1), DBFolder.Family.BTP_AUTHOR));
		else if (_dbAuthor.getFamily() != DBFolder.Family.BTP_AUTHOR)
			_logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgObj.msgFormat("MSG_ERR_DBMOD_EVENT_RAW_ID_FAMILY", Long.valueOf(id1), DBFolder.Family.BTP_AUTHOR));

		// ----- Substantiation
		String refSub = matcher.group(3);
		// With "refSub=" the optional group does not participate and comes back null, so the
		// substantiation lookup is skipped and the field keeps its earlier value, which is null on
		// a fresh reader.
		if (refSub != null && !refSub.isEmpty()) {
			long id2 = Long.parseLong(refSub);
			_dbSubstantiation = daoFolder.find(id2);
			if (_dbSubstantiation == null)
				_logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgObj.msgFormat("MSG_ERR_DBMOD_EVENT_RAW_ID_UNKNOWN", Long.valueOf(id2), DBFolder.Family.BTP_SUBSTANTIATION));
			else if (_dbSubstantiation.getFamily() != DBFolder.Family.BTP_SUBSTANTIATION)
				_logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgObj.msgFormat("MSG_ERR_DBMOD_EVENT_RAW_ID_FAMILY", Long.valueOf(id2), DBFolder.Family.BTP_SUBSTANTIATION));
		}

		// ----- Law
		String refLaw = matcher.group(4);
		LawParserRaw lawParser = new LawParserRaw(cecFactory.getLawManager(), cecFactory);
		_law = lawParser.parseLaw(refLaw);
		// On a parse failure the parser writes its own trace to the log manager, the fallback law
		// takes its place, and the method still reports success.
		if (_law == null) {
			lawParser.traceError(_logManager, refLaw, _LOG);
			_law = cecFactory.getLawManager().createLaw(-1);
		}
		return true;
	}
}
