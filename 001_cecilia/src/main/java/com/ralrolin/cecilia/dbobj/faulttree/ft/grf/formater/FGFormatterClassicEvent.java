/*
 * Draws a fault-tree event node in the classic style and reports how much space it needs. The
 * event style picks one of four outlines centred on the origin, each with an inset twin that is
 * drawn inside it when the event is inspected. paint moves the origin to the top centre and, for a
 * linked root, draws an upward arrow, then moves to the symbol centre for the shape and name.
 * Around the shape it draws optional dormant and probability values and a label, chosen by context
 * options. computeSizeDisplay reserves the same vertical bands that paint draws into.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.grf.formater;

import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGContext;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGVariable;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTEvent;
import com.ralrolin.cecilia.dbobj.general.law.Param;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

public class FGFormatterClassicEvent extends FGFormatterClassicAbstract 
{


	/**
	 * Inset in pixels of the inner outlines from their outer shapes.
	 */
	private static final int MARGE_DORMANT = 4;
	
	private static GeneralPath BASIC_SHAPE; 
	private static GeneralPath BASIC_SHAPE_DORMANT;
	
	private static GeneralPath UNDEVELOPED_SHAPE;
	private static GeneralPath UNDEVELOPED_SHAPE_DORMANT;
	
	private static GeneralPath HOUSE_SHAPE; 
	private static GeneralPath HOUSE_SHAPE_DORMANT;
	
	private static Shape CONDITION_SHAPE; 
	private static Shape CONDITION_SHAPE_DORMANT; 
	
	static 
	{
		
		
	// Les lozenges
		// Lozenge haut, centre, en w/2, h/2
		BASIC_SHAPE = new GeneralPath();
		// Diamond touching the box edges; with the defaults its corners are (0,-42), (88,0),
		// (0,42) and (-88,0).
		BASIC_SHAPE.moveTo(0,-__HEIGHT/2);
		BASIC_SHAPE.lineTo(__WIDTH/2,0);
		BASIC_SHAPE.lineTo(0,+__HEIGHT/2);
		BASIC_SHAPE.lineTo(-__WIDTH/2,0);
		BASIC_SHAPE.closePath();
	
		

		BASIC_SHAPE_DORMANT = new GeneralPath();
		// Top and bottom move in by 4 and the side points by 8, e.g. (0,-38) and (80,0).
		BASIC_SHAPE_DORMANT.moveTo(0,-__HEIGHT/2+MARGE_DORMANT);
		BASIC_SHAPE_DORMANT.lineTo(__WIDTH/2-8,0);
		BASIC_SHAPE_DORMANT.lineTo(0,+__HEIGHT/2-MARGE_DORMANT);
		BASIC_SHAPE_DORMANT.lineTo(-__WIDTH/2+8,0);
		BASIC_SHAPE_DORMANT.closePath();
		
		// Les undeveloppé
		UNDEVELOPED_SHAPE = new  GeneralPath();
		UNDEVELOPED_SHAPE.moveTo(0,-__HEIGHT/2);
		UNDEVELOPED_SHAPE.lineTo(__WIDTH/2,0);
		UNDEVELOPED_SHAPE.lineTo(0,+__HEIGHT/2);
		UNDEVELOPED_SHAPE.lineTo(-__WIDTH/2,0);
		UNDEVELOPED_SHAPE.closePath();
		
		// Two open inner strokes from top to bottom through (±72,0) mark the undeveloped diamond;
		// they are not filled as separate areas.
		UNDEVELOPED_SHAPE.moveTo(0,-__HEIGHT/2);
		UNDEVELOPED_SHAPE.lineTo(__WIDTH/2-16,0);
		UNDEVELOPED_SHAPE.lineTo(0,+__HEIGHT/2);
		UNDEVELOPED_SHAPE.moveTo(0,-__HEIGHT/2);
		UNDEVELOPED_SHAPE.lineTo(-__WIDTH/2+16,0);
		UNDEVELOPED_SHAPE.lineTo(0,+__HEIGHT/2);
		

		UNDEVELOPED_SHAPE_DORMANT = new GeneralPath();
		UNDEVELOPED_SHAPE_DORMANT.moveTo(0,-__HEIGHT/2+MARGE_DORMANT);
		UNDEVELOPED_SHAPE_DORMANT.lineTo(__WIDTH/2-24,0);
		UNDEVELOPED_SHAPE_DORMANT.lineTo(0,+__HEIGHT/2-MARGE_DORMANT);
		UNDEVELOPED_SHAPE_DORMANT.lineTo(-__WIDTH/2+24,0);
		UNDEVELOPED_SHAPE_DORMANT.closePath();

	
	// La maison		
		HOUSE_SHAPE= new  GeneralPath();
		// Pentagon with its apex at the top centre, shoulders at y = 0 on both box edges, and a
		// flat bottom on the lower box edge.
		HOUSE_SHAPE.moveTo(0,-__HEIGHT/2);		
		HOUSE_SHAPE.lineTo(__WIDTH/2,0);
		HOUSE_SHAPE.lineTo(__WIDTH/2,__HEIGHT/2);
		HOUSE_SHAPE.lineTo(-__WIDTH/2,__HEIGHT/2);
		HOUSE_SHAPE.lineTo(-__WIDTH/2,0);
		HOUSE_SHAPE.closePath();	
		
		HOUSE_SHAPE_DORMANT= new  GeneralPath();
		HOUSE_SHAPE_DORMANT.moveTo(0,-__HEIGHT/2+8);		
		HOUSE_SHAPE_DORMANT.lineTo(__WIDTH/2-4,+4);
		HOUSE_SHAPE_DORMANT.lineTo(__WIDTH/2-4,__HEIGHT/2-4);
		HOUSE_SHAPE_DORMANT.lineTo(-__WIDTH/2+4,__HEIGHT/2-4);
		HOUSE_SHAPE_DORMANT.lineTo(-__WIDTH/2+4,+4);
		HOUSE_SHAPE_DORMANT.closePath();
	// Le cercle 
		CONDITION_SHAPE = new Ellipse2D.Double(-__WIDTH/2,-__HEIGHT/2, __WIDTH, __HEIGHT);
		// Inset by MARGE_DORMANT+2 = 6 on each side, so its width and height shrink by 12.
		CONDITION_SHAPE_DORMANT = new Ellipse2D.Double(
				-__WIDTH/2+MARGE_DORMANT+2,-__HEIGHT/2+MARGE_DORMANT+2, 
				__WIDTH-2*MARGE_DORMANT-4, __HEIGHT-2*MARGE_DORMANT-4);
	
	}
	

	
	
	/**
	 * True when the event is either inspected or in-flight tested; a variable with no event counts
	 * as neither.
	 */
	private boolean isInted(FGVariable var)
	{
		FTEvent ftEvent = var.getVar().getEvent();
		if ( ftEvent==null)
		{
			return false;
		}
		if (ftEvent.isInspected())
		{
			return true;
		}
		if (ftEvent.isInflightTested())
		{
			return true;
		}
		return false;
	}

	private boolean isInspected(FGVariable var)
	{
		FTEvent ftEvent = var.getVar().getEvent();
		if ( ftEvent==null)
		{
			return false;
		}
		if (ftEvent.isInspected())
		{
			return true;
		}
		return false;
	}
	
	private boolean isInflightTested(FGVariable var)
	{
		FTEvent ftEvent = var.getVar().getEvent();
		if ( ftEvent==null)
		{
			return false;
		}
		if (ftEvent.isInflightTested())
		{
			return true;
		}
		return false;
	}
	
	
	
	/**
	 * When both flags are set, the inspected parameter takes precedence over the in-flight one.
	 */
	private Param getParamInted(FGVariable var)
	{
		FTEvent ftEvent = var.getVar().getEvent();
		if ( ftEvent==null)
		{
			return null;
		}
		if (ftEvent.isInspected())
		{
			return ftEvent.getInspected();
		}
		if (ftEvent.isInflightTested())
		{
			return ftEvent.getInflightTested();
		}
		return null;
	}
	
	
	
	/**
	 * A variable with no event, or an unlisted style, gets the plain diamond.
	 */
	private Shape getShape(FGVariable var) 
	{
		FTEvent ftEvent = var.getVar().getEvent();
		if ( ftEvent==null)
		{
			return BASIC_SHAPE;
		}
		
		switch (ftEvent.getStyle())
		{
		case CONDITIONNING:
			return CONDITION_SHAPE;
			
		case UNDEVELOPED:
			return UNDEVELOPED_SHAPE;
			
		case EXTERNAL:
			return HOUSE_SHAPE;

		default:
			return BASIC_SHAPE;
		
		}
	}
	
	
	
	
	
	
	/**
	 * Same style choice as getShape, returning the inset companion outline.
	 */
	private Shape getShapeDormant(FGVariable var) 
	{
	
		FTEvent ftEvent = var.getVar().getEvent();
		if ( ftEvent==null)
		{
			return BASIC_SHAPE_DORMANT;
		}
		
		switch (ftEvent.getStyle())
		{
		case CONDITIONNING:
			return CONDITION_SHAPE_DORMANT;
			
		case UNDEVELOPED:
			return UNDEVELOPED_SHAPE_DORMANT;
			
		case EXTERNAL:
			return HOUSE_SHAPE_DORMANT;

		default:
			return BASIC_SHAPE_DORMANT;
		
		}
		
	}	
	
	
	
	
	
	
	
	
	

	
	@Override
	public void paint(FGVariable var, Graphics2D g, FGContext context) {
		// Transform, colour and stroke are saved here and restored in finally, so the caller's
		// context is unchanged even if painting throws.
		AffineTransform oldTransform = g.getTransform();
		Color oldColor = g.getColor();
		Stroke oldStroke = g.getStroke();
		try
		{
	    	Font f = g.getFont();	    	
	    	FontMetrics fmetrics = g.getFontMetrics(f);
			int htext = fmetrics.getHeight();
			// haut centre
			g.translate(var.getW()/2,0);
			// La fleche
			if ( var.getParent()==null?true:false)
			{
				// Only a root variable with a link gets the arrow. Translating down by SYM_BOT
				// first places the arrow, which extends upward, within the top 36 pixels, and
				// shifts the symbol below it.
				if ( var.getVar().getLink()!=null)
				{
	 			g.setColor(context.getForeColor(var));
				g.translate(0,SYM_BOT);
				g.draw(SHAPE_UP);
				}			
			}
			// le rectangle recouvrant 
			g.translate(0,__HEIGHT/2);
			// The origin is now the symbol centre after moving down half the box height. Filling
			// before drawing the outline keeps the outline on top.
			g.setColor(context.getBackColor(var));
			Shape symbol = getShape(var);
			g.fill(symbol);
			// Le contour et le texte
			g.setColor(context.getForeColor(var));	    		    	
			// In-flight tested events get an outline drawn with a separate stroke obtained from
			// the context.
			if (isInflightTested(var))
			{
				g.setStroke(context.getStroke(4, -1, -1, false));
			}
			g.draw(symbol);
			// Inspected events get the inset second outline inside the main one.
			if (isInspected(var))
			{
				g.draw(getShapeDormant(var));
			}
			String name = var.getVar().getName();
			int wtext= fmetrics.stringWidth(name);				
			// Centred horizontally; a baseline at half the font height puts the text roughly on
			// the centre line.
			g.drawString(name,-wtext/2, htext/2);
	
			// Le bas gauche le cumul introduce dormente
			if ( isInted(var)&&context.withOption(FGContext.FormatterOption.DORMANT))
			{
				// If no parameter is found, NaN is passed to the context formatter.
				double dormant = Double.NaN;
				Param param=getParamInted(var);
				if ( param!=null)
				{
					dormant = context.evaluate(param);
				}				
				String append = context.formatDouble(dormant);					
				// One text line below the shape's lower edge, starting at the box's left edge.
				g.drawString(append,-__WIDTH/2,__HEIGHT/2+htext);
			}
			
			// le bas droit : la probabilité
			if ( context.withOption(FGContext.FormatterOption.PROBA))
			{
				double proba = var.getVar().getProbability();					
				String append = context.formatDouble(proba);
				int wtext1= fmetrics.stringWidth(append);
				// Right-aligned so the text ends on the box's right edge, on the same row as the
				// dormant value.
				g.drawString(append,__WIDTH/2-wtext1,__HEIGHT/2+htext);
			}			 		
			// Le label en dessous
			if ( context.withOption(FGContext.FormatterOption.LABEL))
			{
				// The label begins a further text line below the value row and is centred on x =
				// 0.
				paintLabel(var, g, context,__HEIGHT/2+2*htext);
			}
		}finally
		{
		// Restores the saved state in all cases.
		g.setColor(oldColor);
		g.setStroke(oldStroke);
		g.setTransform(oldTransform);
		}
		
		
	}


	@Override
	public Dimension computeSizeDisplay(FGVariable var, Graphics2D g,
			FGContext context) {
		// Width is at least the fixed box width; a longer name widens it.
		int width = computeWidthForName(var,g);
		if ( width<__WIDTH)
		{
			width=__WIDTH;
		}
		// The box plus 3.5 text lines, using integer arithmetic: with a 14-pixel font height, 85 +
		// 98/2 = 134.
		int height = __HEIGHT+g.getFontMetrics().getHeight()*7/2;
		// root?
		if ( var.getParent()==null?true:false)
		{
			// Matches paint: a linked root gets SYM_BOT (36) more, e.g. 134 becomes 170.
			if ( var.getVar().getLink()!=null)
			{
				height +=SYM_BOT;
			}			
		}		
		return new Dimension(width,height );
	}

	


}
