package com.ralrolin.cecilia.lib.mbsa;

import java.util.List;

/**
 * Simulation contract of a compiled model.
 * <p>
 * Transitions, states and flows are numbered from 1 to their count, both ends included. Domain
 * ids 0, 1 and 2 are the built-in bool, integer and float domains; other ids are enumerations
 * whose values are given by {@link #getValuesOfDomain(int)}.
 */
public interface Stepper {

	/** Option key (plugable option): fire the instantaneous transitions automatically. */
	public static final String OPTION_INSTANTANEOUS_AUTO = Stepper.class.getName() + "#InstantaneousAuto";
	/** Option key (plugable option): maximum number of automatic instantaneous firings. */
	public static final String OPTION_INSTANTANEOUS_LOOP = Stepper.class.getName() + "#InstantaneousLoop";

	/** Identifier of the model owning this stepper (owner of its panels), or -1. */
	public long getUID();

	/* ---------------- model ---------------- */

	public int getNbrTransition();

	/**
	 * A name can be shared by several transitions. BanStepper.toString counts the distinct names
	 * as events.
	 */
	public String getNameOfTransition(int id);

	public String getDescOfTransition(int id);

	public int getNbrState();

	public String getNameOfState(int id);

	public int getNbrFlow();

	public String getNameOfFlow(int id);

	/* ---------------- domains ---------------- */

	/** True when the stepper gives the domains of its states and flows. */
	public boolean withDomain();

	/**
	 * Returns 0 for bool, 1 for integer, 2 for float, and any other id for an enumeration. The
	 * value only holds meaning when withDomain() is true.
	 */
	public int getDomainOfState(int id);

	public int getDomainOfFlow(int id);

	/** Text values of an enumerated domain. */
	public List<String> getValuesOfDomain(int id);

	/** Numeric values of an enumerated domain, in the order of {@link #getValuesOfDomain(int)}. */
	public List<Double> getDoubleValuesOfDomain(int id);

	/* ---------------- simulation ---------------- */

	/** True when the stepper can fire transitions (not only describe the model). */
	public boolean withSimul();

	/**
	 * Options of the simulation, each written <code>key="value"</code> (keys
	 * <code>instantaneous.auto</code>, <code>instantaneous.loop</code>).
	 * @return true when the options are accepted
	 */
	public boolean setSimulOptions(List<String> options);

	/** Goes to the initial state; false when it can not. */
	public boolean goInitialState() throws StepperException;

	/**
	 * Validity of a transition in the current state: a negative value when it can not be fired,
	 * otherwise its delay.
	 */
	public double isValidTransition(int id) throws StepperException;

	/** Fires a transition; false when it is not fired. */
	public boolean goForward(int id) throws StepperException;

	/** Goes back of nbrTrans steps. */
	public boolean goBackward(int nbrTrans) throws StepperException;

	/** Changes the value of a state; false when the value is refused. */
	public boolean setValueOfState(int id, String value) throws StepperException;

	/**
	 * Numeric form of the state's value. getValueStringOfState gives its text.
	 */
	public double getValueOfState(int id);

	public String getValueStringOfState(int id);

	public double getValueOfFlow(int id);

	public String getValueStringOfFlow(int id);

	/**
	 * Scheduler: element 0 is the number of scheduled transitions, the next elements the ids of
	 * these transitions in firing order. Null when there is no scheduler.
	 */
	public int[] getSheduler();

	/** Number of steps done since the initial state. */
	public int getCurrentCycle();

	/** Time of the current state. */
	public double getCurrentTime();
}
