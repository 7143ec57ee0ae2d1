package com.ralrolin.cecilia.lib.mbsa.stepuser.ban;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.Unit;
import com.ralrolin.cecilia.lib.ban.UnitValued;
import com.ralrolin.cecilia.lib.ban.type.LayoutDefiner;
import com.ralrolin.cecilia.lib.ban.type.Param;
import com.ralrolin.cecilia.lib.ban.type.destination;
import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.mbsa.stepuser.error.LogGenLayoutSimple;
import com.ralrolin.cecilia.lib.mbsa.stepuser.error.LogGenLayoutXML;
import com.ralrolin.cecilia.lib.util.destination.Destination;
import com.ralrolin.cecilia.lib.util.destination.Layout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the script units that use a stepper: attribute <code>stepper</code> (id of the stepper
 * object), children <code>param</code> and <code>destination</code> (layouts "default"/"txt"
 * and "xml" of the generation records). The value of the unit is the number of errors found.
 */
public abstract class UnitStepUser extends Unit implements UnitValued, LayoutDefiner {

	private String _stepperId;
	protected final List<Param> _params = new ArrayList<Param>();
	protected final List<destination> _destinations = new ArrayList<destination>();
	protected Object _result;

	/** Attribute stepper: id of the stepper. */
	public void setStepper(String value) {
		_stepperId = value;
	}

	public Param createParam() {
		Param param = new Param();
		param.setProcess(getProcess());
		_params.add(param);
		return param;
	}

	public destination createDestination() {
		destination dest = new destination();
		dest.setProcess(getProcess());
		_destinations.add(dest);
		return dest;
	}

	@Override
	public Class<? extends Layout> configureLayout(String key, Map<String, String> param) {
		// "default" and "txt" give the same simple layout; any other key stops the unit.
		if (key.equals("default") || key.equals("txt")) {
			return LogGenLayoutSimple.class;
		} else if (key.equals("xml")) {
			return LogGenLayoutXML.class;
		}
		throw new BanProcessException("layout unknow for " + getName() + " unit : " + key);
	}

	/** The stepper named by the attribute stepper. */
	protected Stepper getStepperObject() {
		if (_stepperId == null) {
			throw new BanProcessException("No attribute 'stepper' in " + getName());
		}
		// The id is expanded on each call, so property values at execution time apply.
		String id = expanse(_stepperId);
		Object obj = getProcess().getIdObject(id);
		if (obj == null) {
			throw new BanProcessException("Stepper '" + id + "' unknow");
		}
		if (!(obj instanceof Stepper)) {
			throw new BanProcessException("Object with id '" + id + "' is not a stepper");
		}
		return (Stepper) obj;
	}

	/**
	 * The parameters, names and values expanded; a parameter whose name or value names an
	 * undefined property or variable is left out (its default applies).
	 */
	protected Map<String, String> getParams() {
		// LinkedHashMap keeps the params in declaration order; a later param whose name expands
		// the same replaces an earlier one.
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> entry : Param.mapParams(_params).entrySet()) {
			String name = defined(expanse(entry.getKey()));
			String value = defined(expanse(entry.getValue()));
			// A param is left out when its name or value is undefined, so the generator's default
			// applies.
			if (name != null && value != null) result.put(name, value);
		}
		return result;
	}

	/**
	 * An expanded value, or null when it is null, empty or still holds an undefined
	 * <code>${property}</code> or <code>%{variable}</code>.
	 */
	public static String defined(String expanded) {
		if (expanded == null || expanded.length() == 0) return null;
		// Any "${" or "%{" still in the text gives null: "${out}/x" with out undefined stays
		// unexpanded and is taken as undefined.
		if (expanded.contains("${") || expanded.contains("%{")) return null;
		return expanded;
	}

	/** An attribute expanded, or null when undefined (see {@link #defined(String)}). */
	protected String attr(String raw) {
		return defined(expanse(raw));
	}

	/** Opens the destinations (with their layout heads). */
	protected List<Destination> openDestinations() {
		List<Destination> dests = new ArrayList<Destination>();
		for (destination dest : _destinations) {
			// The destinations are built with this unit as LayoutDefiner, so configureLayout
			// chooses their layout.
			dests.add(dest.constructDestination(this));
		}
		return dests;
	}

	/** Closes the destinations. */
	protected void closeDestinations(List<Destination> dests) {
		for (Destination dest : dests) {
			// Every destination in the list is closed, in list order.
			dest.close();
		}
	}

	@Override
	public Object getResult() {
		return _result;
	}

	@Override
	public void freeResult() {
		// Cleared after use, so a later getResult gives null until the next execute sets it.
		_result = null;
	}
}
