package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions;

import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Class which makes the CmdFlipGeneric. Assign flags in FTVariable.
 * <p/>
 * The meaning flags of FTVariable:
 * <ul>
 * <li>ZERO 0 : Not visited
 * <li>CURR 1 : Visited, generic state unchanged
 * <li>CHG 2 : Generic state is flipped by the command
 * </ul>
 */
public class FTUtilCmdChangeGeneric {
	
	/** The FaultTree Equation. */
	FTEquation _ftEqu;
	
	/** The generics variables selected for change. */
	LinkedList<FTVariable> _selectVars;

	/** The generics variables changed as a consequence of the selection. */
	ArrayList<FTVariable> _changeVars;

	/** if set it is for a set generic. */
	boolean _bSetGeneric;

	/** FTVariable flag : not visited. */
	@SuppressWarnings("hiding")
	private static final int ZERO = 0;
	
	/** FTVariable flag : current. */
	@SuppressWarnings("hiding")
	private static final int CURR = 1;
	
	/** FTVariable flag : in change. */
	@SuppressWarnings("hiding")
	private static final int CHG = 2;

	/**
	 * The Constructor.
	 * 
	 * make the differents variable used for the command/utility.
	 * 
	 * @param ftEqu
	 *            FT equation
	 * @param selectVars
	 *            select Variables for modify
	 * @param generic
	 *            true for set Generic
	 */
	public FTUtilCmdChangeGeneric(FTEquation ftEqu, Collection<FTVariable> selectVars, boolean generic) {
		_ftEqu = ftEqu;
		_bSetGeneric = generic;
		// Copied because prepareDo removes entries from this list; the caller's collection is left
		// as is.
		_selectVars = new LinkedList<FTVariable>(selectVars);
		_changeVars = new ArrayList<FTVariable>(32);
	}

	/**
	 * Fix the flags for Do/UNDO/REDO commands.
	 * 
	 * A parent is generic when at least one of its children is generic (taking
	 * into account the children in CHG flag). If the computed generic state
	 * differs from the current one, the parent gets the CHG flag and is put in
	 * the list of changed variables.
	 * 
	 * @param ftVarAbs
	 *            the FT variable
	 */
	private void fixChangeFlag_rec(FTVariableAbstract ftVarAbs) {
		// Only for intern variables
		if (!ftVarAbs.isIntern()) {
			return;
		}
		if (!(ftVarAbs instanceof FTVariable)) {
			return;
		}
		FTVariable ftVar = (FTVariable) ftVarAbs;

		// leaves are not computed
		if (ftVar.isLeaf()) {
			return;
		}
		// linked variables are skipped
		if (ftVar.isLinked()) {
			return;
		}
		// abstract variable
		if (ftVar.getDefinition() == null) {
			return;
		}
		// A variable reached with a non-ZERO flag is either already computed or a selected one
		// marked CHG; either way it is not recomputed.
		if (ftVar.getFlags() != ZERO) {
			return;
		}
		// Set before recursing, so a sub-tree shared by several parents is evaluated once.
		ftVar.setFlags(CURR);

		// compute the flag
		boolean childGeneric = false;
		for (FTVariableAbstract ftChild : ftVar.getDefinition().getArgs()) {
			fixChangeFlag_rec(ftChild);

			// child will be flipped
			if (ftChild.getFlags() == CHG) {
				// A CHG child counts with its state after the flip. Example: a non-generic parent
				// whose only child is non-generic but marked CHG gets childGeneric true, so the
				// parent becomes CHG too.
				childGeneric |= !(ftChild.isGeneric());
			} else {
				// child is current or not changed
				childGeneric |= ftChild.isGeneric();
			}
		}

		if (childGeneric != ftVar.isGeneric()) {
			ftVar.setFlags(CHG);
			// Children are added before their parents.
			_changeVars.add(ftVar);
		}
	}

	/**
	 * Prepare do command (put flags to select at beginning for CURR process).
	 * 
	 * @return true, if successful
	 */
	public boolean prepareDo() {
		// set flags
		_ftEqu.setFlags(ZERO);

		// set flag selection for CURR process
		for (Iterator<FTVariable> itVar = _selectVars.iterator(); itVar.hasNext();) {
			FTVariable ftVar = itVar.next();

			// Selected variables already in the wanted state are dropped, so redo and undo flip
			// only the others.
			if (ftVar.isGeneric() == _bSetGeneric) { // already in the wanted state
				itVar.remove();
				continue;
			}
			// mark the selected variable as changed
			ftVar.setFlags(CHG);
		}

		// Nothing to flip: the command is not done and the walk below is skipped.
		if (_selectVars.size() == 0) {
			return false;
		}
		
		// fix the flag
		fixChangeFlag_rec(_ftEqu.getTopEvent());

		return true;
	}

	/**
	 * REDO command, change the generic for all update concern variables.
	 */
	public void redo() {
		// the selects
		for (FTVariable ftVar : _selectVars) {
			// Flipping is its own inverse, so undo() runs the same loops; both rely on the lists
			// built once by prepareDo.
			ftVar.setGeneric(!ftVar.isGeneric());
		}
		// and the modify
		for (FTVariable ftVar : _changeVars) {
			ftVar.setGeneric(!ftVar.isGeneric());
		}
	}

	/**
	 * UNDO command, change the generic for all update concern variables (the
	 * same code than redo).
	 */
	public void undo() {
		// DO & REDO code are identical in this case
		// the selects
		for (FTVariable ftVar : _selectVars) {
			ftVar.setGeneric(!ftVar.isGeneric());
		}
		// and the modify
		for (FTVariable ftVar : _changeVars) {
			ftVar.setGeneric(!ftVar.isGeneric());
		}
	}

	/**
	 * Get the list of modified Variables.
	 * 
	 * @return the change variables
	 */
	public List<FTVariable> getChangeVars() {
		// Returns the live list, not a copy.
		return _changeVars;
	}
}
