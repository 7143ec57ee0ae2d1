package com.ralrolin.cecilia.dbobj.faulttree.ft.grf.arranger;

import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGArranger;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGContext;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGVariable;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.util.List;

/**
 * FGArrangerShape is a Arranger strategy optimizer for the
 * shape of the graph.
 * 
 * To optimize the shape of the graph we mainly compute moves
 * of elements inside their respective Areas.
 */
public class FGArrangerShape extends FGArranger {

	static protected final int _wpadDefault = 30;
	static protected final int _hpadDefault = 30;
	private static boolean _TRACE = false;

	/**
	 * trace on the console
	 * @param msg
	 */
	protected void trace(String msg){
		System.out.println(msg);
	}
	
	/**
	 * arrange the faugraph. It optimizes the shape by
	 * re-arranging the elements inside their respective
	 * rectangle 
	 */
	@Override
	public void arrange(FGVariable fgTop, Graphics2D g, FGContext context){
		arrange_rec(fgTop, g, context);
	}
	
	/**
	 * an arranger consists in adjusting (by moving) elements.
	 * in recursive. When it does that, it uses a Area to
	 * do so. This will help to find zone of intersection 
	 * between a current child and the area of the previous
	 * children.
	 * Each child is placed 30px from the area of the previous
	 * children, and the children area is placed 30px below
	 * the element.
	 * @param fgVar
	 * @param g
	 * @param context
	 * @return the area covered by the element and its children
	 */
	private Area arrange_rec(FGVariable fgVar
			               , Graphics2D g, FGContext context){
		
		// Returns the covered area in this element's coordinates, with its own box at the top and
		// the children row 30 pixels below it.
		Dimension size = context.getFormatter(fgVar).computeSizeDisplay(fgVar, g, context);
		fgVar.setW(size.width).setH(size.height);
		List<FGVariable> children = fgVar.getChildren();
		// A leaf covers only its own box, with all offsets set to zero.
		if(children==null || children.isEmpty()){
			fgVar.setDX(0).setDY(0).setXPad(0);
			fgVar.setWAll(size.width).setHAll(size.height);
			return new Area(new Rectangle(0, 0, size.width, size.height));
		}
		
		Area currentArea=null;
		int currentDX=0;
		for(int i=0;i<children.size(); i++){
			FGVariable child = children.get(i);
			Area childArea = arrange_rec(child, g, context);
			
			if(currentArea==null){
				currentArea = childArea;
				child.setXPad(0);
			}
			else{
				//must arrange the child such that no intersection
				//between childArea and previous(current)
				
				if(currentDX-child.getDX() > 0){
					childArea.transform(new AffineTransform(
							1f,0f,0f,1f,currentDX-child.getDX(), 0f));
				}
				
				// The first search step is half the width of what is placed so far, plus one so a
				// width of 1 still gives a non-zero step.
				int dxmax = currentArea.getBounds().width+1;
				if(_TRACE)
					trace("translateChildArea(" + child.getVar().getName() +"::"+ childArea.getBounds() + ", " + currentArea.getBounds() + ", " + dxmax/2 +") - ");
				translateChildArea(childArea, currentArea, dxmax/2);
				// After the search the child touches the earlier area, so it is moved a further 30
				// pixels to keep a gap.
				childArea.transform(new AffineTransform(
						1f,0f,0f,1f,30, 0f));
				 Rectangle childBound = childArea.getBounds();
				 if(_TRACE)
					 trace("    => " + childBound);
				 // The left edge of the shifted area becomes the child's pad, since its area
				 // starts at the child's origin.
				 child.setXPad(childBound.x);
				
				currentArea.add(childArea);			
			}
			// Running width grows by the child's dx and width, used only to seed the next child's
			// start.
			currentDX += child.getDX() + child.getW();
		}
	
		//place the children area below the element
		Rectangle rect = currentArea.getBounds();
		fgVar.setHAll(rect.height + size.height + 30);
		fgVar.setDY(size.height + 30);
		// Wider children row: the element is centred over it and the children keep their pads.
		if(rect.width > size.width){			
			fgVar.setDX((rect.width - size.width)/2);
			currentArea.transform(new AffineTransform(
					1f, 0f, 0f, 1f, 0, size.height+30));
			currentArea.add(new Area(new Rectangle(fgVar.getDX(), 0, size.width, size.height)));
			fgVar.setWAll(rect.width);
		}
		else{
			fgVar.setDX(0);
			// Narrower children row: it is centred under the element, so every child pad grows by
			// the same offset as the area.
			int dxpad = (size.width - rect.width)/2;
			currentArea.transform(new AffineTransform(
					1f,0f,0f,1f,dxpad, size.height+30));
			for(int i=0;i<children.size(); i++){
				FGVariable child = children.get(i);
				child.setXPad(child.getXPad()+ dxpad );
			}
			currentArea.add(new Area(new Rectangle(0, 0, size.width, size.height)));
			fgVar.setWAll(size.width);
		}

		if(_TRACE)
		{
			trace("arrange_rec(" + fgVar.toString() +")=>" +  currentArea.getBounds());
			for(int i=0;i<children.size(); i++){
				FGVariable child = children.get(i);
				trace("    " + child.toString());
			}
		}
		return currentArea;
	}	
	
	/**
	 * translate childArea until no intersection. The smarter way to
	 * do so is a dicotomic search. 
	 * @param childArea
	 * @param currentArea
	 * @param dxpivot : number of pixel moved on the childFrame
	 */
	private void translateChildArea(Area childArea, Area currentArea
			                      , int dxpivot)
	{
		// Halving stops at zero, which bounds the search to about log2 of the first step moves.
		if(dxpivot==0)
			return;
		
		childArea.transform(new AffineTransform(
				1f,0f,0f,1f,dxpivot, 0f));
		// A clone is intersected so currentArea itself is not changed.
		Area tmpArea = (Area)currentArea.clone();
		
		tmpArea.intersect(childArea);
		
		if(_TRACE)
			trace("    " + dxpivot + ": ["+ childArea.getBounds() + "] / [" + tmpArea.getBounds() + "]");
		
		// Only the step size is kept here; the direction is chosen below from the overlap test.
		if(dxpivot<0)
			dxpivot *= -1;
		
		// No overlap: step back left by half to get closer; overlap: keep moving right by half,
		// ending near the closest position without overlap.
		if(tmpArea.isEmpty()){
			//frames are disjoints here
			translateChildArea(childArea, currentArea, -dxpivot/2);				
		}
		else //frame got intersection (overlapping)
		{
			translateChildArea(childArea, currentArea, dxpivot/2);		
		}
	}
}
