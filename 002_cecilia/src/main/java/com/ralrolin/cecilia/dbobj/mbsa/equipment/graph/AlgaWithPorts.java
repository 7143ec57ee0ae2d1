/*
 * Base for drawable shapes with ports, which carry a name label placed around the shape according
 * to a NamePosition. paintLabel gets the label's baseline and size from prepareTextBounds, which
 * stores them in the shared _textBounds field, then draws the text unless the position is NONE.
 * getBounds and getTextBounds recompute that field with a fixed 12-point Courier font, so it holds
 * whatever the last call computed. Subclasses supply port lookup, label text and colour. A
 * control-click on a port in an edit view starts link creation.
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

public abstract class AlgaWithPorts extends AlgaDraw {
	NamePosition _namePosition;
	
	/**
	 * Constructs a new {@link  AlgaWithPorts}
	 *
	 */
	public AlgaWithPorts() {
		_namePosition = NamePosition.TOP;
	}
	
	/**
	 * @return Returns the namePosition.
	 */
	public NamePosition getNamePosition() {
		return _namePosition;
	}
	
	/**
	 * @param namePosition The namePosition to set.
	 */
	public AlgaWithPorts setNamePosition(NamePosition namePosition) {
		_namePosition = namePosition;
		return this;
	}
	
	protected void copy(AlgaGraph grfsrc, boolean withDepth, CopyUtility util) {
		super.copy(grfsrc, withDepth, util);
		if (grfsrc instanceof AlgaWithPorts src) {
			_namePosition = src._namePosition;
		}
	}
	
	public abstract Pt getPoint(AltaFlow flow);
	public abstract AltaFlow getFlowAt(int x, int y);
	
	public Font getFont(AlgaContext context) {
		return context.getFont(null, Font.PLAIN, -1);
	}
	
	protected abstract String getLabel();
	protected abstract Color getColor(AlgaContext context);
	
	protected void paintLabel(Graphics g, AlgaContext context) {
		Font font = getFont(context);
		String name = getLabel();
		// Bounds are computed before the NONE check, so _textBounds is still refreshed when
		// nothing is drawn.
		prepareTextBounds(g, font, name);
		if (getNamePosition() == NamePosition.NONE) {
			return;
		}
		Font oldFont = g.getFont();
		Color oldColor = g.getColor();
		try {
			g.setColor(getColor(context));
			g.setFont(font);
			
			g.drawString(name, _textBounds.x, _textBounds.y);
		} finally {
			g.setColor(oldColor);
			g.setFont(oldFont);
		}
		
	}
	
	/**
	 * Stores the label's left x, baseline y, width and height. It stays null until
	 * prepareTextBounds first runs, and getTextBound reads it without a check.
	 */
	Rectangle _textBounds = null;
	
	private void prepareTextBounds(Graphics g, Font f, String name) {
		FontMetrics fmetrics = g.getFontMetrics(f);
		int w;
		int h;
		// A rotated shape swaps its width and height, so the label is placed around the footprint
		// as drawn.
		if (getTransform().isRotate()) {
			w = getH();
			h = getW();
		} else {
			w = getW();
			h = getH();
		}
		int wtext = fmetrics.stringWidth(name);
		int htext = fmetrics.getHeight();
		int x;
		int y;
		switch (getNamePosition()) {
		case BOTTOM:
			x = getX() + w/2 - wtext/2;
			// htext minus ascent is descent plus leading, so the baseline sits that much plus 8
			// pixels below the bottom edge.
			y = getY() + h + htext - fmetrics.getAscent() + 8;
			break;
		case NONE:
			htext=0;
			wtext=0;
			x = getX() + w/2;
			y = getY() + h/2;
			break;
		case CENTER:
			x = getX() + w/2 - wtext/2;
			// With h=40 and htext=14, the baseline lands at getY()+27, centring the text
			// vertically.
			y = getY() + (h + htext)/2;
			break;
		case RIGHT:
			x = getX() + w + 5;
			y = getY() + (h + htext)/2;
			break;
		case LEFT:
			x = getX() - wtext - 5;
			y = getY() + (h + htext)/2;
			break;
		case TOP:
		default:
			x = getX() + w/2 - wtext/2;
			y = getY() - 5;
			break;
		}
		_textBounds = new Rectangle(x, y, wtext, htext);
	}
	
	private Rectangle getTextBound() {
		// Shifts the stored baseline up by the text height to get the rectangle's top edge.
		return new Rectangle(_textBounds.x, _textBounds.y - _textBounds.height, _textBounds.width, _textBounds.height);
	}
	
	public Rectangle getTextBounds(Graphics g) {
		Font f = new Font("Courier", Font.PLAIN, 12);
		String name = getLabel();
		prepareTextBounds(g, f, name);
		return getTextBound();
	}
	
	public Rectangle getBounds(Graphics g) {
		Rectangle superBounds = super.getBounds(g);
		// Without a Graphics there are no font metrics, so the label is left out of the bounds.
		if (g != null){
			Font f = new Font("Courier", Font.PLAIN, 12);
			String name = getLabel();
			prepareTextBounds(g, f, name);
			return superBounds.union(getTextBound());
		}
		return superBounds;
	}
	
	public boolean contains(int x, int y) {
		Rectangle possible = new Rectangle(getSelectBounds());
		// The 4-pixel margin on each side lets clicks just outside the shape still hit it.
		possible.grow(4,4);
		return possible.contains(x,y);
	}
	
	public AltaContentView.DelegateMouse getCtrlMouse(int x, int y, AltaContentView view) {
		AltaFlow flow = getFlowAt(x,y);
		if ((flow != null) && (view instanceof AltaContentEditView)) {
			return new DelegateMouseLinkCreate(this, flow, getPoint(flow));
		}
		return super.getCtrlMouse(x, y, view);
	}
	
}
