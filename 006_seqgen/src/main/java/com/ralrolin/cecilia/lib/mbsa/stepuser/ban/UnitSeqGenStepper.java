/*
 * Runs a sequence generation over a stepper as a script unit. execute copies the expanded params
 * into a SeqGenerator, sets the init and play lists, turns each target child into a SeqGenTarget
 * with a resolved file, and attaches the opened destinations. applyFilters then turns the filter
 * and invisible children into tab-separated lists of quoted transition names, stored as the
 * exclude and invisible params, before the generator runs and its error count becomes the unit's
 * value. The generator is held in a volatile field for the run so other threads can suspend,
 * resume, stop or query it; the field is cleared and the destinations closed whatever the outcome.
 */
package com.ralrolin.cecilia.lib.mbsa.stepuser.ban;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.type.DataType;
import com.ralrolin.cecilia.lib.mbsa.ModelReader;
import com.ralrolin.cecilia.lib.mbsa.NodeReader;
import com.ralrolin.cecilia.lib.mbsa.StepperException;
import com.ralrolin.cecilia.lib.mbsa.stepuser.StepperInterruptException;
import com.ralrolin.cecilia.lib.mbsa.stepuser.model.ModelTrans;
import com.ralrolin.cecilia.lib.mbsa.stepuser.seqgen.SeqGenTarget;
import com.ralrolin.cecilia.lib.mbsa.stepuser.seqgen.SeqGenerator;
import com.ralrolin.cecilia.lib.util.ControllableAction;
import com.ralrolin.cecilia.lib.util.destination.Destination;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Unit <code>seqgenstepper</code> (also <code>seqgen</code>): sequence generation over a stepper.
 * <pre>
 * &lt;seqgenstepper stepper="stepper-id" [initlist="1\t2"] [playlist="3\t4"]&gt;
 *   &lt;target name="state" value="v" file="result.xml"|fileref="id"/&gt;
 *   &lt;filter&gt;...&lt;/filter&gt; &lt;invisible&gt;...&lt;/invisible&gt;
 *   &lt;param name="finder" value="permutation"/&gt; ...
 *   &lt;destination file="..."/&gt;
 * &lt;/seqgenstepper&gt;
 * </pre>
 * Its value is the number of errors found.
 */
public class UnitSeqGenStepper extends UnitStepUser implements ControllableAction {

	/** Child target */
	public static class Target extends DataType {
		String _name;
		String _value;
		String _file;
		String _fileRef;

		public void setName(String value) {
			_name = value;
		}

		public void setValue(String value) {
			_value = value;
		}

		public void setFile(String value) {
			_file = value;
		}

		public void setFileref(String value) {
			_fileRef = value;
		}
	}

	private String _initList;
	private String _playList;
	private final List<Target> _targets = new ArrayList<Target>();
	private final List<ItemFilter> _filters = new ArrayList<ItemFilter>();
	private final List<ItemFilter> _invisibles = new ArrayList<ItemFilter>();
	private volatile SeqGenerator _generator;

	public void setInitlist(String value) {
		_initList = value;
	}

	public void setPlaylist(String value) {
		_playList = value;
	}

	public Target createTarget() {
		Target tgt = new Target();
		tgt.setProcess(getProcess());
		_targets.add(tgt);
		return tgt;
	}

	public ItemFilter createFilter() {
		ItemFilter filter = new ItemFilter();
		filter.setProcess(getProcess());
		_filters.add(filter);
		return filter;
	}

	public ItemFilter createInvisible() {
		ItemFilter filter = new ItemFilter();
		filter.setProcess(getProcess());
		_invisibles.add(filter);
		return filter;
	}

	/**
	 * file wins over fileref; with neither, null is returned and the target has no file.
	 */
	private String targetFile(Target tgt) {
		if (tgt._file != null) {
			return resolveFile(expanse(tgt._file)).getAbsolutePath();
		}
		if (tgt._fileRef != null) {
			String ref = expanse(tgt._fileRef);
			Object obj = getProcess().getIdObject(ref);
			// A fileref is looked up first as an id object, then as a variable; with neither the
			// unit fails.
			if (obj == null) obj = getProcess().getValueOfVariable(ref);
			if (obj == null) throw new BanProcessException("File reference '" + ref + "' unknow");
			if (obj instanceof File) return ((File) obj).getAbsolutePath();
			// A File object is used as it is; any other value is taken as a path through its
			// toString and resolveFile.
			return resolveFile(obj.toString()).getAbsolutePath();
		}
		return null;
	}

	/** The model read under the id altr-fmodel (node 0), or null. */
	private NodeReader getModelNode() {
		Object obj = getProcess().getIdObject("altr-fmodel");
		// The model must have at least one node; otherwise null, and attribute items of the
		// filters then match no event.
		if (obj instanceof ModelReader && ((ModelReader) obj).getNodeCount() > 0) {
			return ((ModelReader) obj).getNode(0);
		}
		return null;
	}

	@Override
	public void execute() {
		// getStepperObject throws when the stepper attribute is missing or names no stepper.
		SeqGenerator gen = new SeqGenerator(getStepperObject());
		// Params are copied before applyFilters, which can overwrite the exclude and invisible
		// keys in this same map.
		for (Map.Entry<String, String> param : getParams().entrySet()) {
			gen.getParams().put(param.getKey(), param.getValue());
		}
		gen.setInitList(attr(_initList));
		gen.setPlayList(attr(_playList));
		for (Target tgt : _targets) {
			SeqGenTarget target = new SeqGenTarget(expanse(tgt._name), expanse(tgt._value));
			target.setFileRef(targetFile(tgt));
			gen.addTarget(target);
		}
		List<Destination> dests = openDestinations();
		for (Destination dest : dests) {
			gen.addDestination(dest);
		}
		// Published before applyFilters and the run, so control calls made during the generation
		// reach it.
		_generator = gen;
		try {
			applyFilters(gen);
			_result = Integer.valueOf(gen.execute());
		} catch (StepperInterruptException e) {
			throw new BanProcessException(getName() + " : stopped", e);
		} catch (StepperException e) {
			throw new BanProcessException(getName() + " : " + e.getMessage(), e);
		} catch (IOException e) {
			throw new BanProcessException(getName() + " : IOException " + e.getMessage(), e);
		} finally {
			// After execute ends, getTranss returns null and the control methods do nothing.
			_generator = null;
			closeDestinations(dests);
		}
	}

	/** Gives the filters to the generator as patterns of excluded and invisible transitions. */
	private void applyFilters(SeqGenerator gen) throws StepperException {
		// With no filter or invisible child the params are left untouched and the model is not
		// read.
		if (_filters.isEmpty() && _invisibles.isEmpty()) return;
		NodeReader node = getModelNode();
		StringBuilder exclude = new StringBuilder();
		StringBuilder invisible = new StringBuilder();
		com.ralrolin.cecilia.lib.mbsa.Stepper stepper = gen.getStepper();
		// Each child warns at most once if it holds dependency items, which are otherwise ignored.
		for (ItemFilter filter : _filters) filter.warnDependencies(getName());
		for (ItemFilter filter : _invisibles) filter.warnDependencies(getName());
		// Transitions are numbered from 1 to getNbrTransition inclusive.
		for (int i = 1; i <= stepper.getNbrTransition(); i++) {
			String name = stepper.getNameOfTransition(i);
			// A transition is excluded as soon as one filter child rejects it; break adds its name
			// once. E.g. with two filter children, the first keeping "a" and the second excluding
			// it, "a" is excluded.
			for (ItemFilter filter : _filters) {
				if (!filter.keeps(name, node)) {
					append(exclude, name);
					break;
				}
			}
			// Invisible when any invisible child lists the name, by an include or an exclude item
			// alike.
			for (ItemFilter filter : _invisibles) {
				if (filter.lists(name, node)) {
					append(invisible, name);
					break;
				}
			}
		}
		// Set only when non-empty, so a user exclude or invisible param stays when no transition
		// is gathered.
		if (exclude.length() > 0) gen.getParams().put("exclude", exclude.toString());
		if (invisible.length() > 0) gen.getParams().put("invisible", invisible.toString());
	}

	private static void append(StringBuilder sb, String name) {
		// Pattern.quote makes regex characters in names literal: names "a.b" and "c" give
		// "\Qa.b\E", a tab, then "\Qc\E".
		if (sb.length() > 0) sb.append('\t');
		sb.append(java.util.regex.Pattern.quote(name));
	}

	/** Transitions of the last generation (for the units that extend this one). */
	protected List<ModelTrans> getTranss() {
		SeqGenerator gen = _generator;
		return (gen == null) ? null : gen.getTranss();
	}

	/* ------------------------------------------------------------------
	 * ControllableAction
	 */

	@Override
	public void requestSuspend() {
		// Each control method reads the field once and does nothing outside a run.
		SeqGenerator gen = _generator;
		if (gen != null) gen.userRequestSuspend();
	}

	@Override
	public void requestResume() {
		SeqGenerator gen = _generator;
		if (gen != null) gen.userRequestResume();
	}

	@Override
	public void requestStop() {
		SeqGenerator gen = _generator;
		if (gen != null) gen.userRequestStop();
	}

	@Override
	public String getInfo(String key) {
		SeqGenerator gen = _generator;
		return (gen == null) ? null : gen.getInfo(key);
	}
}
