/*
 * Draws a link between two port graphics as a polyline. Its end points are not stored; they are
 * read on demand from the ports named by its logical AltaLink, and only the bend points between
 * them live in the inherited point list. LinkPointIterator puts the two end points around those
 * bend points, so iteratePoint, getNbrPoints and the index shifts in insertPoint and removePoint
 * all count the ends. paint draws the outlined path, an optional type label near the first segment
 * and optional midpoint arrows, and adds editing handles when selected in display mode.
 * computeControlPoints, reached through update, also rebuilds the cached tooltip from the logical
 * link.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.graph;

import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditView;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentView;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.mouse.DelegateMousePathMovePoint;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.io.IOException;
import java.util.Iterator;

public class AlgaLink extends AlgaPoints
{
    /**
     * Must be set through setLogical before end points, painting or tooltips are used, since those
     * read it without a null check; only toString tolerates null.
     */
    AltaLink _logLink       = null;
    boolean  _bDrawArrow    = false;
    boolean  _bPipeStyle    = false;

    /**
     * Cached text built by computeControlPoints; it is transient, but copy still carries it over.
     */
    transient String _tooltipLink;

    public AlgaLink() {
    }

    @Override
    public boolean isLink() {
        return true;
    }

    public AltaLink getLogical() {
        return _logLink;
    }
    /**
     * Rejects null so the end-point lookups can rely on having a logical link.
     */
    public AlgaLink setLogical(AltaLink logLink) {
        if ( logLink == null ) {
            throw new NullPointerException();
        }
        _logLink = logLink;
        return this;
    }

    @Override
    public AlgaLink getCopy(boolean withDepth, final CopyUtility util) {
        AlgaLink result = new AlgaLink();
        result.copy(this, withDepth, util);
        return result;
    }

    @Override
    protected void copy(AlgaGraph grfsrc, boolean withDepth, final CopyUtility util) {
        super.copy(grfsrc, withDepth, util);
        if ( grfsrc instanceof AlgaLink src ) {
            // The logical link is remapped through the copy utility; if util.getRef gives null,
            // setLogical throws NullPointerException.
            setLogical((AltaLink)util.getRef(src.getLogical()));
            _bDrawArrow    = src._bDrawArrow;
            _bPipeStyle    = src._bPipeStyle;
            _tooltipLink   = src._tooltipLink;
        }
    }

    @Override
    public AlgaGraph setSelected(boolean selected) {
        // Deselecting the link also clears the flag on every point the iterator yields, including
        // the two port end points.
        if ( selected == false ) {
            Iterator<Pt> iterPt = iteratePoint();
            while ( iterPt.hasNext() ) {
                iterPt.next().setSelected(false);
            }
        }
        return super.setSelected(selected);
    }

    @Override
    public int getNbrPoints() {
        return super.getNbrPoints()+2;
    }

    @Override
    protected boolean pointContains(int x, int y) {
        // A click within 3 units on both axes of either end point does not count as a hit on the
        // link; anything else falls to the inherited test.
        Pt pt = getFirstPt();
        if ( Math.abs(pt._x - x) <= 3 && Math.abs(pt._y - y) <= 3 ) {
            return false;
        }
        pt = getLastPt();
        if ( Math.abs(pt._x - x) <= 3 && Math.abs(pt._y - y) <= 3 ) {
            return false;
        }
        return super.pointContains(x, y);
    }

    public Pt getFirstPt() {
        // The first end point is the source graphic's port point for the link's source flow,
        // looked up again on every call.
        AlgaWithPorts node = _logLink.getFromGraphic();
        return node.getPoint(_logLink.getFromFlow());
    }

    public Pt getLastPt() {
        AlgaWithPorts node = _logLink.getToGraphic();
        return node.getPoint(_logLink.getToFlow());
    }

    /**
     * Yields the first end point, then each stored bend point, then the last end point. hasNext
     * stays true until the last end point has been returned, and next returns null after that.
     * With no bend points the sequence is just first, last.
     */
    private class LinkPointIterator implements Iterator<Pt> {
        boolean _bFirst;
        boolean _bLast;
        Iterator<Pt> _delegate;
        LinkPointIterator(Iterator<Pt> delegate) {
            _delegate = delegate;
            _bLast = false;
            _bFirst = false;
        }
        @Override
        public boolean hasNext() {
            return !_bLast;
        }
        @Override
        public Pt next() {
            if ( !_bFirst ) {
                _bFirst = true;
                return getFirstPt();
            }
            if ( _delegate.hasNext() ) {
                return _delegate.next();
            }
            if ( !_bLast ) {
                _bLast = true;
                return getLastPt();
            }
            return null;
        }
        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public Iterator<Pt> iteratePoint() {
        return new LinkPointIterator(super.iteratePoint());
    }

    @Override
    public void insertPoint(Pt point, int index) {
        // The index counts the first end point as 0, so index 1 becomes position 0 among the
        // stored bend points.
        _points.add(index-1, point);
    }

    @Override
    public Pt removePoint(int index) {
        // Same shift as insertPoint: index 1 removes the first stored bend point.
        return _points.remove(index-1);
    }

    public boolean isDrawArrow() {
        return _bDrawArrow;
    }
    public AlgaLink setDrawArrow(boolean arrow) {
        _bDrawArrow = arrow;
        return this;
    }

    public boolean isPipeStyle() {
        return _bPipeStyle;
    }
    public AlgaLink setPipeStyle(boolean pipe) {
        _bPipeStyle = pipe;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // A link with no logical link yet prints as "null => null".
        if ( _logLink == null ) {
            sb.append("null => null");
        } else {
            sb.append(_logLink.toString());
        }
        sb.append(" ");
        sb.append(super.toString());
        return sb.toString();
    }

    @Override
    public void computeControlPoints() {
        // The tooltip reads "from <=> to" for a record whose type has an inverse field, "from  =>
        // to" for other records and "from  -> to" for all other links.
        super.computeControlPoints();
        StringBuilder sb = new StringBuilder();
        try {
            _logLink.appendFrom(sb);
            if ( _logLink.isRecord() ) {
                if ( ((DBRecord)_logLink.getFromFlow().getType()).hasInverseField() )
                    sb.append(" <=> ");
                else
                    sb.append("  => ");
            } else {
                sb.append("  -> ");
            }
            _logLink.appendTo(sb);
        } catch (IOException e) {
        }
        _tooltipLink = sb.toString();
    }

    @Override
    public String getTooltip(AltaEquipment owner, int x, int y) {
        return _tooltipLink;
    }

    public String getTooltip() {
        return _tooltipLink;
    }

    @Override
    public AltaContentView.DelegateMouse getCtrlMouse(int x, int y, AltaContentView view) {
        // Point dragging is offered only on an unlocked, selected link shown in an edit view.
        if ( !isLocked()
             && isSelected()
             && view instanceof AltaContentEditView ) {
            final int result = getHitPoint(x, y, false);
            // Hit codes -10, 0 and getNbrPoints()*2 fall through to the inherited handler; with
            // one bend point that upper code is 6. Any other code starts a
            // DelegateMousePathMovePoint with that code.
            if ( result != -10
                 && result != 0
                 && result != getNbrPoints()*2 ) {
                return new DelegateMousePathMovePoint(this, result);
            }
        }
        return super.getCtrlMouse(x, y, view);
    }

    protected Color getColor(final AlgaContext context) {
        // The colour depends on the logical link and on the selection and lock state. The coloured
        // stroke, markers, label and arrows all use it.
        return context.getColorLink(_logLink, isSelected(), isLocked());
    }

    @Override
    public void paint(Graphics2D g, AlgaContext context) {
        // The link is drawn first so the label, arrows and handles paint over it.
        paintLink(g, context);

        if ( context.itsCompatiblePolicyLabel(AlgaContext.PolicyLabel.LINK) ) {
            paintLabel(g, context);
        }

        if ( isDrawArrow() ) {
            paintArrows(g, context);
        }

        if ( context.isDisplay() && isSelected() ) {
            paintSelection(g, context);
        }
    }

    protected void paintLink(Graphics2D g, AlgaContext context) {
        // withStyle becomes true if any point after the first has a style other than NONE, so the
        // marker pass below runs only when needed.
        boolean withStyle = false;
        GeneralPath path = new GeneralPath();
        Iterator<Pt> iterPt = iteratePoint();
        Pt pt = iterPt.next();
        path.moveTo(pt.getX(), pt.getY());
        while (iterPt.hasNext()) {
            pt = iterPt.next();
            withStyle |= pt.getStyle() != Pt.Style.NONE;
            path.lineTo(pt.getX(), pt.getY());
        }

        final Stroke oldStroke = g.getStroke();
        final Color  oldColor  = g.getColor();
        try {
            // A wide white stroke (5 for records, 3 otherwise) is drawn first. The coloured stroke
            // on top is 2 units narrower, leaving a 1-unit white edge on each side.
            if ( _logLink.isRecord() ) {
                g.setStroke(context.getStroke(5, -1, -1, false));
            } else {
                g.setStroke(context.getStroke(3, -1, -1, false));
            }
            g.setColor(Color.white);
                g.draw(path);

            if ( _logLink.isRecord() ) {
                g.setStroke(context.getStroke(3, -1, -1, false));
            } else {
                g.setStroke(context.getStroke(1, -1, -1, false));
            }
            g.setColor(getColor(context));
                g.draw(path);

            // For piped records, a 1-unit white line along the centre of the 3-unit coloured
            // stroke makes it look hollow.
            if ( _logLink.isRecord()
                 && isPipeStyle() ) {
                g.setStroke(context.getStroke(1, -1, -1, false));
                g.setColor(Color.white);
                    g.draw(path);
            }

            g.setColor(getColor(context));
            if ( withStyle ) {
                // Markers go only on bend points: the first end point is skipped and the loop
                // stops before the last.
                Iterator<Pt> styleIterPt = iteratePoint();
                styleIterPt.next(); // first
                while (styleIterPt.hasNext()) {
                    pt = styleIterPt.next();
                    if ( !styleIterPt.hasNext() )
                        break; // last
                    switch (pt.getStyle()) {
                    case RECT:
                        g.fillRect(pt._x-3, pt._y-3, 6, 6);
                        break;

                    case CIRCLE:
                        g.fillOval(pt._x-3, pt._y-3, 6, 6);
                        break;
                    }
                }
            }
        } finally {
            g.setStroke(oldStroke);
            g.setColor(oldColor);
        }
    }


    /* Return the appropriate label among the logical flow, from and to's fields.
     *
     * @return the label of the link.
     */
    protected String getLabel() {
        // Prefers the source field's type label, then the target field's, then the source flow's
        // type.
        if (_logLink.getFromField() != null)
            return _logLink.getFromField().getType().toLabel();
        else if (_logLink.getToField() != null)
            return _logLink.getToField().getType().toLabel();
        else
            return _logLink.getFromFlow().getType().toLabel();
    }


    protected void paintLabel(Graphics2D g, AlgaContext context) {
        String label = getLabel();

        Font font = context.getFont(null, 0, -1);
        FontMetrics fmetrics = g.getFontMetrics(font);
        double w = fmetrics.getStringBounds(label, g).getWidth();

        // Only the first segment is used: from the first end point to the first bend point, or to
        // the last end point when there are no bend points.
        Iterator<Pt> iterPt = iteratePoint();
        Pt pt = iterPt.next();
        int p0x = pt.getX();
        int p0y = pt.getY();
        pt = iterPt.next();
        int p1x = pt.getX();
        int p1y = pt.getY();

        int x = 0;
        int y = 0;
        int d = 5;
          // Compute angle of the first segment
        double theta = Math.atan((double) Math.abs(p1y - p0y) / Math.abs(p1x - p0x));

        // Compute the distance between the 2 extreme points of the segment. Used to scale the offset.
        double D = Math.sqrt(Math.pow(p0x - p1x, 2) + Math.pow(p0y - p1y, 2));

        // Factorize some computations
        double cos = Math.cos(theta);
        double sin = Math.sin(theta);

        // Slow to fast label "transition" depending on the angle
        double a = 1 - Math.sqrt(sin);

        // The label is placed from the first segment's midpoint. It slides along the segment by up
        // to half the label width w, scaled by a (1 when level, 0 when upright) and by min(1,
        // D/w), and is pushed d=5 units off the line. E.g. from (0,0) to (100,0) with w=40:
        // theta=0 and a=1, and the top-right branch gives x=50+20-40=30, y=-5. From (0,0) to
        // (0,100): theta=PI/2 and a=0, and the bottom-left branch gives x=-5-w, y=50.
        if (p1x > p0x) { //from left to right
            if (p1y > p0y) { //bottom-right
                x = (int) ((p0x + p1x)/2 - (w/2.0)*a*cos*Math.min(1.0, D/w) + d*sin);
                y = (int) ((p0y + p1y)/2 - (w/2.0)*a*sin*Math.min(1.0, D/w) - d*cos);
            }
            else { //top-right
                x = (int) ((p0x + p1x)/2 + (w/2.0)*a*cos*Math.min(1.0, D/w) - d*sin - w);
                y = (int) ((p0y + p1y)/2 - (w/2.0)*a*sin*Math.min(1.0, D/w) - d*cos);
            }
        }
        else {  //from right to left
            if (p1y > p0y) { //bottom-left
                x = (int) ((p0x + p1x)/2 + (w/2.0)*a*cos*Math.min(1.0, D/w) - d*sin - w);
                y = (int) ((p0y + p1y)/2 - (w/2.0)*a*sin*Math.min(1.0, D/w) - d*cos);
            }
            else { //top-left
                x = (int) ((p0x + p1x)/2 - (w/2.0)*a*cos*Math.min(1.0, D/w) + d*sin);
                y = (int) ((p0y + p1y)/2 - (w/2.0)*a*sin*Math.min(1.0, D/w) - d*cos);
            }
        }

        final Font  oldFont = g.getFont();
        final Color oldColor = g.getColor();
        try {
            // The text uses the link colour and the context font, both restored afterwards.
            g.setColor(getColor(context));
            g.setFont(font);
            g.drawString(label, x, y);
        }
        finally {
            g.setColor(oldColor);
            g.setFont(oldFont);
        }
    }

    public void paintSelection(Graphics2D g, AlgaContext context) {
        final Color  oldColor  = g.getColor();
        final Stroke oldStroke = g.getStroke();

        g.setStroke(context.getStroke(1, -1, -1, false));
        Color currColor;
        // currColor keeps the handle colour so it can be put back after drawing a selected point
        // in cyan.
        g.setColor(currColor = context.getColorSelect(isLocked()));
            // Locked links show hollow markers on bend points only, with no midpoint shapes:
            // squares for RECT and NONE, circles for CIRCLE.
            if ( isLocked() ) {
                Iterator<Pt> iterPt = iteratePoint();
                iterPt.next(); // first
                while ( iterPt.hasNext() ) {
                    Pt pt = iterPt.next();
                    if ( !iterPt.hasNext() )
                        break; // last
                    switch (pt.getStyle()) {
                    case RECT:
                    case NONE:
                        g.drawRect(pt._x-3, pt._y-3, 6, 6);
                        break;

                    case CIRCLE:
                        g.drawOval(pt._x-3, pt._y-3, 6, 6);
                        break;
                    }
                }
            } else {
                // Unlocked links get filled markers on bend points, cyan when the point itself is
                // selected. MIDDLE_HIT_SHAPE goes at the midpoint of every segment, including the
                // two that touch the end points.
                Iterator<Pt> iterPt = iteratePoint();
                Pt prev = iterPt.next();
                while ( iterPt.hasNext() ) {
                    Pt next = iterPt.next();
                    // This check skips the marker on the last end point, while its segment still
                    // gets the midpoint shape.
                    if ( iterPt.hasNext() ) {
                        if ( next.isSelected() ) {
                            g.setColor(Color.cyan);
                        }
                        switch (next.getStyle()) {
                        case RECT:
                        case NONE:
                            g.fillRect(next._x-3, next._y-3, 6, 6);
                            break;

                        case CIRCLE:
                            g.fillOval(next._x-3, next._y-3, 6, 6);
                            break;
                        }
                        if ( next.isSelected() ) {
                            g.setColor(currColor);
                        }
                    }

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

    protected void paintArrows(Graphics2D g, AlgaContext context) {
        Color oldColor = g.getColor();
        try {
            boolean pipe    = false;
            boolean inverse = false;
            // Only record links use pipe style or get a second arrow. For a record whose type has
            // an inverse field, each segment gets arrows both ways.
            if ( _logLink.isRecord() ) {
                pipe = isPipeStyle();
                DBRecord type = (DBRecord)_logLink.getFromFlow().getType();
                if ( type.hasInverseField() ) {
                    inverse = true;
                }
            }

            g.setColor(getColor(context));

            Iterator<Pt> iterPt = iteratePoint();
            Pt current = iterPt.next();
            while ( iterPt.hasNext() ) {
                Pt next = iterPt.next();
                // One arrow per segment, pointing from current to next. E.g. two bend points give
                // three segments, or six arrows for an inverse record.
                paintArrow(g, context, current, next, pipe);
                if ( inverse ) {
                    paintArrow(g, context, next, current, pipe);
                }
                current = next;
            }
        } finally {
            g.setColor(oldColor);
        }
    }

    private static final int ARROW_SIZE = 8;
    private static GeneralPath ARROW_SHAPE;
    static {
        ARROW_SHAPE = new GeneralPath();
        // This arrow is centred on the origin: a triangle from x -4 to 4 pointing along +x, plus a
        // shaft from -8 to 8.
        ARROW_SHAPE.moveTo(-ARROW_SIZE/2.0f, -ARROW_SIZE/2.0f);
        ARROW_SHAPE.lineTo(ARROW_SIZE/2.0f, 0);
        ARROW_SHAPE.lineTo(-ARROW_SIZE/2.0f, ARROW_SIZE/2.0f);
        ARROW_SHAPE.closePath();
        ARROW_SHAPE.append(new Line2D.Double(-ARROW_SIZE, 0, ARROW_SIZE, 0), false);
    }

    /**
     * A segment shorter than 24 units gets no arrow.
     */
    private static final double NOARROW_DISTANCE = 3*ARROW_SIZE;

    private void paintArrow(Graphics2D g, final AlgaContext context, final Pt pt1, final Pt pt2, boolean pipe) {
        double diffX = pt2.getX() - pt1.getX();
        double diffY = pt2.getY() - pt1.getY();
        double dist = Math.sqrt(diffX * diffX + diffY * diffY);
        if ( dist < NOARROW_DISTANCE ) {
            return;
        }

        // The same quadrant-by-quadrant angle as Math.atan2(diffY, diffX) up to a full turn. E.g.
        // diffX=10, diffY=-10 gives -PI/4.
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
            // The arrow sits at the segment's midpoint, found by integer division, not at an end
            // point.
            g.translate((pt1.getX()+pt2.getX())/2, (pt1.getY()+pt2.getY())/2);
            g.rotate(angle);
            // Pipe style leaves the triangle hollow; draw alone gives its outline and the shaft.
            if ( !pipe ) {
                g.fill(ARROW_SHAPE);
            }
            g.draw(ARROW_SHAPE);
        } finally {
            g.setTransform(oldTransf);
        }
    }

    @Override
    public boolean update(CECFactory daoFactory, DBLogs.DBLogsManager logMng) {
        // A link whose logical link is marked for deletion returns false and is not recomputed.
        // Otherwise its control points and tooltip are refreshed.
        if ( _logLink.toBeDeleted() ) {
            return false;
        }
        computeControlPoints();
        return true;
    }
}
