/*
 * Draws the shared parts of the classic fault-tree node look: fixed box dimensions, a label drawn
 * as at most three wrapped lines, and two static outline shapes. The box width and height are read
 * once, when the class loads, from system properties and then doubled, so every subclass and shape
 * built in a static block uses the same numbers. Label painting runs through one reusable line
 * formatter per instance. Call prepare on it first, then format once per source line, then
 * finnish, which prints the held last line and releases the graphics context.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.grf.formater;

import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGContext;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGFormatter;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGVariable;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.StringTokenizer;

public abstract class FGFormatterClassicAbstract extends FGFormatter 
{
	/**
	 * Scale applied to the configured sizes; the +1 in the formulas below makes each final
	 * dimension odd, e.g. the default width 88*2+1 = 177.
	 */
	protected static final int __FACTOR=2;
	public static final String DEFAULT_RECT_WIDTH="88";
	public static final String PROP_RECT_WIDTH="cecilia.ft.gui.formatter.ClassicWidth";
	
	/**
	 * Integer.getInteger falls back to the default when the property is absent or not a valid
	 * integer; the value is fixed at class load, so later property changes have no effect.
	 */
	public static int __WIDTH = Integer.getInteger(PROP_RECT_WIDTH,Integer.parseInt(DEFAULT_RECT_WIDTH)) *__FACTOR+1;

	public static final String DEFAULT_RECT_HEIGHT="42";
	public static final String PROP_RECT_HEIGHT="cecilia.ft.gui.formatter.ClassicHeight";
	/**
	 * Default height becomes 42*2+1 = 85.
	 */
	public static int __HEIGHT = Integer.getInteger(PROP_RECT_HEIGHT,Integer.parseInt(DEFAULT_RECT_HEIGHT)) *__FACTOR+1;

	
	
	
	public static int __TOPLINK = 12;
	/**
	 * Donne la place pour la selection graphique
	 *
	 */
	protected int getSelectWidth()
	{
		return __WIDTH;
	}
	/**
	 * Donne la place pour la selection graphique
	 *
	 */
	protected int getSelectHeight()
	{
		return __HEIGHT;
	}
	

	/**
	 * Calcul la place recquise par le select
	 *
	 */
	@Override
	public Dimension computeSizeSelect(FGVariable var,Graphics2D g,FGContext context)
	{		
		// The selection area does not depend on the variable or font; it is always the fixed box
		// size.
		return new Dimension(getSelectWidth(),getSelectHeight());
	}
	

	protected int computeWidthForName(FGVariable var,Graphics2D g)
	{
		
		// Pixel width of the variable name in the graphics context's current font.
		return g.getFontMetrics().stringWidth(var.getVar().getName());
	}

		
	/**
	 * Line sink that draws wrapped lines relative to the current origin and keeps at most _maxLine
	 * of them, marking the output with " ..." when more text follows.
	 */
	static class FormatterLineLimited extends  FormatterLine
	{
		Graphics2D _g;
		FontMetrics _fmetrics;
		int _nbrLine;
		int _startY;
		String _currentLine;
		boolean _appendEOL;
		int			_maxLine;
		boolean 	_atLeft;
		
		
		
		public void prepare( Graphics2D g,int startY,int maxLine,boolean atLeft)
		{
			_g = g;
			Font f = g.getFont();	
			_fmetrics = g.getFontMetrics(f);
			_startY = startY;
			_nbrLine = 0;
			_maxLine = maxLine;
			_atLeft = atLeft;
			_appendEOL = false;
		}
		
		protected int computeLength(String text)
		{
			return _fmetrics.stringWidth(text);
		}
		
		protected void appendLine(String line) 
		{
			if ( _nbrLine==_maxLine)
			{
				_appendEOL = true;
			} else
			{
				_currentLine = line;
				_nbrLine++;
				if (_nbrLine<_maxLine)
				{
					printLine();
				}
			}
		}
		
		private void printLine() {
			int wtext= _fmetrics.stringWidth(_currentLine);
			int htext = _fmetrics.getHeight();			
			
			if (_atLeft)
			{
				_g.drawString(_currentLine,0,_startY+(_nbrLine-1)*htext);	
			}else
			{
				_g.drawString(_currentLine,-wtext/2,_startY+(_nbrLine-1)*htext);				
			}
		}
		
		public boolean couldStopped()
		{
			return _appendEOL;
		}
		
		/**
		 * Prints the held last line only when the limit was reached. If fewer lines came in, each
		 * one was already drawn.
		 */
		public void finnish()
		{
			if ( _nbrLine==_maxLine)
			{
				if (_appendEOL) _currentLine += " ...";
				printLine();
			}
			_g = null;
			_fmetrics = null;
			
		}
		
	}
	
	/**
	 * Shared mutable state, so label painting on one instance must not run from two threads at the
	 * same time.
	 */
	FormatterLineLimited _labelFormatter = new FormatterLineLimited(); 
	
	protected void paintLabel(FGVariable var,Graphics2D g,FGContext context,int yFirstLine)
	{
		String label = var.getVar().getLabel();
		// An empty label draws nothing and leaves the formatter untouched.
		if ( label.isEmpty())
		{
			return;
		}
		paintMultilineText(label,g,yFirstLine,__WIDTH,false);
	}


	/**
	 * Multiline text
	 * 
	 * @param label
	 * @param g
	 * @param yFirstLine : first line starting at this position
	 * @param limit : with of the text
	 * @param atLeft : true if start at left
	 */
	protected void paintMultilineText(String label,Graphics2D g,int yFirstLine,int limit,boolean atLeft) 
	{
		// Labels are limited to three lines.
		_labelFormatter.prepare(g, yFirstLine,3, atLeft);


		StringTokenizer strTokLine = new StringTokenizer(
				label, "\n", false);
		while (strTokLine.hasMoreTokens()) {
			// Lines that are blank after trimming are skipped, so they take up no line slot.
			String line = strTokLine.nextToken().trim();
			if ( line.isEmpty())
			{
				continue;
			}			
			_labelFormatter.format(line, limit);
			// After the line limit has overflowed, the rest of the text cannot show, so reading
			// stops.
			if (_labelFormatter.couldStopped())
			{
				break;
			}

		}
		
		// Needed even when nothing overflowed: the third line is only drawn here.
		_labelFormatter.finnish();

	}

	
	

	// paramatres des symboles 
	protected static int SYM_SIZE = 36;
	protected static int SYM_BOT = 36;

	
	
	public static int __TRANSFER_UNIT = 16;
	
	
	protected static  GeneralPath SHAPE_TRANSFERT;
	
	
	protected static GeneralPath SHAPE_UP;
	
	static {		
		// With the defaults, xOut = -88 and yOut = 42 (the box's left and bottom edges from
		// centre). The path draws a triangle with its apex at (-72,74) and base from (-88,90) to
		// (-56,90), plus a stem up to (-72,42).
		int xOut = -__WIDTH/2;
		int yOut = __HEIGHT/2;		
		SHAPE_TRANSFERT = new GeneralPath();
		SHAPE_TRANSFERT.moveTo(xOut+__TRANSFER_UNIT*1,yOut+__TRANSFER_UNIT*2);
		SHAPE_TRANSFERT.lineTo(xOut,yOut+__TRANSFER_UNIT*3);
		SHAPE_TRANSFERT.lineTo(xOut+__TRANSFER_UNIT*2,yOut+__TRANSFER_UNIT*3);
		SHAPE_TRANSFERT.lineTo(xOut+__TRANSFER_UNIT*1,yOut+__TRANSFER_UNIT*2);
		SHAPE_TRANSFERT.lineTo(xOut+__TRANSFER_UNIT*1,yOut);
		
		xOut = 0;
		yOut = -4;		
		SHAPE_UP = new GeneralPath();
		// With SYM_SIZE 36 and SYM_BOT 36: two shafts at x = ±7 run from y = -4 up to -25, and a
		// chevron runs from (-18,-25) to the tip (0,-36) to (18,-25). The arrow lies entirely
		// above its origin.
		int browseH = SYM_BOT - 4;		
		SHAPE_UP.moveTo(xOut-SYM_SIZE/5,yOut);
		SHAPE_UP.lineTo(xOut-SYM_SIZE/5,yOut-browseH*2/3);			
		SHAPE_UP.moveTo(xOut+SYM_SIZE/5,yOut);
		SHAPE_UP.lineTo(xOut+SYM_SIZE/5,yOut-browseH*2/3);
		SHAPE_UP.moveTo(xOut-SYM_SIZE/2,yOut-browseH*2/3);
		SHAPE_UP.lineTo(xOut,yOut-browseH);
		SHAPE_UP.lineTo(xOut+SYM_SIZE/2,yOut-browseH*2/3);		
	}


	

}
