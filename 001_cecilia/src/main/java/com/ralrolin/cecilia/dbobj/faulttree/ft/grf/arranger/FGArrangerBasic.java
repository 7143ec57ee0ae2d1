/*
 * Lays out a tree of FGVariable nodes bottom-up: each node gets its size from its formatter, then
 * its children are placed left to right with a fixed gap. The narrower of the node and its
 * children row is centered on the other, and the results are stored in dx, dy, w, h, xpad, wAll
 * and hAll.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.grf.arranger;

import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGArranger;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGContext;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGVariable;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.List;

public class FGArrangerBasic extends FGArranger {

	static protected final int _wpadDefault = 30;
	static protected final int _hpadDefault = 30;
	
	@Override
	public void arrange(FGVariable fgTop, Graphics2D g, FGContext context){
		arrange_rec(fgTop, g, context);
	}
	
	/**
	 * an arrange of a FGVar consist to computed it size
	 * and the size of all its child. That's what being
	 * done with computeSizeDisplay(). Then we have to place
	 * (not as in system positionning) each child 
	 */
	private void arrange_rec(FGVariable fgVar
						   , Graphics2D g, FGContext context){
		
		Dimension size = context.getFormatter(fgVar).computeSizeDisplay(fgVar, g, context);
		fgVar.setW(size.width).setH(size.height);
		int wpad=_wpadDefault;
		int hpad=_hpadDefault;
		int wAll=0, hAll=0;
		List<FGVariable> children = fgVar.getChildren();
		if(children!=null && !children.isEmpty()){
			for(int i=0;i<children.size(); i++){
				FGVariable child = children.get(i);
				arrange_rec(child, g, context);
				// Set after the recursive call, so the child's wAll is already known.
				child.setXPad(wAll);
				wAll += child.getWAll(); 
				wAll += wpad;
				if(hAll < child.getHAll())
					hAll=child.getHAll();
			}
			// Drops the gap added after the last child: widths 50 and 70 give 50+30+70+30-30 =
			// 150.
			wAll -= wpad;
		}
		
		if(wAll <= size.width){
			fgVar.setDX(0);
			if(wAll>0 && children!=null && !children.isEmpty())
			{
				// Example: node width 200, children row 150, so each child's xpad shifts by 25.
				int dXPad = (size.width - wAll)/2;
				for(int i=0;i<children.size(); i++){
					FGVariable child = children.get(i);
					child.setXPad(child.getXPad() + dXPad);
				}
			}
			wAll = size.width;
		}
		else{            
			fgVar.setDX((wAll-size.width)/2);
		}
		
		// dy is the top of the children row, measured from the node's top.
		fgVar.setDY(size.height+hpad);
		if(hAll==0)
			hAll = size.height;
		else
			hAll = size.height + hpad + hAll;
		fgVar.setWAll(wAll).setHAll(hAll);    
	}	
}
