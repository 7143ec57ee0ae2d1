package com.ralrolin.cecilia.lib.mbsa.stepuser.seqgen;

import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.mbsa.StepperException;
import com.ralrolin.cecilia.lib.mbsa.stepuser.StepperInterruptException;
import com.ralrolin.cecilia.lib.mbsa.stepuser.error.LogGenRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Search of the sequences of a generation: from the initial state of the stepper (then the init
 * transitions), plays the transitions of the play list up to the order, depth first, and records
 * for each target the sequences that reach it.
 * <ul>
 * <li><code>permutation</code> (and <code>basic</code>): ordered sequences, a transition at most
 * once</li>
 * <li><code>combinaison</code>: sets of transitions, played in the order of the play list</li>
 * <li><code>repetition</code>: ordered sequences, a transition may be played again</li>
 * </ul>
 * A sequence is not extended once all the targets are reached along it.
 */
public class SeqFinder {

	private final SeqGenerator _gen;
	private final String _type;
	private final int _order;

	/* progress */
	private long _nbrStep = 0;
	private long _nbrFound = 0;
	private int _nbrGameDone = 0;
	private int _nbrGame = 0;

	public SeqFinder(SeqGenerator gen, String type, int order) {
		_gen = gen;
		// A null type means permutation. Any unknown type also behaves as permutation below.
		_type = (type == null) ? "permutation" : type;
		_order = order;
	}

	public String getType() {
		return _type;
	}

	public int getOrder() {
		return _order;
	}

	/** Writes the kind of search and its order in the log of the generation. */
	public void printHeader() {
		_gen.addRecord(new LogGenRecord("MSG_CMD_SEQ_FINDER_TYPE", _type));
		_gen.addRecord(new LogGenRecord("MSG_CMD_SEQ_FINDER_ORDER", Integer.valueOf(_order)));
	}

	/**
	 * Number of the games of the given depth (depth 1: one game for each first transition).
	 */
	public int getNbGame(int depth) {
		_nbrGame = countGames(_gen.getPlayIds(), depth);
		return _nbrGame;
	}

	private int countGames(int[] play, int depth) {
		// Depth zero or less gives one game holding the whole search.
		if (depth <= 0) return 1;
		int n = play.length;
		int result = 1;
		// Example with 4 play transitions and depth and order at least 2: repetition 4*4=16,
		// combinaison 4*3/2=6, permutation 4*3=12. The combinaison division is exact at each step.
		for (int d = 0; d < depth && d < _order; d++) {
			if ("repetition".equals(_type)) result *= n;
			else if ("combinaison".equals(_type)) result = result * (n - d) / (d + 1);
			else result *= (n - d);
		}
		return result;
	}

	/**
	 * Games of the given depth (only depth 1 splits the search): each game plays one first
	 * transition after the init transitions, then the transitions allowed after it.
	 */
	public Iterator<SeqGame> getGames(int depth) {
		int[] init = _gen.getInitIds();
		int[] play = _gen.getPlayIds();
		List<SeqGame> games = new ArrayList<SeqGame>();
		// Without a split, or with order zero, the search is one game started from the init
		// transitions only.
		if (depth <= 0 || _order <= 0) {
			games.add(new SeqGame(init, play));
			return games.iterator();
		}
		for (int i = 0; i < play.length; i++) {
			int[] first = new int[init.length + 1];
			System.arraycopy(init, 0, first, 0, init.length);
			first[init.length] = play[i];
			int[] next;
			if ("combinaison".equals(_type)) {
				// Only the transitions after the first one in the play list, so each set is played
				// once.
				next = new int[play.length - i - 1];
				System.arraycopy(play, i + 1, next, 0, next.length);
			} else if ("repetition".equals(_type)) {
				// Every transition, including the first, may be played again.
				next = play.clone();
			} else {
				// Every transition but the first, which is already in the path.
				next = new int[play.length - 1];
				System.arraycopy(play, 0, next, 0, i);
				System.arraycopy(play, i + 1, next, i, play.length - i - 1);
			}
			games.add(new SeqGame(first, next));
		}
		_nbrGame = games.size();
		return games.iterator();
	}

	/**
	 * Runs the search of one game.
	 * @param stepper stepper to play
	 * @param game transitions played first and transitions to search with
	 * @param targets simple targets
	 */
	public void run(Stepper stepper, SeqGame game, List<SeqGenTarget> targets) throws StepperException {
		if (!stepper.goInitialState()) {
			throw new StepperException("No initial state");
		}
		List<Integer> path = new ArrayList<Integer>();
		// Every init transition, including the first transition of a split game, must fire.
		// Otherwise the game counts as done with nothing found.
		for (int id : game.getInit()) {
			if (stepper.isValidTransition(id) < 0d || !stepper.goForward(id)) {
				// this game can not be played: nothing to find
				_nbrGameDone++;
				return;
			}
			path.add(id);
		}
		// No target reached yet at the root of a game.
		boolean[] reached = new boolean[targets.size()];
		search(stepper, path, game.getPlay(), 0, 0, targets, reached);
		_nbrGameDone++;
	}

	private void search(Stepper stepper, List<Integer> path, int[] play, int start, int depth,
			List<SeqGenTarget> targets, boolean[] reached) throws StepperException {
		// Every visited state counts as a step, the root of a game included.
		_nbrStep++;
		_gen.checkProgress(_nbrStep);
		boolean all = true;
		// Each level works on its own copy, so a target reached in one branch is still searched in
		// its sibling branches.
		boolean[] now = reached.clone();
		for (int t = 0; t < targets.size(); t++) {
			if (now[t]) continue;
			if (targets.get(t).isReached(stepper)) {
				now[t] = true;
				// _nbrFound counts only the results that addResult reports as added.
				if (targets.get(t).addResult(path, _gen.getParams().getResultSet())) {
					_nbrFound++;
				}
			} else {
				all = false;
			}
		}
		// A path is not extended once every target is reached along it, or once the order is
		// reached.
		if (all || depth >= _order) return;
		boolean combi = "combinaison".equals(_type);
		boolean repeat = "repetition".equals(_type);
		// Combinaison resumes after the index of the last played transition, so a set is played
		// once, in play list order.
		for (int i = combi ? start : 0; i < play.length; i++) {
			int id = play[i];
			// Permutation skips transitions already in the path, init transitions included.
			if (!repeat && !combi && path.contains(id)) continue;
			try {
				if (stepper.isValidTransition(id) < 0d) continue;
				if (!stepper.goForward(id)) continue;
			} catch (StepperInterruptException e) {
				throw e;
			} catch (StepperException e) {
				_gen.addError(new LogGenRecord(LogGenRecord.LogType.ERR, "MSG_CMD_SEQ_FINDER_ERROR",
						_gen.sequenceText(path, id), e.getMessage()));
				continue;
			}
			path.add(id);
			try {
				search(stepper, path, play, i + 1, depth + 1, targets, now);
			} finally {
				path.remove(path.size() - 1);
				stepper.goBackward(1);
			}
		}
	}

	public long getNbrStep() {
		return _nbrStep;
	}

	public long getNbrFound() {
		return _nbrFound;
	}

	/** Progress from 0 to 1000 (by games), or -1. */
	public int getProgress() {
		if (_nbrGame <= 0) return -1;
		// Example: 3 games done out of 12 gives 250.
		return (int) (((double) _nbrGameDone / _nbrGame) * 1000);
	}

	void setNbrGame(int nbrGame) {
		_nbrGame = nbrGame;
	}

	/**
	 * Writes a delay in the log of the generation.
	 * @param timer delay in milliseconds
	 * @param key message key (argument {0}: the delay as h:mm:ss.SSS)
	 * @param gen generation
	 */
	public static void displayTime(long timer, String key, SeqGenerator gen) {
		// Example: 3723456 ms gives "1:02:03.456". Hours are not wrapped.
		long ms = timer % 1000;
		long s = (timer / 1000) % 60;
		long m = (timer / 60000) % 60;
		long h = timer / 3600000;
		String text = String.format("%d:%02d:%02d.%03d", h, m, s, ms);
		gen.addRecord(new LogGenRecord(key, text));
	}
}
