/*
 * Draws a simple vector form (a rectangle, an ellipse, a rounded rectangle or one of five arrow
 * outlines) inside the centered box that AlgaDraw keeps. computeControlPoints first refreshes the
 * selection rectangle in the parent class, then rebuilds the cached local shape from the current
 * width and height. paint moves the origin to the box's top-left corner, applies the element's
 * transform, then fills and outlines that cached shape. The shape is only rebuilt by
 * computeControlPoints or copy, so a change of type or size shows only after one of them runs.
 * When the form is selected and unlocked in an edit view, its four corner handles pass mouse
 * control to DelegateMouseFormMovePoint with the handle code.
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

/**
 * Forme graphique (rectangle, ellipse, flèches)
 */
public class AlgaForm extends AlgaDraw {
    /**
     * Each constant's XML code is its name in lower case, e.g. ROUND_RECTANGLE becomes
     * "round_rectangle". Only RECTANGLE, OVALE, ROUND_RECTANGLE and the five ARROW kinds get a
     * shape and a tooltip here. The other kinds draw nothing and have an empty tooltip.
     */
    public enum Type {
        TEXT, IMAGE, LINE, POLYGONE, OVALE, RECTANGLE, ROUND_RECTANGLE, ARROW_SIMPLE, ARROW_DOUBLE, ARROW_R_SIMPLE,
        ARROW_R_DOUBLE, ARROW_TRIPLE;
        String _xml;

        private Type() {
            _xml = toString().toLowerCase();
        }

        public String toXML() {
            return _xml;
        }

        /**
         * Linear search over all constants. An unknown code, including one in a different case,
         * returns null rather than throwing, so callers must check the result.
         */
        public static Type fromXML(String code) {
            for (Type value : Type.values()) {
                if (value._xml.equals(code)) {
                    return value;
                }
            }
            return null;
        }
    }

    Type _type;

    // ==================================================================================
    /**
     * Constructor
     */
    public AlgaForm(Type type) {
        // New forms are filled white with a black outline. The shape field still holds an empty
        // rectangle until computeControlPoints runs.
        _type = type;
        _opaque = true;
        _background = Color.white;
        _foreground = Color.black;
    }

    /**
     * Copy the object 
     */
    @Override
    public AlgaForm getCopy(boolean withDepth, CopyUtility util) {
        // The type goes to the constructor, then copy overwrites the rest. A source with a null
        // color keeps the constructor's white or black, because the base copy only replaces
        // non-null colors.
        AlgaForm result = new AlgaForm(_type);
        result.copy(this, withDepth, util);
        return result;
    }

    /**
     * Copy the object 
     */
    @Override
    protected void copy(AlgaGraph grfsrc, boolean withDepth, CopyUtility util) {
        // The parent copies must run first: createShape reads the width and height that
        // AlgaDraw.copy has just taken from the source, so the new shape matches the source's size
        // without a call to computeControlPoints.
        super.copy(grfsrc, withDepth, util);
        if (grfsrc instanceof AlgaForm) {
            AlgaForm src = (AlgaForm) grfsrc;
            _type = src._type;
            _shape = createShape();
        }
    }

    @Override
    public boolean isVisio() {
        return true;
    }

    /**
     * Retourne le tooltip du dessin
     */
    @Override
    public String getTooltip(AltaEquipment owner, int x, int y) {
        String desc;
        switch (_type) {
        case RECTANGLE:
            desc = "[Rectangle]";
            break;
        case OVALE:
            desc = "[Ellipse]";
            break;
        case ROUND_RECTANGLE:
            desc = "[Rectangle-Round]";
            break;
        case ARROW_SIMPLE:
            desc = "[Arrow]";
            break;
        case ARROW_DOUBLE:
            desc = "[Arrow-Double]";
            break;
        case ARROW_R_SIMPLE:
            desc = "[Arrow-Turn]";
            break;
        case ARROW_R_DOUBLE:
            desc = "[Arrow-Turn-Double]";
            break;
        case ARROW_TRIPLE:
            desc = "[Arrow-Triple]";
            break;
        default:
            desc = "";
        }
        return desc;
    }

    /**
     * Indique si le point est dans le rectangle de sélection élargi
     */
    @Override
    public boolean contains(int x, int y) {
        // Grows the selection rectangle by 4 pixels on each side, the same tolerance isAround uses
        // for handles, so a corner handle that sticks out of the form still counts as a hit.
        // getHitPoint therefore returns HITPOINT_SELECT for points up to 4 pixels outside the
        // bounds.
        Rectangle possible = new Rectangle(getSelectBounds());
        possible.grow(4, 4);
        return possible.contains(x, y);
    }

    /**
     * Retourne le controller de la souris
     */
    @Override
    public AltaContentView.DelegateMouse getCtrlMouse(int x, int y, AltaContentView view) {
        // Handles can only be dragged when the form is unlocked, selected and shown in an edit
        // view. A click on a corner (codes 0 to 3) starts the point-move delegate, while a hit on
        // the body or a miss falls back to the base class, which returns null.
        if (!isLocked() && isSelected() && view instanceof AltaContentEditView) {
            int result = getHitPoint(x, y);
            if (result != HITPOINT_NONE && result != HITPOINT_SELECT) {
                return new DelegateMouseFormMovePoint(this, result);
            }
        }
        return super.getCtrlMouse(x, y, view);
    }

    /**
     * Dessine les coins de selection du type de graphique
     */
    @Override
    public void paintSelectionCorner(Graphics2D g, AlgaContext context, int rectx, int recty, int rectwidth,
            int rectheight) {
        // Draws a PORT_SIZE square centered on each corner, going clockwise from the top-left, so
        // a 6-pixel box spans 3 pixels on each side of the corner. Locked forms get outlined
        // squares and unlocked ones filled squares. Color and stroke are restored afterwards so
        // later painting is unaffected.
        Color oldColor = g.getColor();
        Stroke oldStroke = g.getStroke();
        g.setStroke(context.getStroke(1, -1, -1, false));
        int x, y;
        if (isLocked()) {
            g.setColor(context.getColorSelect(true));
            x = rectx;
            y = recty;
            g.drawRect(x - PORT_SIZE / 2, y - PORT_SIZE / 2, PORT_SIZE, PORT_SIZE);
            x += rectwidth;
            g.drawRect(x - PORT_SIZE / 2, y - PORT_SIZE / 2, PORT_SIZE, PORT_SIZE);
            y += rectheight;
            g.drawRect(x - PORT_SIZE / 2, y - PORT_SIZE / 2, PORT_SIZE, PORT_SIZE);
            x -= rectwidth;
            g.drawRect(x - PORT_SIZE / 2, y - PORT_SIZE / 2, PORT_SIZE, PORT_SIZE);
        }
        else {
            g.setColor(context.getColorSelect(false));
            x = rectx;
            y = recty;
            g.fillRect(x - PORT_SIZE / 2, y - PORT_SIZE / 2, PORT_SIZE, PORT_SIZE);
            x += rectwidth;
            g.fillRect(x - PORT_SIZE / 2, y - PORT_SIZE / 2, PORT_SIZE, PORT_SIZE);
            y += rectheight;
            g.fillRect(x - PORT_SIZE / 2, y - PORT_SIZE / 2, PORT_SIZE, PORT_SIZE);
            x -= rectwidth;
            g.fillRect(x - PORT_SIZE / 2, y - PORT_SIZE / 2, PORT_SIZE, PORT_SIZE);
        }
        g.setColor(oldColor);
        g.setStroke(oldStroke);
    }

    /**
     * Dessine le graphique
     */
    @Override
    public void paint(Graphics2D g, AlgaContext context) {
        // Everything below draws in local coordinates. The finally block restores the caller's
        // transform even if painting throws, so neighboring elements are not shifted.
        AffineTransform oldTransform = g.getTransform();
        try {
            // Moves the origin to the top-left of the unrotated box. Example: center (100,50),
            // width 40 and height 20 put the origin at (80,40), and (20,10), the local center, is
            // passed to the transform.
            g.translate(getCX() - getW() / 2, getCY() - getH() / 2);
            _transform.prepareGraphics(g, getW() / 2, getH() / 2);
            paintForm(g, context);
            if (isSelected() && context.isDisplay()) {
                // Corners use the local box (0,0,width,height), so they follow the same transform
                // as the shape.
                paintSelectionCorner(g, context, 0, 0, getW(), getH());
            }
        } finally {
            g.setTransform(oldTransform);
        }
    }

    /**
     * Dessine le type du graphique
     */
    private void paintForm(Graphics2D g, AlgaContext context) {
        // Types with no shape (TEXT, IMAGE, LINE, POLYGONE) leave _shape null and paint nothing.
        if (_shape == null) {
            return;
        }
        Color oldColor = g.getColor();
        // Filling before drawing keeps the outline on top of the background. Non-opaque forms are
        // drawn as an outline only.
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fill(_shape);
        }
        g.setColor(getForeground());
        g.draw(_shape);
        g.setColor(oldColor);
    }

    /**
     * Retourn le type du dessin
     */
    public Type getType() {
        return _type;
    }

    /**
     * Positionne le type du dessin
     */
    public AlgaForm setType(Type type) {
        // Does not rebuild the shape; call computeControlPoints afterwards for the new type to
        // appear.
        _type = type;
        return this;
    }

    /**
     * Cached outline in local coordinates, rebuilt by computeControlPoints and copy. Being
     * transient, it is left out of Java serialization and has to be recomputed after loading.
     */
    transient Shape _shape = new Rectangle();

    /**
     * Calcule les points de contrôle et la forme
     */
    @Override
    public void computeControlPoints() {
        // The parent swaps width and height in the selection rectangle when rotated. The shape
        // always uses the unswapped width and height and relies on the transform set in paint.
        super.computeControlPoints();
        _shape = createShape();
    }

    /**
     * Crée la forme dans un repère local (0,0,largeur,hauteur)
     */
    private Shape createShape() {
        // Builds the shape in local coordinates from (0,0) to (width,height). Grid cell sizes are
        // doubles, so odd sizes are not truncated.
        switch (_type) {
        case RECTANGLE:
            return new Rectangle2D.Float(0, 0, getW(), getH());
        case OVALE:
            return new Ellipse2D.Float(0, 0, getW(), getH());
        case ROUND_RECTANGLE:
            // Arc width and height are both 10% of the width, e.g. a box 200 wide gets 20-pixel
            // corner arcs whatever its height.
            return new RoundRectangle2D.Float(0, 0, getW(), getH(), getW() * 0.1f, getW() * 0.1f);
        case ARROW_SIMPLE:
            // grille 4 x 4
            {
                int w = getW();
                int h = getH();
                final double dw = w / 4.0;
                final double dh = h / 4.0;
                GeneralPath path = new GeneralPath();
                // The shaft covers the middle half of the height and three quarters of the width,
                // and the head takes the last quarter. Example: 80 by 40 gives cells of 20 by 10,
                // a shaft from (0,10) to (60,10), a head base from (60,0) to (60,40) and a tip at
                // (80,20).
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
        case ARROW_DOUBLE:
            // grille 4 x 4
            {
                int w = getW();
                int h = getH();
                final double dw = w / 4.0;
                final double dh = h / 4.0;
                GeneralPath path = new GeneralPath();
                // Mirror of the simple arrow, with tips at (0,h/2) and (w,h/2) and the shaft
                // between the first and the last quarter of the width.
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
        case ARROW_R_SIMPLE:
            // grille 10 x 3
            {
                int w = getW();
                int h = getH();
                final double dw = w / 10.0;
                final double dh = h / 3.0;
                GeneralPath path = new GeneralPath();
                // Bent arrow on a 10 by 3 grid. A bar along the bottom third runs right and turns
                // up at the right end. It ends in a head pointing up, with its tip at (7/10 w, 0).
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
        case ARROW_R_DOUBLE:
            // grille 7 x 7
            {
                int w = getW();
                int h = getH();
                final double dw = w / 7.0;
                final double dh = h / 7.0;
                GeneralPath path = new GeneralPath();
                // Two heads on a 7 by 7 grid, joined by an L-shaped shaft. One points left with
                // its tip at (0, 5/7 h), and the other points up with its tip at (5/7 w, 0).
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
        case ARROW_TRIPLE:
            // grille 16 x 11
            {
                int w = getW();
                int h = getH();
                final double dw = w / 16.0;
                final double dh = h / 11.0;
                GeneralPath path = new GeneralPath();
                // Three heads on a 16 by 11 grid, all sharing one T-shaped body: a left tip at (0,
                // 8/11 h), a top tip at (w/2, 0) and a right tip at (w, 8/11 h).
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
            // Types without a shape return null, which paintForm skips.
            return null;
        }
    }

}
