/*
 * Drives one press, drag and release gesture on a point of a path. hitPoint encodes either a real
 * point (even value, index hitPoint/2) or a ghost midpoint between index hitPoint/2 and the next
 * point (odd value). mousePressed locates the previous, grabbed and next points, stores their
 * zoomed screen positions, and reads Shift and Ctrl to choose a bar move or snapping. mouseDragged
 * repaints an XOR preview. mouseReleased erases the preview and then adds, deletes or moves a
 * point, moves a whole bar, or toggles selection. Every screen value is a model coordinate times
 * the view zoom, and -1 in _prevX or _nextX marks a neighbour that does not exist on an open path.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.mouse;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPoints;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.Pt;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditView;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentView;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdPathAddPoint;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdPathDelPoint;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdPathMovePoint;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Mouse controller that moves, adds or deletes a point of a path.
 */
public class DelegateMousePathMovePoint implements AltaContentView.DelegateMouse {

    /**
     * Screen position of the press; at release it is compared with the release position to tell a
     * plain click from a drag.
     */
    int _sourceX;
    int _sourceY;
    /**
     * Screen position of the grabbed real point, or of the ghost midpoint; bar offsets are
     * measured from here.
     */
    int _originX;
    int _originY;
    /**
     * Model points next to and under the cursor; the matching X/Y fields hold them in screen
     * pixels.
     */
    Pt _prevPt;
    Pt _nextPt;
    Pt _currentPt;
    int _prevX;
    int _prevY;
    int _nextX;
    int _nextY;
    int _currentX;
    int _currentY;
    /**
     * Cursor position after snapping by adjustCurrentPoint; equal to the cursor when nothing
     * snaps.
     */
    int _adjustX;
    int _adjustY;

    AlgaPoints _source;
    /**
     * Odd values name a ghost between two points, even values a real point.
     */
    int _hitPoint;
    boolean _isGhostPoint;
    /**
     * Shift on a ghost whose segment passes doYouWantMoveBar: the whole segment moves. Ctrl
     * without a bar move: the point snaps to a neighbour's X or Y.
     */
    boolean _wantMoveBar;
    boolean _wantAdjustPoint;

    private static Logger _LOG = Logger.getLogger(DelegateMousePathMovePoint.class.getPackage().getName());
    /**
     * Evaluated once when the class loads, so changing the log level afterwards does not switch
     * the trace on or off.
     */
    private static boolean _TRACE = _LOG.isLoggable(Level.FINEST);

    public DelegateMousePathMovePoint(AlgaPoints source, int hitPoint) {
        _source = source;
        _hitPoint = hitPoint;
        // For example, hitPoint 5 is the ghost between points 2 and 3, and hitPoint 4 is point 2
        // itself.
        _isGhostPoint = ((hitPoint % 2) != 0);
    }

    // ==============================================================
    // feature MouseListener
    // ==============================================================

    @Override
    public boolean mousePressed(MouseEvent e, AltaContentView view) {

        if (!SwingUtilities.isLeftMouseButton(e)) {
            return false;
        }

        double zoom = view.getZoom();
        _sourceX = e.getX();
        _sourceY = e.getY();

        List<Pt> points = _source.getPoints();
        int nbrPoints = _source.getNbrPoints();

        if (_TRACE) {
            _LOG.finest("AllPoints = " + points);
            _LOG.finest("HitPoint = " + _hitPoint);
        }

        // Skip the points located before the hit point
        Iterator<Pt> iterPt = _source.iteratePoint();
        // Number of points to skip so that the next call yields the previous neighbour. hitPoint 5
        // (ghost) skips 2 and reaches point 2; hitPoint 4 (real) skips 1 and reaches point 1;
        // hitPoint 0 gives -1 and skips none.
        int badPoint = _hitPoint/2;
        if (!_isGhostPoint) {
            badPoint--;
        }
        while (badPoint-->0) {
            Pt tmp = iterPt.next();
            if (_TRACE) {
                _LOG.finest(" BadPoint : "+tmp.toString());
            }
        }

        if (_isGhostPoint)
        {
            Pt tmp;
            tmp = iterPt.next();
            if (_TRACE) {
                _LOG.finest("PrevPoint : "+tmp.toString());
            }
            _prevPt = tmp;
            _prevX = (int) (tmp.getX()*zoom);
            _prevY = (int) (tmp.getY()*zoom);

            // The ghost after the last point of a closed path has no further element in the
            // iterator, so its next neighbour wraps to point 0.
            if ( iterPt.hasNext() ) {
                tmp = iterPt.next();
                if (_TRACE) {
                    _LOG.finest("NextPoint : "+tmp.toString());
                }
                _nextPt = tmp;
                _nextX = (int) (tmp.getX()*zoom);
                _nextY = (int) (tmp.getY()*zoom);
            } else
            {
                if (_source.isClosePath()) {
                    tmp = points.get(0);
                    if (_TRACE) {
                        _LOG.finest("NextPoint : "+tmp.toString());
                    }
                    _nextPt = tmp;
                    _nextX = (int) (tmp.getX()*zoom);
                    _nextY = (int) (tmp.getY()*zoom);
                }
            }

            // The ghost is drawn at the midpoint of its segment, so drag offsets start from there.
            _originX = (_prevX + _nextX)/2;
            _originY = (_prevY + _nextY)/2;
            if (_TRACE) {
                _LOG.finest("GhostPoint : {" + _originX/zoom + "," + _originY/zoom +"}");
            }

            // Shift alone does not start a bar move; doYouWantMoveBar also checks the geometry.
            if (e.isShiftDown()) {
                _wantMoveBar = doYouWantMoveBar();
                if (_TRACE) {
                    _LOG.finest("Does user want move bar ? : " + _wantMoveBar);
                }
            }
        }
        else
        {
            if (_hitPoint == 0) {
                // In this case and in this case only, the current point is the first point of the open path
                _prevX = _prevY = -1;
                if (_TRACE) {
                    _LOG.finest("PrevPoint : none");
                }
            } else {
                Pt tmp = iterPt.next();
                if (_TRACE) {
                    _LOG.finest("PrevPoint : "+tmp.toString());
                }
                _prevPt = tmp;
                _prevX = (int) (tmp.getX()*zoom);
                _prevY = (int) (tmp.getY()*zoom);
            }
            Pt tmp = iterPt.next();
            if (_TRACE) {
                _LOG.finest("CurrPoint : "+tmp.toString());
            }
            _currentPt = tmp;
            _originX = (int) (tmp.getX()*zoom);
            _originY = (int) (tmp.getY()*zoom);

            // (nbrPoints-1)*2 is the hit value of the last real point; with 5 points that is 8.
            if (_hitPoint == (nbrPoints-1)*2) {
                // In this case and in this case only, the current point is the last point of the open path
                _nextX = _nextY = -1;
                if (_TRACE) {
                    _LOG.finest("NextPoint : none");
                }
            } else {
                tmp = iterPt.next();
                if (_TRACE) {
                    _LOG.finest("NextPoint : "+tmp.toString());
                }
                _nextPt = tmp;
                _nextX = (int) (tmp.getX()*zoom);
                _nextY = (int) (tmp.getY()*zoom);
            }

            // On a closed path the -1 markers are replaced by the wrap-around neighbours. The
            // first and last points then have both neighbours, so they can be deleted or snapped
            // like any other point.
            if (_source.isClosePath()) {
                if (_nextX==-1) {
                    tmp = points.get(0);
                    if (_TRACE) {
                        _LOG.finest("NextPoint : "+tmp.toString());
                    }
                    _nextPt = tmp;
                    _nextX = (int) (tmp.getX()*zoom);
                    _nextY = (int) (tmp.getY()*zoom);
                }
                if (_prevX==-1) {
                    tmp = points.get(nbrPoints-1);
                    if (_TRACE) {
                        _LOG.finest("PrevPoint : "+tmp.toString());
                    }
                    _prevPt = tmp;
                    _prevX = (int) (tmp.getX()*zoom);
                    _prevY = (int) (tmp.getY()*zoom);
                }
            }

        }

        // Bar moving and snapping exclude each other. Ctrl is read again on every drag and on
        // release, so it can be pressed or let go during the gesture.
        _wantAdjustPoint = e.isControlDown() && !_wantMoveBar;

        // The remaining points are consumed only to trace them.
        if (_TRACE) {
            while (iterPt.hasNext()) {
                Pt tmp = iterPt.next();
                _LOG.finest(" EndPoint : "+tmp.toString());
            }
        }

        _currentX = e.getX();
        _currentY = e.getY();

        // First XOR paint of the preview; each later drawGhost with the same field values erases
        // it.
        drawGhost(view.getGraphics(), zoom);

        return true;
    }

    /**
     * A bar move needs the segments before and after the ghost's segment to have equal absolute
     * slopes and to be perpendicular to it. Ghost 1 has no segment before it, so it is refused at
     * once.
     */
    private boolean doYouWantMoveBar() {
        if (!_isGhostPoint) {
            return false;
        }

        // Follow moving point semantic :
        if (_hitPoint == 1) {
            // nonsense don't do it
            return false;
        }

        Pt last = null;
        Pt first;
        Pt prev;
        Pt next;

        // Find first point of horizontal
        Iterator<Pt> iterPt = _source.iteratePoint();
        // Walks to the point before prev. For hitPoint 5, badPoint is 2, so first ends on point 1,
        // then prev is 2, next is 3 and last is 4.
        int badPoint = _hitPoint/2;
        first = iterPt.next();
        while (--badPoint>0) {
            first = iterPt.next();
        }

        // Find points of horizontal
        prev = next = iterPt.next();
        if ( iterPt.hasNext() ) {
            next = iterPt.next();
            if (iterPt.hasNext()) {
                last = iterPt.next();
            } else if (_source.isClosePath()) {
                last = _source.getPoints().get(0);
            }
        } else if (_source.isClosePath()) {
            // Ghost after the last point of a closed path: its segment runs from the last point to
            // point 0, and the following segment from point 0 to point 1.
            next = _source.getPoints().get(0);
            last = _source.getPoints().get(1);
        }

        // On an open path, the final segment has no following segment to compare.
        if (last == null) {
            return false;
        }

        double dt1 = computeDT(first.getX(), first.getY(), prev.getX(), prev.getY());
        double dt2 = computeDT(next.getX(), next.getY(), last.getX(), last.getY());

        // Slopes are compared exactly, with no tolerance.
        if (Math.abs(dt1) != Math.abs(dt2)) {
            return false;
        }

        // Check perpendicular
        double dt3 = computeDT(prev.getX(), prev.getY(), next.getX(), next.getY());

        // Vertical neighbours need a horizontal bar, and a vertical bar needs horizontal
        // neighbours; otherwise the product of the slopes must be exactly -1.
        if ( dt1 == Double.POSITIVE_INFINITY)
        {
            return dt3 == 0;
        }
        if ( dt3 == Double.POSITIVE_INFINITY)
        {
            return dt1 == 0;
        }

        return (dt1*dt3 == -1);
    }

    /**
     * Slope dy/dx between two points. A zero dx, including two identical points, returns positive
     * infinity, which callers treat as vertical.
     */
    private static double computeDT(double x1, double y1, double x2, double y2)
    {
        if ((x2 - x1) == 0)
        {
            return Double.POSITIVE_INFINITY;
        }

        return (y2 - y1) / (x2 - x1);
    }

    @Override
    public void mouseDragged(MouseEvent e, AltaContentView view) {

        // The first XOR draw erases the previous preview using the old cursor; the second paints
        // the new one.
        Graphics g = view.getGraphics();
        double zoom = view.getZoom();

        drawGhost(g, zoom);
        _wantAdjustPoint = e.isControlDown() && !_wantMoveBar;

        _currentX = e.getX();
        _currentY = e.getY();

        drawGhost(g, zoom);
    }

    @Override
    public void mouseReleased(MouseEvent e, AltaContentView view) {

        double zoom = view.getZoom();

        // Erases the preview with the cursor position of the last drag before any command changes
        // the path.
        drawGhost(view.getGraphics(), zoom);
        _wantAdjustPoint = e.isControlDown() && !_wantMoveBar;

        if (_isGhostPoint)
        {
            if (_wantMoveBar)
            {
                AltaContentEditPanel panel = ((AltaContentEditView) view).getPanel();
                OCmdPathMovePoint cmd = new OCmdPathMovePoint(panel, _source);
                // Slope of the bar in screen pixels. Both ends of the bar get the same delta, so
                // it stays parallel to itself.
                double slope = computeDT(_prevX, _prevY, _nextX, _nextY);
                if (slope == Double.POSITIVE_INFINITY)
                {
                    // A vertical bar moves only sideways; 10 pixels at zoom 2 shifts both ends by
                    // 5 model units.
                    int dx = _currentX - _originX;
                    cmd.addMoveDeltaPoint(dx/zoom, 0, _hitPoint/2);
                    // (hitPoint+1)/2 modulo the point count is the bar's second end; for the
                    // closing ghost of an n-point closed path it wraps to 0.
                    cmd.addMoveDeltaPoint(dx/zoom, 0, ((_hitPoint+1)/2) % _source.getNbrPoints());
                } else if (slope == 0) {
                    int dy = _currentY - _originY;
                    cmd.addMoveDeltaPoint(0, dy/zoom, _hitPoint/2);
                    cmd.addMoveDeltaPoint(0, dy/zoom, ((_hitPoint+1)/2) % _source.getNbrPoints());
                } else {
                    // find perpendicular from point to current segment
                    double b = (_nextY - slope*_nextX);
                    // Foot of the perpendicular from the cursor onto the line y = slope*x + b
                    // through the bar. Cursor minus foot is the offset along the bar's normal, so
                    // the bar slides sideways without tilting.
                    double y = (slope*(_currentX + slope*_currentY) + b) / (1 + slope*slope);
                    double x = (y - b)/slope;
                    int dx = (int)(_currentX - x);
                    int dy = (int)(_currentY - y);
                    cmd.addMoveDeltaPoint(dx/zoom, dy/zoom, _hitPoint/2);
                    cmd.addMoveDeltaPoint(dx/zoom, dy/zoom, ((_hitPoint+1)/2) % _source.getNbrPoints());
                }
                if (cmd.realiseDo()) {
                    panel.addHisto(cmd);
                }
            }
            else
            {
                // The snapped position replaces the cursor both for the on-segment test and for
                // the inserted point.
                if (_wantAdjustPoint) {
                    adjustCurrentPoint(zoom);
                    _currentX = _adjustX;
                    _currentY = _adjustY;
                }
                if (AlgaPoints.pointIsInside(_currentX, _currentY, _prevX, _prevY, _nextX, _nextY, 3)) {
                    return; // don't add a point lying on the existing segment
                }

                // Inserts the point in model units at index hitPoint/2+1, between prev and next.
                OCmdPathAddPoint cmd = new OCmdPathAddPoint(((AltaContentEditView) view).getPanel(), _source, (int) (_currentX / zoom), (int) (_currentY / zoom), _hitPoint / 2 + 1);
                cmd.realiseDo();
            }

        } // end if isGhostPoint
        else
        {
            // Dropping a real point on the straight line between its two neighbours, as judged by
            // pointIsInside with tolerance 3, deletes it. An end point of an open path is never
            // deleted here.
            if ((_prevX!=-1)
                && (_nextX!=-1)
                && AlgaPoints.pointIsInside(_currentX, _currentY, _prevX, _prevY, _nextX, _nextY, 3))
            {
                OCmdPathDelPoint cmd = new OCmdPathDelPoint(((AltaContentEditView) view).getPanel(), _source, _hitPoint/2);
                cmd.realiseDo();
            }
            else if (_sourceX==e.getX() && _sourceY==e.getY())
            {
                // A release at the exact press pixel counts as a click: the selection is toggled
                // and no command is issued.
                if (_currentPt!=null) {
                    _currentPt.setSelected(!_currentPt.isSelected());
                }
                view.fireChangeSelect();
                view.repaint();
            }
            else
            {
                if (_currentPt!=null) {
                    _currentPt.setSelected(true); // ensure point is selected after move
                }
                AltaContentEditPanel panel = ((AltaContentEditView) view).getPanel();
                OCmdPathMovePoint cmd = new OCmdPathMovePoint(panel, _source);
                // With snapping on, the move uses the snapped position. An axis that did not snap
                // keeps the cursor value divided by zoom.
                if (_wantAdjustPoint) {
                    adjustCurrentPoint(zoom);
                    int x = (int) (_currentX / zoom), y = (int) (_currentY / zoom);
                    if (_currentX != _adjustX) {
                        // When the snap moved X onto a neighbour's screen X, that neighbour's
                        // model X is copied. This stops rounding in the division by zoom from
                        // leaving the two points one unit apart.
                        if ( Math.abs(_adjustX - _prevX) < 1/zoom ) {
                            x = _prevPt.getX();
                        } else if ( Math.abs(_adjustX - _nextX) < 1/zoom ) {
                            x = _nextPt.getX();
                        }
                    }
                    if (_currentY != _adjustY) {
                        if ( Math.abs(_adjustY - _prevY) < 1/zoom ) {
                            y = _prevPt.getY();
                        } else if ( Math.abs(_adjustY - _nextY) < 1/zoom ) {
                            y = _nextPt.getY();
                        }
                    }
                    // Absolute move of point hitPoint/2 to model coordinates.
                    cmd.addMovePoint(x, y, _hitPoint/2);
                }
                else
                {
                    cmd.addMovePoint((int) (_currentX / zoom), (int) (_currentY / zoom), _hitPoint / 2);
                }
                // Only a command that reports success is added to the history.
                if (cmd.realiseDo()) {
                    panel.addHisto(cmd);
                }
            }
        }
    }

    /**
     * Paints the preview in XOR mode with yellow, so a second call with the same field values
     * restores the pixels. Callers therefore redraw to erase before changing _currentX/_currentY
     * or the snap flag.
     */
    private void drawGhost(Graphics g, double zoom) {

        g.setXORMode(Color.yellow);

        if (_wantMoveBar)
        {
            double slope = computeDT(_prevX, _prevY, _nextX, _nextY);
            if (slope == Double.POSITIVE_INFINITY)
            {
                int dx = _currentX - _originX;
                // Three lines show the bar shifted by the cursor offset and the links back to its
                // unmoved ends.
                g.drawLine(_prevX, _prevY, _prevX + dx, _prevY);  // perpendicular left
                g.drawLine(_prevX + dx, _prevY, _nextX + dx, _nextY);  // parallel
                g.drawLine(_nextX + dx, _nextY, _nextX, _nextY);  // perpendicular right
            } else if (slope == 0) {
                int dy = _currentY - _originY;
                g.drawLine(_prevX, _prevY, _prevX, _prevY + dy);  // perpendicular left
                g.drawLine(_prevX, _prevY + dy, _nextX, _nextY + dy);  // parallel
                g.drawLine(_nextX, _nextY + dy, _nextX, _nextY);  // perpendicular right
            } else {
                // find perpendicular from point to current segment
                double b = (_nextY - slope*_nextX);
                double y = (slope*(_currentX + slope*_currentY) + b) / (1 + slope*slope);
                double x = (y - b)/slope;
                int dx = (int)(_currentX - x);
                int dy = (int)(_currentY - y);
                g.drawLine(_prevX, _prevY, _prevX + dx, _prevY + dy);  // perpendicular left
                g.drawLine(_prevX + dx, _prevY + dy, _nextX + dx, _nextY + dy);  // parallel
                g.drawLine(_nextX + dx, _nextY + dy, _nextX, _nextY);  // perpendicular right
            }
        }
        else if (_wantAdjustPoint)
        {
            adjustCurrentPoint(zoom);

            // -1 skips a missing neighbour of an end point on an open path.
            if (_prevX != -1) {
                g.drawLine(_prevX, _prevY, _adjustX, _adjustY);
            }
            if (_nextX != -1) {
                g.drawLine(_adjustX, _adjustY, _nextX, _nextY);
            }
        }
        else
        {
            if (_prevX != -1) {
                g.drawLine(_prevX, _prevY, _currentX, _currentY);
            }
            if (_nextX != -1) {
                g.drawLine(_currentX, _currentY, _nextX, _nextY);
            }
        }
    }

    /**
     * Returns the offset that puts ptX (abscisse true) or ptY onto ref's coordinate, or 0 for no
     * snap. Beyond delta on that axis nothing snaps. Inside the exclude square, the point is
     * pushed to exactly exclude away from ref. Otherwise it snaps when the distance on the other
     * axis exceeds delta*tan(alpha), or when the angle from that axis is below alpha.
     */
    protected double computeAdjust(double refX, double refY, double ptX, double ptY, boolean abscisse, double delta, double alpha, double exclude) {

        // At zoom 1 (delta 12, exclude 4, alpha 15°): with ref (100,100) and pt (105,150), diffX
        // is 5 and diffY 50 > 3.2, so it returns -5 and X lands on 100. With pt (110,102),
        // atan(10/2) ≈ 79°, so it returns 0.
        if (abscisse) {
            double diffX = Math.abs(ptX - refX);
            if (diffX > delta) {
                return 0;
            }
            double diffY = Math.abs(ptY - refY);
            if (diffY <= exclude && diffX <= exclude) {
                // With ref X 100 and pt X 102, both gaps within 4: returns 2, moving X to 104.
                return refX + (ptX > refX ? exclude : -exclude) - ptX;
            }
            else if (diffY > delta * Math.tan(alpha)) {
                return refX - ptX;
            }
            else if (diffY==0) {
                return 0;
            }
            else if (Math.atan(diffX / diffY) < alpha) {
                return refX - ptX;
            }
        } else {
            double diffY = Math.abs(ptY - refY);
            if (diffY > delta) {
                return 0;
            }
            double diffX = Math.abs(ptX - refX);
            if (diffY <= exclude && diffX <= exclude) {
                return refY + (ptY > refY ? exclude : -exclude) - ptY;
            }
            else if (diffX > delta * Math.tan(alpha)) {
                return refY - ptY;
            }
            else if (diffX==0) {
                return 0;
            }
            else if (Math.atan(diffY / diffX) < alpha) {
                return refY - ptY;
            }
        }

        return 0;
    }

    /**
     * Fills _adjustX/_adjustY from the cursor and both neighbours, and returns true when the
     * snapped position differs from the cursor.
     */
    private boolean adjustCurrentPoint(double zoom) {

        // initial adjust = current moved point position
        _adjustX = _currentX;
        _adjustY = _currentY;

        // Adjust feature works only if previous and next points exist
        if (_prevX == -1) {
            return false;
        }
        if (_nextX == -1) {
            return false;
        }

        // adjust rules => the point aligns with the previous or the next only if :
        // - distance to but not to be equal in an area about n pixels
        // - not tilt more than alpha
        double exclude = 4 * zoom; // do not align on points closer than n pixels
        double delta = 12 * zoom; // max distance to be aligned on adjacent point
        double alpha = Math.toRadians(15); // not tilt more than alpha

        // Thresholds are model distances (4, 12) multiplied by zoom to work in screen pixels.
        double dxp = computeAdjust(_prevX, _prevY, _currentX, _currentY, true, delta, alpha, exclude);
        double dxn = computeAdjust(_nextX, _nextY, _currentX, _currentY, true, delta, alpha, exclude);
        double dyp = computeAdjust(_prevX, _prevY, _currentX, _currentY, false, delta, alpha, exclude);
        double dyn = computeAdjust(_nextX, _nextY, _currentX, _currentY, false, delta, alpha, exclude);

        // An axis snaps only when exactly one neighbour asks for it; if both do, their offsets
        // would conflict and neither is applied. Example: prev X 100, next X 300, cursor X 104 far
        // below prev gives dxp -4 and dxn 0, so X becomes 100.
        if ( (dxp != 0) ^ (dxn!=0) ) {
            _adjustX += dxp + dxn;
        }

        if ( (dyp != 0) ^ (dyn!=0) ) {
            _adjustY += dyp + dyn;
        }

        return ((_currentX != _adjustX) || (_currentY != _adjustY));
    }

}
