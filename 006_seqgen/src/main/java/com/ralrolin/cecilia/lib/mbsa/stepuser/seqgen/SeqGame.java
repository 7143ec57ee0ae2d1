package com.ralrolin.cecilia.lib.mbsa.stepuser.seqgen;

import java.util.List;

/**
 * A part of a search: the transitions played first (init list) and the transitions the search
 * may play afterwards (play list). Transitions are given by their ids in the stepper, written
 * separated by tabs in the strings of the game.
 */
public class SeqGame {

	private final int[] _init;
	private final int[] _play;

	public SeqGame(int[] init, int[] play) {
		_init = init;
		_play = play;
	}

	public int[] getInit() {
		return _init;
	}

	public int[] getPlay() {
		return _play;
	}

	/** Ids of the first transitions, separated by tabs ("\t" when there is none). */
	public String getInitString() {
		// An empty init list is written as one tab, not as an empty string. parseList reads it
		// back as no id, because trim leaves an empty part.
		if (_init.length == 0) return "\t";
		return toString(_init);
	}

	/** Ids of the playable transitions, separated by tabs. */
	public String getPlayString() {
		return toString(_play);
	}

	static String toString(int[] ids) {
		StringBuilder sb = new StringBuilder(ids.length * 4);
		for (int i = 0; i < ids.length; i++) {
			if (i > 0) sb.append('\t');
			sb.append(ids[i]);
		}
		return sb.toString();
	}

	/** Reads a tab (or blank) separated list of ids; an empty or blank text gives no id. */
	public static int[] parseList(String list) {
		if (list == null) return new int[0];
		// Blanks and commas also separate ids. A part that is not a number throws
		// NumberFormatException.
		String[] parts = list.trim().split("[\\s,]+");
		List<Integer> ids = new java.util.ArrayList<Integer>(parts.length);
		for (String part : parts) {
			if (part.length() == 0) continue;
			ids.add(Integer.valueOf(part));
		}
		int[] result = new int[ids.size()];
		for (int i = 0; i < result.length; i++) result[i] = ids.get(i);
		return result;
	}
}
