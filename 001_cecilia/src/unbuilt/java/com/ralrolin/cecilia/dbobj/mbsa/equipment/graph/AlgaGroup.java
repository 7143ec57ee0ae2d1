/*
 * Groups the child elements held in the container and treats their combined extent as its own box.
 * computeControlPoints recomputes each child, then stores the union of their selection rectangles,
 * which the position, size and selection accessors all return. Painting goes to the container
 * first, then adds bracket-style corners around that box when the group is selected.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.graph;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Groupe d'éléments graphiques
 */
public class AlgaGroup extends AlgaContainer {
    /** Selection Bound */
    @Override
    public int getX() {
        return _bound.x;
    }

    /** Selection Bound */
    @Override
    public int getY() {
        return _bound.y;
    }

    /** Selection Bound */
    @Override
    public int getW() {
        return _bound.width;
    }

    /** Selection Bound */
    @Override
    public int getH() {
        return _bound.height;
    }

    /** Selection Bound */
    @Override
    public Rectangle getSelectBounds() {
        return _bound;
    }

    Rectangle _bound = new Rectangle();

    /**
     * Copy the object 
     */
    @Override
    public AlgaGroup getCopy(boolean withDepth, CopyUtility util) {
        AlgaGroup result = new AlgaGroup();
        result.copy(this, withDepth, util);
        return result;
    }

    /**
     * Copy the object 
     */
    @Override
    protected void copy(AlgaGraph grfsrc, boolean withDepth, CopyUtility util) {
        super.copy(grfsrc, withDepth, util);
        if (grfsrc instanceof AlgaGroup) {
            AlgaGroup src = (AlgaGroup) grfsrc;
            // Copies into a fresh rectangle so the copy's bounds are not shared with the source.
            _bound = new Rectangle(src.getSelectBounds());
        }
    }

    @Override
    public boolean isVisio() {
        return true;
    }

    /**
     * Calcule les bornes du groupe à partir de celles de ses éléments.
     */
    @Override
    public void computeControlPoints() {
        // Maxima start at 0 and minima at Integer.MAX_VALUE, so with no children x and y stay at
        // Integer.MAX_VALUE. A child with a negative x or y is printed to standard output and left
        // out of the minimum, though its right and bottom edges still count.
        int ymin = Integer.MAX_VALUE;
        int xmin = Integer.MAX_VALUE;
        int ymax = 0;
        int xmax = 0;
        for (int i = _graphs.size() - 1; i >= 0; --i) {
            AlgaGraph graph = _graphs.get(i);
            graph.computeControlPoints();
            Rectangle rect = graph.getSelectBounds();
            int x = rect.x;
            if (x < 0) System.out.println("X<0: " + graph.toString());
            else if (x < xmin) xmin = x;
            int y = rect.y;
            if (y < 0) System.out.println("Y<0: " + graph.toString());
            else if (y < ymin) ymin = y;
            x += rect.width;
            if (x > xmax) xmax = x;
            y += rect.height;
            if (y > ymax) ymax = y;
        }
        // Example: children at (10,20,30,40) and (50,5,10,10) give xmin 10, ymin 5, xmax 60 and
        // ymax 60, so the group bound is (10,5,50,55).
        _bound.x = xmin;
        _bound.y = ymin;
        _bound.width = xmax - xmin;
        _bound.height = ymax - ymin;
    }

    /**
     * Retourne le tooltip du dessin
     */
    @Override
    public String getTooltip(AltaEquipment owner, int x, int y) {
        return "[Group]";
    }

    /**
     * Dessine le groupe dans la vue.
     */
    @Override
    public void paint(Graphics2D g, AlgaContext context) {
        super.paint(g, context);
        if (isSelected() && context.isDisplay()) {
            // Uses the base class's bracket corners over the union rectangle, not the square
            // handles of AlgaForm.
            paintSelectionCorner(g, context, _bound);
        }
    }

}
