/*
 * Draws a vector shape (rectangle, ellipse, rounded rectangle or one of five arrow outlines)
 * chosen by its Type. createShape builds the outline in local coordinates from 0,0 to w,h and
 * caches it in _shape, which computeControlPoints and copy rebuild. paint moves the graphics to
 * the unrotated box's top-left, applies the transform, fills with the background when opaque,
 * outlines with the foreground, then adds selection corners. In an edit view, a press on a control
 * point of a selected, unlocked form gets a point-moving mouse delegate.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.graph;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditView;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentView;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.mouse.DelegateMouseFormMovePoint;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

public class AlgaForm extends AlgaDraw {

	public enum Type {
		//@formatter:off
		TEXT, IMAGE, LINE, POLYGONE,
		OVALE, RECTANGLE, ROUND_RECTANGLE,
		ARROW_SIMPLE, ARROW_DOUBLE, ARROW_R_SIMPLE, ARROW_R_DOUBLE, ARROW_TRIPLE;
		//@formatter:on

		String _xml = toString().toLowerCase();

		public String toXML() {
			return _xml;
		}

		public static Type fromXML(String code) {
			for (Type value : values()) {
				if (value._xml.equals(code)) {
					return value;
				}
			}
			return null;
		}
	}

	Type _type;

	public AlgaForm(Type type) {
		_type = type;
		// New forms default to an opaque white fill with a black outline.
		_opaque = true;
		_background = Color.white;
		_foreground = Color.black;
	}

	@Override
	public AlgaForm getCopy(boolean withDepth, CopyUtility util) {
		AlgaForm result = new AlgaForm(_type);
		result.copy(this, withDepth, util);
		return result;
	}

	@Override
	protected void copy(AlgaGraph grfsrc, boolean withDepth, CopyUtility util) {
		super.copy(grfsrc, withDepth, util);
		if (grfsrc instanceof AlgaForm) {
			AlgaForm src = (AlgaForm) grfsrc;
			_type = src._type;
			// The shape depends on the type and size just copied, so it is rebuilt rather than
			// taken from the source.
			_shape = createShape();
		}
	}

	@Override
	public boolean isVisio() {
		return true;
	}

	@Override
	public String getTooltip(AltaEquipment owner, int x, int y) {
		switch (_type) {
		case RECTANGLE:
			return "[Rectangle]";
		case OVALE:
			return "[Ellipse]";
		case ROUND_RECTANGLE:
			return "[Rectangle-Round]";
		case ARROW_SIMPLE:
			return "[Arrow]";
		case ARROW_DOUBLE:
			return "[Arrow-Double]";
		case ARROW_R_SIMPLE:
			return "[Arrow-Turn]";
		case ARROW_R_DOUBLE:
			return "[Arrow-Turn-Double]";
		case ARROW_TRIPLE:
			return "[Arrow-Triple]";
		default:
			return "";
		}
	}

	@Override
	public boolean contains(int x, int y) {
		// Works on a copy so the shared select bounds stay unchanged; growing by 4 turns
		// 10,10,40,20 into 6,6,48,28, giving a margin for the mouse.
		Rectangle possible = new Rectangle(getSelectBounds());
		possible.grow(4, 4);
		return possible.contains(x, y);
	}

	@Override
	public AltaContentView.DelegateMouse getCtrlMouse(int x, int y, AltaContentView view) {
		if (!isLocked()) {
			if (isSelected()) {
				if (view instanceof AltaContentEditView) {
					int result = getHitPoint(x, y);
					// -10 and -1 mean no control point was hit
					if (result != -10 && result != -1) {
						return new DelegateMouseFormMovePoint(this, result);
					}
				}
			}
		}
		// Any other case falls back to the parent's mouse handling.
		return super.getCtrlMouse(x, y, view);
	}

	@Override
	public void paintSelectionCorner(Graphics2D g, AlgaContext context, int rectx, int recty, int rectwidth, int rectheight) {
		final Color oldColor = g.getColor();
		final Stroke oldStroke = g.getStroke();
		// Squares are 6 by 6 and centred on each corner, visited top-left, top-right,
		// bottom-right, bottom-left; locked forms get outlines, others filled squares.
		g.setStroke(context.getStroke(1, -1, -1, false));
		if (isLocked()) {
			g.setColor(context.getColorSelect(true));
			int x = rectx;
			int y = recty;
			g.drawRect(x - 3, y - 3, 6, 6);
			x += rectwidth;
			g.drawRect(x - 3, y - 3, 6, 6);
			y += rectheight;
			g.drawRect(x - 3, y - 3, 6, 6);
			x -= rectwidth;
			g.drawRect(x - 3, y - 3, 6, 6);
		} else {
			g.setColor(context.getColorSelect(false));
			int x = rectx;
			int y = recty;
			g.fillRect(x - 3, y - 3, 6, 6);
			x += rectwidth;
			g.fillRect(x - 3, y - 3, 6, 6);
			y += rectheight;
			g.fillRect(x - 3, y - 3, 6, 6);
			x -= rectwidth;
			g.fillRect(x - 3, y - 3, 6, 6);
		}
		// Colour and stroke are put back so later painting is not affected.
		g.setColor(oldColor);
		g.setStroke(oldStroke);
	}

	@Override
	public void paint(Graphics2D g, AlgaContext context) {
		final AffineTransform oldTransform = g.getTransform();
		try {
			// Shape coordinates are relative to the unrotated box's top-left, and the transform is
			// given the box centre in those local coordinates.
			g.translate(getCX() - getW() / 2, getCY() - getH() / 2);
			_transform.prepareGraphics(g, getW() / 2, getH() / 2);
			paintForm(g, context);
			if (isSelected() && context.isDisplay()) {
				paintSelectionCorner(g, context, 0, 0, getW(), getH());
			}
		} finally {
			// Restored in finally so an exception while painting does not leave the translation on
			// the shared graphics.
			g.setTransform(oldTransform);
		}
	}

	private void paintForm(Graphics2D g, AlgaContext context) {
		// Types without an outline here (text, image, line, polygon) have a null shape and draw
		// nothing.
		if (_shape == null) {
			return;
		}
		final Color oldColor = g.getColor();
		if (isOpaque()) {
			g.setColor(getBackground());
			g.fill(_shape);
		}
		g.setColor(getForeground());
		g.draw(_shape);
		g.setColor(oldColor);
	}

	public Type getType() {
		return _type;
	}

	public AlgaForm setType(Type type) {
		_type = type;
		return this;
	}

	/**
	 * Transient, and rebuilt by computeControlPoints before it holds the real outline.
	 */
	transient Shape _shape = new Rectangle();

	@Override
	public void computeControlPoints() {
		super.computeControlPoints();
		_shape = createShape();
	}

	private Shape createShape() {
		switch (_type) {
		case RECTANGLE:
			return new Rectangle2D.Float(0, 0, getW(), getH());
		case OVALE:
			return new Ellipse2D.Float(0, 0, getW(), getH());
		case ROUND_RECTANGLE:
			// The corner arc is 10% of the width in both directions: an 80-wide box gets an arc of
			// 8.
			return new RoundRectangle2D.Float(0, 0, getW(), getH(), getW() * 0.1f, getW() * 0.1f);
		case ARROW_SIMPLE: //  7 points  dw=w/4, dh=h/4
			{
				int w = getW();
				int h = getH();
				double dw = w / 4.0;
				double dh = h / 4.0;
				GeneralPath path = new GeneralPath();
				// Example w 80, h 40: dw 20, dh 10, so the shaft runs at heights 10 and 30 up to x
				// 60, and the head spans heights 0 to 40 with its tip at 80,20.
				path.moveTo(0, 1 * dh);
				path.lineTo(3 * dw, 1 * dh);
				path.lineTo(3 * dw, 0);
				path.lineTo(4 * dw, 2 * dh);
				path.lineTo(3 * dw, 4 * dh);
				path.lineTo(3 * dw, 3 * dh);
				path.lineTo(0, 3 * dh);
				path.closePath();
				return path;
			}
		case ARROW_DOUBLE: //  10 points dw=w/4, dh=h/4
			{
				int w = getW();
				int h = getH();
				double dw = w / 4.0;
				double dh = h / 4.0;
				GeneralPath path = new GeneralPath();
				// Heads at both ends each take a quarter of the width; the shaft between them
				// covers the middle half of the height.
				path.moveTo(0, 2 * dh);
				path.lineTo(1 * dw, 0);
				path.lineTo(1 * dw, 1 * dh);
				path.lineTo(3 * dw, 1 * dh);
				path.lineTo(3 * dw, 0);
				path.lineTo(4 * dw, 2 * dh);
				path.lineTo(3 * dw, 4 * dh);
				path.lineTo(3 * dw, 3 * dh);
				path.lineTo(1 * dw, 3 * dh);
				path.lineTo(1 * dw, 4 * dh);
				path.closePath();
				return path;
			}
		case ARROW_R_SIMPLE: //  9 points  dw=w/10, dh=h/3
			{
				int w = getW();
				int h = getH();
				double dw = w / 10.0;
				double dh = h / 3.0;
				GeneralPath path = new GeneralPath();
				// The bar lies along the bottom third and turns up at the right into a head whose
				// tip is at 7dw,0.
				path.moveTo(0, 2 * dh);
				path.lineTo(5 * dw, 2 * dh);
				path.lineTo(5 * dw, 1 * dh);
				path.lineTo(4 * dw, 1 * dh);
				path.lineTo(7 * dw, 0);
				path.lineTo(10 * dw, 1 * dh);
				path.lineTo(9 * dw, 1 * dh);
				path.lineTo(9 * dw, 3 * dh);
				path.lineTo(0, 3 * dh);
				path.closePath();
				return path;
			}
		case ARROW_R_DOUBLE: //  12 points  dw=w/7, dh=h/7
			{
				int w = getW();
				int h = getH();
				double dw = w / 7.0;
				double dh = h / 7.0;
				GeneralPath path = new GeneralPath();
				// On a 7 by 7 grid, one head points left with its tip at 0,5dh, the other points
				// up with its tip at 5dw,0.
				path.moveTo(0, 5 * dh);
				path.lineTo(2 * dw, 3 * dh);
				path.lineTo(2 * dw, 4 * dh);
				path.lineTo(4 * dw, 4 * dh);
				path.lineTo(4 * dw, 2 * dh);
				path.lineTo(3 * dw, 2 * dh);
				path.lineTo(5 * dw, 0);
				path.lineTo(7 * dw, 2 * dh);
				path.lineTo(6 * dw, 2 * dh);
				path.lineTo(6 * dw, 6 * dh);
				path.lineTo(2 * dw, 6 * dh);
				path.lineTo(2 * dw, 7 * dh);
				path.closePath();
				return path;
			}
		case ARROW_TRIPLE: //  17 points,  dw=w/16, dh=h/11
			{
				int w = getW();
				int h = getH();
				double dw = w / 16.0;
				double dh = h / 11.0;
				GeneralPath path = new GeneralPath();
				// On a 16 by 11 grid, heads point left (tip 0,8dh), up (tip 8dw,0) and right (tip
				// 16dw,8dh).
				path.moveTo(0, 8 * dh);
				path.lineTo(4 * dw, 5 * dh);
				path.lineTo(4 * dw, 6 * dh);
				path.lineTo(6 * dw, 6 * dh);
				path.lineTo(6 * dw, 4 * dh);
				path.lineTo(5 * dw, 4 * dh);
				path.lineTo(8 * dw, 0);
				path.lineTo(11 * dw, 4 * dh);
				path.lineTo(10 * dw, 4 * dh);
				path.lineTo(10 * dw, 6 * dh);
				path.lineTo(12 * dw, 6 * dh);
				path.lineTo(12 * dw, 5 * dh);
				path.lineTo(16 * dw, 8 * dh);
				path.lineTo(12 * dw, 11 * dh);
				path.lineTo(12 * dw, 10 * dh);
				path.lineTo(4 * dw, 10 * dh);
				path.lineTo(4 * dw, 11 * dh);
				path.closePath();
				return path;
			}
		default:
			return null;
		}
	}
}
