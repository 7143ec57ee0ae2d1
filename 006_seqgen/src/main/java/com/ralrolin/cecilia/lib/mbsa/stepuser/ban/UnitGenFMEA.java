/*
 * Runs an FMEA generation as a script unit. execute builds a GenFMEA from the stepper named by the
 * stepper attribute, the expanded model name and the resolved output file, gives it the event,
 * state and flow selectors and the opened destinations, then runs it. During the run the generator
 * sits in a volatile field, so requestSuspend, requestResume, requestStop and getInfo, called from
 * another thread, reach it; outside a run they do nothing or return null. The result is TRUE when
 * run reports no error; otherwise it is FALSE and a BanProcessException is thrown.
 */
package com.ralrolin.cecilia.lib.mbsa.stepuser.ban;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.mbsa.stepuser.fmea.GenFMEA;
import com.ralrolin.cecilia.lib.util.ControllableAction;
import com.ralrolin.cecilia.lib.util.destination.Destination;

import java.util.List;

/**
 * Unit <code>genfmea</code>: FMEA generation over a stepper ({@link GenFMEA}).
 * <pre>
 * &lt;genfmea stepper="stepper-id" output="fmea.xml" model="name"
 *          event="*" state="*" flow="*" onlychange="true"&gt;
 *   &lt;destination file="..."/&gt;
 * &lt;/genfmea&gt;
 * </pre>
 * Its value is true when the generation succeeded.
 */
public class UnitGenFMEA extends UnitStepUser implements ControllableAction {

	private String _output;
	private String _model;
	private String _event;
	private String _state;
	private String _flow;
	private String _onlyChange;
	/**
	 * Set only while execute runs and cleared in its finally block; each control method reads it
	 * once into a local, so a clear between the null check and the call cannot give a null.
	 */
	private volatile GenFMEA _gen;

	public void setOutput(String value) {
		_output = value;
	}

	public void setModel(String value) {
		_model = value;
	}

	public void setEvent(String value) {
		_event = value;
	}

	public void setState(String value) {
		_state = value;
	}

	public void setFlow(String value) {
		_flow = value;
	}

	public void setOnlychange(String value) {
		_onlyChange = value;
	}

	@Override
	public void startValid() {
		// Only output is checked before execution; every other attribute is optional.
		if (_output == null) throw new BanProcessException("No attribute 'output' in " + getName());
	}

	@Override
	public void execute() {
		String model = attr(_model);
		// An absent or undefined model becomes the empty string, never null.
		if (model == null) model = "";
		GenFMEA gen = new GenFMEA(getStepperObject(), model, resolveFile(expanse(_output)));
		String onlyChange = attr(_onlyChange);
		// onlychange defaults to true when it is absent or undefined; otherwise its value goes
		// through castBool under the attribute name onlychange.
		gen.setSelectors(attr(_event), attr(_state), attr(_flow),
				(onlyChange == null) || castBool(onlyChange, "onlychange"));
		List<Destination> dests = openDestinations();
		for (Destination dest : dests) {
			gen.addDestination(dest);
		}
		// Published just before run, so control calls made during the run reach this generator.
		_gen = gen;
		try {
			boolean error = gen.run();
			_result = Boolean.valueOf(!error);
			// _result is already FALSE when this throws, so getResult still reports the failure.
			if (error) throw new BanProcessException(getName() + " : FMEA generation failed");
		} finally {
			// Cleared on every exit, so later control calls do nothing and getInfo returns null.
			_gen = null;
		}
	}

	@Override
	public void requestSuspend() {
		GenFMEA gen = _gen;
		if (gen != null) gen.requestSuspend();
	}

	@Override
	public void requestResume() {
		GenFMEA gen = _gen;
		if (gen != null) gen.requestResume();
	}

	@Override
	public void requestStop() {
		GenFMEA gen = _gen;
		if (gen != null) gen.requestStop();
	}

	@Override
	public String getInfo(String key) {
		GenFMEA gen = _gen;
		return (gen == null) ? null : gen.getInfo(key);
	}
}
