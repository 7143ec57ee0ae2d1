package com.ralrolin.cecilia.dbobj.mbsa;

import com.ralrolin.cecilia.dbobj.general.ObjectWithName;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSynchro;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaNode;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaState;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.AltaReservedWord;

import java.util.List;

import javax.swing.JLabel;

/**
 * Helpers of the AltaRica model editors: name checks and sorted help lists.
 */
public class UtilOcas {

	/**
	 * Static helpers only: the class is never instantiated.
	 */
	private UtilOcas() {
	}

	/**
	 * Checks that a name is an AltaRica identifier: a letter or '_' then letters, digits or '_'.
	 *
	 * @return the first invalid character (an empty text for an empty or null name), or null when
	 *         the name is valid
	 */
	public static String controlName(String name) {
		// An empty or null name gives "" rather than null, so a caller testing for null treats it
		// as invalid even though there is no character to show.
		if (name == null || name.isEmpty()) {
			return "";
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Only ASCII letters count, and a digit is refused at index 0: "2ab" gives "2", "a_2"
			// gives null, and a name holding 'é' gives "é".
			boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' || (i > 0 && c >= '0' && c <= '9');
			if (!ok) {
				return String.valueOf(c);
			}
		}
		return null;
	}

	/**
	 * Checks a new name for an element (flow, state, event, synchronisation, sub-component) of a
	 * node: not a reserved word, a valid identifier, and not the name of another element of the
	 * node.
	 *
	 * @return the error message to show, or null when the name can be used
	 */
	public static String validateNameAltaRica(String name, AltaNode node) {
		// The reserved-word check comes first, so a reserved word gets that message even when it
		// is also a valid identifier.
		if (AltaReservedWord.isReservedWord(name)) {
			return ResMsgOcas.msgFormat("MODEL_EDIT_RESERVED_WORD", name);
		}
		String character = controlName(name);
		if (character != null) {
			return ResMsgOcas.msgFormat("INFO_INVALID_CHARACTERE", character);
		}
		// Without a node, only the syntax is checked.
		if (node == null) {
			return null;
		}
		ObjectWithName used = node.getFieldWithName(name);
		if (used == null) {
			return null;
		}
		if (used instanceof AltaFlow) {
			return ResMsgOcas.msgFormat("MODEL_EDIT_NAME_USE_FOR_FLOW", name);
		} else if (used instanceof AltaState) {
			return ResMsgOcas.msgFormat("MODEL_EDIT_STATE_ALREADY_EXIST", name);
		} else if (used instanceof AltaEvent) {
			return ResMsgOcas.msgFormat("MODEL_EDIT_NAME_USE_FOR_EVENT", name);
		} else if (used instanceof AltaSynchro) {
			return ResMsgOcas.msgFormat("MODEL_EDIT_NAME_USE_FOR_SYNC", name);
		} else if (used instanceof AltaSub) {
			return ResMsgOcas.msgFormat("MODEL_EDIT_NAME_USE_FOR_SUB", name);
		}
		// An element of any other type still blocks the name, with the generic message.
		return ResMsgOcas.msgFormat("KEY_ALREADY_EXIST", name);
	}

	/**
	 * Inserts a label in a list kept sorted by label text (case ignored); equal texts keep their
	 * insertion order.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void addInAlphabeticOrder(List list, JLabel label) {
		String text = (label.getText() == null) ? "" : label.getText();
		// The index defaults to the end, and the loop stops only at a strictly greater text, so
		// equal texts go after the existing ones. Inserting "b" into [A, B, c] puts it at index 2,
		// after "B".
		int index = list.size();
		for (int i = 0; i < list.size(); i++) {
			Object o = list.get(i);
			// Entries that are not labels are compared through String.valueOf, so a null entry
			// compares as "null".
			String other = (o instanceof JLabel) ? ((JLabel) o).getText() : String.valueOf(o);
			if (other == null) {
				other = "";
			}
			if (text.compareToIgnoreCase(other) < 0) {
				index = i;
				break;
			}
		}
		list.add(index, label);
	}
}
