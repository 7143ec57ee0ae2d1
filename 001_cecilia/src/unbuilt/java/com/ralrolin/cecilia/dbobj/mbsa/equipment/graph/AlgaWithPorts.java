/*
 * Base for drawn elements that expose flow ports and carry a name label. Subclasses supply the
 * label, its colour, the point of each flow and the flow under a position. This class places the
 * label around the element according to NamePosition, adds the label's rectangle to the bounds and
 * widens the hit test. In an edit view, getCtrlMouse starts link creation when it finds a port.
 * prepareTextBounds stores the label placement in _textBounds, and every label measurement calls
 * it first.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.graph;

import com.ralrolin.cecilia.dbobj.mbsa.component.gui.NamePosition;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditView;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentView;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.mouse.DelegateMouseLinkCreate;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public abstract class AlgaWithPorts extends AlgaDraw{
    NamePosition _namePosition = NamePosition.TOP;
    
    /**********************************/
    public NamePosition getNamePosition(){ return _namePosition;}
    public AlgaWithPorts setNamePosition( NamePosition namePosition){
        _namePosition = namePosition;
        return this;
    }
    
    /**********************************/
    protected void copy(AlgaGraph grfsrc, boolean withDepth, CopyUtility util) {
        super.copy(grfsrc, withDepth, util);
        
        if( grfsrc instanceof AlgaWithPorts ){
            AlgaWithPorts src = (AlgaWithPorts)grfsrc;
            this._namePosition = src._namePosition;
        }
    }
    /**********************************/
	abstract public Pt getPoint(AltaFlow flow);
	abstract public AltaFlow getFlowAt( int x, int y );
    /**********************************/
	public Font getFont(AlgaContext context){
		// Passes no font name, style 0 (plain) and a size argument of -1 to the context.
		return context.getFont(null, 0, -1);
	}
	
	abstract protected String getLabel();
	abstract protected Color getColor(AlgaContext context);
	
	/**********************************/
    protected void paintLabel(Graphics g, AlgaContext context)
    {
        Font font = getFont(context);
        
        String name = getLabel();
        prepareTextBounds(g, font, name);
        Font oldFont = g.getFont();
	    Color oldColor = g.getColor();
        try{
        	g.setColor(getColor(context));
            g.setFont(font);
            
            g.drawString(name, _textBounds.x, _textBounds.y);
        }
        finally{
            g.setColor(oldColor);
            g.setFont(oldFont);
        }
    }

    /*********************************/
    Rectangle _textBounds = null;
    private void prepareTextBounds(Graphics g, Font f, String name) 
    //precondition, rectangles are up to date with respect to transform
    {
        FontMetrics fmetrics = g.getFontMetrics(f);
        int w,h;
        // Under a quarter turn the element's width and height swap.
        if( getTransform().isRotate()){
            w = getH();
            h = getW();
        }
        else{
            w = getW();
            h = getH();
        }
        int wtext = fmetrics.stringWidth(name);
        int htext = fmetrics.getHeight();
        int x, y;
        switch( getNamePosition() ){
        case BOTTOM:
            x = getX() + w/2 - wtext/2;
            y = getY()+ h + htext - fmetrics.getAscent() + 8;
            break;
        case CENTER:
            x = getX() + w/2 -wtext/2;
            y = getY() + (h + htext)/2;
            break;
        case RIGHT:
            // RIGHT and LEFT leave a 5-pixel gap from the element. CENTER, RIGHT and LEFT set the
            // baseline at (h + htext)/2, so h=40 and htext=14 put it 27 below getY().
            x = getX() + w + 5;
            y = getY() + (h + htext)/2;
            break;
        case LEFT:
            x = getX() -wtext - 5;
            y = getY() + (h + htext)/2;
            break;
        default:
            // TOP and any other position centre the label, with its baseline 5 pixels above the
            // element.
            x = getX() + w/2 - wtext/2;
            y = getY() - 5;
            break;
        }
        
        _textBounds = new Rectangle(x,y,wtext,htext);
    }
    private Rectangle getTextBound(){
        // Turns the stored baseline anchor into a top-left rectangle by subtracting the text
        // height.
        return new Rectangle(_textBounds.x, _textBounds.y - _textBounds.height,_textBounds.width, _textBounds.height);
    }
    public Rectangle getTextBounds(Graphics g) 
    {
        // Measures with a fixed 12-point plain Courier font, not the context font that paintLabel
        // draws with.
        Font f = new Font("Courier", Font.PLAIN, 12);
        String name = getLabel();
        prepareTextBounds(g, f, name);
        return getTextBound();
    }

    @Override
    public Rectangle getBounds(Graphics g) {
        Rectangle superBounds = super.getBounds(g);
        
        // Without a Graphics the label cannot be measured, so only the base bounds are returned.
        if (g != null) {
            Font f = new Font("Courier", Font.PLAIN, 12);
            String name = getLabel();
            prepareTextBounds(g, f, name);
            
            return superBounds.union(getTextBound());
        } else {
            return superBounds;
        }
    }
    @Override
    public boolean contains(int x, int y){
    	Rectangle possible = new Rectangle(getSelectBounds());
    	// Grows the selection rectangle by 4 on each side, so hits just outside the outline still
    	// count.
    	possible.grow(4,4);
    	return possible.contains(x,y);
    }
    
	@Override
	public AltaContentView.DelegateMouse getCtrlMouse(int x, int y, AltaContentView view) {
		AltaFlow flow = getFlowAt(x, y);
	
		// Link creation starts only when a port lies under the point and the view is an edit view,
		// and it is anchored at the port's point; otherwise the base behaviour applies.
		if (flow != null && view instanceof AltaContentEditView) {
			return new DelegateMouseLinkCreate(this, flow, getPoint(flow));
		}
		return super.getCtrlMouse(x, y, view);
	}
}
