package com.ralrolin.cecilia.lib.mbsa.stepper;

/*
 * STAND-IN. The engine that executes a compiled safety model (the reader named by the attribute
 * "class" of the <stepper> element, fed with the compiled file "srcfile") is outside software
 * that is not part of this project. This unit delegates every Stepper call to that reader when
 * the named class is on the class path and implements Stepper (built with a public constructor
 * (File, Map<String,String>), else with its no-argument constructor). Without it, the stepper is
 * an empty model (no transition, state nor flow, no simulation), so that the project's code that
 * uses a stepper (viewers, sequence generation, FMEA generation) runs and reports an empty model.
 * When no class is named and the parameter "model" gives the model text, the plain stand-in
 * MODEL_TEXT_STEPPER (stubs/) steps through that text.
 */

import com.ralrolin.cecilia.lib.ban.BanConnected;
import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.Unit;
import com.ralrolin.cecilia.lib.ban.UnitValued;
import com.ralrolin.cecilia.lib.ban.type.Param;
import com.ralrolin.cecilia.lib.ban.util.UtilFileSrc;
import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.mbsa.StepperException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Unit <code>&lt;stepper class="..." srcfile="..." id="..."&gt; &lt;param name value/&gt;
 * &lt;/stepper&gt;</code>: a {@link Stepper} bound to the script entry that made it.
 */
public class BanStepper extends Unit implements Stepper, BanConnected, UnitValued {

	/**
	 * The logger is named after the package, not after the class.
	 */
	private static final Logger _LOG = Logger.getLogger(BanStepper.class.getPackage().getName());

	/** Stand-in engine (stubs/) that steps through a model text given by the parameter "model". */
	public static final String MODEL_TEXT_STEPPER = "com.ralrolin.stub.stepper.ModelTextStepper";

	/**
	 * The raw attribute text. It is expanded only in execute, and an unresolved name there counts
	 * as no class.
	 */
	private String _className;
	/**
	 * Holds srcfile and srcref. It needs the process too, so setProcess passes it on.
	 */
	private final UtilFileSrc _src = new UtilFileSrc();
	private final List<Param> _params = new ArrayList<Param>();

	/** the reader (engine) named by the attribute class, or null */
	private Object _reader;
	/** the reader when it is a stepper */
	private Stepper _engine;
	private File _srcFile;
	/**
	 * Empty until execute runs. Before that, getUID looks only at the "stepper.uid" user property.
	 */
	private Map<String, String> _srcParams = Collections.emptyMap();

	public BanStepper() {
	}

	@Override
	public void setProcess(com.ralrolin.cecilia.lib.ban.BanProcess process) {
		super.setProcess(process);
		_src.setProcess(process);
	}

	/** Attribute class: class of the reader of the compiled model. */
	public void setClass(String value) {
		_className = value;
	}

	/** Attribute srcfile: the compiled model. */
	public void setSrcfile(String value) {
		_src.setFile("srcfile", value);
	}

	/** Attribute srcref: id of the object holding the compiled model. */
	public void setSrcref(String value) {
		_src.setRef("srcref", value);
	}

	/** Child param: parameter given to the reader. */
	public Param createParam() {
		Param param = new Param();
		// Each param gets the process this unit has when the param is created. Params are kept in
		// creation order.
		param.setProcess(getProcess());
		_params.add(param);
		return param;
	}

	@Override
	public void endValid() {
		_src.endValid();
	}

	@Override
	public void execute() {
		// Resolved again on each execute. getSrcFile resolves it itself when execute has not run.
		_srcFile = _src.getSrcFile();
		// A LinkedHashMap keeps the engine's parameters in the order the params were written.
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> entry : Param.mapParams(_params).entrySet()) {
			// a parameter naming an undefined property is left out (the engine default applies)
			String value = expanse(entry.getValue());
			// A value that still contains "${" or "%{" after expansion is dropped. For example,
			// file="${dir}/m.txt" with dir undefined is left out, not passed on as literal text.
			if (value != null && !value.contains("${") && !value.contains("%{")) {
				params.put(entry.getKey(), value);
			}
		}
		_srcParams = params;
		String className = expanse(_className);
		// The same rule applies to the class name: an unresolved name counts as none.
		if (className != null && (className.contains("${") || className.contains("%{"))) className = null;
		// An empty class name also counts as none. In that case, a "model" parameter alone selects
		// MODEL_TEXT_STEPPER.
		if ((className == null || className.length() == 0) && params.containsKey("model")) {
			// no engine named, the model text is given: the plain stand-in steps through it
			className = MODEL_TEXT_STEPPER;
		}
		// Both are reset on every execute, so a run that builds no engine never keeps the previous
		// one.
		_reader = null;
		_engine = null;
		if (className != null && className.length() > 0) {
			try {
				Class<?> cls = Class.forName(className);
				try {
					// The (File, Map) constructor is tried first. Only a missing constructor falls
					// back to the no-argument one, and that reader gets neither the file nor the
					// parameters.
					_reader = cls.getConstructor(File.class, Map.class).newInstance(_srcFile, params);
				} catch (NoSuchMethodException e) {
					_reader = cls.getConstructor().newInstance();
				}
			} catch (ClassNotFoundException e) {
				// A missing class is only logged. The unit then answers as an empty model, and the
				// script goes on.
				_LOG.warning("Stepper engine not available : " + className + " (empty model)");
			} catch (java.lang.reflect.InvocationTargetException e) {
				// The constructor threw. Its cause is unwrapped so that the script's error shows
				// the engine's own message.
				throw new BanProcessException("Stepper engine can not be created : " + className + " : "
						+ e.getCause().getMessage(), e.getCause());
			} catch (ReflectiveOperationException e) {
				// Any other reflective failure, such as an abstract class or a constructor that is
				// not public, stops the script.
				throw new BanProcessException("Stepper engine can not be created : " + className, e);
			}
		}
		// A reader that is not a Stepper stays reachable through getSrcReader, but every Stepper
		// call then answers as an empty model.
		if (_reader instanceof Stepper) {
			_engine = (Stepper) _reader;
		}
		if (getUnitId() != null && getProcess() != null) {
			// Registered only after the engine is built, so a lookup by this id finds the stepper
			// ready.
			getProcess().setIdObject(expanse(getUnitId()), this);
		}
	}

	/* ------------------------------------------------------------------
	 * Source of the stepper
	 */

	/** The compiled model. */
	public File getSrcFile() {
		if (_srcFile == null) _srcFile = _src.getSrcFile();
		return _srcFile;
	}

	/** The reader of the compiled model (this unit when the engine is not available). */
	public Object getSrcReader() {
		// Never null: without a reader, this unit is returned.
		return (_reader == null) ? this : _reader;
	}

	/** Parameters given to the reader. */
	public Map<String, String> getSrcParams() {
		return _srcParams;
	}

	@Override
	public Object getResult() {
		// The unit itself is the result, so the script's value is the stepper.
		return this;
	}

	/** Statistics of the model: numbers of states, flows, transitions and events. */
	@Override
	public String toString() {
		// Transitions named a, a and b give "Transitions : 3" and "Events : 2".
		java.util.Set<String> events = new java.util.HashSet<String>();
		for (int i = 1; i <= getNbrTransition(); i++) {
			events.add(getNameOfTransition(i));
		}
		return "States : " + getNbrState() + "\nFlows : " + getNbrFlow() + "\nTransitions : " + getNbrTransition()
				+ "\nEvents : " + events.size() + "\n";
	}

	@Override
	public void freeResult() {
		// the stepper stays
	}

	/* ------------------------------------------------------------------
	 * Stepper
	 */

	@Override
	public long getUID() {
		// the owner model is given by the parameter "uid" of the stepper, or by the user property
		// "stepper.uid" of the script
		String uid = _srcParams.get("uid");
		// The "uid" parameter wins over the script's "stepper.uid" property.
		if (uid == null && getProcess() != null) uid = getProcess().getUserProperty("stepper.uid");
		if (uid != null) {
			try {
				// The text is trimmed first, so " 42 " gives 42. Non-numeric text is logged at
				// FINE level and gives -1.
				return Long.parseLong(uid.trim());
			} catch (NumberFormatException e) {
				_LOG.fine("Bad stepper uid : " + uid);
			}
		}
		return -1L;
	}

	@Override
	public int getNbrTransition() {
		return (_engine == null) ? 0 : _engine.getNbrTransition();
	}

	@Override
	public String getNameOfTransition(int id) {
		return (_engine == null) ? null : _engine.getNameOfTransition(id);
	}

	@Override
	public String getDescOfTransition(int id) {
		return (_engine == null) ? null : _engine.getDescOfTransition(id);
	}

	@Override
	public int getNbrState() {
		return (_engine == null) ? 0 : _engine.getNbrState();
	}

	@Override
	public String getNameOfState(int id) {
		return (_engine == null) ? null : _engine.getNameOfState(id);
	}

	@Override
	public int getNbrFlow() {
		return (_engine == null) ? 0 : _engine.getNbrFlow();
	}

	@Override
	public String getNameOfFlow(int id) {
		return (_engine == null) ? null : _engine.getNameOfFlow(id);
	}

	@Override
	public boolean withDomain() {
		return (_engine != null) && _engine.withDomain();
	}

	@Override
	public int getDomainOfState(int id) {
		// Without an engine this returns 0, the bool domain, and withDomain() is false.
		return (_engine == null) ? 0 : _engine.getDomainOfState(id);
	}

	@Override
	public int getDomainOfFlow(int id) {
		return (_engine == null) ? 0 : _engine.getDomainOfFlow(id);
	}

	@Override
	public List<String> getValuesOfDomain(int id) {
		return (_engine == null) ? Collections.<String>emptyList() : _engine.getValuesOfDomain(id);
	}

	@Override
	public List<Double> getDoubleValuesOfDomain(int id) {
		return (_engine == null) ? Collections.<Double>emptyList() : _engine.getDoubleValuesOfDomain(id);
	}

	@Override
	public boolean withSimul() {
		return (_engine != null) && _engine.withSimul();
	}

	@Override
	public boolean setSimulOptions(List<String> options) {
		// Without an engine, options are accepted and goInitialState succeeds, so callers carry on
		// over an empty model.
		return (_engine == null) || _engine.setSimulOptions(options);
	}

	@Override
	public boolean goInitialState() throws StepperException {
		return (_engine == null) || _engine.goInitialState();
	}

	@Override
	public double isValidTransition(int id) throws StepperException {
		// -1 means the transition cannot be fired. Without an engine, no transition can be fired.
		return (_engine == null) ? -1d : _engine.isValidTransition(id);
	}

	@Override
	public boolean goForward(int id) throws StepperException {
		// Unlike the other calls, firing a transition without an engine throws instead of
		// returning false.
		if (_engine == null) throw new StepperException("No simulation engine : transition " + id);
		return _engine.goForward(id);
	}

	@Override
	public boolean goBackward(int nbrTrans) throws StepperException {
		// Without an engine, going back 0 steps succeeds and any other count fails.
		if (_engine == null) return nbrTrans == 0;
		return _engine.goBackward(nbrTrans);
	}

	@Override
	public boolean setValueOfState(int id, String value) throws StepperException {
		// Without an engine, every value is refused.
		return (_engine != null) && _engine.setValueOfState(id, value);
	}

	@Override
	public double getValueOfState(int id) {
		// Returns NaN without an engine. Test the result with Double.isNaN, since NaN never equals
		// anything.
		return (_engine == null) ? Double.NaN : _engine.getValueOfState(id);
	}

	@Override
	public String getValueStringOfState(int id) {
		return (_engine == null) ? null : _engine.getValueStringOfState(id);
	}

	@Override
	public double getValueOfFlow(int id) {
		return (_engine == null) ? Double.NaN : _engine.getValueOfFlow(id);
	}

	@Override
	public String getValueStringOfFlow(int id) {
		return (_engine == null) ? null : _engine.getValueStringOfFlow(id);
	}

	@Override
	public int[] getSheduler() {
		// Without an engine this returns {0}, a scheduler holding no transitions, never null. An
		// engine's answer may be null.
		return (_engine == null) ? new int[] {0} : _engine.getSheduler();
	}

	@Override
	public int getCurrentCycle() {
		return (_engine == null) ? 0 : _engine.getCurrentCycle();
	}

	@Override
	public double getCurrentTime() {
		return (_engine == null) ? 0d : _engine.getCurrentTime();
	}
}
