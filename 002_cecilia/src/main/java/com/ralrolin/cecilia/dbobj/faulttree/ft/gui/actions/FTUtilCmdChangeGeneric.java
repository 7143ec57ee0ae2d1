/*
 * Toggles the "generic" state of selected fault-tree variables and finds which internal gates
 * above them must flip too, so that the whole change can be applied and reverted. prepareDo clears
 * all flags on the equation, drops selected variables already in the requested state, and marks
 * the rest as changing. It then walks the tree from the top event, and each internal gate whose
 * generic state would no longer match the combined state of its children is marked and collected.
 * redo and undo flip both lists in the same way, because a flip is its own inverse, so prepareDo
 * must be called once before either.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions;

import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FTUtilCmdChangeGeneric
{
    /**
     * Equation whose variable flags are reset and reused as traversal marks.
     */
    FTEquation _ftEqu;
    LinkedList<FTVariable> _selectVars;
    ArrayList<FTVariable> _changeVars;
    boolean _bSetGeneric;

    /**
     * Flag values: unvisited, visited with no change, and visited with its generic state about to
     * flip.
     */
    private static final int ZERO = 0;
    private static final int CURR = 1;
    private static final int CHG = 2;

    public FTUtilCmdChangeGeneric(FTEquation ftEqu, Collection<FTVariable> selectVars, boolean set_generic)
    {
        _ftEqu = ftEqu;
        _bSetGeneric = set_generic;
        _selectVars = new LinkedList<FTVariable>(selectVars);
        _changeVars = new ArrayList<FTVariable>(32);
    }

    /**
     * Post-order walk: only internal, non-leaf, unlinked variables that have a definition and are
     * still unvisited are examined, so selected variables marked CHG and already visited gates are
     * not entered again. Gates are added to _changeVars after their descendants.
     */
    private void fixChangeFlag_rec(FTVariableAbstract ftVarAbs)
    {
        FTVariableAbstract ftChild;
        boolean childGeneric;

        if (!ftVarAbs.isIntern())
            return;
        if (!(ftVarAbs instanceof FTVariable))
            return;

        FTVariable ftVar = (FTVariable) ftVarAbs;

        if (ftVar.isLeaf())
            return;
        if (ftVar.isLinked())
            return;
        if (ftVar.getDefinition() == null)
            return;
        if (ftVar.getFlags() != ZERO)
            return;

        // Marks the gate as visited before descending, so a child shared by several parents is
        // evaluated only once.
        ftVar.setFlags(CURR);
        childGeneric = false;
        for (Iterator<FTVariableAbstract> itChild = ftVar.getDefinition().getArgs().iterator(); itChild.hasNext(); )
        {
            ftChild = itChild.next();

            fixChangeFlag_rec(ftChild);

            // A child about to flip counts with its future state. Example: a non-generic gate with
            // selected non-generic child A (CHG) and non-generic child B gets childGeneric true,
            // so it is marked CHG as well.
            if (ftChild.getFlags() == CHG)
            {
                childGeneric |= !ftChild.isGeneric();
            }
            else
            {
                childGeneric |= ftChild.isGeneric();
            }
        }

        if (childGeneric != ftVar.isGeneric())
        {
            ftVar.setFlags(CHG);
            _changeVars.add(ftVar);
        }
    }

    /**
     * Returns false, having changed nothing, when every selected variable is already in the
     * requested generic state.
     */
    public boolean prepareDo()
    {
        _ftEqu.setFlags(ZERO);
        for (Iterator<FTVariable> itVar = _selectVars.iterator(); itVar.hasNext(); )
        {
            FTVariable ftVar = itVar.next();

            if (ftVar.isGeneric() == _bSetGeneric)
            {
                // Selected variables that need no change are removed from this command's own copy
                // of the selection, so redo and undo never flip them.
                itVar.remove();
            }
            else
            {
                ftVar.setFlags(CHG);
            }
        }

        if (_selectVars.size() == ZERO)
            return false;

        fixChangeFlag_rec(_ftEqu.getTopEvent());
        return true;
    }

    /**
     * Applies the change by inverting every selected and every propagated variable; calling it
     * twice restores the original state.
     */
    public void redo()
    {
        for (FTVariable ftVar : _selectVars)
        {
            ftVar.setGeneric(!ftVar.isGeneric());
        }
        for (FTVariable ftVar : _changeVars)
        {
            ftVar.setGeneric(!ftVar.isGeneric());
        }
    }

    public void undo()
    {
        for (FTVariable ftVar : _selectVars)
        {
            ftVar.setGeneric(!ftVar.isGeneric());
        }
        for (FTVariable ftVar : _changeVars)
        {
            ftVar.setGeneric(!ftVar.isGeneric());
        }
    }

    /**
     * Returns the internal list of gates that propagation will flip, not a copy.
     */
    public List<FTVariable> getChangeVars()
    {
        return _changeVars;
    }

}
