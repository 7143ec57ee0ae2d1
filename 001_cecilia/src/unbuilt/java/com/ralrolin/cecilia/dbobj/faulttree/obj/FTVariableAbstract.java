/*
 * Base class for fault-tree variables. It holds per-variable state: flags, selection, root and
 * leaf marks, and probability. Subclasses supply the name, label, event, link, definition and
 * type. The shared methods build on those: text export of names and equations, an ordered
 * equivalence check that writes its reasons into a buffer, and a depth-first walk through
 * definition arguments. The walk uses the flags as visited marks, so resetFlagDescendant must run
 * before findDescendant.
 */
package com.ralrolin.cecilia.dbobj.faulttree.obj;

import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public abstract class FTVariableAbstract {

	private static Logger _LOG = Logger.getLogger(FTVariableAbstract.class.getPackage().getName());


	/**
	 * Serves as the visited mark for findDescendant and resetFlagDescendant; 0 means not yet
	 * visited.
	 */
	protected int _flags;
	protected boolean _bSelected = false;

	protected boolean _bRoot = false;
	protected boolean _bLeaf = false;

	/**
	 * NaN means no probability has been set.
	 */
	protected double _probability = Double.NaN;

	protected FTVariableAbstract() {
		_flags = 0;
	}

	public int getFlags() {
		return _flags;
	}

	public FTVariableAbstract setFlags(int flags_) {
		_flags = flags_;
		return this;
	}

	public boolean isSelected() {
		return _bSelected;
	}

	public FTVariableAbstract setSelected(boolean selected_) {
		_bSelected = selected_;
		return this;
	}

	public double getProbability() {
		return _probability;
	}

	public FTVariableAbstract setProbability(double probability_) {
		_probability = probability_;
		return this;
	}

	public boolean isRoot() {
		return _bRoot;
	}

	public FTVariableAbstract setRoot(boolean bRoot_) {
		_bRoot = bRoot_;
		return this;
	}

	public boolean isLeaf() {
		return _bLeaf;
	}

	/**
	 * Package-private, so only code in this package can change the leaf mark.
	 */
	FTVariableAbstract setLeaf(boolean bLeaf_) {
		_bLeaf = bLeaf_;
		return this;
	}

	public abstract FTVariableAbstract getCopy(CopyUtility copyUtil);

	/**
	 * copy cloned parameters from ftSrc
	 */
	protected void copy(FTVariableAbstract ftSrc, CopyUtility copyUtil) {
		// Copies only the state held in this class; subclasses copy their own fields.
		_bLeaf = ftSrc._bLeaf;
		_bRoot = ftSrc._bRoot;
		_bSelected = ftSrc._bSelected;

		_flags = ftSrc._flags;
		_probability = ftSrc._probability;
	}

	@Override
	public String toString() {
		return getExportName();
	}

	/**
	 * The first matching kind decides the text, checked in this order: link, definition, event,
	 * leaf, root, gate. Each text starts with a space, and the equivalence messages use it.
	 */
	public String printDefine() {
		StringBuilder out = new StringBuilder(128);

		if (getLink() != null) {
			out.append(" >: ").append(getLink().getSubTree().getRefPath());
		} else if (getDefinition() != null) {
			try {
				getDefinition().writeEqu(out);
			} catch (IOException ioe) {
				_LOG.log(Level.INFO, "Impossible !", ioe);
			}
		} else if (getEvent() != null) {
			Law law = getEvent().getLaw();
			if (law != null) {
				out.append(" {law ").append(law.toString()).append("}");
			} else {
				out.append(" {law ???}");
			}
		} else if (isLeaf()) {
			out.append(" [leaf]");
		} else if (isRoot()) {
			out.append(" [root]");
		} else {
			out.append(" [gate]");
		}

		return out.toString();
	}

	public boolean isIntern() {
		return false;
	}

	public boolean isLocked() {
		return false;
	}

	public abstract String getName();

	public abstract String getLabel();

	public boolean isGeneric() {
		return false;
	}

	public abstract FTEvent getEvent();

	public abstract FTLink getLink();

	public abstract FTDefinition.Type getType();

	public long getInternalID() {
		return -1;
	}

	public abstract FTDefinition getDefinition();

	public FTVariableAbstract setDefinition(FTDefinition ftDef) {
		throw new UnsupportedOperationException();
	}

	/**
	 * A letter followed by letters, digits, '_', '-', '^' or '.'; "A_1" passes unchanged, while
	 * "1A" or "a b" does not.
	 */
	static final Pattern _SIMPLE_ID = Pattern.compile("[A-Za-z][A-Za-z0-9_\\-\\^\\.]*");

	public String getExportName() {
		String name = getName();
		if (_SIMPLE_ID.matcher(name).matches()) {
			return name;
		} else {
			// A name that does not match is wrapped in single quotes, so "1A" becomes "'1A'"; the
			// capacity is the name length plus the two quotes.
			return new StringBuilder(name.length()+2).append("'").append(name).append("'").toString();
		}
	}

	public void writeEqu(Appendable out)  throws IOException {
		// Any type other than VAR prints "name := <definition>;" and needs getDefinition() to be
		// non-null.
		if (getType() != FTDefinition.Type.VAR) {
			out.append(getExportName()).append(" := ");
			getDefinition().writeEqu(out);
			out.append(";\n");
		} else {
			// A root without a definition, or a link, is written as constant 1; any other VAR is
			// left to writeHouseEvent.
			if (isRoot() && getDefinition() == null) {
				out.append(getExportName()).append(" := 1;\n");
			} else if (getLink() != null) {
				out.append(getExportName()).append(" := 1;\n");
			} else {
				writeHouseEvent(out);
			}
		}
	}

	public void writeHouseEvent(Appendable out) throws IOException {
		FTEvent ftEvent = getEvent();
		if (ftEvent != null) {
			// Only TRUE (1) and FALSE (0) produce a line; other states, or no event, write
			// nothing.
			switch(ftEvent.getState()) {
			case TRUE :
				out.append(getExportName()).append(" := 1;\n");
				break;

			case FALSE :
				out.append(getExportName()).append(" := 0;\n");
				break;
			}
		}
	}

	/**
	 * Orders variables by getName with case-sensitive String order, so every name must be
	 * non-null.
	 */
	private static  Comparator<? super FTVariableAbstract> __COMPARATOR_NAME = new Comparator<FTVariableAbstract>() {
		@Override
		public int compare(FTVariableAbstract o1, FTVariableAbstract o2) {
			return o1.getName().compareTo(o2.getName());
		}
	};

	public static Comparator<? super FTVariableAbstract> getComparatorName() {
		return __COMPARATOR_NAME;
	}

	/**
	 * The checks run in this order: link, then definition, then event. If one side has a kind the
	 * other lacks, both printDefine texts are appended as a type message and the method returns
	 * false. Matching kinds are delegated to their own isEquivalentTo. Labels are compared last.
	 * Messages are appended to out, never cleared.
	 */
	public boolean isEquivalentTo(FTVariableAbstract var, StringBuilder out) {
		if (var == null) {
			out.append(ResMsgArbor.msgFormat("_MSG_EQUI_VAR_NULL", "<var>", "<null>"));
			return false;
		} else if (var == this) {
			return true;
		} else if (getLink() != null) {
			if (var.getLink() == null) {
				out.append(ResMsgArbor.msgFormat("_MSG_EQUI_TYPE", printDefine(), var.printDefine()));
				return false;
			} else {
				if (!getLink().isEquivalentTo(var.getLink(), out)) {
					return false;
				}
			}
		} else if (var.getLink() != null) {
			out.append(ResMsgArbor.msgFormat("_MSG_EQUI_TYPE", printDefine(), var.printDefine()));
			return false;
		} else if (getDefinition() != null) {
			if (var.getDefinition() == null) {
				out.append(ResMsgArbor.msgFormat("_MSG_EQUI_TYPE", printDefine(), var.printDefine()));
				return false;
			} else if (!getDefinition().isEquivalentTo(var.getDefinition(), out)) {
				return false;
			}
		} else if (var.getDefinition() != null) {
			out.append(ResMsgArbor.msgFormat("_MSG_EQUI_TYPE", printDefine(), var.printDefine()));
			return false;
		} else if (getEvent() != null) {
			if (!getEvent().isEquivalentTo(var.getEvent(), out)) {
				return false;
			}
		} else if (var.getEvent() != null) {
			out.append(ResMsgArbor.msgFormat("_MSG_EQUI_EVENT_NULL", "<null>", "<event>"));
			return false;
		}

		// A null label counts as "", so null and "" are equal.
		String myLabel = getLabel();
		if (myLabel == null) {
			myLabel = "";
		}
		String varLabel = var.getLabel();
		if (varLabel == null) {
			varLabel = "";
		}
		if (!myLabel.equals(varLabel)) {
			out.append(ResMsgArbor.msgFormat("_MSG_EQUI_LABEL", myLabel, varLabel));
			return false;
		}

		return true;
	}

	/**
	 * A single static list shared by every variable that has no origins; callers must not add to
	 * it.
	 */
	private static final List<FTEquationAbstract> EMPTY_ORIGINS = new ArrayList<>(0);

	/**
	 * To override
	 */
	public List<FTEquationAbstract> getOrigins() {
		return EMPTY_ORIGINS;
	}

	public String toStringOrigins(FTEquationAbstract ftEquDef) {
		List<FTEquationAbstract> origins = getOrigins();

		// With no origins, the result is the given equation's path. Otherwise ftEquDef is ignored
		// and the origins' paths are joined with " <: ", so origins P and Q give "P <: Q".
		if (origins.size() == 0) {
			return ftEquDef.getRefPath();
		}

		StringBuilder sb = new StringBuilder(origins.size() * 64);

		for (int i = 0; i < origins.size(); i++) {
			if (i > 0) {
				sb.append(" <: ");
			}
			sb.append(origins.get(i).getRefPath());
		}		

		return sb.toString();
	}

	/**
	 * Search a descendant.
	 * must previously reset all flag by resetFlagDescendant(0, withExternal)
	 */
	public boolean findDescendant(FTVariableAbstract ftVar) {
		// A nonzero flag marks a variable already visited in this search. It returns false at
		// once, so a shared argument is searched only once and a cycle does not recurse forever.
		if (getFlags() != 0) {
			return false;
		}
		setFlags(1);

		// Matching is by name only, so a different object with the same name also counts as found.
		if (getName().equals(ftVar.getName())) {
			return true;
		}

		FTDefinition ftDef = getDefinition();
		if (ftDef != null) {
			for (FTVariableAbstract ftArg : ftDef.getArgs()) {
				if (ftArg.findDescendant(ftVar)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * @param withExternal if {@code true}, also descend below subtree links.
	 */
	public void resetFlagDescendant(int i, boolean withExternal) {
		// A flag already equal to i stops the walk there. The usual call is reset(0, ...) after a
		// search; if the walk was cut short, the nodes it never reached keep their old flags.
		if (getFlags() == i) {
			return ;
		}
		setFlags(i);

		// Without withExternal, a link variable's own flag is still reset, but its arguments are
		// left alone.
		if (!withExternal && (getLink() != null)) {
			return ;
		}

		FTDefinition ftDef = getDefinition();
		if (ftDef != null) {
			for (FTVariableAbstract ftArg : ftDef.getArgs()) {
				ftArg.resetFlagDescendant(i, withExternal);
			}
		}
	}

	/**
	 * Terminal means an event that is neither a link nor the root.
	 */
	public boolean isEventTerminal() {
		if (getEvent() == null) {
			return false;
		} else if (getLink() != null) {
			return false;
		} else if (isRoot()) {
			return false;
		}

		return true;
	}

	public boolean isEventIntermediate() {
		// True for any non-root without an event, which includes link variables.
		return !isRoot() && getEvent() == null;
	}

	public boolean isEventInspected() {
		return (getEvent() != null && getEvent().isInspected());
	}

	public boolean isEventInflightTested() {
		return (getEvent() != null && getEvent().isInflightTested());
	}

	public boolean isEventSubTree() { 
		return (getLink() != null);
	}

	public boolean isEventSubTreeDSF() {
		return (getLink() != null && getLink().isDSF());
	}

	public boolean isEventSubTreeTree() {
		return (getLink() != null && !getLink().isDSF());
	}

	public boolean isEventGSR() {
		// The root always counts as GSR; other variables only when their definition reports it.
		return (isRoot() || (getDefinition() != null && getDefinition().isGSR()));
	}

	abstract public String getAbstract();
}
