package com.ralrolin.cecilia.dbobj.mbsa.equipment.graph;

import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.awt.Rectangle;

/**
 * Geometry is stored as a centre (_cx, _cy) plus an unrotated size (_w, _h); the top-left corner
 * and the view size are derived from these and the rotation flag.
 */
public abstract class AlgaDraw extends AlgaGraph {
    int _cx;
    int _cy;
    int _w;
    int _h;
    AlgaTransform _transform;

    /**
     * Constructor
     */
    public AlgaDraw() {
        _transform = new AlgaTransform();
    }

    /**
     * Retourne le centre X du graphique
     */
    public int getCX() {
        return _cx;
    }

    /**
     * Retourne le X du graphique dans la vue
     */
    @Override
    public int getX() {
        // When rotated the box is turned a quarter, so the view width is _h. Example: _cx=100,
        // _w=40, _h=20 gives x=90 rotated and 80 otherwise.
        if (_transform.isRotate()) {
            return _cx - getH() / 2;
        }
        else {
            return _cx - getW() / 2;
        }
    }

    /**
     * Positionne le X du graphique dans la vue
     */
    @Override
    public void setX(int x) {
        // Inverse of getX, so setX(getX()) keeps _cx, except that an odd size loses one pixel to
        // integer division.
        if (_transform.isRotate()) {
            _cx = x + getH() / 2;
        }
        else {
            _cx = x + getW() / 2;
        }
    }

    /**
     * Positionne le centre X du graphique
     */
    public AlgaDraw setCX(int x) {
        _cx = x;
        return this;
    }

    /**
     * Retourne le centre Y du graphique
     */
    public int getCY() {
        return _cy;
    }

    /**
     * Retourne le Y du graphique dans la vue
     */
    @Override
    public int getY() {
        if (_transform.isRotate()) {
            return _cy - getW() / 2;
        }
        else {
            return _cy - getH() / 2;
        }
    }

    /**
     * Positionne le Y du graphique dans la vue
     */
    @Override
    public void setY(int y) {
        // Uses the rotated size like getY, so the centre moves and _w/_h stay unchanged.
        if (_transform.isRotate()) {
            _cy = y + getW() / 2;
        }
        else {
            _cy = y + getH() / 2;
        }
    }

    /**
     * Positionne le centre Y du graphique
     */
    public AlgaDraw setCY(int y) {
        _cy = y;
        return this;
    }

    /**
     * Retourn le largeur du graphique
     */
    @Override
    public int getW() {
        return _w;
    }

    /**
     * Positionne le largeur du graphique
     */
    public AlgaDraw setW(int w) {
        _w = w;
        return this;
    }

    /**
     * Retourne le largeur du VueGraphique
     */
    @Override
    public int getWUser() {
        // Width as seen in the view; with rotation it is the stored height.
        if (_transform.isRotate()) {
            return getH();
        }
        else {
            return getW();
        }
    }

    /**
     * Positionne le largeur du VueGraphique
     */
    public AlgaDraw setWUser(int w) {
        // Writes whichever stored dimension shows as view width, so the user edits what they see.
        if (_transform.isRotate()) {
            return setH(w);
        }
        else {
            return setW(w);
        }
    }

    /**
     * Retourn la hauteur du graphique
     */
    @Override
    public int getH() {
        return _h;
    }

    /**
     * Positionne la hauteur du graphique
     */
    public AlgaDraw setH(int h) {
        _h = h;
        return this;
    }

    /**
     * Retourne la hauteur du VueGraphique
     */
    @Override
    public int getHUser() {
        if (_transform.isRotate()) {
            return getW();
        }
        else {
            return getH();
        }
    }

    /**
     * Positionne la hauteur du VueGraphique
     */
    public AlgaDraw setHUser(int h) {
        if (_transform.isRotate()) {
            return setW(h);
        }
        else {
            return setH(h);
        }
    }

    /**
     * Ajoute la transformation
     */
    public void addTransform(AlgaTransform.Type typeTransform) {
        _transform.add(typeTransform);
    }

    /**
     * Retourne la transformation
     */
    public AlgaTransform getTransform() {
        return _transform;
    }

    /**
     * Positionne le transformateur
     */
    public AlgaDraw setTransform(AlgaTransform trsf) {
        _transform = trsf;
        return this;
    }

    /** Rectangle de sélection, calculé par computeControlPoints */
    transient Rectangle _selectBounds = new Rectangle();

    /**
     * Selection Bound
     */
    @Override
    public Rectangle getSelectBounds() {
        return _selectBounds;
    }

    /**
     * Copie l'objet
     */
    @Override
    protected void copy(AlgaGraph grfsrc, boolean withDepth, CopyUtility util) {
        super.copy(grfsrc, withDepth, util);
        if (grfsrc instanceof AlgaDraw) {
            AlgaDraw src = (AlgaDraw) grfsrc;
            _cx = src._cx;
            _cy = src._cy;
            _w = src._w;
            _h = src._h;
            // The transform is copied rather than shared, so rotating the copy leaves the source
            // unchanged.
            _transform = src._transform.getCopy();
            _selectBounds = new Rectangle(src.getSelectBounds());
        }
    }

    /**
     * Calcule les points de contrôle du graphique
     */
    @Override
    public void computeControlPoints() {
        // Must agree with getX/getY and getWUser/getHUser; hit tests and group bounds read
        // _selectBounds, not the live fields.
        if (_transform.isRotate()) {
            _selectBounds.x = _cx - getH() / 2;
            _selectBounds.y = _cy - getW() / 2;
            _selectBounds.width = getH();
            _selectBounds.height = getW();
        }
        else {
            _selectBounds.x = _cx - getW() / 2;
            _selectBounds.y = _cy - getH() / 2;
            _selectBounds.width = getW();
            _selectBounds.height = getH();
        }
    }

    /**
     * Déplace le graphique
     */
    @Override
    public void translate(int deltaX, int deltaY) {
        // Only the centre moves; _selectBounds stays stale until computeControlPoints runs again.
        _cx += deltaX;
        _cy += deltaY;
    }
}
