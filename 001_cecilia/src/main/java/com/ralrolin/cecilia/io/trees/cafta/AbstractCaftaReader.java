/*
 * Reads a tab-separated CAFTA report in fixed steps: treatFile checks the title line, parses the
 * creation date from the second line and validates the column names on the fourth line, then
 * passes the remaining lines to the subclass's readFile. The subclass supplies the expected title,
 * the header check and the origin tag used by every CaftaException raised here. The helpers find
 * columns by alternative names, fetch fields and record warnings per variable name, so readFile
 * can skip bad rows instead of failing.
 */
package com.ralrolin.cecilia.io.trees.cafta;

import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractCaftaReader implements CaftaConstant {
	protected abstract void readFile(List<String> header, LineNumberReader reader) throws IOException, CaftaException;

	protected abstract String getHeaderLine();

	protected abstract List<String> missingHeaders(List<String> headers);

	protected abstract CaftaException.OriginTypeFile getOriginException();

	private final File _fileToTreat;
	private final List<CaftaException> _listWarnings;
	/**
	 * Warnings keyed by variable name, kept in order of first insertion; the null key holds rows
	 * whose name field was empty.
	 */
	private final Map<String, List<CaftaException>> _mapFTVarToWarnings;
	/**
	 * Set only by treatFile, so getDate must be called after it.
	 */
	protected Date _date;

	public AbstractCaftaReader(File fileToTreat) {
		super();
		this._fileToTreat = fileToTreat;
		_listWarnings = new ArrayList<CaftaException>();
		_mapFTVarToWarnings = new LinkedHashMap<String, List<CaftaException>>();
	}

	public final Date getDate() {
		assert (_date != null);
		return _date;
	}

	protected final File getFileToTreat() {
		return _fileToTreat;
	}

	public final void treatFile() throws CaftaException {
		LineNumberReader reader = null;
		try {
			reader = new LineNumberReader(new FileReader(getFileToTreat()));
			String line = reader.readLine();
			assert (line.equals(getHeaderLine()));
			line = reader.readLine();
			String[] split = line.split("\t");
			String dateStr = split[split.length - 1];

			_date = getDateCreation(dateStr, reader.getLineNumber());
			reader.readLine();

			List<String> headers = createListHeader(reader.readLine(), reader.getLineNumber());
			reader.readLine();

			readFile(headers, reader);
		} catch (IOException err) {
			// The line number is how many lines had been read when the I/O failure happened, or -1
			// if the file could not be opened.
			throw new CaftaException(getOriginException(), err, ((reader != null) ? reader.getLineNumber() : -1));
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException err) {
					throw new CaftaException(getOriginException(), err, -1);
				}
			}
		}
	}

	/**
	 * Line is not null and contains "\t"
	 */
	protected final List<String> createListHeader(String line, int idxLine) throws CaftaException {
		assert (line.contains("\t"));
		String[] headers = line.split("\t");
		List<String> listHeaders = new ArrayList<String>();
		for (String header : headers) {
			listHeaders.add(header.trim());
		}
		List<String> missingHeader = missingHeaders(listHeaders);
		// The subclass returns the names it could not find; null or an empty list means the header
		// row is accepted.
		if (missingHeader == null || missingHeader.isEmpty()) {
			return listHeaders;
		} else throw new CaftaException(getOriginException(), ResMsgCafta.msgFormat("CAFTA_ERROR_MISSING_HEADER", missingHeader), idxLine);
	}

	protected final String getStrFromArray(FTVariable var, String[] lineSplited, int indexString, int line, List<String> headers, boolean isNeeded) {
		assert (lineSplited != null && lineSplited.length != 0);
		assert (indexString != -1): "On a correctement vérifié le header, il ne doit pas y avoir de -1";

		// Index -1 must already have been excluded by the header check; the field is returned
		// untrimmed.
		String value = lineSplited[indexString];
		if (isNeeded && (value == null || value.isEmpty())) {
			List<CaftaException> warn = new ArrayList<CaftaException>();
			// With no variable yet (the name column itself is empty), the warning goes under the
			// null key.
			if (var == null) {
				warn.add(new CaftaException(getOriginException(), ResMsgCafta.msgFormat("CAFTA_WARNING_NULL_NAME"), line));
				putNewWarnings(var, warn);
			} else {
				warn.add(new CaftaException(getOriginException(), ResMsgCafta.msgFormat("CAFTA_WARNING_NULL_VALUE", headers.get(indexString), var), line));
				putNewWarnings(var, warn);
			}
		}
		return value;
	}

	protected final Date getDateCreation(String date, int line) throws CaftaException {
		try {
			// The 12-hour pattern with an AM/PM marker is tried first, then the 24-hour one; the
			// line number is reported only if both fail.
			return FORMATTER1.parse(date);
		} catch (ParseException err) {
			try {
				return FORMATTER2.parse(date);
			} catch (ParseException err1) {
				throw new CaftaException(getOriginException(), ResMsgCafta.msgFormat("CAFTA_UNPARSABLE_DATE", date), line);
			}
		}
	}

	private static final SimpleDateFormat FORMATTER1 = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
	private static final SimpleDateFormat FORMATTER2 = new SimpleDateFormat("MM/dd/yyyy HH:mm");

	protected final int getIdxHeader(List<String> header, String... possibleNames) {
		int index = -1;
		// Candidates are tried in the given order and the first one found wins; for (Basic Event,
		// B.E. Name) against a header row that starts with B.E. Name, the result is 0, and -1
		// means none is present.
		for (String possibleName : possibleNames) {
			index = header.indexOf(possibleName);
			if (index != -1) {
				break;
			}
		}
		return index;
	}

	protected final void addWarning(CaftaException error) {
		_listWarnings.add(error);
	}

	protected final List<CaftaException> getWarnings() {
		return _listWarnings;
	}

	protected final void putNewWarnings(FTVariable ftVar, List<CaftaException> warnings) {
		// Warnings without a variable (missing name) are stored under a null key
		String name = (ftVar == null) ? null : ftVar.getName();
		// New warnings are appended to an existing list; otherwise the given list itself is
		// stored, so the caller must not reuse it.
		if (_mapFTVarToWarnings.get(name) != null) {
			_mapFTVarToWarnings.get(name).addAll(warnings);
		} else _mapFTVarToWarnings.put(name, warnings);
	}

	public final Map<String, List<CaftaException>> getMapWarnings() {
		return _mapFTVarToWarnings;
	}
}
