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

/**
 * Variable abstraction, to be used on FT Evaluation arrays.
 */
public abstract class FTVariableAbstract
{
	private static Logger _LOG = Logger.getLogger( FTVariableAbstract.class.getPackage().getName() );

	protected int		_flags		= 0;
	protected boolean	_bSelected	= false;
	protected boolean	_bRoot		= false;
	protected boolean	_bLeaf		= false;

	/**
	 * NaN means no probability has been set.
	 */
	protected double	_probability	= Double.NaN;
	
	/** Constructor for subclasses. */
	protected FTVariableAbstract()
	{		
	}

	/**
	 * Flags of the variable, used for evaluation.
	 * 
	 * @return flags
	 */
	public int getFlags()
	{
		return _flags;
	}
	
	/**
	 * Flags of the variables, used for evaluation
	 * 
	 * @param iFlags
	 * @return this object
	 */
	public FTVariableAbstract setFlags( int iFlags )
	{
		_flags = iFlags;
		return this;
	}
	
	/**
	 * Get the selected status of the leaf.
	 * 
	 * @return selected status
	 */
	public boolean isSelected()
	{
		return _bSelected;
	}
	
	/**
	 * Set the selected status of the leaf.
	 * 
	 * @param bSel
	 * @return this object
	 */
	public FTVariableAbstract setSelected( boolean bSel )
	{
		_bSelected = bSel;
		return this;
	}
	
	/**
	 * Get leaf probability (if periodically, the initial probability).
	 * 
	 * @return probability
	 */
	public double getProbability()
	{
		return _probability;
	}
	
	/**
	 * Set the leaf probability
	 * 
	 * @param dValue
	 * @return this object
	 */
	public FTVariableAbstract setProbability( double dValue )
	{
		_probability = dValue;
		return this;
	}
	
	/**
	 * Get the root flag (means the FT has no parent, but children or not).
	 * 
	 * @return root flag
	 */
	public boolean isRoot()
	{
		return _bRoot;
	}
	
	/**
	 * Set the root flag (means the FT has no parent, but children or not).
	 * 
	 * @param bRoot
	 * @return this object
	 */
	public FTVariableAbstract setRoot( boolean bRoot )
	{
		_bRoot = bRoot;
		return this;
	}
	
	/**
	 * Get the leaf flag.
	 * 
	 * @return leaf flag
	 */
	public boolean isLeaf()
	{
		return _bLeaf;
	}
	
	/**
	 * Set the leaf flag
	 * 
	 * @param bLeaf
	 * @return this object
	 */
	FTVariableAbstract setLeaf( boolean bLeaf )
	{
		_bLeaf = bLeaf;
		return this;
	}
	
	/**
	 * Generic copy of the object.
	 * 
	 * @param util
	 * @return copied object, not initialized.
	 */
	public abstract FTVariableAbstract getCopy( CopyUtility util );
	
	/**
	 * Copy method for init fields.
	 * 
	 * @param src
	 * @param util
	 */
	protected void copy( FTVariableAbstract src, CopyUtility util )
	{
		// Copies only the evaluation state. Subclass fields are left to the subclass's own copy.
		_bLeaf = src._bLeaf;
		_bRoot = src._bRoot;
		_bSelected = src._bSelected;
		_flags = src._flags;
		_probability = src._probability;
	}
	
	@Override
	public String toString()
	{
		return getExportName();
	}
	
	/**
	 * A printed value of the analyzed variable, featuring the definition or
	 * the event for a gate or event, and its substitution if any.<br>
	 * Alternatively, the law for a basic event (if defined)<br>
	 * It must be regenerated if the structure of the tree has changed
	 * like adding MCS.
	 * 
	 * @return string of the definition of the variable for display.
	 */
	public String printDefine()
	{
		StringBuilder out = new StringBuilder(128);

		// The order of the tests sets what is shown: link, then definition, then event law, then
		// the leaf, root and gate markers. A variable holding both a link and a definition shows
		// only the link.
		if ( getLink() != null ) {
			out.append(" >: ");
			out.append(getLink().getSubTree().getRefPath());
		} else if ( getDefinition() != null ) {
			try {
				getDefinition().writeEqu(out);
			}
			catch (IOException ioe) {
				// Impossible situation
				_LOG.log(Level.INFO, "Impossible !", ioe);
			}
		} else if ( getEvent() != null ) {
			Law law = getEvent().getLaw();
			if ( law != null ) {
				out.append(" {law ").append(law.toString()).append("}");
			} else {
				out.append(" {law ???}");
			}
		} else if ( isLeaf() ) {
			out.append(" [leaf]");
		} else if ( isRoot() ) {
			out.append(" [root]");
		} else {
			out.append(" [gate]");
		}

		return out.toString();
	}

	/**
	 * @return is the variable is an intern equation variable.
	 */
	public boolean isIntern()
	{
		return false;
	}
	
	/**
	 * @return is the variable is locked against any change.
	 */
	public boolean isLocked()
	{
		// TODO implement the lock status and control
		return false;
	}
	
	/**
	 * @return name of the variable
	 */
	public abstract String getName();
	
	/**
	 * @return label of the variable 
	 */
	public abstract String getLabel();
	
	/**
	 * @return is the definition generic
	 */
	public boolean isGeneric() {
		return false;
	}

	/**
	 * Get the event, or null if not an event but a pure gate subtree.
	 * @return event than can be null.
	 */
	public abstract FTEvent getEvent();
	
	/**
	 * Get the reference to a subtree (the link or copy of the subtree).
	 * @return subtree DB reference.
	 */
	public abstract FTLink getLink();

	public abstract FTDefinition.Type getType();
	
	/**
	 * Get a non persistent ID valid for SESSIONS only.
	 * Using it on other sessions (even restored from files) is meaningless.
	 * Overriding it should be used with extreme care !
	 * 
	 * @return internal variable ID for this session only. 
	 */
	public long getInternalID() {
		return -1;
	}
	
	/**
	 * Get the expression definition.
	 * @return definition.
	 */
	public abstract FTDefinition getDefinition();
	
	/**
	 * Basic setter to definition when entering the copy method of an equation.
	 * @param ftDef
	 * @return 'this' object.
	 */
	public FTVariableAbstract setDefinition( FTDefinition ftDef )
	{
		// Variables that do not override this reject setDefinition by throwing.
		throw new UnsupportedOperationException();
	}

	/**
	 * The simple form required to identify a variable name.
	 */
	static final Pattern _SIMPLE_ID = Pattern.compile("[A-Za-z][A-Za-z0-9_\\-\\^\\.]*");

	/**
	 * Get the name of the variable for textual export.
	 * 
	 * @return simple variable name or enquoted one.
	 */
	public String getExportName()
	{
		String strName = getName();
		// getName() must not be null here, or the matcher throws. A name like "Pump_1" matches and
		// is written bare, while "2 pumps" or "a b" starts with a digit or holds a space and is
		// written quoted as 'a b'.
		if (_SIMPLE_ID.matcher(strName).matches()) {
			return strName;
		}
		return new StringBuilder(strName.length() + 2).append("'").append(strName).append("'").toString();
	}


	/**
	 * A variable can be a static one, or an equation with its calculated definition.
	 * A pure gate, whatever its composition, is a variable.
	 * A basic event from the data model instantiated as a variable is related to the <i>Event</i>
	 * reference, and should be consider as a terminal event for display.
	 * Writes the definition string of the variable.
	 * @param out
	 */
	public void writeEqu( Appendable out )
			throws IOException
	{
		// Any type other than VAR is written as "name := <definition>;" and needs a non-null
		// definition, or this throws NullPointerException.
		if ( getType() != FTDefinition.Type.VAR ) {
			out.append(getExportName()).append(" := ");
			getDefinition().writeEqu(out);
			out.append(";\n");
			return;
		}
		// A root VAR with no definition, and a VAR with a link, are both written as the constant 1
		// and are never expanded.
		if ( isRoot() && (getDefinition() == null) ) {
			// The root without definition is a full false state
			out.append(getExportName()).append(" := 1;\n");
			return;
		}
		if ( getLink() != null ) {
			// The local copy of the sub tree is a full false state
			out.append(getExportName()).append(" := 1;\n");
			return;
		} else {
			// A plain VAR without a link goes here and may write nothing at all. See
			// writeHouseEvent.
			writeHouseEvent(out);
		}
	}
	
	/**
	 * Writes only forced states: TRUE gives "name := 1;" and FALSE gives "name := 0;". Any other
	 * state, or a missing event, writes nothing.
	 */
	public void writeHouseEvent( Appendable out )
			throws IOException
	{
		FTEvent ftEvent = getEvent();
		if ( ftEvent == null ) {
			return;
		}
		switch (ftEvent.getState()) {
		case TRUE :
			out.append(getExportName()).append(" := 1;\n");
			break;
		case FALSE :
			out.append(getExportName()).append(" := 0;\n");
			break;
		default :
			// Nothing
			break;
		}
	}
	
	/**
	 * Single internal and unique comparator for variables.
	 */
	private static Comparator<? super FTVariableAbstract> __COMPARATOR_NAME = new Comparator<FTVariableAbstract>() {
		@Override
		public int compare(FTVariableAbstract o1, FTVariableAbstract o2)
		{
			return o1.getName().compareTo(o2.getName());
		}
	};

	/**
	 * Property to set to true, to accept that two variables which points to the
	 * same definition are still equivalent if only their label differs.
	 */
	public static final String PROP_INSTANCIATE_ACCEPT_DIFF_COMMENT = "cecilia.ft.instanciate.AcceptNotEqualComments";

	/**
	 * THe static method to use for sorting.
	 * 
	 * @return comparator to the variable name.
	 */
	public static Comparator<? super FTVariableAbstract> getComparatorName()
	{
		return __COMPARATOR_NAME;
	}
	
	/**
	 * Method that allows to compare two equivalent structural variables,
	 * so two ones which WILL give the same evaluation result <i>whatever the data</i>.
	 * 
	 * @param other, the variable to compare with the current object.
	 * @param out, the buffer for reason of invalidity
	 * @return true if other is equivalent to this.
	 */
	public boolean isEquivalentTo( FTVariableAbstract other, StringBuilder out )
	{
		if ( other == null ) {
			out.append(ResMsgArbor.msgFormat("_MSG_EQUI_VAR_NULL", "<var>", "<null>"));
			return false;
		}
		if ( other == this ) {
			return true;
		}

		// The checks go in order: link, then definition, then event. The first kind that either
		// side has decides the result, so a linked variable is never compared by its definition or
		// event.
		if ( getLink() != null ) {
			if ( other.getLink() == null ) {
				out.append(ResMsgArbor.msgFormat("_MSG_EQUI_TYPE", printDefine(),
					other.printDefine()));
				return false;
			}
			if ( ! getLink().isEquivalentTo(other.getLink(), out) ) {
				return false;
			}
		} else if ( other.getLink() != null ) {
			out.append(ResMsgArbor.msgFormat("_MSG_EQUI_TYPE", printDefine(), other.printDefine()));
			return false;
		} else if ( getDefinition() != null ) {
			if ( other.getDefinition() == null ) {
				out.append(ResMsgArbor.msgFormat("_MSG_EQUI_TYPE", printDefine(), other.printDefine()));
				return false;
			}
			if ( ! getDefinition().isEquivalentTo(other.getDefinition(), out) ) {
				return false;
			}
		} else if ( other.getDefinition() != null ) {
			out.append(ResMsgArbor.msgFormat("_MSG_EQUI_TYPE", printDefine(), other.printDefine()));
			return false;
		} else if ( getEvent() != null ) {
			// Here other has no link and no definition. other.getEvent() may be null, and
			// FTEvent.isEquivalentTo must handle that null.
			if ( ! getEvent().isEquivalentTo(other.getEvent(), out) ) {
				return false;
			}
		} else if ( other.getEvent() != null ) {
			out.append(ResMsgArbor.msgFormat("_MSG_EQUI_EVENT_NULL", "<null>", "<event>"));
			return false;
		}
		
		// By default, the variables must also have the same label
		if ( Boolean.getBoolean( PROP_INSTANCIATE_ACCEPT_DIFF_COMMENT ) == false ) {
			String thisLabel = getLabel();
			if ( thisLabel == null ) {
				thisLabel = "";
			}
			String otherLabel = other.getLabel();
			if ( otherLabel == null ) {
				otherLabel = "";
			}
			if ( ! thisLabel.equals(otherLabel) ) {
				out.append(
					ResMsgArbor.msgFormat("_MSG_EQUI_LABEL", thisLabel, otherLabel));
				return false;
			}
		}
		
		return true;
	}
	
	/** Unique empty origins. */
	private static final List<FTEquationAbstract> EMPTY_ORIGINS = new ArrayList<FTEquationAbstract>(0);
	
	/**
	 * By default abstract still returns an empty list of origins.<br>
	 * Subclasses may override it.
	 * 
	 * @return the list of origins of the variable, when instantiating from a substitution
	 *         of equations, from top level to the definition.
	 */
	public List<FTEquationAbstract> getOrigins()
	{
		return EMPTY_ORIGINS;
	}

	/**
	 * Utility to get a printable string featuring the full list of origins events.
	 * @param defaultEquation
	 * @return string of origins or the default equation name.
	 */
	public String toStringOrigins( FTEquationAbstract defaultEquation )
	{
		List<FTEquationAbstract> origins = getOrigins();
		// With no origins this returns defaultEquation's path, so defaultEquation must not be null
		// then. Two origins A and B give "A <: B".
		if ( origins.size() == 0 ) {
			return defaultEquation.getRefPath();
		}
		StringBuilder sb = new StringBuilder(origins.size() * 64);
		for (int i = 0; i < origins.size(); i++) {
			if ( i > 0 ) {
				sb.append(" <: ");
			}
			sb.append(origins.get(i).getRefPath());
		}
		return sb.toString();
	}

	/**
	 * Utility to descend the definition, check that it contains a variable.
	 * @param finder
	 * @return true if the variable is defined by, or is one, of the variable in the definition tree.
	 */
	public boolean findDescendant( FTVariableAbstract finder )
	{
		// Any nonzero flag counts as already visited, so a shared or cyclic subtree is walked only
		// once per search. The caller must first clear the flags to 0 with resetFlagDescendant(0,
		// ...), or the search stops early and returns false.
		if ( getFlags() != 0 ) {
			// We resume an already traversed tree.
			return false;
		}
		// The flag is set before the name test and before recursing, so the node stays marked even
		// when it matches. A second search without a reset skips it.
		setFlags(1);
		if ( getName().equals(finder.getName()) ) {
			return true;
		}
		FTDefinition ftDef = getDefinition();
		if ( ftDef != null ) {
			for (FTVariableAbstract ftArg : ftDef.getArgs()) {
				if ( ftArg.findDescendant(finder) ) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Utility to reset the flag of the descendant from this object.
	 * Must be used with care, since resetting the flag while traversing it
	 * most probably end in an infinite loop.
	 * @param value, the flag to set
	 * @param withExternal, stop the reset of descendant if external sub tree is found.
	 */
	public void resetFlagDescendant( int value, boolean withExternal )
	{
		// Reaching a node that already holds the value ends the walk, which also ends cycles. If a
		// subtree already holds the value while its ancestor does not, that subtree is never
		// reached.
		if ( getFlags() == value ) {
			// Already reseted
			return ;
		}
		setFlags(value);
		// With withExternal false, a linked subtree node gets the value but its own definition
		// args are left unchanged.
		if ( (withExternal == false) && (getLink() != null) ) {
			// Stop on linked tree event
			return;
		}
		FTDefinition ftDef = getDefinition();
		if ( ftDef != null ) {
			for (FTVariableAbstract ftArg : ftDef.getArgs()) {
				ftArg.resetFlagDescendant(value, withExternal);
			}
		}
	}
	
	/**
	 * @return is the variable is a terminal event, or equivalent to one.
	 * The variable must have an <code>FTEvent</code>, must not be a sub tree event,
	 * and not be a root one.
	 */
	public boolean isEventTerminal()
	{
		if ( getEvent() == null ) {
			return false;
		}
		if ( getLink() != null ) {
			return false;
		}
		if ( isRoot() ) {
			return false;
		}
		return true;
	}

	/**
	 * @return is the variable is a intermediate event, or corresponds to one.
	 * The variable must not be a root one, and must not have an <code>FTEvent</code>.
	 */
	public boolean isEventIntermediate()
	{
		return (isRoot() == false) && (getEvent() == null);
	}
	
	/**
	 * @return the variable is associated with an event having the inspected style.
	 */
	public boolean isEventInspected()
	{
		return (getEvent() != null) && getEvent().isInspected();
	}
	
	/**
	 * @return the variable is associated with an event having the in flight tested style.
	 */
	public boolean isEventInflightTested()
	{
		return (getEvent() != null) && getEvent().isInflightTested();
	}
	
	/**
	 * @return is the variable is a subtree event.
	 */
	public boolean isEventSubTree()
	{
		return (getLink() != null);
	}
	
	/**
	 * @return is the variable is a DSF linked subtree.
	 */
	public boolean isEventSubTreeDSF()
	{
		return (getLink() != null) && (getLink().isDSF());
	}
	
	/**
	 * @return is the variable is a Tree linked subtree.
	 */
	public boolean isEventSubTreeTree()
	{
		return (getLink() != null) && (getLink().isDSF() == false);
	}
	
	/**
	 * @return is the variable the root, or a gate with replacement by KO.
	 */
	public boolean isEventGSR() {
		return isRoot() || ((getDefinition() != null) && getDefinition().isGSR());
	}
	
	/**
	 * The abstraction then depends on the variable type.
	 * @return the abstract of the variable.
	 */
	public abstract String getAbstract();
}
