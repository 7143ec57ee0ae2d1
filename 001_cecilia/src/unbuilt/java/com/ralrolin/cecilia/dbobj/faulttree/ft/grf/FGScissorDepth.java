package com.ralrolin.cecilia.dbobj.faulttree.ft.grf;

import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;

/**
 * Scissor can be considerd as a way to cut the Fault tree. You can view the initial Fault tree
 * as a large tree and the scissor is a way to cut. Depending on the purpose of the print, 
 * a different strategy of cutting is used.
 * This scissor cuts at a max depth.
 */
public class FGScissorDepth implements FGScissor {	 
	
	int _depthMax;
	int _depthCur;
	
	public FGScissorDepth(int maxDepth){
		_depthMax = maxDepth;
	}

	public int getMaxDepth(){
		return _depthMax;
	}
	/**
	 *  We combine the hashcode and the equal operators to be able
	 *  to have a cache at the level of the Context.
	 */
	@Override
	public int hashCode(){
		// Equal scissors must hash alike, so the hash uses only _depthMax, the same field equals
		// compares; _depthCur is left out of both.
		return _depthMax * 7;		
	}
	
	/**
	 *  We combine the hashcode and the equal operators to be able
	 *  to have a cache at the level of the Context.
	 */
	@Override
	public boolean equals(Object obj){
		if(obj==null)return false;	
		if(obj==this)return true;
		
		if(!(obj instanceof FGScissorDepth))
			return false;
		FGScissorDepth other = (FGScissorDepth)obj;
		if(other._depthMax != this._depthMax)
			return false;
		return true;
	}	

	/**
	 *  a cut occurs when the next level would reach the max depth
	 */
	@Override
	public boolean cut(FTVariableAbstract ftVar){
		// With max depth 3, a cut happens once _depthCur reaches 2; with max depth 1 or less every
		// call cuts, even at depth 0.
		if(_depthCur+1 >= _depthMax)
			return true;
		return false;
	}

	@Override
	public void incDepth(){
		_depthCur++;
	}

	@Override
	public void decDepth(){
		_depthCur--;
	}

	@Override
	public void begin(){
		// Resets the walk, so the same scissor can be reused for another traversal; incDepth and
		// decDepth must stay paired for _depthCur to return to 0.
		_depthCur = 0;
	}


}
