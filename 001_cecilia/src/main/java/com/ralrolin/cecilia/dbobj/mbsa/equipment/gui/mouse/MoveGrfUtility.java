/*
 * Collects what a mouse drag will move in a view, draws its XOR outline while dragging, and turns
 * the drag into point-move commands. The items are the selected, unlocked graphics on visible
 * sheets, plus the selected inner bend points of selected links. prepare must run first: it fills
 * the shape, link and point lists and the zoomed bounding box. drawRect, adjustX, adjustY,
 * moveShape and prepareMoveHitPoint then read that state. Deltas are clamped so the box's top-left
 * corner never goes below zero.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.mouse;

import com.ralrolin.cecilia.core.cecilia.action.CArrayCmd;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaWithPorts;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.Pt;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentView;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdPathMovePoint;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MoveGrfUtility {
    /**
     * Bounding box of everything collected, scaled by the view zoom unless logical coordinates
     * were requested. Only the top-left corner is read to clamp deltas.
     */
    int _topleftX;
    int _bottomrightX;
    int _topleftY;
    int _bottomrightY;
    
    /**
     * Select shapes of graphics that move whole. When this is empty, only link points are drawn
     * and moved.
     */
    List<Shape> _shapes;
    /**
     * Parallel to _points: _points.get(i) holds the selected inner points of _links.get(i).
     */
    List<AlgaLink> _links;
    List<List<Pt>> _points;
    /**
     * When true, the box stays unzoomed and drawRect multiplies the delta by the zoom before
     * translating.
     */
    boolean _logicalCoord;

    /**
     * Rebuilds all state from the view and returns false when nothing can move; the bounds then
     * keep their earlier values. withPoints turns on collecting link bend points.
     */
    public boolean prepare(AltaContentView view,
            boolean withPoints, boolean logicalCoord) {

        _logicalCoord = logicalCoord;
        _shapes = new ArrayList<Shape>();
        _links = new ArrayList<AlgaLink>();
        _points = new ArrayList<List<Pt>>();

        // A first pass unselects graphics on hidden sheets, so later selection-based actions skip
        // them too.
        List<AlgaSheet> sheets = view.getContent().getSheets();
        for (int i = sheets.size() - 1; i >= 0; i--) {
            AlgaSheet sheet = sheets.get(i);
            if (!sheet.isVisible()) {
                // in case some selected objects ignore them, unselect them
                for (AlgaGraph grf : sheet.getGraphs()) {
                    if (grf.isSelected()) {
                        grf.setSelected(false);
                    }
                }
            }
        }

        // The view's Graphics is used here only to compute graphic bounds.
        Graphics g = view.getGraphics();
        Rectangle encloseRect = null;
        Rectangle enclosePoints = null;
        for (int i = sheets.size() - 1; i >= 0; i--) {
            AlgaSheet sheet = sheets.get(i);
            if (sheet.isVisible()) {
                for (AlgaGraph grf : sheet.getGraphs()) {
                    if (grf.isSelected() && !grf.isLocked()) {
                        if (grf instanceof AlgaLink) {
                            if (withPoints) {
                                AlgaLink link = (AlgaLink) grf;
                                ArrayList<Pt> selectedPoints = null;
                                Iterator<Pt> iterPt = link.iteratePoint();
                                // Skips the link's first point; the link must have at least one
                                // point or next() throws.
                                iterPt.next();
                                // do not take begin,end point
                                while (iterPt.hasNext()) {
                                    Pt next = iterPt.next();
                                    // do not take end
                                    if (iterPt.hasNext()) {
                                        if (next.isSelected()) {
                                            if (selectedPoints == null) {
                                                selectedPoints = new ArrayList<Pt>(
                                                        3);
                                            }
                                            selectedPoints.add(next);
                                            // A 6x6 square centred on the point, matching the
                                            // square drawRect fills.
                                            Rectangle rectPt = new Rectangle(
                                                    next.getX() - 3,
                                                    next.getY() - 3, 6, 6);
                                            if (enclosePoints == null) {
                                                enclosePoints = rectPt;
                                            } else {
                                                enclosePoints = enclosePoints
                                                        .union(rectPt);
                                            }
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                if (selectedPoints != null) {
                                    _links.add(link);
                                    _points.add(selectedPoints);
                                }
                            }
                            // check the 2 ports, only if they are selected we
                            // move with ports
                            AlgaWithPorts src = ((AlgaLink) grf).getLogical()
                                    .getFromGraphic();
                            if (src == null || src.isLocked()
                                    || !src.isSelected()) {
                                continue;
                            }
                            AlgaWithPorts tgt = ((AlgaLink) grf).getLogical()
                                    .getToGraphic();
                            if (tgt == null || tgt.isLocked()
                                    || !tgt.isSelected()) {
                                continue;
                            }
                        }
                        if (encloseRect == null) {
                            encloseRect = new Rectangle(grf.getBounds(g));
                        } else {
                            encloseRect = encloseRect.union(grf.getBounds(g));
                        }
                        _shapes.add(grf.getSelectShape());
                    } // handle selected
                }// loop for graphics
            }// handle sheet visible
        }// loop for all sheets
        // With both lists empty, no bounds were found and there is nothing to drag.
        if (_shapes.isEmpty() && _links.isEmpty()) {
            return false;
        }
        double zoom;
        if (_logicalCoord) {
            zoom = 1.0;
        } else {
            zoom = view.getZoom();
        }
        // The points box is used only when no whole shape moves. Example: x=10, y=20, w=6, h=6 at
        // zoom 2 gives top-left (20,40) and bottom-right (32,52).
        if (_shapes.isEmpty()) {
            _topleftX = (int) (enclosePoints.x * zoom);
            _topleftY = (int) (enclosePoints.y * zoom);
            _bottomrightX = _topleftX + (int) (enclosePoints.width * zoom);
            _bottomrightY = _topleftY + (int) (enclosePoints.height * zoom);
        } else {
            _topleftX = (int) (encloseRect.x * zoom);
            _topleftY = (int) (encloseRect.y * zoom);
            _bottomrightX = _topleftX + (int) (encloseRect.width * zoom);
            _bottomrightY = _topleftY + (int) (encloseRect.height * zoom);
        }
        return true;
    }

    /**
     * draw the moved shapes or points, scaling the graphics by the zoom factor
     * 
     * @param deltaX
     * @param deltaY
     * @param g
     * @param zoom
     */
    public void drawRect(int deltaX, int deltaY, Graphics2D g, double zoom) {
        // the moved top-left point cannot go below zero
        if (_topleftX + deltaX < 0) {
            deltaX = -_topleftX;
        }
        if (_topleftY + deltaY < 0) {
            deltaY = -_topleftY;
        }
        // A zero delta draws nothing, so no stray outline is XORed onto the view.
        if (deltaX != 0 || deltaY != 0) {
            // In XOR mode, drawing the same outline a second time erases it, so the caller can
            // redraw at the old delta to clear.
            g.setXORMode(Color.yellow);
            // Translation comes before scale, so it is in device units. A logical-coordinate delta
            // is therefore zoomed here, while a screen delta is already zoomed.
            if (_logicalCoord) {
                g.translate(deltaX * zoom, deltaY * zoom);
            } else {
                g.translate(deltaX, deltaY);
            }
            g.scale(zoom, zoom);
            // With no whole shapes, each collected point is shown as a filled square.
            if (_shapes.isEmpty()) {
                for (int i = _points.size() - 1; i >= 0; i--) {
                    ArrayList<Pt> ipts = (ArrayList<Pt>) _points.get(i);
                    for (int j = ipts.size() - 1; j >= 0; j--) {
                        Pt pt = ipts.get(j);
                        // draw a small square at every point
                        g.fillRect(pt.getX() - 3, pt.getY() - 3, 6, 6);
                    }
                }
            } else {
                for (int i = _shapes.size() - 1; i >= 0; i--) {
                    g.draw(_shapes.get(i));
                }
            }
        }
    }

    /**
     * the same thing as drawRect, adjust delta value
     * 
     * @param deltaX
     * @return the adjusted delta
     */
    public int adjustX(int deltaX) {
        // Example: _topleftX 15 and deltaX -20 give -15, so the moved left edge lands exactly at
        // 0.
        if (_topleftX + deltaX < 0) {
            deltaX = -_topleftX;
        }
        return deltaX;
    }

    /**
     * the same thing as drawRect, adjust delta value
     * 
     * @param deltaY
     * @return the adjusted delta
     */
    public int adjustY(int deltaY) {
        if (_topleftY + deltaY < 0) {
            deltaY = -_topleftY;
        }
        return deltaY;
    }

    /**
     * True when whole graphics move; false when only link bend points move.
     */
    public boolean moveShape() {
        return !_shapes.isEmpty();
    }

    /**
     * Builds one OCmdPathMovePoint per collected link, adds each of its selected points with the
     * clamped delta, and appends the command to commands. The index into _points matches the link
     * index.
     */
    public void prepareMoveHitPoint(CArrayCmd commands, AltaContentEditPanel panel, int deltaX,
            int deltaY) {
        // moving points does not consider logicalCoord
        deltaX = adjustX(deltaX);
        deltaY = adjustY(deltaY);
        for (int i = _links.size() - 1; i >= 0; i--) {
            AlgaLink link = _links.get(i);
            OCmdPathMovePoint lCmd = new OCmdPathMovePoint(panel, link);
            for (Pt pt : _points.get(i)) {
                lCmd.addMoveDeltaPoint(deltaX, deltaY, pt);
            }
            commands.addCmd(lCmd);
        }
    }
}
