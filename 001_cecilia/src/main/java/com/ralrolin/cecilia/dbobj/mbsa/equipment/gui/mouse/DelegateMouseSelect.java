/*
 * Handles a press on one graphic. A Shift press toggles it, and a plain press on an unselected
 * graphic makes it the only selection. Dragging a selected graphic in an edit view shows a move
 * preview through MoveGrfUtility. Release either issues an OCmdMove with the adjusted drag offset
 * or, after a click, narrows the selection to the pressed graphic. Selection listeners are told at
 * release only when the selection changed.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.mouse;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditView;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentView;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions.OCmdMove;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * Subject : move selected graphics.
 */
public class DelegateMouseSelect implements AltaContentView.DelegateMouse {

    AlgaGraph _src;

    /**
     * Selection state at construction, so a popup press or release does not drop an existing
     * selection.
     */
    boolean _bSrcWasSelected;
    boolean _bPressWithShift;
    boolean _bChangeSelect = false;
    boolean _bDragSelect;

    int _originX;
    int _originY;
    int _currentX;
    int _currentY;

    MoveGrfUtility _moveUtility;

    public DelegateMouseSelect(AlgaGraph src) {
        _bPressWithShift = _bDragSelect = false;
        _src = src;
        _bSrcWasSelected = src.isSelected();
    }

    @Override
    public boolean mousePressed(MouseEvent e, AltaContentView view) {

        _currentX = _originX = e.getX();
        _currentY = _originY = e.getY();

        // With Shift, a popup trigger only adds the graphic, so the menu acts on it; an ordinary
        // Shift press toggles it.
        if (e.isShiftDown()) {
            _bPressWithShift = true;
            if (e.isPopupTrigger()) {
                if (!_bSrcWasSelected) {
                    _src.setSelected(true);
                    _bChangeSelect = true;
                }
            } else {
                _src.setSelected(!_src.isSelected());
                _bChangeSelect = true;
            }
        } else if (!_src.isSelected()) {
            view.getContent().changeSelectGraphs(null, false);
            _src.setSelected(true);
            _bChangeSelect = true;
        }

        if (_bChangeSelect) {
            view.repaint();
        }

        // The move helper exists only for a selected graphic. mouseDragged returns before setting
        // _bDragSelect otherwise, so mouseReleased uses the helper only after a real drag.
        if (_src.isSelected()) {
            _moveUtility = new MoveGrfUtility();
            _moveUtility.prepare(view,false, false);
        }

        return true;
    }

    @Override
    public void mouseDragged(MouseEvent e, AltaContentView view) {

        if (!_src.isSelected()) {
            return;
        }
        if (!(view instanceof AltaContentEditView)) {
            return;
        }

        _bDragSelect = true;
        drawRect((Graphics2D) view.getGraphics(), view.getZoom());
        _currentX = e.getX();
        _currentY = e.getY();
        drawRect((Graphics2D) view.getGraphics(), view.getZoom());
    }

    @Override
    public void mouseReleased(MouseEvent e, AltaContentView view) {

        // A move needs a real drag with a nonzero offset in an edit view. The offset passes
        // through the helper's adjustX/adjustY before division by zoom into model units.
        if (_bDragSelect && ((_currentX != _originX) || (_currentY != _originY)) && (view instanceof AltaContentEditView)) {

            double zoom = view.getZoom();
            drawRect((Graphics2D) view.getGraphics(), zoom);

            int deltaX = _moveUtility.adjustX(_currentX - _originX);
            int deltaY = _moveUtility.adjustY(_currentY - _originY);
            OCmdMove cmd = new OCmdMove(((AltaContentEditView) view).getPanel(), 
                            (int) (deltaX / zoom), (int) (deltaY / zoom) );
            cmd.realiseDo();

        } else if (!_bPressWithShift && ( !e.isPopupTrigger() || !_bSrcWasSelected )) {

            // A click without Shift, other than a popup on a graphic that was already selected,
            // reduces any multi-selection to this graphic.
            view.getContent().changeSelectGraphs(null, false);
            _src.setSelected(true);
            _bChangeSelect = true;
            view.repaint();
        }

        if (_bChangeSelect) {
            view.fireChangeSelect();
        }
    }

    /**
     * Outline preview shifted by the drag offset; mouseDragged draws it once before and once after
     * updating the cursor, so the old outline is erased.
     */
    private void drawRect(Graphics2D g, double zoom) {

        int deltaX = _currentX - _originX;
        int deltaY = _currentY - _originY;
        _moveUtility.drawRect(deltaX, deltaY, g, zoom);
    }
}
