/*
 * Draws a block of text inside an element's box. paint moves the origin to the box's top-left
 * corner and applies the element's AlgaTransform about the box centre. paintText then fills the
 * background when the element is opaque and draws each newline-separated line with the chosen
 * size, style and alignments. The caller's transform, colour and font are restored afterwards,
 * even on failure. Alignments serialize to their lower-case names, and copy carries every text
 * setting.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.graph;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.StringTokenizer;

public class AlgaText extends AlgaForm
{
	public enum VAlignement
	{
		TOP,
		MIDDLE,
		BOTTOM;
		String _xml = toString().toLowerCase();
		public String toXML(){return _xml;}
		/**
		 * Returns null when the code matches no lower-case name.
		 */
		public static VAlignement fromXML(String code) {
			for (VAlignement value : values()) {
				if (value._xml.equals(code)) {
					return value;
				}
			}
			return null;
		}
	}
	public enum HAlignement
	{
		LEFT,
		CENTER,
		RIGHT;
		String _xml = toString().toLowerCase();
		public String toXML(){return _xml;}
		public static HAlignement fromXML(String code) {
			for (HAlignement value : values()) {
				if (value._xml.equals(code)) {
					return value;
				}
			}
			return null;
		}
	}
	VAlignement _verticalAlignement = VAlignement.TOP;
	HAlignement _horizontalAlignement = HAlignement.LEFT;
	int _fontSize = 12;
	boolean _fontBold = false;
	boolean _fontItalic = false;
	String _text;
	
	/************************************/
	public AlgaText(){
		super(Type.TEXT);
	}
	public String getText(){ return _text; }
	public AlgaText setText(String text){ _text = text; return this;}
	
	/************************************/	
	@Override
	public String getTooltip(AltaEquipment owner, int x, int y) {
		return "[Text]:" + _text;
	}
	/************************************/	
	public VAlignement getVerticalAlignement(){ return _verticalAlignement;}
	public AlgaText setVerticalAlignement(VAlignement align){_verticalAlignement = align; return this;}
	public HAlignement getHorizontalAlignement(){return _horizontalAlignement;}
	public AlgaText setHorizontalAlignement(HAlignement align){ _horizontalAlignement = align; return this;}
	public int getFontSize() { return _fontSize; }
	public boolean isFontBold() { return _fontBold;}
	public boolean isFontItalic() { return _fontItalic; }
	public AlgaText setFont(int size, boolean bold, boolean italic) 
	{
		_fontSize = size;
		_fontBold = bold;
		_fontItalic = italic;
		return this;
	}
	
	/************************************/	
	public AlgaText getCopy(boolean withDepth, CopyUtility util) {
		AlgaText result = new AlgaText();
		result.copy(this, withDepth, util);
		return result;
	}
	/**
	 * Copies the base fields first; text settings are taken only when the source is also an
	 * AlgaText, so any other source leaves this object's defaults in place.
	 */
	protected void copy(AlgaGraph grfsrc, boolean withDepth, CopyUtility util) {
		super.copy(grfsrc, withDepth, util);
		
		if ( grfsrc instanceof AlgaText ) {
			AlgaText src = (AlgaText)grfsrc;
			this._verticalAlignement = src._verticalAlignement;
			this._horizontalAlignement = src._horizontalAlignement;
			this._fontSize = src._fontSize;
			this._fontBold = src._fontBold;
			this._fontItalic = src._fontItalic;
			this._text = src._text;
		}
	}
	
	/************************************/	
	public void paint(Graphics2D g, AlgaContext context) {
		AffineTransform oldTransform = g.getTransform();
		try {
			// Turns the centre-based position into a top-left origin, so that in local coordinates
			// the transform centre is (w/2, h/2).
			g.translate(getCX()-getW()/2, getCY()-getH()/2);
			_transform.prepareGraphics(g,getW()/2, getH()/2);
			paintText(g, context);
			if (isSelected() && context.isDisplay()) {
				paintSelectionCorner(g, context, 0,0,getW(),getH());
			}
		} finally {
			//restaure l'etat graphique passé en paramètre
			g.setTransform(oldTransform);
		}	
	}
	private void paintText(Graphics2D g, AlgaContext context){
		Color oldColor = g.getColor();
		Font oldFont = g.getFont();
		try{
			if( isOpaque() ){
				g.setColor( getBackground());
				g.fillRect( 0, 0, getW(), getH());
			}
			g.setColor( getForeground());
			// Style bits are 1 for bold, 2 for italic and 3 for both, the same values as Font.BOLD
			// and Font.ITALIC.
			int style = 0;
			if( isFontBold() )  style = 1;
			if( isFontItalic()) style += 2;
			Font font = context.getFont(null, style,getFontSize());
			g.setFont(font);
			FontMetrics fmetrics = g.getFontMetrics(font);
			// For TOP, the first baseline sits one line height below the top of the box.
			int y = fmetrics.getHeight();
			int h = getH();
			int w = getW();
			// StringTokenizer returns no empty tokens, so consecutive newlines produce no blank
			// line.
			StringTokenizer stoken = new StringTokenizer(_text, "\n");
			
			switch( getVerticalAlignement() ){
			case BOTTOM: 
				y = h;
				break;
			case MIDDLE: 
				// Places the span from the first baseline to the last around the middle of the
				// box: with h=60, three lines and a line height of 15, the first baseline is (60 -
				// 2*15)/2 = 15.
				y = (h - (stoken.countTokens()-1) * fmetrics.getHeight())/2;
				break;
			}
			while( stoken.hasMoreTokens() ){
				String token = stoken.nextToken();
				switch( getHorizontalAlignement() ){
				case LEFT:
					g.drawString(token, 0, y);
					break;
				case CENTER:
					// Centres each line on its own measured width.
					g.drawString(token, (w-fmetrics.stringWidth(token))/2, y);
					break;
				case RIGHT:
					g.drawString(token, w-fmetrics.stringWidth(token), y);
					break;
				}
				y += fmetrics.getHeight();
			}
		}
		finally{
			g.setFont(oldFont);
			g.setColor(oldColor);
		}
	}
}
