/*
 * Rubber-band selection: the press fixes one corner, and each drag XOR-erases and redraws the
 * outline to the cursor. The release erases the outline and converts the rectangle to model units.
 * It then asks the content to select the graphics inside, passing the Shift state on.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.mouse;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Subject : select graphics that are inside a dragged rectangle.
 */
public class DelegateMouseRect implements AltaContentView.DelegateMouse {

    int _originX;
    int _originY;
    int _currentX;
    int _currentY;

    @Override
    public boolean mousePressed(MouseEvent e, AltaContentView view) {

        if (!SwingUtilities.isLeftMouseButton(e)) {
            return false;
        }

        _currentX = _originX = e.getX();
        _currentY = _originY = e.getY();
        drawRect(view.getGraphics());

        return true;
    }

    @Override
    public void mouseDragged(MouseEvent e, AltaContentView view) {

        drawRect(view.getGraphics());
        _currentX = e.getX();
        _currentY = e.getY();
        drawRect(view.getGraphics());
    }

    @Override
    public void mouseReleased(MouseEvent e, AltaContentView view) {

        drawRect(view.getGraphics());

        double zoom = view.getZoom();
        // Dividing by zoom, the corner is rounded up and the size rounded down; at zoom 2, corner
        // 5 and width 7 become 3 and 3.
        Rectangle rect = new Rectangle(
                (int) Math.ceil(Math.min(_originX, _currentX) / zoom),
                (int) Math.ceil(Math.min(_originY, _currentY) / zoom),
                (int) Math.floor(Math.abs(_originX - _currentX) / zoom),
                (int) Math.floor(Math.abs(_originY - _currentY) / zoom));
        view.getContent().changeSelectGraphs(rect, e.isShiftDown());

        view.repaint();
        view.fireChangeSelect();
    }

    private void drawRect(Graphics g) {

        // XOR drawing, so repeating the same four lines erases them.
        g.setXORMode(Color.yellow);
        g.drawLine(_originX, _originY, _originX, _currentY);
        g.drawLine(_originX, _currentY, _currentX, _currentY);
        g.drawLine(_currentX, _currentY, _currentX, _originY);
        g.drawLine(_currentX, _originY, _originX, _originY);
    }
}
