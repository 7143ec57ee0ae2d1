package com.ralrolin.cecilia.lib.mbsa.stepuser.seqgen;

import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.mbsa.StepperException;
import com.ralrolin.cecilia.lib.mbsa.stepper.BanStepper;
import com.ralrolin.cecilia.lib.mbsa.stepuser.MsgStepUser;
import com.ralrolin.cecilia.lib.mbsa.stepuser.StepperInterruptException;
import com.ralrolin.cecilia.lib.mbsa.stepuser.error.LogGenRecord;
import com.ralrolin.cecilia.lib.mbsa.stepuser.model.ModelTrans;
import com.ralrolin.cecilia.lib.util.destination.Destination;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Sequence generation over a {@link Stepper}: searches, up to an order, the sequences of
 * transitions that lead from the initial state to each target, and writes them for each target
 * in its result file.
 * <p>
 * With the parameter <code>distrib</code> set to true and a {@link BanStepper}, the search is
 * split into games sent to the peer network ({@link SeqGeneratorDistributed}).
 */
public class SeqGenerator extends SeqGenAbstract {

	private final Stepper _stepper;
	private final SeqGenParams _params = new SeqGenParams();
	/**
	 * The root is a group; setTarget may replace it.
	 */
	private SeqGenTarget _target = new SeqGenTarget();
	private final ArrayList<ModelTrans> _transs = new ArrayList<ModelTrans>();
	private final List<Destination> _dests = new ArrayList<Destination>();

	private int[] _initIds = new int[0];
	/**
	 * Null until prepare, which always fills it.
	 */
	private int[] _playIds = null;
	private String _initList = null;
	private String _playList = null;

	/** search of the sequences (created by {@link #execute()}) */
	SeqFinder _seqFinder;
	/** distributed generation running, or null */
	private SeqGenAbstract _delegate;

	private int _nbrError = 0;
	private long _lastProgress = 0;

	public SeqGenerator(Stepper stepper) {
		_stepper = stepper;
	}

	public Stepper getStepper() {
		return _stepper;
	}

	public SeqGenParams getParams() {
		return _params;
	}

	/** The group of the targets. */
	public SeqGenTarget getTarget() {
		return _target;
	}

	public void setTarget(SeqGenTarget target) {
		_target = target;
	}

	public void addTarget(SeqGenTarget target) {
		_target.addTarget(target);
	}

	/** Transitions of the stepper (index = id - 1). */
	public ArrayList<ModelTrans> getTranss() {
		return _transs;
	}

	/** Transitions played first, ids separated by tabs. */
	public void setInitList(String initList) {
		_initList = initList;
	}

	/** Transitions the search may play, ids separated by tabs (all the playable ones when unset). */
	public void setPlayList(String playList) {
		_playList = playList;
	}

	int[] getInitIds() {
		return _initIds;
	}

	int[] getPlayIds() {
		return _playIds;
	}

	public void addDestination(Destination dest) {
		_dests.add(dest);
	}

	/* ------------------------------------------------------------------
	 * Records and errors
	 */

	/** Writes a record to every destination. */
	public synchronized void addRecord(LogGenRecord record) {
		for (Destination dest : _dests) {
			dest.publish(record);
		}
	}

	/**
	 * Writes an error record and counts it.
	 * @throws StepperInterruptException the maximum number of errors is reached
	 *             ({@link StepperInterruptInternalException})
	 */
	public void addError(LogGenRecord record) throws StepperInterruptException {
		synchronized (this) {
			_nbrError++;
			addRecord(record);
		}
		// The error that reaches the maximum is recorded before the throw. That exception keeps
		// the results found.
		if (_nbrError >= getMaxError()) {
			throw new StepperInterruptInternalException();
		}
	}

	public int getNbrError() {
		return _nbrError;
	}

	public int getMaxError() {
		// At least 1, so a maximum of 0 or less stops at the first error.
		return Math.max(1, _params.getMaxError());
	}

	/* ------------------------------------------------------------------
	 * Model
	 */

	/** Reads the transitions of the stepper and the init and play lists. */
	void prepare() throws StepperException {
		// prepare builds new transitions each run, so flags and lists from an earlier run do not
		// carry over.
		_transs.clear();
		int nbr = _stepper.getNbrTransition();
		for (int i = 1; i <= nbr; i++) {
			// Ids start at 1, so the index is id - 1.
			_transs.add(new ModelTrans(i, _stepper.getNameOfTransition(i)));
		}
		// exclude only removes transitions from the default play list; an explicit play list is
		// used as given. A pattern must match the whole name, and a bad pattern throws
		// PatternSyntaxException.
		applyPatterns(_params.get("exclude", null), false);
		applyPatterns(_params.get("invisible", null), true);
		_initIds = SeqGame.parseList(_initList);
		// A blank play list means all playable transitions.
		if (_playList != null && _playList.trim().length() > 0) {
			_playIds = SeqGame.parseList(_playList);
		} else {
			List<Integer> ids = new ArrayList<Integer>();
			for (ModelTrans tr : _transs) {
				if (tr._playable) ids.add(tr.getId());
			}
			_playIds = new int[ids.size()];
			for (int i = 0; i < _playIds.length; i++) _playIds[i] = ids.get(i);
		}
		// Bound last, once _transs is filled, because targets keep this list for names and flags.
		_target.bind(_stepper, _transs);
	}

	/** Patterns (regular expressions separated by tabs) of transitions to exclude or hide. */
	private void applyPatterns(String patterns, boolean invisible) {
		if (patterns == null) return;
		for (String pattern : patterns.split("\t")) {
			if (pattern.length() == 0) continue;
			Pattern p = Pattern.compile(pattern);
			for (ModelTrans tr : _transs) {
				if (p.matcher(tr.getName()).matches()) {
					if (invisible) tr._invisible = true;
					else tr._playable = false;
				}
			}
		}
	}

	/** Text of a sequence (names separated by blanks), followed by one more transition. */
	String sequenceText(List<Integer> path, int next) {
		StringBuilder sb = new StringBuilder();
		for (Integer id : path) {
			sb.append(nameOf(id)).append(' ');
		}
		sb.append(nameOf(next));
		return sb.toString();
	}

	private String nameOf(int id) {
		if (id > 0 && id <= _transs.size()) return _transs.get(id - 1).getName();
		return Integer.toString(id);
	}

	/** Called at each step of the search: progress records and stop requests. */
	void checkProgress(long nbrStep) throws StepperInterruptException {
		int step = _params.getProgressStep();
		// Logs every step * 100 steps; the default 100 gives every 10000 steps. Stop and suspend
		// requests are checked on every call.
		if (step > 0 && nbrStep - _lastProgress >= step * 100L) {
			_lastProgress = nbrStep;
			MsgStepUser.LOG.fine("SeqGen steps : " + nbrStep);
		}
		requestStopOrResume();
	}

	/* ------------------------------------------------------------------
	 * Execution
	 */

	@Override
	public int execute() throws IOException, StepperException {
		prepare();
		_seqFinder = new SeqFinder(this, _params.getFinder(), _params.getOrder());
		// Distribution needs a BanStepper; otherwise the run is local even with distrib set.
		if (_params.getBool("distrib", false) && (_stepper instanceof BanStepper)) {
			SeqGeneratorDistributed distrib = new SeqGeneratorDistributed(this, (BanStepper) _stepper);
			_delegate = distrib;
			try {
				distrib.execute();
			} finally {
				// Cleared in finally so that user requests are no longer forwarded once the run
				// ends.
				_delegate = null;
			}
		} else {
			executeLocal();
		}
		// Reached only when the run returns. A user stop propagates and skips writing.
		writeResults();
		return _nbrError;
	}

	private void executeLocal() throws StepperException {
		addRecord(new LogGenRecord("MSG_CMD_COMPUTE_LINE"));
		addRecord(new LogGenRecord("MSG_CMD_COMPUTE_TARGET", _target.toString()));
		_seqFinder.printHeader();
		addRecord(new LogGenRecord("MSG_CMD_COMPUTE_LINE2"));
		long timer = System.currentTimeMillis();
		List<SeqGenTarget> targets = new ArrayList<SeqGenTarget>();
		_target.getTargets(targets);
		// A local run is one game.
		_seqFinder.setNbrGame(1);
		// The catch of StepperInterruptInternalException must stay before its superclass
		// StepperInterruptException; otherwise the maximum-error stop would be rethrown and the
		// results would not be written.
		try {
			Iterator<SeqGame> games = _seqFinder.getGames(0);
			while (games.hasNext()) {
				_seqFinder.run(_stepper, games.next(), targets);
			}
		} catch (StepperInterruptInternalException e) {
			// maximum number of errors: the results found are kept
		} catch (StepperInterruptException e) {
			throw e;
		} catch (StepperException e) {
			try {
				// Any other stepper error ends the search, counts as one error and keeps the
				// results.
				addError(LogGenRecord.createException(e));
			} catch (StepperInterruptInternalException e2) {
				// maximum number of errors: the results found are kept
			}
		}
		timer = System.currentTimeMillis() - timer;
		addRecord(new LogGenRecord("MSG_CMD_SEQ_FINDER_LN"));
		for (SeqGenTarget tgt : targets) {
			addRecord(new LogGenRecord(LogGenRecord.LogType.RESULT, "MSG_CMD_SEQ_FINDER_RESULT", tgt.toString(),
					Integer.valueOf(tgt.getNbrResult())));
		}
		addRecord(new LogGenRecord("MSG_CMD_COMPUTE_LINE2"));
		addRecord(new LogGenRecord("MSG_CMD_SEQ_FINDER_ENDAT", new Date()));
		_target.setTransitionsFlag(true);
		int nbrTransUsed = 0;
		for (ModelTrans tr : _transs) {
			if (tr._flag) nbrTransUsed++;
		}
		addRecord(new LogGenRecord("MSG_CMD_SEQ_FINDER_NBRTRANS", Integer.valueOf(nbrTransUsed)));
		addRecord(new LogGenRecord("MSG_CMD_COMPUTE_LINE"));
		SeqFinder.displayTime(timer, "MSG_CMD_SEQ_FINDER_DELAY", this);
		addRecord(new LogGenRecord("MSG_CMD_SEQ_FINDER_LN"));
	}

	/** Writes the results of each target that has a result file. */
	public void writeResults() throws IOException {
		List<SeqGenTarget> targets = new ArrayList<SeqGenTarget>();
		_target.getTargets(targets);
		for (SeqGenTarget tgt : targets) {
			if (tgt.getFileRef() == null) continue;
			// The file is overwritten. UTF-8 matches the XML header.
			Writer out = new OutputStreamWriter(new FileOutputStream(new File(tgt.getFileRef())), "UTF-8");
			try {
				tgt.writeResults(out, _params.getFormat(), _params.getParams());
			} finally {
				out.close();
			}
		}
	}

	/**
	 * Merges the results of a distributed request: a zip whose entries
	 * <code>ResultTarget&lt;i&gt;.res</code> hold the results of target i.
	 * @return number of result entries read
	 */
	public int loadResultSet(ZipInputStream stream) throws IOException {
		List<SeqGenTarget> targets = new ArrayList<SeqGenTarget>();
		_target.getTargets(targets);
		int nbr = 0;
		ZipEntry entry;
		while ((entry = stream.getNextEntry()) != null) {
			String name = entry.getName();
			// Only ResultTarget<i>.res entries are read. i is 0-based in getTargets order, so
			// ResultTarget2.res goes to the third simple target. Other indexes are skipped.
			if (!name.startsWith("ResultTarget") || !name.endsWith(".res")) continue;
			int idx;
			try {
				idx = Integer.parseInt(name.substring("ResultTarget".length(), name.length() - ".res".length()));
			} catch (NumberFormatException e) {
				continue;
			}
			if (idx < 0 || idx >= targets.size()) continue;
			// The reader is never closed; NonClosing keeps the zip open for the next entry.
			InputStreamReader reader = new InputStreamReader(new NonClosing(stream), "UTF-8");
			targets.get(idx).readResults(reader, _params.getResultSet());
			nbr++;
		}
		return nbr;
	}

	/** Stream of one zip entry that does not close the zip. */
	private static class NonClosing extends java.io.FilterInputStream {
		NonClosing(java.io.InputStream in) {
			super(in);
		}

		@Override
		public void close() {
			// the zip stays open
		}
	}

	/* ------------------------------------------------------------------
	 * User control
	 */

	@Override
	public void userRequestStop() {
		super.userRequestStop();
		// The field is read once, so a reset to null between the test and the call cannot fail.
		SeqGenAbstract delegate = _delegate;
		if (delegate != null) delegate.userRequestStop();
	}

	@Override
	public void userRequestSuspend() {
		super.userRequestSuspend();
		SeqGenAbstract delegate = _delegate;
		if (delegate != null) delegate.userRequestSuspend();
	}

	@Override
	public void userRequestResume() {
		super.userRequestResume();
		SeqGenAbstract delegate = _delegate;
		if (delegate != null) delegate.userRequestResume();
	}

	@Override
	public String getInfo(String key) {
		SeqGenAbstract delegate = _delegate;
		// While distributed, the delegate answers.
		if (delegate != null) return delegate.getInfo(key);
		// Null before execute has created the finder.
		if (_seqFinder == null) return null;
		if (key.equals("process.msg") || key.equals("process.msg.high")) {
			return MsgStepUser.msgFormat("MSG_CMD_SEQ_PROGRESS", Long.valueOf(_seqFinder.getNbrStep()),
					Long.valueOf(_seqFinder.getNbrFound()));
		}
		if (key.equals("process.p1000")) {
			return Integer.toString(_seqFinder.getProgress());
		}
		return null;
	}
}
