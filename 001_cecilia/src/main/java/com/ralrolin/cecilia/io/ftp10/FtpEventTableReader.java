package com.ralrolin.cecilia.io.ftp10;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.IWrap;
import com.ralrolin.cecilia.dbobj.faulttree.ccf.CCF;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.Row;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Class to read the table of {@code FTEvent}s.
 */
public class FtpEventTableReader extends FtpAbsTableReader {
	/**
	 * the map name --> {@code FTVariable}.
	 */
	private final Map<String, FTVariable> _mapNameToEvents = new LinkedHashMap<>();
	/**
	 * the map of {@code FTVariable} --> logs.
	 */
	private final Map<FTVariable, DBLogs> _mapVarToLogs = new LinkedHashMap<>();

	/**
	 * Constructor.
	 *
	 * @param reader the FTP reader
	 * @param base   the database
	 * @throws IOException database error
	 */
	public FtpEventTableReader(final FtpHandler reader, final Database base)
			throws IOException {
		super(reader, base);
	}

	/**
	 * Read one record of the table.
	 *
	 * @param row the record of the table
	 */
	@Override
	protected void readLine(final Row row) {
		String name = row.getString(FIELD_NAME);
		if (name == null) {
			return;
		}
		// getValidDesc may return null, which gives an empty label below.
		String desc = getValidDesc(row.getString(FIELD_DESCRIPTION), name);
		FTVariable var = new FTVariable();
		FTEvent event = new FTEvent();
		event.setVariable(var);
		var.setEvent(event);
		var.setName(name).setLabel((desc == null) ? "" : desc);
		// add symbol type
		String symbolType = row.getString(FIELD_SYMBOLTYPE);
		// An empty Symbol Type defaults to the BASIC style.
		event.setStyle((symbolType == null) ? FTEvent.Style.BASIC : getSymbolType(event, symbolType));
		// House events get the BASIC style but start in state TRUE.
		if (FIELD_HOUSE.equals(symbolType)) {
			event.setState(FTEvent.State.TRUE);
		}
		// add name of CCF
		String ccfModelName = row.getString(FIELD_CCFMODELNAME);
		if (ccfModelName != null && !ccfModelName.isEmpty()) {
			// getCCF returns null when the folder or its object is missing, so the event is then
			// set with a null CCF.
			event.setCCF(getCCF(ccfModelName));
		}
		// add model law
		DBModelLaw modelLaw = getModelLaw(row);
		// An existing model law takes priority; a law is built from the row's own columns only
		// when none is found.
		if (modelLaw != null) {
			// model law has been found, so use it
			event.setModelLaw(modelLaw);
		} else {
			// Did not find -- generate one
			Law law = createLaw(name, row);
			event.setOccurrence(law);
		}
		// A repeated name replaces the earlier variable, yet both stay as keys in the logs map.
		_mapNameToEvents.put(name, var);
		// Takes a snapshot of the logs at this point, so later log entries do not attach to this
		// variable.
		_mapVarToLogs.put(var, getLogs().getCopy());
	}

	/**
	 * Get the ID of the table read.
	 *
	 * @return ID of the table read
	 */
	@Override
	public String getIDTable() {
		return TABLE_EVENT;
	}

	/**
	 * Get the map name --> {@code FTVariable}.
	 *
	 * @return map name --> {@code FTVariable}
	 */
	public final Map<String, FTVariable> getMapNameToFTVar() {
		return _mapNameToEvents;
	}

	/**
	 * Get the map of {@code FTVariable} --> logs.
	 *
	 * @return the map of {@code FTVariable} --> logs
	 */
	public final Map<FTVariable, DBLogs> getMapVarToLogs() {
		return _mapVarToLogs;
	}

	/**
	 * Get the {@code FTEvent.Style} from access {@code String}.
	 *
	 * @param event      the event being read
	 * @param symbolType {@code String} in which column 'Symbol Type'
	 * @return the {@code FTEvent.Style}
	 */
	private FTEvent.Style getSymbolType(final FTEvent event,
	                                    final String symbolType) {
		switch (symbolType) {
			case FIELD_EXPAND:
				return FTEvent.Style.UNDEVELOPED;
			case FIELD_COND:
				// The spelling CONDITIONNING is the enum's own constant name.
				return FTEvent.Style.CONDITIONNING;
			case FIELD_DRM:
			case FIELD_HOUSE:
			case FIELD_BASIC:
				return FTEvent.Style.BASIC;
			default:
				displayMessage(Level.WARNING, "Symbol Type unknown : '"
						+ symbolType + "'");
				// An unknown symbol type falls back to BASIC after a warning, so the row still
				// loads.
				return FTEvent.Style.BASIC;
		}
	}

	/**
	 * get the CCF with the name or return null.
	 *
	 * @param ccfName the name of the CCF to find
	 * @return the CCF found, or null
	 */
	private CCF getCCF(final String ccfName) {
		// CCF models sit in a CCF_MODELS root folder, one child per CCF name, and each holds a
		// child named "1" that carries the object.
		DBFolder ccfRootFolder = getFactory().createFolderDAO().getRootID("CCF_MODELS");
		DBFolder tmp = null;
		// get child with name ccfName
		tmp = ccfRootFolder.findChild(ccfName);
		// get child with name 1
		tmp = (tmp != null) ? tmp.findChild("1") : null;
		// Covers both a missing name folder and a missing "1" child: a warning is logged and
		// shown, and the event gets no CCF.
		if (tmp == null) {
			String warnMess = ResMsgFtp.msgFormat("FTP_WARN_NO_FOLDER_FOUND", ccfName);
			addLog(DBLogs.DBLevel.WARNING, warnMess);
			displayMessage(Level.WARNING, createMessWithLocator(warnMess));
			return null;
		}

		IWrap wrap = getFactory().createObjectDAO().getWrap(tmp.getObject());
		if (wrap == null) {
			String warnMess = ResMsgFtp.msgFormat("FTP_WARN_NO_ATTACHED_OBJECT", ccfName);
			addLog(DBLogs.DBLevel.WARNING, warnMess);
			displayMessage(Level.WARNING, createMessWithLocator(warnMess));
			return null;
		}
		assert (wrap != null) && (wrap instanceof CCF);
		// This cast throws ClassCastException if the wrap is not a CCF; the assert catches that
		// only when assertions are on.
		return (CCF) wrap;
	}
}
