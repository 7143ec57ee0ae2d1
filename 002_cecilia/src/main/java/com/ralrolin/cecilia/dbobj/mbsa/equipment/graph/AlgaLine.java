/*
 * Draws a free polyline graphic with optional arrowheads at its start and end, plus selection
 * handles. paint joins the inherited points into one path in the foreground colour. It then passes
 * the first or last segment to paintArrow, which turns the arrow shape to that segment's direction
 * and places it on the end point. getCopy and copy carry the arrow flags along with the inherited
 * state. Handles are drawn only when the graphic is selected and the context is in display mode.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.graph;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.Iterator;

public class AlgaLine extends AlgaPoints
{
    boolean _arrowBegin;
    boolean _arrowEnd;

    /**
     * New lines are opaque and black; other inherited fields keep their defaults.
     */
    public AlgaLine() {
        _opaque = true;
        _foreground = Color.black;
    }

    public boolean isArrowBegin() {
        return _arrowBegin;
    }
    public AlgaLine setArrowBegin(boolean arrowBegin) {
        _arrowBegin = arrowBegin;
        return this;
    }
    public boolean isArrowEnd() {
        return _arrowEnd;
    }
    public AlgaLine setArrowEnd(boolean arrowEnd) {
        _arrowEnd = arrowEnd;
        return this;
    }

    @Override
    public AlgaLine getCopy(boolean withDepth, CopyUtility util) {
        AlgaLine result = new AlgaLine();
        result.copy(this, withDepth, util);
        return result;
    }

    @Override
    protected void copy(AlgaGraph grfsrc, boolean withDepth, CopyUtility util) {
        super.copy(grfsrc, withDepth, util);
        // The arrow flags are copied only when the source is also an AlgaLine; otherwise this line
        // keeps its current flags.
        if ( grfsrc instanceof AlgaLine src ) {
            _arrowBegin = src._arrowBegin;
            _arrowEnd   = src._arrowEnd;
        }
    }

    @Override
    public boolean isVisio() {
        return true;
    }

    @Override
    public String getTooltip(AltaEquipment owner, int x, int y) {
        return "[Line]";
    }

    @Override
    public void paint(Graphics2D g, AlgaContext context) {
        // first and last end up as the end points, next as the second point and previous as the
        // next-to-last point. For points A,B,C the begin arrow runs from B to A and the end arrow
        // from B to C; with only A,B both arrows use the segment A-B.
        Pt last     = null;
        Pt previous = null;
        Pt next     = null;
        Pt first    = null;

        GeneralPath path = new GeneralPath();
        Iterator<Pt> iterPt = iteratePoint();
        previous = first = iterPt.next();
        path.moveTo(first.getX(), first.getY());
        while ( iterPt.hasNext() ) {
            if ( last != null ) {
                previous = last;
            }
            last = iterPt.next();
            if ( next == null ) {
                next = last;
            }
            path.lineTo(last.getX(), last.getY());
        }

        // The caller's colour is put back after drawing, so later painters are not affected.
        Color oldColor = g.getColor();
            g.setColor(getForeground());
            g.draw(path);
            if (isArrowBegin()) {
                paintArrow(g, context, next, first);
            }
            if (isArrowEnd()) {
                paintArrow(g, context, previous, last);
            }
        g.setColor(oldColor);

        // Selection handles are skipped unless the context reports display mode.
        if ( isSelected() && context.isDisplay() ) {
            paintSelection(g, context);
        }
    }

    public void paintSelection(Graphics2D g, AlgaContext context) {
        Color  oldColor = g.getColor();
        Stroke oldStroke = g.getStroke();

        // Handles use a 1-unit stroke and a colour that depends on whether the graphic is locked.
        g.setStroke(context.getStroke(1, -1, -1, false));
        g.setColor(context.getColorSelect(isLocked()));
            // Locked lines get only hollow 6x6 squares centred on each point.
            if ( isLocked() ) {
                Iterator<Pt> iterPt = iteratePoint();
                while ( iterPt.hasNext() ) {
                    Pt next = iterPt.next();
                    g.drawRect(next._x-3, next._y-3, 6, 6);
                }
            } else {
                // Unlocked lines get filled squares on each point plus MIDDLE_HIT_SHAPE at each
                // segment's midpoint. For example, a segment from (0,0) to (11,4) puts the shape
                // at (5,2) through integer division.
                Iterator<Pt> iterPt = iteratePoint();
                Pt prev = iterPt.next();
                g.fillRect(prev._x-3, prev._y-3, 6, 6);
                while ( iterPt.hasNext() ) {
                    Pt next = iterPt.next();
                    g.fillRect(next._x-3, next._y-3, 6, 6);

                    // The transform is restored in finally so the translation does not carry over
                    // to the next segment.
                    AffineTransform oldTransf = g.getTransform();
                    try {
                        g.translate((prev._x+next._x)/2, (prev._y+next._y)/2);
                        g.fill(MIDDLE_HIT_SHAPE);
                    } finally {
                        g.setTransform(oldTransf);
                    }

                    prev = next;
                }
            }
        g.setColor(oldColor);
        g.setStroke(oldStroke);
    }

    /**
     * The arrow is a closed triangle with its tip at the origin, pointing along +x, its base 8
     * units back and spanning y from -4 to 4. A 10-unit shaft ends at the tip.
     */
    private static final int ARROW_SIZE = 8;
    private static GeneralPath ARROW_SHAPE;
    static {
        ARROW_SHAPE = new GeneralPath();
        ARROW_SHAPE.moveTo(-ARROW_SIZE, -ARROW_SIZE / 2.0f);
        ARROW_SHAPE.lineTo(0, 0);
        ARROW_SHAPE.lineTo(-ARROW_SIZE, ARROW_SIZE / 2.0f);
        ARROW_SHAPE.closePath();
        ARROW_SHAPE.append(new Line2D.Double(-1.25*ARROW_SIZE, 0, 0, 0), false);
    }

    /**
     * A segment shorter than 24 units (three arrow sizes) gets no arrowhead.
     */
    private static final double NOARROW_DISTANCE = 3*ARROW_SIZE;
	
    /**
     * Draws the arrow at pt2, pointing away from pt1.
     */
    private void paintArrow(Graphics2D g, final AlgaContext context, final Pt pt1, final Pt pt2) {
        double diffX = pt2.getX() - pt1.getX();
        double diffY = pt2.getY() - pt1.getY();
        double dist = Math.sqrt(diffX * diffX + diffY * diffY);
        if ( dist < NOARROW_DISTANCE ) {
            return;
        }

        // Finds the screen angle from pt1 to pt2 (y grows downwards) quadrant by quadrant; up to a
        // full turn this matches Math.atan2(diffY, diffX). E.g. diffX=-10, diffY=-10 gives PI +
        // PI/4 = 5PI/4.
        double angle = -1;
        if ( diffY == 0.0 ) {
            if ( diffX > 0.0 ) {
                angle = 0.0;
            } else {
                angle = Math.PI;
            }
        } else if ( diffX == 0.0 ) {
            if ( diffY < 0.0 ) {
                angle = 3*Math.PI/2;
            } else {
                angle = +Math.PI/2;
            }
        } else if ( diffY > 0.0 ) {
            if ( diffX > 0.0 ) {
                angle = Math.atan(diffY / diffX);
            } else {
                angle = Math.PI - Math.atan(diffY / -diffX);
            }
        } else if ( diffX > 0.0 ) {
            angle = - Math.atan(-diffY / diffX);
        } else {
            angle = Math.PI + Math.atan(-diffY / -diffX);
        }

        AffineTransform oldTransf = g.getTransform();

        try {
            // Translating to pt2 before rotating puts the tip exactly on the end point. Filling
            // and then stroking gives a solid triangle plus the shaft, which a fill alone would
            // leave out.
            g.translate(pt2.getX(), pt2.getY());
            g.rotate(angle);
            g.fill(ARROW_SHAPE);
            g.draw(ARROW_SHAPE);
        } finally {
            g.setTransform(oldTransf);
        }
    }
}
