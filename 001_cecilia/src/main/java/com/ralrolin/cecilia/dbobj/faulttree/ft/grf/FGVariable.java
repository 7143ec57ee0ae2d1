package com.ralrolin.cecilia.dbobj.faulttree.ft.grf;

import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * FGVariable is the graphical element used to display a FTVariableAbstract.
 * Of course, we have the mirror tree behavior which let each element
 * points an array of the children graphical elements.
 */
public class FGVariable {   

	
	/**
	 * Constructor of class FGVariable
	 * @param src the ftvariable represented
	 */
	public FGVariable(FTVariableAbstract src){
		_ftSource = src;		
	}

	/**
	 * is the variable the pivot variable in
	 * a mirror(loop) situation.
	 */
	boolean _bIsPivot = false;    
	public boolean isPivot(){ return _bIsPivot; }
	public FGVariable setPivot(boolean src){ _bIsPivot = src; return this; }
	
	/**
	 * the ftvariable represented by this Faultgraph.
	 */
	FTVariableAbstract _ftSource;    
	public FTVariableAbstract getVar(){ return _ftSource; }
	public FGVariable setVar(FTVariableAbstract src){ _ftSource = src; return this; }

	
	/**
	 * the parent faultgraph. is null for the top.
	 */
	FGVariable _fgParent; 
	public FGVariable getParent(){ return _fgParent; }
	public FGVariable setParent(FGVariable parent){ _fgParent = parent;  return this; }
	
	/**
	 * the array of child.
	 */
	List<FGVariable> _fgChildren;     
	public List<FGVariable> getChildren(){ return _fgChildren; }
	public FGVariable setChildren(List<FGVariable> children){ _fgChildren=children; return this; }

	
	/**
	 * mark associated with this faultgraph.
	 */
	String _strMark = null;
	public String getMark(){ return _strMark; }
	public FGVariable setMark(String value){ _strMark=value; return this; }
	
	/**
	 * reference to the page where the faulgraph starts.
	 */
	int _linkPgIdx = -1;
	public int getLinkPageIdx(){ return _linkPgIdx; }
	public FGVariable setLinkPageIdx(int value){ _linkPgIdx=value; return this; }
	
	
	/**
	 * is being used by Summary formatter to store the
	 * list of all the variables that will be displayed
	 * in the Summary mode.
	 */
	Map<FTVariableAbstract, Integer> _summary = null;    
	public Map<FTVariableAbstract, Integer> getSummary(){ return _summary; }
	public void clearSummary(){ _summary = null; }
	/**
	 * LinkedHashMap keeps insertion order, so the summary lists variables in the order they were
	 * added; adding the same variable again keeps its first position and replaces its page index.
	 */
	public void addSummary(FTVariableAbstract ftVar, int idxPage){
		if(_summary==null)
			_summary = new LinkedHashMap<>();
		_summary.put(ftVar, idxPage); 
	}
	
	

	/**
	 * computed by Arranger.
	 */
	int _dx;
	public int getDX(){ return _dx; }
	public FGVariable setDX(int dx){ _dx = dx; return this; }

	/**
	 * computed by Arranger.
	 */
	int _dy;
	public int getDY(){ return _dy; }
	public FGVariable setDY(int dy){ _dy = dy; return this; }
	
	/**
	 * computed by Arranger.
	 */
	int _w;
	public int getW(){ return _w; }
	public FGVariable setW(int w){ _w = w; return this; }

	/**
	 * computed by Arranger.
	 */
	int _h;
	public int getH(){ return _h; }
	public FGVariable setH(int h){ _h = h; return this; }

	/**
	 * computed by Arranger.
	 */
	int _xpad;
	public int getXPad(){ return _xpad; }
	public FGVariable setXPad(int xpad){ _xpad = xpad; return this; }

	/**
	 * computed by Arranger.
	 */
	int _wAll;
	public int getWAll(){ return _wAll; }
	public FGVariable setWAll(int wAll){ _wAll = wAll; return this; }

	/**
	 * computed by Arranger.
	 */
	int _hAll;
	public int getHAll(){ return _hAll; }
	public FGVariable setHAll(int hAll){ _hAll = hAll; return this; }


	/**
	 * paint the the Faultgraph and its children on the Graphics object 
	 * based on the context. Context.getFormatter(this) return the right
	 * FGFormatter to be used to paint the current (this) element.
	 * @param g, the graphics object
	 * @param context, the context to be used.
	 */
	public void paint(Graphics2D g, FGContext context){        

		// Every branch below translates g, so the transform is saved here and restored after
		// painting this element and again at the end.
		AffineTransform oldTransform = g.getTransform();
		{
			// Painting is skipped when the clip does not touch the element's own box at (_dx, 0,
			// _w, _h); a null clip means everything is drawn.
			if(g.getClip()==null || g.getClip().intersects(_dx, 0.0, _w, _h) ){
				g.translate(_dx, 0);
				context.getFormatter(this).paint(this, g, context);
				g.setTransform(oldTransform);
			}
		}

		// The subtree box starts at the origin and is _wAll by _hAll, so a clip outside it skips
		// the debug frame, the links and all children.
		if(g.getClip()==null || g.getClip().intersects(0.0, 0.0, _wAll, _hAll) ){
			if(context.isDebug()){
				Stroke oldStroke = g.getStroke();
				Color oldcolor = g.getColor();
				g.setStroke(context.getStroke(1, -1, -1, true));
				g.setColor(Color.lightGray);
				g.drawRect(0, 0, _wAll, _hAll);
				g.drawRect(_dx, 0, _w, _h);
				g.setColor(oldcolor);	
				g.setStroke(oldStroke);
			}
			
			//draw children lines from x=xPad to xpad+w
			// and y current to y next
			if(_fgChildren!=null && !_fgChildren.isEmpty()){
				Color oldcolor = g.getColor();
				try{  
					// Links end at the horizontal middle of the element's bottom edge; with _dx 40
					// and _w 100 that is x 90, y _h.
					int xDst = _dx + _w/2;
					int yDst = _h; 
					// Links start at _dy, the top of the children row, in this element's
					// coordinates.
					int ySrc = _dy;

					g.setColor(context.getForeColor(this));	
					FGVariable child;	
					for(int i=0;i<_fgChildren.size();i++){
						child = _fgChildren.get(i);
						// A child's centre in parent coordinates is its pad plus its own offset
						// plus half its width; pad 0, dx 10, w 60 gives 40.
						int xSrc = child.getXPad() + child.getDX() + child.getW()/2;
						g.drawLine(xSrc, ySrc, xSrc, yDst);                    
						g.drawLine(xSrc, yDst, xDst, yDst);
					}
				}finally{
					// The colour is restored even if a formatter call throws, so later drawing
					// does not inherit the link colour.
					g.setColor(oldcolor);
				}

				//paint children
				g.translate(0, _dy);
				FGVariable child;	
				for(int i=0;i<_fgChildren.size();i++){
					child = _fgChildren.get(i);
					g.translate(child.getXPad(), 0);
					child.paint(g, context);
					g.translate(-child.getXPad(), 0);
				}
			}
		}

		g.setTransform(oldTransform);
	}

	/*
	 *  just an helper toString mainly used in tests
	 */
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append(getVar().getName());
		sb.append(" [dx=").append(_dx);
		sb.append(", dy=").append(_dy);
		sb.append(", w=").append(_w);
		sb.append(", h=").append(_h);
		sb.append(", wA=").append(_wAll);
		sb.append(", hA=").append(_hAll);
		sb.append(", xp=").append(_xpad);
		sb.append("]");		return sb.toString();		
	}
}
