package com.ralrolin.cecilia.dbobj.mbsa.equipment.graph;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.StringTokenizer;

public class AlgaText extends AlgaForm {
	
	/**
	 * @enumeration AlgaText.VAlignement
	 */
	public enum VAlignement {
		TOP, MIDDLE, BOTTOM;
		String _xml = toString().toLowerCase();
		public String toXML() {
			return _xml;
		}
		/**
		 * Returns null for an unknown or null code, so callers must supply their own default.
		 */
		public static VAlignement fromXML(String code) {
			for (VAlignement value : VAlignement.values()) {
				if (value._xml.equals(code)) {
					return value;
				}
			}
			return null;
		}
	}
	
	/**
	 * @enumeration AlgaText.HAlignement
	 */
	public enum HAlignement {
		LEFT, CENTER, RIGHT;
		String _xml = toString().toLowerCase();
		public String toXML() {
			return _xml;
		}
		public static HAlignement fromXML(String code) {
			for (HAlignement value : HAlignement.values()) {
				if (value._xml.equals(code)) {
					return value;
				}
			}
			return null;
		}
	}
	
	VAlignement	_verticalAlignement = VAlignement.TOP;
	HAlignement	_horizontalAlignement = HAlignement.LEFT;
	int			_fontSize = 12;
	boolean		_fontBold;
	boolean		_fontItalic = false;
	String 		_text;
	
	/**
	 * Constructs a new {@link  AlgaText}.
	 */
	public AlgaText() {
		super(AlgaForm.Type.TEXT);
		_fontBold = false;
	}
	
	/**
	 * Gets the Text.
	 * @return the Text.
	 */
	public String getText() {
		return _text;
	}
	
	/**
	 * Sets the Text.
	 * @param text The Text to set.
	 * @return the current {@link AlgaText} to use infix.
	 */
	public AlgaText setText(String text) {
		_text = text;
		return this;
	}
	
	public String getTooltip(AltaEquipment owner, int x, int y) {
		// Shows the same text whatever point is asked for; the owner and coordinates are not used.
		return "[Text]:" + _text;
	}
	
	/**
	 * Gets the VerticalAlignement.
	 * @return the VerticalAlignement.
	 */
	public VAlignement getVerticalAlignement() {
		return _verticalAlignement;
	}
	
	/**
	 * Sets the VerticalAlignement to align.
	 * @param align The VerticalAlignement to set.
	 */
	public AlgaText setVerticalAlignement(VAlignement align) {
		_verticalAlignement = align;
		return this;
	}
	
	/**
	 * Gets the HorizontalAlignement.
	 * @return the HorizontalAlignement.
	 */
	public HAlignement getHorizontalAlignement() {
		return _horizontalAlignement;
	}
	
	/**
	 * Sets the HorizontalAlignement to align.
	 * @param align The HorizontalAlignement to set.
	 */
	public AlgaText setHorizontalAlignement(HAlignement align) {
		_horizontalAlignement = align;
		return this;
	}
	
	/**
	 * @return Returns the fontSize.
	 */
	public int getFontSize() {
		return _fontSize;
	}
	
	/**
	 * @return Returns the fontBold.
	 */
	public boolean isFontBold() {
		return _fontBold;
	}
	
	/**
	 * @return Returns the fontItalic.
	 */
	public boolean isFontItalic() {
		return _fontItalic;
	}
	
	/**
	 * @param fontSize The fontSize to set.
	 * @param isBold true for a bold font.
	 * @param isItalic true for an italic font.
	 * @return the current {@link AlgaText}to use infix.
	 */
	public AlgaText setFont(int fontSize, boolean isBold, boolean isItalic) {
		_fontSize = fontSize;
		_fontBold = isBold;
		_fontItalic = isItalic;
		return this;
	}
	
	public AlgaText getCopy(boolean withDepth, CopyUtility util) {
		AlgaText result = new AlgaText();
		result.copy(this, withDepth, util);
		return result;
	}
	
	protected void copy(AlgaGraph grfsrc, boolean withDepth, CopyUtility util) {
		super.copy(grfsrc, withDepth, util);
		// Only an AlgaText source brings the text and font settings; another form copies just the
		// base fields.
		if (grfsrc instanceof AlgaText src) {
			_verticalAlignement = src._verticalAlignement;
			_horizontalAlignement = src._horizontalAlignement;
			_fontSize = src._fontSize;
			_fontBold = src._fontBold;
			_fontItalic = src._fontItalic;
			_text = src._text;
		}
	}
	
	public void paint(Graphics2D g, AlgaContext context) {
		AffineTransform oldTransform = g.getTransform();
		try {
			// Moves the origin to the top-left corner of the box, so the half width and height
			// passed next are the centre around which the transform works.
			g.translate(getCX() - getW() / 2, getCY() - getH() / 2);
			_transform.prepareGraphics(g, getW() / 2, getH() / 2);
			paintText(g, context);
			if (isSelected() && context.isDisplay()) {
				paintSelectionCorner(g, context, 0, 0, getW(), getH());
			}
		} finally {
			// Restoring in finally keeps the translation and rotation from leaking into the next
			// form painted on the same Graphics, even if painting throws.
			g.setTransform(oldTransform);
		}
	}
	
	private void paintText(Graphics2D g, AlgaContext context) {
		Color oldColor = g.getColor();
		Font oldFont = g.getFont();
		try {
			if (isOpaque()) {
				g.setColor(getBackground());
				g.fillRect(0, 0, getW(), getH());
			}
			g.setColor(getForeground());
			int style = 0;
			if (isFontBold()) { style = Font.BOLD; }
			// Adding ITALIC to BOLD gives the combined BOLD|ITALIC style, as the two flags are
			// distinct bits.
			if (isFontItalic()) { style += Font.ITALIC; }
			Font font = context.getFont(null, style, getFontSize());
			g.setFont(font);
			FontMetrics fmetrics = g.getFontMetrics(font);
			// Starting one line height down keeps the first line's glyphs inside the top edge,
			// since drawString takes a baseline.
			int y = fmetrics.getHeight();
			int h = getH();
			int w = getW();
			// Empty lines are skipped by the tokenizer, so consecutive newlines do not add blank
			// lines; a null text throws here.
			StringTokenizer stoken = new StringTokenizer(_text, "\n");
			switch (getVerticalAlignement()) {
			case BOTTOM:
				// Lifts the block of lines so the last baseline sits one descent above the bottom
				// edge, as the loop adds a line height for each later line.
				y = h - fmetrics.getDescent() - (stoken.countTokens()-1)*fmetrics.getHeight();
				break;
			case MIDDLE:
				// Centres the block of lines: for h=100, three lines and a line height of 15, the
				// first baseline is (100 - 2*15)/2 = 35.
				y = (h - (stoken.countTokens()-1)*fmetrics.getHeight())/2;
				break;
			case TOP: // default
			default:
				break;
			}
			
			while (stoken.hasMoreTokens()) {
				String token = stoken.nextToken();
				switch (getHorizontalAlignement()) {
				case CENTER:
					g.drawString(token, (w-fmetrics.stringWidth(token))/2, y);
					break;
				case RIGHT:
					g.drawString(token, w - fmetrics.stringWidth(token), y);
					break;
				case LEFT: // default
				default:
					g.drawString(token, 0, y);
					break;
				}
				y+=fmetrics.getHeight();
			}
		} finally {
			g.setFont(oldFont);
			g.setColor(oldColor);
		}
	}
	
	
}
