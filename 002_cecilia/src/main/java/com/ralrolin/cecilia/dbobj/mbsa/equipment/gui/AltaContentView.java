/*
 * Paints an AlgaContent scaled by a zoom factor and turns mouse input into per-gesture handlers.
 * On a press, the pointer is converted to content coordinates by dividing by the zoom, and the
 * graph at that point is looked up. A DelegateMouse is then chosen and kept in a field until
 * release, so drags and the release go to that same handler. Mouse moves either show a sheet name
 * when over the sheet icon strip or notify hit-graph listeners. Content must be set before the
 * view is painted, sized or moved over.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContent;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContext;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.mouse.DelegateMouseRect;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.mouse.DelegateMouseSelect;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class AltaContentView extends JComponent
  {
    AlgaContent _content;
    AlgaContext _context;
    double _zoom = 1.0;
    CtrlMouse _ctrlMouse;
    /**
     * Set to -9 when a left press on empty area starts a rectangle selection, and back to -10 on
     * release or on any other empty-area press.
     */
    int _mouseAction = -10;
    AlgaGraph _graphAction;

    /**
     * Because this returns true, mousePressed never asks a graph for its own handler, so every hit
     * graph gets a DelegateMouseSelect unless an override returns false.
     */
    protected boolean isReadOnly()
      {
        return true;
      }

    /**
     * Handler of the gesture in progress, from press until release; null when no gesture is
     * active.
     */
    DelegateMouse _delegateMouse;

    /**
     * When mousePressed returns false the view drops the handler, so that gesture's drags and
     * release are not forwarded.
     */
    public interface DelegateMouse
      {
        public boolean mousePressed(MouseEvent e, AltaContentView view);

        public void mouseDragged(MouseEvent e, AltaContentView view);

        public void mouseReleased(MouseEvent e, AltaContentView view);
      }

    ArrayList<AltaHitGraphListener> _hitGraphLs = new ArrayList<>();

    public interface AltaHitGraphListener
      {
        public void changeHitGraph(AlgaGraph grf, int x, int y);
      }

    public void addAltaHitGraphListener(AltaHitGraphListener l)
      {
        // Duplicate registrations are ignored, so each listener is called once per event.
        if (!_hitGraphLs.contains(l))
          {
            _hitGraphLs.add(l);
          }
      }

    public void removeAltaHitGraphListener(AltaHitGraphListener l)
      {
        _hitGraphLs.remove(l);
      }

    ArrayList<AltaChangeSelectListener> _changeSelectLs = new ArrayList<>();
    JTextField _message;

    public interface AltaChangeSelectListener
      {
        public void changeSelect();
      }

    public void addAltaChangeSelectListener(AltaChangeSelectListener l)
      {
        if (!_changeSelectLs.contains(l))
          {
            _changeSelectLs.add(l);
          }
      }

    public void removeAltaChangeSelectListener(AltaChangeSelectListener l)
      {
        _changeSelectLs.remove(l);
      }

    public void fireChangeSelect()
      {
        // Iterating from the end lets a listener remove itself during its callback without
        // skipping the others.
        for (int i = _changeSelectLs.size() - 1; i >= 0; i--)
          {
            _changeSelectLs.get(i).changeSelect();
          }
      }

    public void setMessageField(JTextField textField)
      {
        _message = textField;
      }

    class CtrlMouse implements MouseListener, MouseMotionListener
      {
        public void mouseClicked(MouseEvent e)
          {
          }

        public void mouseEntered(MouseEvent e)
          {
          }

        public void mouseExited(MouseEvent e)
          {
          }

        public void mousePressed(MouseEvent e)
          {
            if (!hasFocus())
              {
                requestFocus();
              }
            // Screen to content coordinates: at zoom 2.0, a press at (100, 50) looks up the graph
            // at (50, 25).
            int x = (int)(e.getX() / _zoom);
            int y = (int)(e.getY() / _zoom);
            _graphAction = _content.getGraphAtPoint(x, y, _context.getLinkDisplay());
            // Cleared first so a handler from an earlier gesture is never reused.
            _delegateMouse = null;
            if (_graphAction != null)
              {
                if (!isReadOnly())
                  {
                    _delegateMouse = _graphAction.getCtrlMouse(x, y, AltaContentView.this);
                  }
                // A graph without its own handler is simply selected.
                if (_delegateMouse == null)
                  {
                    _delegateMouse = new DelegateMouseSelect(_graphAction);
                  }
              }
            else
              {
                if (SwingUtilities.isLeftMouseButton(e))
                  {
                    // rectangle selection on empty area
                    _mouseAction = -9;
                    _delegateMouse = new DelegateMouseRect();
                  }
                else
                  {
                    // A non-left press on empty area creates no handler, so the following drag and
                    // release do nothing.
                    _mouseAction = -10;
                  }
              }
            // A handler that declines the press is discarded here.
            if (_delegateMouse != null && !_delegateMouse.mousePressed(e, AltaContentView.this))
              {
                _delegateMouse = null;
              }
          }

        public void mouseReleased(MouseEvent e)
          {
            if (_delegateMouse != null)
              {
                _delegateMouse.mouseReleased(e, AltaContentView.this);
                // Cleared so later drags without a new press reach no handler.
                _delegateMouse = null;
              }
            _mouseAction = -10;
          }

        public void mouseDragged(MouseEvent e)
          {
            if (_delegateMouse != null)
              {
                _delegateMouse.mouseDragged(e, AltaContentView.this);
              }
            // Uses unscaled component coordinates to keep the pointer in view of the enclosing
            // viewport while dragging.
            scrollRectToVisible(new Rectangle(e.getX(), e.getY(), 1, 1));
          }

        AlgaGraph _graphHitGraph = null;

        public void mouseMoved(MouseEvent e)
          {
            // The sheet icon strip sits at the top-left corner and is tested in unscaled component
            // coordinates, unlike the graph hit test below.
            if (e.getX() < _content.getSheetIconWidth() && e.getY() < _content.getSheetIconHeight())
              {
                List<AlgaSheet> lst = _content.getSheets();
                int nb = 0;
                for (AlgaSheet sheet : lst)
                  {
                    if (sheet.isVisible())
                      {
                        nb++;
                      }
                  }
                // Visible sheets share the strip width equally: a width of 120 with 3 visible
                // sheets gives w = 40, so x = 50 falls in slot 1.
                int w = Math.round(_content.getSheetIconWidth() / nb);
                int i = 0;
                for (AlgaSheet sheet : lst)
                  {
                    if (sheet.isVisible())
                      {
                        // Only visible sheets advance i, so hidden sheets take no slot. The bounds
                        // are exclusive, so an x exactly on a slot edge matches no sheet.
                        if (e.getX() > i * w && e.getX() < (i + 1) * w)
                          {
                            // Requires setMessageField to have been called first.
                            _message.setText(sheet.getName());
                            break;
                          }
                        i++;
                      }
                  }
              }
            else
              {
                int x = (int)(e.getX() / _zoom);
                int y = (int)(e.getY() / _zoom);
                AlgaGraph grf = _content.getGraphAtPoint(x, y, _context.getLinkDisplay());
                // Stored even when null, and listeners then receive null, meaning the pointer is
                // over no graph.
                _graphHitGraph = grf;
                for (int i = _hitGraphLs.size() - 1; i >= 0; i--)
                  {
                    _hitGraphLs.get(i).changeHitGraph(_graphHitGraph, x, y);
                  }
              }
          }
      }

    public AltaContentView(AlgaContext context)
      {
        _content = null;
        _context = context;
        // Declared opaque because paintComponent fills the whole area.
        setOpaque(true);
        _ctrlMouse = new CtrlMouse();
        // With autoscrolls on, Swing keeps sending drag events while the pointer is held outside
        // the viewport, which drives scrollRectToVisible in mouseDragged.
        setAutoscrolls(true);
        addMouseListener(_ctrlMouse);
        addMouseMotionListener(_ctrlMouse);
      }

    public void setComponentPopupMenu(JPopupMenu popup)
      {
        super.setComponentPopupMenu(popup);
        popup.addPopupMenuListener(new PopupMenuListener()
          {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e)
              {
              }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
              {
              }

            public void popupMenuCanceled(PopupMenuEvent e)
              {
                // Drops the handler left by the press that opened the popup, so a cancelled popup
                // leaves no gesture active.
                _delegateMouse = null;
              }
          });
      }

    public AlgaContent getContent()
      {
        return _content;
      }

    public void setContent(AlgaContent content)
      {
        _content = content;
      }

    public AlgaContext getContext()
      {
        return _context;
      }

    public double getZoom()
      {
        return _zoom;
      }

    public void setZoom(double zoom)
      {
        _zoom = zoom;
        // Revalidating makes the enclosing layout read getPreferredSize again with the new zoom.
        revalidate();
      }

    public Dimension getPreferredSize()
      {
        int w, h;
        // At zoom 1.0 the exact content size is used. Otherwise the product is truncated and 1 is
        // added, e.g. 301 × 1.5 = 451.5 becomes 452, before the 20-pixel margin.
        if (_zoom == 1.0)
          {
            w = _content.getWidth();
            h = _content.getHeight();
          }
        else
          {
            w = (int)(_content.getWidth() * _zoom) + 1;
            h = (int)(_content.getHeight() * _zoom) + 1;
          }
        return new Dimension(w + 20, h + 20);
      }

    boolean _bFirstPaint = false;

    public void paintComponent(Graphics g)
      {
        super.paintComponent(g);
        // Content is sized once, on the first paint, where a Graphics is available. The revalidate
        // then lets the layout pick up the computed size.
        if (!_bFirstPaint)
        {
        		_bFirstPaint = true;
        		_content.computeSize(g);
        		revalidate();
        }
        Graphics2D g2 = (Graphics2D)g;
        g2.setColor(Color.white);
        // The whole component is filled white, covering anything super painted.
        g2.fillRect(0, 0, getWidth(), getHeight());

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        JViewport vp = (JViewport)SwingUtilities.getAncestorOfClass(JViewport.class, this);
        // Outside a viewport the context gets an empty rectangle.
        Rectangle r = (vp == null) ? new Rectangle() : vp.getViewRect();
        _context.setRectView(r);
        // The context's view rectangle and zoom are refreshed on every paint, before the content
        // draws with it.
        _context.setZoom(_zoom);
        _content.paint(g2, _context);
      }


  }
