package com.ralrolin.cecilia.dbobj.mbsa.equipment.graph;

import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentView;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * Élément graphique de base
 */
public abstract class AlgaGraph {
    // Codes de poignée retournés par getHitPoint
    public static final int HITPOINT_NONE = -10;
    /**
     * Negative codes are states; 0..3 index the corners clockwise from top-left, as getHitBound
     * returns them.
     */
    public static final int HITPOINT_RECT = -9;
    public static final int HITPOINT_SELECT = -1;
    public static final int HITPOINT_TOPLEFT = 0;
    public static final int HITPOINT_TOPRIGHT = 1;
    public static final int HITPOINT_BOTTOMRIGHT = 2;
    public static final int HITPOINT_BOTTOMLEFT = 3;
    /**
     * Side in pixels of a corner handle square.
     */
    public static final int PORT_SIZE = 6;
    AlgaContainer _parent;
    boolean _locked;
    boolean _selected;
    Color _background;
    Color _foreground;
    boolean _opaque;

    /**
     * Constructor
     */
    public AlgaGraph() {
        _locked = false;
        _parent = null;
    }

    /**
     * Copy the object 
     */
    protected void copy(AlgaGraph src, boolean withDepth, CopyUtility util) {
        _locked = src._locked;
        _selected = src._selected;
        if (src._background != null) {
            // New Color instances from the RGB value; note that getRGB carries alpha too.
            _background = new Color(src._background.getRGB());
        }
        if (src._foreground != null) {
            _foreground = new Color(src._foreground.getRGB());
        }
        _opaque = src._opaque;
    }

    /**
     * Return diagram x
     */
    public int getX() {
        // Default -1 values mean no geometry; subclasses override them.
        return -1;
    }

    /**
     * Return diagram y
     */
    public int getY() {
        return -1;
    }

    /**
     * Return width
     */
    public int getW() {
        return -1;
    }

    /**
     * Return width user
     */
    public int getWUser() {
        return getW();
    }

    /**
     * Return height
     */
    public int getH() {
        return -1;
    }

    /**
     * Return height user
     */
    public int getHUser() {
        return getH();
    }

    public boolean isLink() {
        return false;
    }

    public boolean isVisio() {
        return false;
    }

    /**
     * Set x
     */
    public void setX(int x) {
        // Subclasses must override this to be positionable.
        throw new UnsupportedOperationException();
    }

    /**
     * Set y
     */
    public void setY(int y) {
        throw new UnsupportedOperationException();
    }

    /** Return the bounds of existing object */
    public Rectangle getBounds(Graphics g) {
        return getSelectBounds();
    }

    /** Return the selection shape of existing object */
    public Shape getSelectShape() {
        return new Rectangle(getSelectBounds());
    }

    abstract public Rectangle getSelectBounds();

    /** Copy the object */
    abstract public AlgaGraph getCopy(boolean withDepth, CopyUtility util);

    /** Compute control points */
    abstract public void computeControlPoints();

    /** Paint the object */
    abstract public void paint(Graphics2D g, AlgaContext context);

    /** Translate the object */
    abstract public void translate(int deltaX, int deltaY);

    /** Return tooltip information */
    abstract public String getTooltip(AltaEquipment owner, int x, int y);

    /** Accessor for the parent container */
    public AlgaContainer getParent() {
        return _parent;
    }

    /** Accessor for the parent container */
    public AlgaGraph setParent(AlgaContainer parent) {
        _parent = parent;
        return this;
    }

    /** Accessor for the lock state */
    public boolean isLocked() {
        return _locked;
    }

    /** Accessor for the lock state */
    public AlgaGraph setLocked(boolean locked) {
        _locked = locked;
        return this;
    }

    /** Accessor for the select state */
    public boolean isSelected() {
        return _selected;
    }

    /** Accessor for the select state */
    public AlgaGraph setSelected(boolean selected) {
        if (_selected != selected) {
            _selected = selected;
        }
        return this;
    }

    /** Accessor for the foreground */
    public Color getForeground() {
        return _foreground;
    }

    /** Accessor for the foreground */
    public AlgaGraph setForeground(Color color) {
        _foreground = color;
        return this;
    }

    /** Accessor for the opaque state */
    public boolean isOpaque() {
        return _opaque;
    }

    /** Accessor for the opaque state */
    public AlgaGraph setOpaque(boolean opaque) {
        _opaque = opaque;
        return this;
    }

    /**
     * Opaque graphs give -1; otherwise the background must be non-null.
     */
    public int getBackgroundCode() {
        if (_opaque) {
            return -1;
        }
        return _background.getRGB();
    }

    /** Accessor for the background */
    public Color getBackground() {
        return _background;
    }

    /** Accessor for the background */
    public AlgaGraph setBackground(Color color) {
        _background = color;
        return this;
    }

    /** Outputs Flag (internal use only) */
    int _flag = 0;

    /** Outputs Flag (internal use only)*/
    public int getFlag() {
        return _flag;
    }

    /** Outputs Flag (internal use only)*/
    public void setFlag(int flag) {
        _flag = flag;
    }

    /**
     * Dessiner les poignées de sélection périphériques.
     * 
     * @param g Contexte graphique utilisé pour le rendu.
     */
    public void paintSelectionCorner(Graphics2D g, AlgaContext context, int rectx, int recty, int rectwidth,
            int rectheight) {
        final Color oldColor = g.getColor();
        final Stroke oldStroke = g.getStroke();
        g.setStroke(context.getStroke(2, -1, -1, false));
        g.setColor(context.getColorSelect(isLocked()));
        // Length in pixels of each L-shaped corner mark, drawn outside the rectangle.
        int m = 3;
        int x = rectx;
        int y = recty;
        g.drawLine(x - m, y, x - m, y - m);
        g.drawLine(x - m, y - m, x, y - m);
        x += rectwidth;
        g.drawLine(x, y - m, x + m, y - m);
        g.drawLine(x + m, y - m, x + m, y);
        y += rectheight;
        g.drawLine(x + m, y, x + m, y + m);
        g.drawLine(x + m, y + m, x, y + m);
        x -= rectwidth;
        g.drawLine(x, y + m, x - m, y + m);
        g.drawLine(x - m, y + m, x - m, y);
        g.setColor(oldColor);
        g.setStroke(oldStroke);
    }

    /**
     * Dessiner les poignées de sélection périphériques.
     * 
     * @param g Contexte graphique utilisé pour le rendu.
     */
    public void paintSelectionCorner(Graphics2D g, AlgaContext context, Rectangle rect) {
        paintSelectionCorner(g, context, rect.x, rect.y, rect.width, rect.height);
    }

    // ==================================================================================
    /**
     * Indique si le point se trouve dans les limites de la poignée.
     * 
     * @param cx X dans les coordonnées de la poignée
     * @param cy Y dans les coordonnées de la poignée
     * @param x X du point
     * @param y Y du point
     */
    protected boolean isAround(int cx, int cy, int x, int y) {
        // Square tolerance of 4 pixels around a handle centre, checked per axis.
        if (Math.abs(cx - x) > 4) {
            return false;
        }
        if (Math.abs(cy - y) > 4) {
            return false;
        }
        return true;
    }

    /**
     * Indique quelle poignée contrôle se trouve à la position souris
     * 
     * @param r rectangle du graphique
     * @param x positiondu X de la souris
     * @param y positiondu Y de la souris
     */
    protected int getHitBound(Rectangle r, int x, int y) {
        // Checked in fixed order, so for very small rectangles overlapping handles resolve to the
        // top-left first.
        if (isAround(r.x, r.y, x, y)) {
            return HITPOINT_TOPLEFT;
        }
        if (isAround(r.x + r.width, r.y, x, y)) {
            return HITPOINT_TOPRIGHT;
        }
        if (isAround(r.x + r.width, r.y + r.height, x, y)) {
            return HITPOINT_BOTTOMRIGHT;
        }
        if (isAround(r.x, r.y + r.height, x, y)) {
            return HITPOINT_BOTTOMLEFT;
        }
        return HITPOINT_NONE;
    }

    /**
     * Indique quelle poignée contrôle se trouve à la position souris
     * 
     * @param x positiondu X de la souris
     * @param y positiondu Y de la souris
     */
    protected int getHitPoint(int x, int y) {
        Rectangle r = getSelectBounds();
        // Recherche de la poignée selon l'état de sélection
        if (isSelected()) {
            // Handles sit on the border, so the box is widened by the same 4-pixel tolerance
            // before testing corners.
            Rectangle possible = new Rectangle(r);
            possible.grow(4, 4);
            if (possible.contains(x, y)) {
                int result = getHitBound(r, x, y);
                if (result != HITPOINT_NONE) {
                    return result;
                }
            }
        }
        // Recherche strict du rectangle
        if (contains(x, y)) {
            return HITPOINT_SELECT;
        }
        return HITPOINT_NONE;
    }

    /**
     * Indique si le graphique est dans le rectangle
     * 
     * @param x positiondu X de la souris
     * @param y positiondu Y de la souris
     */
    public boolean contains(int x, int y) {
        return getSelectBounds().contains(x, y);
    }

    /**
     * Retourne le decorateur pour la gestion de la souris
     */
    public AltaContentView.DelegateMouse getCtrlMouse(int x, int y, AltaContentView view) {
        return null;
    }

    /**
     * Met à jour le graphique; rien à faire par défaut
     * 
     * @param logMng 
     */
    public boolean update(CECFactory daoFactory, DBLogs.DBLogsManager logMng) {
        return true;
    }
}
