package com.ralrolin.cecilia.lib.mbsa.stepuser.fmea;

import com.ralrolin.cecilia.lib.mbsa.stepuser.MsgStepUser;
import com.ralrolin.cecilia.lib.mbsa.stepuser.error.LogGenRecord;
import com.ralrolin.cecilia.lib.util.ControllableAction;
import com.ralrolin.cecilia.lib.util.destination.Destination;
import com.ralrolin.cecilia.lib.util.xmlparser.xmlException;
import com.ralrolin.cecilia.lib.util.xmlparser.xmlNode;
import com.ralrolin.cecilia.lib.util.xmlparser.xmlParser;
import com.ralrolin.cecilia.lib.util.xmlparser.xmlTypeNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Comparison of two FMEA written by {@link GenFMEA}: the events found in only one FMEA, and for
 * each event the states and flows whose effect differs, are written to the destinations
 * (preceded by the header, only when a difference is found). Filters leave out of the comparison
 * the events, states and flows whose name they match.
 */
public class DiffFMEA implements ControllableAction {

	/** Step of the comparison */
	protected enum State {
		INIT, READ1, READ2, COMPARE, END
	}

	/** current step */
	protected volatile State _state = State.INIT;

	private final File _fmea1;
	private final File _fmea2;
	private final List<Destination> _dests = new ArrayList<Destination>();

	private FMEAPattern _filterEvent = new FMEAPattern(null);
	private FMEAPattern _filterState = new FMEAPattern(null);
	private FMEAPattern _filterFlow = new FMEAPattern(null);

	private volatile boolean _stop = false;
	private volatile boolean _suspend = false;
	private final Object _lock = new Object();
	/**
	 * Reset at each run: the header is written once per run, just before its first difference, and
	 * never when the FMEA are the same.
	 */
	private boolean _headerDone;
	private String _header;

	public DiffFMEA(File fmea1, File fmea2) {
		_fmea1 = fmea1;
		_fmea2 = fmea2;
	}

	public void addDestination(Destination dest) {
		_dests.add(dest);
	}

	/**
	 * Filters of the comparison: regular expressions of the names left out (empty: none).
	 */
	public void setFilters(String filterEvent, String filterState, String filterFlow) {
		_filterEvent = new FMEAPattern(filterEvent);
		_filterState = new FMEAPattern(filterState);
		_filterFlow = new FMEAPattern(filterFlow);
	}

	/**
	 * Compares the FMEA, named "1" and "2" in the differences.
	 * @param header text written before the first difference
	 * @return true when the FMEA are the same
	 */
	public boolean run(String header) throws IOException, xmlException {
		return run(header, "1", "2");
	}

	/**
	 * Compares the FMEA.
	 * @param header text written before the first difference
	 * @param name1 name of the first FMEA in the differences
	 * @param name2 name of the second FMEA in the differences
	 * @return true when the FMEA are the same
	 */
	public boolean run(String header, String name1, String name2) throws IOException, xmlException {
		_header = header;
		_headerDone = false;
		int nbrDiff = 0;
		try {
			_state = State.READ1;
			Map<String, Map<String, String>> fmea1 = read(_fmea1);
			_state = State.READ2;
			Map<String, Map<String, String>> fmea2 = read(_fmea2);
			_state = State.COMPARE;
			// Sorted union of the event names of both FMEA, so differences come out in name order
			// whatever the order of the files.
			TreeSet<String> events = new TreeSet<String>(fmea1.keySet());
			events.addAll(fmea2.keySet());
			for (String evt : events) {
				checkpoint();
				Map<String, String> effects1 = fmea1.get(evt);
				Map<String, String> effects2 = fmea2.get(evt);
				// An event present in only one FMEA counts as a single difference, and its effects
				// are not compared. The name given is that of the FMEA holding it.
				if (effects1 == null || effects2 == null) {
					diff(new LogGenRecord(LogGenRecord.LogType.RESULT, "MSG_DIFF_FMEA_EVENT_ONLY", evt,
							(effects1 == null) ? name2 : name1));
					nbrDiff++;
					continue;
				}
				TreeSet<String> items = new TreeSet<String>(effects1.keySet());
				items.addAll(effects2.keySet());
				for (String item : items) {
					String value1 = effects1.get(item);
					String value2 = effects2.get(item);
					// Same value, or absent on both sides, is no difference. A side without the
					// entry is written "-". Example: "fired" = "false" in FMEA 1 only gives
					// "false" against "-".
					if (value1 == null ? value2 == null : value1.equals(value2)) continue;
					diff(new LogGenRecord(LogGenRecord.LogType.RESULT, "MSG_DIFF_FMEA_EFFECT", evt, item, name1,
							(value1 == null) ? "-" : value1, name2, (value2 == null) ? "-" : value2));
					nbrDiff++;
				}
			}
			_state = State.END;
			return nbrDiff == 0;
		} catch (InterruptedException e) {
			_state = State.END;
			diff(new LogGenRecord(LogGenRecord.LogType.WARN, "MSG_FMEA_STOPPED"));
			return false;
		} finally {
			// Destinations are closed whatever the outcome, exceptions included.
			for (Destination dest : _dests) {
				dest.close();
			}
		}
	}

	private void diff(LogGenRecord record) {
		if (!_headerDone) {
			_headerDone = true;
			if (_header != null) {
				publish(LogGenRecord.createText(LogGenRecord.LogType.INFO, null, _header));
			}
		}
		publish(record);
	}

	private void publish(LogGenRecord record) {
		for (Destination dest : _dests) {
			dest.publish(record);
		}
	}

	/**
	 * Reads an FMEA: for each event (not filtered out), its effects "state name" or "flow name" to
	 * "init -&gt; value" (not filtered out).
	 */
	Map<String, Map<String, String>> read(File file) throws IOException, xmlException, InterruptedException {
		// Keeps the file order. A second event of the same name replaces the first.
		Map<String, Map<String, String>> result = new LinkedHashMap<String, Map<String, String>>();
		xmlParser parser = new xmlParser(file);
		Map<String, String> current = null;
		xmlNode node;
		while ((node = parser.nextNode()).getType() != xmlTypeNode.ENDSTREAM) {
			if (node.getType() == xmlTypeNode.START) {
				String elt = node.getValue();
				if ("event".equals(elt)) {
					checkpoint();
					String name = node.getAttrib("name");
					if (!_filterEvent.reject(name)) {
						current = new LinkedHashMap<String, String>();
						result.put(name, current);
						Map<String, String> attribs = node.getAttribs();
						if (attribs != null && attribs.containsKey("fired")) {
							// GenFMEA writes "fired" only for events not fired. Its value is then
							// compared like an effect, and its key can not clash with "state x" or
							// "flow x".
							current.put("fired", node.getAttrib("fired"));
						}
					} else {
						// States and flows of a filtered event are skipped until the next event.
						current = null;
					}
				} else if (current != null && ("state".equals(elt) || "flow".equals(elt))) {
					String name = node.getAttrib("name");
					FMEAPattern filter = "state".equals(elt) ? _filterState : _filterFlow;
					if (!filter.reject(name)) {
						// The key "state s" or "flow s" keeps a state and a flow of the same name
						// apart. The value reads like "ok -> failed".
						current.put(elt + " " + name, value(node, "init") + " -> " + value(node, "value"));
					}
				}
			} else if (node.getType() == xmlTypeNode.STOP && "event".equals(node.getValue())) {
				// Elements outside an event are ignored.
				current = null;
			}
		}
		return result;
	}

	private static String value(xmlNode node, String attr) throws xmlException {
		Map<String, String> attribs = node.getAttribs();
		String raw = (attribs == null) ? null : attribs.get(attr);
		// A missing attribute, or one whose raw text has two characters or fewer, gives "" without
		// calling getAttrib.
		if (raw == null || raw.length() <= 2) return "";
		return node.getAttrib(attr);
	}

	/**
	 * Blocks while suspended. A stop, even during a suspension, ends the run through
	 * InterruptedException.
	 */
	private void checkpoint() throws InterruptedException {
		synchronized (_lock) {
			while (_suspend && !_stop) {
				// The timeout wakes the loop every 200 ms, so a missed notify can not block it for
				// good.
				_lock.wait(200);
			}
		}
		if (_stop) throw new InterruptedException();
	}

	/* ------------------------------------------------------------------
	 * ControllableAction
	 */

	@Override
	public void requestSuspend() {
		_suspend = true;
	}

	@Override
	public void requestResume() {
		_suspend = false;
		synchronized (_lock) {
			_lock.notifyAll();
		}
	}

	@Override
	public void requestStop() {
		_stop = true;
		// Resumes so that a suspended run wakes up and sees the stop.
		requestResume();
	}

	@Override
	public String getInfo(String key) {
		if (key.equals(INFO_PROCESS_MSG) || key.equals(INFO_PROCESS_MSG_HIGH)) {
			return MsgStepUser.msgFormat("MSG_DIFF_FMEA_PROGRESS", _state.toString());
		}
		if (key.equals(INFO_PROCESS_P1000)) {
			// -1: the comparison gives no measured progress.
			return "-1";
		}
		return null;
	}
}
