/*
 * Builds a tree of FGVariable nodes mirroring a fault-tree equation from a pivot variable down,
 * letting an FGScissor decide where expansion stops, then sizes, paints, hit-tests and locates
 * nodes in it. The constructor builds from the equation's top event, and browse or setScissor
 * rebuild and replace the root. getWidth and getHeight stay 0 until computeSize has run the
 * context's arranger. Point and variable lookups share one offset scheme: each child's XPad shifts
 * x, and each parent's DY shifts y for its children row.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.grf;

import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTDefinition;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * "FGContent" represent a FT equation for graphical representation
 */
public class FGContent implements Iterable<FGVariable> {

    FTEquation _ftEquation;
    FGScissor  _fgScissor;
    int        _width;
    int        _height;
    FGVariable _fgTop;

	public FGContent(FTEquation ftEquation) {
		this(ftEquation, new FGScissorDepth(3));
	}
	
	public FGContent(FTEquation ftEquation, FGScissor fgScissor) {
		_ftEquation = ftEquation;
		_fgScissor = fgScissor;
		browse(_ftEquation.getTopEvent());
	}
	
	public FTEquation getEquation() { return _ftEquation; }
	
	public FGVariable getTop() { return _fgTop; }
	
	public FGScissor getScissor() { return _fgScissor; }
	
	/**
	 * Returns false and keeps the tree when the scissor is equal; otherwise rebuilds from the
	 * current root's variable, keeping the pivot. Width and height keep old values until
	 * computeSize runs again.
	 */
	public boolean setScissor(FGScissor fgScissor) {
		if (_fgScissor.equals(fgScissor)) return false;
		_fgScissor = fgScissor;
		browse(_fgTop.getVar());
		return true;
	}
	
	/**
	 * Every variable gets a node, but children are added only if the scissor does not cut it, it
	 * has a definition, and it is not a link unless linkException is set. Children recurse with
	 * linkException false, so only the root can expand through a link.
	 */
	private FGVariable createFGVar_rec(FTVariableAbstract ftVar, boolean linkException) {
		FGVariable fgVar = new FGVariable(ftVar);
		if (_fgScissor.cut(ftVar)) return fgVar;
		if (!linkException && (ftVar.getLink() != null)) return fgVar;
		
		FTDefinition ftDef = ftVar.getDefinition();
		if (ftDef == null) return fgVar ;
		
		// Raising the depth before the children and lowering it after keeps the scissor's depth
		// equal to the level being tested.
		_fgScissor.incDepth();
		ArrayList<FGVariable> fgChildren = new ArrayList<FGVariable>(ftDef.getArgs().size());
		for( FTVariableAbstract ftChild : ftDef.getArgs()) {
			FGVariable fgChild = createFGVar_rec(ftChild, false);
			fgChild.setParent(fgVar);
			fgChildren.add(fgChild);
		}
		fgVar.setChildren(fgChildren);
		_fgScissor.decDepth();
		
		return fgVar;
	}	
	
	public void browse(FTVariableAbstract ftPivot) {
		_fgTop = createFGVar_rec(ftPivot, true);
	}
	
	public int getWidth() { return _width; }
	public int getHeight() { return _height; }
	
    /**
     * A null Graphics leaves the sizes untouched. Zoom and font are set so the arranger measures
     * as paint draws, and finally restores the transform even if arranging throws.
     */
    public void computeSize(Graphics2D g, FGContext context) {
    	if (g==null) return;
    	AffineTransform saveAT = g.getTransform();
    	try {
   			g.scale(context.getZoom(), context.getZoom());
   			g.setFont(context.getFont());
    		context.getArranger().arrange(_fgTop, g, context);
    	}
    	finally {
    		g.setTransform(saveAT);
    	}
        _width  = _fgTop.getWAll();
        _height = _fgTop.getHAll();
    }	

    protected void trace_rec(FGVariable fgVar, String indent) {
    	StringBuilder line = new StringBuilder();
    	line.append(indent).append(fgVar.getVar().getName());
    	line.append(": ").append(fgVar.getW()).append(",").append(fgVar.getH());
    	line.append(" ; ").append(fgVar.getDX()).append(",").append(fgVar.getDY());
    	line.append(" ; ").append(fgVar.getWAll()).append(",").append(fgVar.getHAll());
    	line.append(" ; ").append(fgVar.getXPad());
    	System.out.println(line.toString());
    	List<FGVariable> children = fgVar.getChildren();
    	if ((children == null) || children.isEmpty()) return ;
    	String indent2 = indent + "  ";
    	for(int i=0; i<children.size(); i++) {
    		trace_rec(children.get(i), indent2);
    	}
    }

    public static final String PROP_CONTENT_TRACE =  "cecilia.ft.gui.GraphicContentTrace";
	boolean _bTrace =  Boolean.getBoolean(PROP_CONTENT_TRACE);

	/**
	 * Scales g by the zoom without restoring it, so the caller's Graphics2D stays scaled
	 * afterward.
	 */
	public void paint(Graphics2D g, FGContext context) {
		if (_bTrace) {
			trace_rec(_fgTop, "");
		}
		
		g.scale(context.getZoom(), context.getZoom());
		g.setColor(context.getForeColor(null));
		g.setStroke(context.getStroke(2, -1, -1, false));
		g.setFont(context.getFont());
		
		// The compute type's label is drawn at (5, 10) in zoomed units, and only on screen for
		// ARP1 to ARP3.
		if (context.isDisplay()) {
			String msg = null;
			switch(_ftEquation.getComputeParameters().getType()) {
			case ARP1 :
			case ARP2 :
			case ARP3 : msg = _ftEquation.getComputeParameters().getType().getLabel(); break;
			default : break;
			}
			if (msg != null) {
				g.drawString(msg, 5, 10);
			}
		}
		
		_fgTop.paint(g, context);
	}

	// return "null" if no box is found at the point
	private FGVariable getGraphAtPoint_rec(FGVariable fg, int x, int y) {
		// x is relative to this node's column and y to its top; with DX 10, W 40, H 20 the point
		// (30, 5) hits, since 30 > 10, 20 < 40 and 0 < 5 < 20.
		if ((x > fg.getDX()) && (x - fg.getDX() < fg.getW()) &&
			(y > 0)          && (     y        < fg.getH())  ) { return fg; }

		// "y" becomes relative to the children row
		y -= fg.getDY();
		if (y <= 0) return null;

		List<FGVariable> children = fg.getChildren();
		if (children == null) return null;
		for(int i=0; i<children.size(); i++) {
			FGVariable child = children.get(i);
			// A child is entered only if the point lies in its overall box; if its subtree has no
			// hit, later children are still tried.
			if ((y < child.getHAll()) && (x > child.getXPad()) && (x - child.getXPad() < child.getWAll())) {
				child = getGraphAtPoint_rec(child, x - child.getXPad(), y);
				if (child != null) return child;
			}
		}
		
		return null;
	}
	/**
	 * The point is not divided by the zoom, so it must be in the tree's own units.
	 */
	public FGVariable getGraphAtPoint(int x, int y) { 
		return getGraphAtPoint_rec(_fgTop, x, y);
	}

	public Iterator<FGVariable> iterator() {
		return new FGIterator(_fgTop);
	}
	
	// return "null" if the variable is not found
	private Point getPointForVariable_rec(FTVariableAbstract var, FGVariable fg, int x, int y) {
		// Returns the box centre with integer halves: x 0, y 0, DX 10, W 41, H 21 give (30, 10).
		// If the variable appears more than once, the first match in preorder wins.
		if (var.equals(fg.getVar())) 
			return new Point(x + fg._dx + fg._w/2, y + fg._h/2);
		
		y += fg.getDY();

		List<FGVariable> children = fg.getChildren();
		if (children != null) {
			Point ret = null;
			for(int i=0; i<children.size(); i++) {
				FGVariable child = children.get(i);
				ret = getPointForVariable_rec(var, child, x + child.getXPad(), y);
				if (ret != null) return ret;
			}
		}
		
		return null;
	}
	private Point getPointForFGVariable_rec(FGVariable var, FGVariable fg, int x, int y) {
		if (var.equals(fg)) 
			return new Point(x + fg._dx + fg._w/2, y + fg._h/2);
		
		y += fg.getDY();

		List<FGVariable> children = fg.getChildren();
		if (children != null) {
			Point ret = null;
			for(int i=0; i<children.size(); i++) {
				FGVariable child = children.get(i);
				ret = getPointForFGVariable_rec(var, child, x + child.getXPad(), y);
				if (ret != null) return ret;
			}
		}
		
		return null;
	}
	
	public Point getPointForFGVariable(FGVariable var) {
		return getPointForFGVariable_rec(var, _fgTop, 0, 0);
	}
	
	public Point getPointForVariable(FTVariableAbstract var) {
		return getPointForVariable_rec(var, _fgTop, 0, 0);
	}
}
