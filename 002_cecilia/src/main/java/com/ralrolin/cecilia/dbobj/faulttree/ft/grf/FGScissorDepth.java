/*
 * Stops a fault-tree walk at a fixed depth. begin resets the current level, the caller raises and
 * lowers it with incDepth and decDepth as it goes down and back up, and cut reports whether the
 * next level would reach the limit. Equality and hash use only the limit, so two instances with
 * the same maximum count as equal whatever their current level.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.grf;

import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;

public class FGScissorDepth implements FGScissor {
//========================================================================================================
    int _depthMax;
    int _depthCur;

    //===================================================

    public FGScissorDepth( int maxDepth ) {
        _depthMax = maxDepth;
    }

    public int  getMaxDepth() { return _depthMax; }
//===================================================
    public int hashCode() { return _depthMax * 7; }
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if( obj == this ) return true;
        if( !(obj instanceof FGScissorDepth) ) return false;
        FGScissorDepth other = (FGScissorDepth)obj;

        return other._depthMax == _depthMax;
    }
//===================================================
    public boolean cut( FTVariableAbstract ftVar ) {
        // Ignores the variable and checks only the level. With a maximum of 3, cut is false at
        // levels 0 and 1 and true at level 2. With a maximum of 1 or less, it is true from level
        // 0.
        return (_depthCur+1) >= _depthMax;
    }
    public void incDepth() { _depthCur++; }
    public void decDepth() { _depthCur--; }

    /**
     * Must be called before each walk, or the level left over from the previous walk carries into
     * the next.
     */
    public void begin() {
        _depthCur = 0;
    }

}
