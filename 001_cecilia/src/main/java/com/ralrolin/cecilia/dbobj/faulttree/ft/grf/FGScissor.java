/*
 * Decides which variables stop tree expansion, given the depth through incDepth and decDepth.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.grf;

import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;

public interface FGScissor {

	boolean cut(FTVariableAbstract ftVar);
	
    void begin();
    
    void incDepth();
    void decDepth();
}
