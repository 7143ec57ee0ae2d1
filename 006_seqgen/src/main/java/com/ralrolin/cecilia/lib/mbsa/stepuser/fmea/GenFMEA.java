package com.ralrolin.cecilia.lib.mbsa.stepuser.fmea;

import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.mbsa.StepperException;
import com.ralrolin.cecilia.lib.mbsa.stepuser.MsgStepUser;
import com.ralrolin.cecilia.lib.mbsa.stepuser.error.LogGenRecord;
import com.ralrolin.cecilia.lib.mbsa.translator.model.IndentWriter;
import com.ralrolin.cecilia.lib.util.ControllableAction;
import com.ralrolin.cecilia.lib.util.destination.Destination;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * FMEA generation over a {@link Stepper}: for each selected event (transition), from the initial
 * state, fires the event alone and records the values of the selected states and flows after it
 * (only those whose value changed when asked). The FMEA is written as XML in the result file
 * (read back by {@link DiffFMEA}) and as text records in the destinations:
 * <pre>
 * &lt;fmea model="..."&gt;
 *   &lt;event name="e"&gt;
 *     &lt;state name="s" init="ok" value="failed"/&gt;
 *     &lt;flow name="f" init="true" value="false"/&gt;
 *   &lt;/event&gt;
 * &lt;/fmea&gt;
 * </pre>
 */
public class GenFMEA implements ControllableAction {

	/**
	 * Used both by the writer and in the XML declaration. The two must agree.
	 */
	static final String ENCODING = "ISO-8859-1";

	private final Stepper _stepper;
	private final String _modelName;
	private final File _result;
	private final List<Destination> _dests = new ArrayList<Destination>();

	private FMEAPattern _selectEvent = new FMEAPattern(null);
	private FMEAPattern _selectState = new FMEAPattern(null);
	private FMEAPattern _selectFlow = new FMEAPattern(null);
	private boolean _onlyChange = true;

	private volatile boolean _stop = false;
	private volatile boolean _suspend = false;
	private final Object _lock = new Object();
	/**
	 * Volatile because getInfo reads it from another thread during the generation.
	 */
	private volatile int _nbrEvent = 0;
	private volatile int _idxEvent = 0;

	/**
	 * @param stepper stepper of the model
	 * @param modelName name of the model (written in the FMEA)
	 * @param result XML file of the FMEA
	 */
	public GenFMEA(Stepper stepper, String modelName, File result) {
		_stepper = stepper;
		_modelName = modelName;
		_result = result;
	}

	public void addDestination(Destination dest) {
		_dests.add(dest);
	}

	/**
	 * Selection of the FMEA.
	 * @param selectEvent patterns of the events
	 * @param selectState patterns of the states
	 * @param selectFlow patterns of the flows
	 * @param changeValue true to keep only the states and flows whose value changes
	 */
	public void setSelectors(String selectEvent, String selectState, String selectFlow, boolean changeValue) {
		_selectEvent = new FMEAPattern(selectEvent);
		_selectState = new FMEAPattern(selectState);
		_selectFlow = new FMEAPattern(selectFlow);
		_onlyChange = changeValue;
	}

	private void addRecord(LogGenRecord record) {
		for (Destination dest : _dests) {
			dest.publish(record);
		}
	}

	private void checkpoint() throws InterruptedException {
		synchronized (_lock) {
			while (_suspend && !_stop) {
				_lock.wait(200);
			}
		}
		if (_stop) throw new InterruptedException();
	}

	/**
	 * Generates the FMEA.
	 * @return true when the generation failed (error of the stepper or of the file, or stop)
	 */
	public boolean run() {
		Writer out = null;
		try {
			// The file is created before the stepper is checked, so a failed generation leaves a
			// partial or empty FMEA.
			out = new OutputStreamWriter(new FileOutputStream(_result), ENCODING);
			generate(out);
			// false means success.
			return false;
		} catch (InterruptedException e) {
			addRecord(new LogGenRecord(LogGenRecord.LogType.WARN, "MSG_FMEA_STOPPED"));
			return true;
		} catch (StepperException e) {
			addRecord(LogGenRecord.createException(e));
			return true;
		} catch (IOException e) {
			// Only file errors also go to the program log.
			MsgStepUser.LOG.warning("FMEA file error : " + e.getMessage());
			addRecord(LogGenRecord.createException(e));
			return true;
		} finally {
			// A close error is only logged, so the destinations below are still closed.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					MsgStepUser.LOG.warning("FMEA file error : " + e.getMessage());
				}
			}
			for (Destination dest : _dests) {
				dest.close();
			}
		}
	}

	private void generate(Writer out) throws IOException, StepperException, InterruptedException {
		// The values of the initial state are the "init" of every effect written below.
		if (!_stepper.goInitialState()) {
			throw new StepperException(MsgStepUser.getString("MSG_FMEA_NO_INIT"));
		}
		// values of the initial state
		int nbrState = _stepper.getNbrState();
		int nbrFlow = _stepper.getNbrFlow();
		// Size plus one: stepper ids start at 1 and index 0 is unused. A null entry marks a state
		// or flow not selected, which is skipped below.
		String[] initStates = new String[nbrState + 1];
		String[] initFlows = new String[nbrFlow + 1];
		for (int i = 1; i <= nbrState; i++) {
			if (_selectState.accept(_stepper.getNameOfState(i))) initStates[i] = _stepper.getValueStringOfState(i);
		}
		for (int i = 1; i <= nbrFlow; i++) {
			if (_selectFlow.accept(_stepper.getNameOfFlow(i))) initFlows[i] = _stepper.getValueStringOfFlow(i);
		}
		List<Integer> events = new ArrayList<Integer>();
		// Transition ids start at 1. events holds the ids of the selected ones, in stepper order.
		for (int i = 1; i <= _stepper.getNbrTransition(); i++) {
			if (_selectEvent.accept(_stepper.getNameOfTransition(i))) events.add(i);
		}
		_nbrEvent = events.size();

		IndentWriter writer = new IndentWriter(out, "  ");
		writer.write("<?xml version=\"1.0\" encoding=\"" + ENCODING + "\"?>\n");
		writer.write("<fmea model=\"" + IndentWriter.escapeXML(_modelName) + "\">\n");
		writer.addIndent(1);
		addRecord(new LogGenRecord("MSG_FMEA_HEADER", _modelName, Integer.valueOf(events.size())));
		// _idxEvent is the loop counter itself, so getInfo sees the number of events already done.
		for (_idxEvent = 0; _idxEvent < events.size(); _idxEvent++) {
			checkpoint();
			int id = events.get(_idxEvent);
			String evtName = _stepper.getNameOfTransition(id);
			// Each event starts again from the initial state, so an effect is that of this event
			// alone.
			if (!_stepper.goInitialState()) {
				throw new StepperException(MsgStepUser.getString("MSG_FMEA_NO_INIT"));
			}
			writer.write("<event name=\"" + IndentWriter.escapeXML(evtName) + "\"");
			// A negative validity, or a failed step, means not fired. The event is written empty
			// with fired="false", which DiffFMEA compares.
			if (_stepper.isValidTransition(id) < 0d || !_stepper.goForward(id)) {
				writer.write(" fired=\"false\"/>\n");
				addRecord(new LogGenRecord(LogGenRecord.LogType.RESULT, "MSG_FMEA_EVENT_NOT_FIRED", evtName));
				continue;
			}
			writer.write(">\n");
			writer.addIndent(1);
			addRecord(new LogGenRecord(LogGenRecord.LogType.RESULT, "MSG_FMEA_EVENT", evtName));
			for (int i = 1; i <= nbrState; i++) {
				if (initStates[i] == null) continue;
				String value = _stepper.getValueStringOfState(i);
				writeEffect(writer, "state", _stepper.getNameOfState(i), initStates[i], value);
			}
			for (int i = 1; i <= nbrFlow; i++) {
				if (initFlows[i] == null) continue;
				String value = _stepper.getValueStringOfFlow(i);
				writeEffect(writer, "flow", _stepper.getNameOfFlow(i), initFlows[i], value);
			}
			writer.addIndent(-1);
			writer.write("</event>\n");
		}
		// Closing the root is skipped on an exception, so a stopped generation leaves an unclosed
		// document.
		writer.addIndent(-1);
		writer.write("</fmea>\n");
		// Leaves the stepper in its initial state.
		_stepper.goInitialState();
	}

	private void writeEffect(IndentWriter writer, String kind, String name, String init, String value)
			throws IOException {
		// A null value differs from a non-null init. Both null counts as no change.
		boolean change = (value == null) ? init != null : !value.equals(init);
		if (_onlyChange && !change) return;
		writer.write("<" + kind + " name=\"" + IndentWriter.escapeXML(name) + "\" init=\""
				+ IndentWriter.escapeXML(init) + "\" value=\"" + IndentWriter.escapeXML(value) + "\"/>\n");
		addRecord(new LogGenRecord(LogGenRecord.LogType.RESULT,
				"state".equals(kind) ? "MSG_FMEA_STATE" : "MSG_FMEA_FLOW", name, init, value));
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
		requestResume();
	}

	@Override
	public String getInfo(String key) {
		if (key.equals(INFO_PROCESS_MSG) || key.equals(INFO_PROCESS_MSG_HIGH)) {
			return MsgStepUser.msgFormat("MSG_FMEA_PROGRESS", Integer.valueOf(_idxEvent), Integer.valueOf(_nbrEvent));
		}
		if (key.equals(INFO_PROCESS_P1000)) {
			if (_nbrEvent == 0) return "-1";
			// Example: 3 events done out of 8 gives 375.
			return Integer.toString((int) (((double) _idxEvent / _nbrEvent) * 1000));
		}
		return null;
	}
}
