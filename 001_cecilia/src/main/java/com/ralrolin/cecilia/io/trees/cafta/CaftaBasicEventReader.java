/*
 * Turns the data rows of a basic-event report into FTVariable objects, each linked both ways to an
 * FTEvent whose occurrence law is built from the row. readFile reads rows until the first blank
 * line and fetches name, rate, units, exposure, calculation code and description through the
 * inherited column helpers. An empty or unparsable required field skips the row once a warning has
 * been recorded. Rates and exposures are put on an hourly basis with VALUE_UNITS, and the
 * calculation code selects a law index through INDEX_LAWS before getLaw fills in the parameters.
 * Accepted events collect in _listEvents, and their warnings go into the inherited map under the
 * event name.
 */
package com.ralrolin.cecilia.io.trees.cafta;

import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.CLawManager;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.ParamValue;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class CaftaBasicEventReader extends AbstractCaftaReader {
	private final CLawManager _lawManager;
	private final List<FTVariable> _listEvents;

	public CaftaBasicEventReader(File fileToTreat, CECFactory factory) {
		super(fileToTreat);
		_lawManager = factory.getLawManager();
		_listEvents = new ArrayList<FTVariable>();
	}

	// Basic Event	Rate	U	Exposure	Calc	Description

	@Override
	protected void readFile(List<String> header, LineNumberReader reader) throws IOException, CaftaException {
		// Description must be the last column because getDescription joins every field from that
		// column to the end of the line.
		if (header.indexOf(DESCRIPTION) != header.size() - 1) {
			throw new CaftaException(getOriginException(), ResMsgCafta.getString("CAFTA_IMPORT_ERROR_DESCRIPTION_MISSPLACED"), -1);
		}

		String line;
		while ((line = reader.readLine()) != null) {

			// A blank line ends the basic-event section; any lines after it are left unread.
			if (line.trim().isEmpty()) {
				CaftaHandler._LOG.log(Level.FINEST, ResMsgCafta.getString("CAFTA_IMPORT_END_BASIC_EVENTS"));
				return;
			}
			String[] splitLine = line.split("\t");
			int lineIdx = reader.getLineNumber();
			FTVariable currentData = new FTVariable();
			FTEvent event = new FTEvent();
			event.setVariable(currentData);
			currentData.setEvent(event);

			// The name is fetched with no variable, so an empty name is recorded under the null
			// key and the row is skipped.
			String nameEvent = getStrFromArray(null, splitLine, getIdxHeader(header, BASIC_EVENT, BE_NAME), lineIdx, header, true);
			if (nameEvent == null || nameEvent.isEmpty()) {
				continue;
			} else if (nameEvent.contains("'")) {
				// A single quote in a name aborts the whole import rather than skipping the row.
				throw new CaftaException(getOriginException(), ResMsgCafta.msgFormat("CAFTA_ERROR_QUOTE_IN_EVENT", nameEvent), lineIdx);
			}
			currentData.setName(nameEvent);

			// getDoubleFromArray returns -1 for empty or unparsable text, so -1 means skip; a
			// field written as -1 is skipped the same way.
			double rateEvent = getDoubleFromArray(currentData, splitLine, getIdxHeader(header, RATE, RATE_LOWERCASE), lineIdx, header, true);
			if (rateEvent == -1) {
				continue;
			}

			// The first U column holds the rate unit and the last one the exposure unit; with a
			// single U column, both read the same field.
			String rateUnitEvent = getStrFromArray(currentData, splitLine, header.indexOf(UNIT), lineIdx, header, true);
			if (rateUnitEvent == null || rateUnitEvent.isEmpty()) {
				continue;
			}

			double exposureEvent = getDoubleFromArray(currentData, splitLine, getIdxHeader(header, EXPOSURE, EXPOSURE_LOWERCASE, FACTOR), lineIdx, header, true);
			if (exposureEvent == -1) {
				continue;
			}

			String exposureUnitEvent = getStrFromArray(currentData, splitLine, header.lastIndexOf(UNIT), lineIdx, header, true);
			if (exposureUnitEvent == null || exposureUnitEvent.isEmpty()) {
				continue;
			}

			String calculationEvent = getStrFromArray(currentData, splitLine, getIdxHeader(header, CALC, CALC_C), lineIdx, header, true);
			if (calculationEvent == null || calculationEvent.isEmpty()) {
				continue;
			}

			String descriptionEvent = getDescription(splitLine, header.indexOf(DESCRIPTION), lineIdx);
			if (descriptionEvent == null) {
				continue;
			}

			// Conversion happens only after all fields are read; a row with an unknown unit letter
			// is skipped with a warning.
			if (!VALUE_UNITS.containsKey(rateUnitEvent) || !VALUE_UNITS.containsKey(exposureUnitEvent)) {
				putNewWarnings(currentData, new ArrayList<CaftaException>(Arrays.asList(new CaftaException(getOriginException(), ResMsgCafta.msgFormat("CAFTA_WARNING_NULL_VALUE", UNIT, nameEvent), lineIdx))));
				continue;
			}
			// A rate per unit becomes a rate per hour when divided by the unit's length in hours:
			// 2 per D gives 2 / 24 ≈ 0.083 per hour, while an exposure of 3 D becomes 72 hours.
			rateEvent = rateEvent / convertToHours(1d, rateUnitEvent);
			exposureEvent = convertToHours(exposureEvent, exposureUnitEvent);

			Law law = null;
			// An unknown calculation code adds a general warning and falls back to createLaw(-1),
			// whose parameters are not set here.
			if (!INDEX_LAWS.containsKey(calculationEvent)) {
				addWarning(new CaftaException(getOriginException(), ResMsgCafta.msgFormat("CAFTA_WARNING_WRONG_LAW_ID_VALUE", calculationEvent, nameEvent), lineIdx));
				law = _lawManager.createLaw(-1);
			} else law = getLaw(calculationEvent, rateEvent, exposureEvent);

			// Construction de l'event
			event.setOccurrence(law);
			currentData.setLabel(descriptionEvent);
			// General warnings gathered for this row, such as an unknown calculation code, move to
			// this event's entry, and the flat list is cleared for the next row.
			putNewWarnings(currentData, new ArrayList<CaftaException>(getWarnings()));
			getWarnings().clear();
			_listEvents.add(currentData);
		}
	}

	@Override
	protected String getHeaderLine() {
		return BASIC_EVENT_REPORT;// Basic Event and Type Code Data Report
	}

	@Override
	protected List<String> missingHeaders(List<String> headers) {
		// Both accepted header sets are checked on copies, because the constant lists come from
		// Arrays.asList and reject remove.
		List<String> missingHeaders1 = new ArrayList<String>(LIST_HEADERS_BASIC_EVENTS1);
		List<String> missingHeaders2 = new ArrayList<String>(LIST_HEADERS_BASIC_EVENTS2);
		for (String header : headers) {
			// Lowercase rate and exposure are normalised so that they match the capitalised names
			// in either set.
			if (header.equals(RATE_LOWERCASE)) header = RATE;
			else if (header.equals(EXPOSURE_LOWERCASE)) header = EXPOSURE;
			// remove drops only one occurrence, so the two U entries in the second set need two U
			// columns.
			missingHeaders1.remove(header);
			missingHeaders2.remove(header);
		}
		// The set with fewer missing names is reported, and an empty list from either set means
		// the headers are complete; when both sets miss the same non-zero number, set 1's names
		// are reported with the alternative column named beside Basic Event, Exposure and Calc.
		if (!missingHeaders1.isEmpty() && missingHeaders1.size() >= missingHeaders2.size()) {
			if (!missingHeaders2.isEmpty() && missingHeaders2.size() >= missingHeaders1.size()) {
				List<String> returnResult = new ArrayList<String>();
				for (String missingHeader : missingHeaders1) {
					if (missingHeader.equals(BASIC_EVENT)) {
						returnResult.add(BASIC_EVENT + " ou " + BE_NAME);
					} else if (missingHeader.equals(EXPOSURE)) {
						returnResult.add(EXPOSURE + " ou " + FACTOR);
					} else if (missingHeader.equals(CALC)) {
						returnResult.add(CALC + " ou " + CALC_C);
					} else returnResult.add(missingHeader);
				}
				return returnResult;
			} else return missingHeaders2;
		} else return missingHeaders1;
	}

	@Override
	protected CaftaException.OriginTypeFile getOriginException() {
		return CaftaException.OriginTypeFile.BASIC_EVNTS;
	}

	public final List<FTVariable> getListEvents() {
		return _listEvents;
	}

	protected final Double getDoubleFromArray(FTVariable var, String[] lineSplited, int indexString, int line, List<String> header, boolean isNeeded) {
		String doubleStr = getStrFromArray(var, lineSplited, indexString, line, header, isNeeded);
		if (doubleStr.isEmpty()) {
			return -1d;
		}
		try {
			return Double.parseDouble(doubleStr);
		} catch (NumberFormatException err) {
			// Unparsable text is recorded under the variable's name, or under the null key when
			// var is null.
			List<CaftaException> list = new ArrayList<CaftaException>();
			list.add(new CaftaException(getOriginException(), ResMsgCafta.msgFormat("CAFTA_UNPARSABLE_NUMBER", doubleStr), line));
			putNewWarnings(var, list);
			return -1d;
		}
	}

	public final Law getLaw(String lawType, double rate, double exposure) {
		// lawType must be a key of INDEX_LAWS, as readFile checks; otherwise unboxing the missing
		// value throws.
		int lawIndx = INDEX_LAWS.get(lawType);
		Law law = _lawManager.createLaw(lawIndx);
		switch(lawIndx) {
			case 1:
				// Probability
				law.setParamAt(0, new ParamValue(TypeParam.PROBABILITY, exposure));
				break;
			case 2:
				// MTBF-MTTR
				law.setParamAt(0, new ParamValue(TypeParam.PROBABILITY, 0d));
				law.setParamAt(1, new ParamValue(TypeParam.RATE, rate));
				// The second rate is the inverse of the exposure in hours; for example, 72 hours
				// gives 1/72.
				law.setParamAt(2, new ParamValue(TypeParam.RATE, 1d / exposure));
				break;
			case 3:
				// RATE
				law.setParamAt(0, new ParamValue(TypeParam.RATE, rate));
				law.setParamAt(1, new ParamValue(TypeParam.RATE, 1d / exposure));
				break;
			case 8:
				// RATE
				law.setParamAt(0, new ParamValue(TypeParam.RATE, rate));
				law.setParamAt(1, new ParamValue(TypeParam.DELAY, exposure));
				law.setParamAt(2, new ParamValue(TypeParam.PROBABILITY, 0d));
				break;
			case 9:
				// LIMITED RATE
				law.setParamAt(0, new ParamValue(TypeParam.RATE, rate));
				law.setParamAt(1, new ParamValue(TypeParam.DELAY, 0d));
				law.setParamAt(2, new ParamValue(TypeParam.DELAY, exposure));
				break;
			// Any other index keeps whatever parameters createLaw gave it.
			default:

		}
		return law;
	}

	private final double convertToHours(double value, String unit) {
		assert (unit != null);
		// An empty unit leaves the value unchanged; any other unit must be a key of VALUE_UNITS.
		if (unit.isEmpty()) return value;
		double valUnit = VALUE_UNITS.get(unit);

		return value * valUnit;
	}

	// CAFTA calculation type -> law index
	public static Map<String, Integer> INDEX_LAWS = new LinkedHashMap<String, Integer>();

	static {
		// Maps the text of the Calc column to the law index passed to createLaw; the map is public
		// and mutable, so the set of accepted codes can be changed at run time.
		INDEX_LAWS.put("0", 1);
		INDEX_LAWS.put("1", 8);
		INDEX_LAWS.put("2", 9);
		INDEX_LAWS.put("3", 8);
		INDEX_LAWS.put("4", 3);
		INDEX_LAWS.put("5", 9);
		INDEX_LAWS.put("6", 2);
	}

	private static final Map<String, Double> VALUE_UNITS = new LinkedHashMap<String, Double>();
	static {
		// The length of each unit in hours; a month counts as 30 days, a quarter as 90 and a year
		// as 360.
		VALUE_UNITS.put(SECOND, 1d / 3600);
		VALUE_UNITS.put(MINUTE, 1d / 60);
		VALUE_UNITS.put(HOUR, 1d);
		VALUE_UNITS.put(DAY, 24d);
		VALUE_UNITS.put(MONTH, 24d * 30);
		VALUE_UNITS.put(QUARTER, 24d * 90);
		VALUE_UNITS.put(YEAR, 24d * 360);
		VALUE_UNITS.put(MILLION_HOURS, 1000000d);
		VALUE_UNITS.put(THOUSAND_HOURS, 1000d);
	}

	private String getDescription(String[] splitLine, int indexOf, int lineIdx) {
		StringBuilder sb = new StringBuilder();
		// Fields from the description column to the end are joined back with tabs, so a
		// description that contains tabs stays whole, and the trailing tab is then removed.
		for (int i = indexOf; i < splitLine.length; i++) {
			sb.append(splitLine[i]).append('\t');
		}
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}
}
