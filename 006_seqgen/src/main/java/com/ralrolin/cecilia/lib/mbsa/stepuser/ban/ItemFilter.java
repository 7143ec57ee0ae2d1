package com.ralrolin.cecilia.lib.mbsa.stepuser.ban;

import com.ralrolin.cecilia.lib.ban.type.DataType;
import com.ralrolin.cecilia.lib.mbsa.EventReader;
import com.ralrolin.cecilia.lib.mbsa.NodeReader;
import com.ralrolin.cecilia.lib.mbsa.stepuser.MsgStepUser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Child <code>filter</code> (events played by a generation) or <code>invisible</code> (events
 * hidden in its results) of the generation units, holding <code>include</code> and
 * <code>exclude</code> items:
 * <ul>
 * <li><code>name="pattern"</code>: events whose name matches ('*' any text, '?' one
 * character)</li>
 * <li><code>attribute="pattern" [value="text"]</code>: events having a matching attribute (with
 * this value) in the model read under the id <code>altr-fmodel</code></li>
 * <li><code>depend</code>, <code>dependtargets</code>, <code>instantaneous</code>: need the
 * dependencies of the compiled model, which the stepper does not give: reported and
 * ignored</li>
 * </ul>
 */
public class ItemFilter extends DataType {

	/** An include or exclude item. */
	public static class Item extends DataType {
		String _name;
		String _attribute;
		String _value;
		String _depend;
		String _dependTargets;
		String _instantaneous;

		public void setName(String value) {
			_name = value;
		}

		public void setAttribute(String value) {
			_attribute = value;
		}

		public void setValue(String value) {
			_value = value;
		}

		public void setDepend(String value) {
			_depend = value;
		}

		public void setDependtargets(String value) {
			_dependTargets = value;
		}

		public void setInstantaneous(String value) {
			_instantaneous = value;
		}

		/** True when the item selects the event (null: the item can not tell). */
		Boolean matches(String event, NodeReader node) {
			// A name takes precedence: an item with both name and attribute is matched by name
			// only.
			if (_name != null) {
				// The whole name must match, so "a*" selects "ab" but not "ba".
				return glob(expanse(_name)).matcher(event).matches();
			}
			if (_attribute != null) {
				// Without the altr-fmodel model, an attribute item never selects anything.
				if (node == null) return Boolean.FALSE;
				Pattern attr = glob(expanse(_attribute));
				for (int i = 0; i < node.getEventCount(); i++) {
					EventReader evt = node.getEvent(i);
					// Only model events with the same name are inspected; events without named
					// attributes are skipped.
					if (!event.equals(evt.getName()) || evt.getNamedAttributes() == null) continue;
					for (String name : evt.getNamedAttributes()) {
						if (!attr.matcher(name).matches()) continue;
						// Without a value, having a matching attribute is enough.
						if (_value == null) return Boolean.TRUE;
						Object val = evt.getValueOfAttribute(name);
						// The value is a glob matched against the attribute value's text; a null
						// attribute value never matches.
						if (val != null && glob(expanse(_value)).matcher(val.toString()).matches()) return Boolean.TRUE;
					}
				}
				return Boolean.FALSE;
			}
			// Items with neither name nor attribute (the dependency items) cannot tell, and keeps
			// and lists ignore them.
			return null;
		}

		boolean isDependency() {
			return _depend != null || _dependTargets != null || _instantaneous != null;
		}
	}

	private final List<Item> _includes = new ArrayList<Item>();
	private final List<Item> _excludes = new ArrayList<Item>();

	public Item createInclude() {
		Item item = new Item();
		item.setProcess(getProcess());
		_includes.add(item);
		return item;
	}

	public Item createExclude() {
		Item item = new Item();
		item.setProcess(getProcess());
		_excludes.add(item);
		return item;
	}

	/**
	 * Every character other than '*' and '?' is quoted, so regex signs in names are taken
	 * literally: "a.b*" becomes a quoted "a", ".", "b" followed by ".*".
	 */
	static Pattern glob(String text) {
		StringBuilder regex = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c == '*') regex.append(".*");
			else if (c == '?') regex.append('.');
			else regex.append(Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(regex.toString());
	}

	/** Warns once for the items that need the dependencies of the model. */
	void warnDependencies(String unitName) {
		// Only include items are checked, and at most one warning is logged per filter.
		for (Item item : _includes) {
			if (item.isDependency()) {
				MsgStepUser.LOG.warning(unitName + " : dependency items are not given by the stepper, ignored");
				return;
			}
		}
	}

	/**
	 * True when the filter keeps the event: not excluded, and included when there are include
	 * items that can tell.
	 */
	boolean keeps(String event, NodeReader node) {
		// Exclusion wins: an event selected by any exclude item is dropped, whatever the includes
		// say.
		for (Item item : _excludes) {
			if (Boolean.TRUE.equals(item.matches(event, node))) return false;
		}
		boolean withInclude = false;
		for (Item item : _includes) {
			Boolean match = item.matches(event, node);
			if (match == null) continue;
			withInclude = true;
			if (match.booleanValue()) return true;
		}
		// When no include item can tell (none, or all are dependency items), the event is kept.
		return !withInclude;
	}

	/** True when the event is listed (by an include or an exclude item). */
	boolean lists(String event, NodeReader node) {
		// An event is listed when any item of either list selects it; exclude and include are not
		// told apart here.
		for (Item item : _excludes) {
			if (Boolean.TRUE.equals(item.matches(event, node))) return true;
		}
		for (Item item : _includes) {
			if (Boolean.TRUE.equals(item.matches(event, node))) return true;
		}
		return false;
	}
}
