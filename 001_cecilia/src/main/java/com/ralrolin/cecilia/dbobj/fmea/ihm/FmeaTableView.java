/*
 * Panel that switches between the editable FmeaTable in a scroll pane and a paged print preview of
 * the same table and head. Both views sit in the same grid cell, and only one is visible at a
 * time. setData must run first: it stores the table and head, builds both views and starts in
 * table mode. setPrintPreviewActive switches modes. Showing the preview calls
 * PrintPreviewPage.setVisible, which puts the table into print settings, and then sizes an
 * external scrollbar from the page count. Moving that scrollbar picks the page and, when the page
 * is taller than the viewport, also scrolls within it.
 */
package com.ralrolin.cecilia.dbobj.fmea.ihm;

import com.ralrolin.cecilia.dbobj.fmea.Messages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

public class FmeaTableView extends JPanel{

    // Old Table
    private FmeaTable _table;
    private Head _head;
    /**
     * Scroll pane for table mode. A Swing component has only one parent and PrintPreviewPage moves
     * the table into its own viewport, so inactivePrintPreview puts the table back here.
     */
    private JScrollPane _viewScPane = new JScrollPane();
    private JPanel _view = new JPanel(new GridBagLayout());

    // Preview
    private PageFormat _pageFormat = PrinterJob.getPrinterJob().defaultPage();
    private PrintPreviewPage _previewPage;
    /**
     * Holds the preview page with 50-pixel insets. Its preferred height, compared with the
     * viewport height, sets the range of _scrollbar.
     */
    private JPanel _scrolledView = new JPanel(new GridBagLayout());
    /**
     * Its own vertical scrollbar is switched off in buildPrintPreview, and _scrollbar takes its
     * place beside it.
     */
    private JScrollPane _printPreviewScPane = new JScrollPane(_scrolledView);
    private JPanel _printPreview = new JPanel(new GridBagLayout());
    /**
     * Scrollbar that both chooses the page and scrolls within a page taller than the viewport;
     * setScrollbarValues sets its range.
     */
    private JScrollBar _scrollbar = new JScrollBar();

    /**
     * Popup shown while the scrollbar is pressed; its single item shows the current page number.
     */
    private JPopupMenu _popup = new JPopupMenu();
    private JMenuItem _item = new JMenuItem();

    boolean _printing = false;


    public FmeaTableView() {
        super();
        init();
    }


    protected void init() {
        setLayout(new GridBagLayout());
    }

    /**
     * Replaces the table and head and rebuilds both views from them, so it must run before any
     * call that touches _table or _previewPage.
     */
    public void setData(FmeaTable table, Head head) {
        clear();

        _table = table;
        _head = head;
        _pageFormat = (_pageFormat == null) ? PrinterJob.getPrinterJob().defaultPage(): _pageFormat;

        // Old Table
        buildView();

        // Preview
        buildPrintPreview();

        // _view and _printPreview get the same cell (0,0) with the same constraints, so visibility
        // alone decides which one shows.
        add(_view,
            new GridBagConstraints(0, 0, 1, 1, 1., 1., GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        add(_printPreview,
                new GridBagConstraints(0, 0, 1, 1, 1., 1., GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));


        // Starts in table mode. The new preview page was built with initDone false, so hiding it
        // does not restore properties that were never stored.
        setPrintPreviewActive(false);

        invalidate();
        revalidate();
        repaint();
    }

    /**
     * Rebuilds the preview page around the new head, passing initDone true. Switching the preview
     * on and then off runs the page's show path (store print settings, format, paging) and then
     * its hide path (restore), which leaves the panel in table mode.
     */
    public void setHead(Head editedHead, boolean initDone) {
        inactivePrintPreview();
        _head = editedHead;
        _previewPage = new PrintPreviewPage(_head, _table, _pageFormat, true);
        _scrolledView.removeAll();
        _scrolledView.add(_previewPage,
                new GridBagConstraints(0, 0, 1, 1, 0., 0., GridBagConstraints.CENTER,
                        GridBagConstraints.NONE, new Insets(50, 50, 50, 50), 0, 0));
        setPrintPreviewActive(true);
        setPrintPreviewActive(false);

    }


    public void setViewVisible(boolean visible) {
        _view.setVisible(visible);
    }

    /**
     * _previewPage.setVisible is where the table enters or leaves print settings, so this needs a
     * built preview page.
     */
    public void setPrintPreviewVisible(boolean visible) {
        _printPreviewScPane.setVisible(visible);
        _previewPage.setVisible(visible);
        _scrollbar.setVisible(visible);
    }

    private void buildView() {
        _view.removeAll();

        _view.add(_viewScPane,
                new GridBagConstraints(0, 0, 1, 1, 1., 1., GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    }


    private void buildPrintPreview() {
        _previewPage = new PrintPreviewPage(_head, _table, _pageFormat, false);
        _scrolledView.removeAll();
        _scrolledView.add(_previewPage,
                new GridBagConstraints(0, 0, 1, 1, 0., 0., GridBagConstraints.CENTER,
                                        GridBagConstraints.NONE, new Insets(50, 50, 50, 50), 0, 0));
        _printPreviewScPane.setVerticalScrollBarPolicy(
                ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        _printPreview.removeAll();
        _printPreview.add(_printPreviewScPane,
                new GridBagConstraints(0, 0, 1, 1, 1., 1., GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        _printPreview.add(_scrollbar,
                new GridBagConstraints(1, 0, 1, 1, 0., 1., GridBagConstraints.CENTER,
                        GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

        // Each call adds _item to the popup again.
        _popup.add(_item);


        // ScrollBar listeners
        _scrollbar.addAdjustmentListener(new AdjustmentListener() {
              // Maps the scrollbar value to a page and an offset within that page. Example:
              // viewport 600, preview 900 high, so diff is 300. A value of 450 gives page
              // 450/300+1 = 2 and y = 450 - 300 = 150, so page 2 is shown scrolled down by 150.
              public void adjustmentValueChanged(AdjustmentEvent e) {
                  int viewHeight = _printPreviewScPane.getViewport().getBounds().height;
                  int scrolledHeight = _scrolledView.getPreferredSize().height;
                  int diff = scrolledHeight - viewHeight;
                  int page = 0;

                  if (diff > 0) {
                      page = e.getValue()/diff + 1;

                  } else {
                      // With no overflow, setScrollbarValues sets the range to 1..pageCount, so
                      // the value is itself the page number.
                      page = e.getValue();
                  }
                  if (diff > 0) {
                      int y = e.getValue() - diff * (page - 1);
                      JViewport viewport = _printPreviewScPane.getViewport();
                      viewport.setViewPosition(new Point(viewport.getViewPosition().x, y));
                  }

                  // Label text from Messages, followed by the page number.
                  _item.setText(Messages.getString("FmeaTableView.0") + " " + page);
                  _previewPage.setPage(page);
                  repaint();
              }
        });

        _scrollbar.addMouseListener(new MouseListener() {

            public void mouseClicked(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
                // Places the popup just left of the scrollbar, level with its top.
                _popup.show(FmeaTableView.this, _scrollbar.getLocation().x - _popup.getPreferredSize().width, _scrollbar.getLocation().y);
            }

            public void mouseReleased(MouseEvent e) {
                _popup.setVisible(false);
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }

        });


        _scrollbar.addComponentListener(new ComponentListener() {
            public void componentResized(ComponentEvent e) {
                // Recomputes the scrollbar range whenever the scrollbar is resized, because the
                // viewport height is part of it.
                setScrollbarValues(_scrolledView.getPreferredSize().height, _printPreviewScPane.getViewport().getBounds().height, _previewPage.getPageCount());
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
            }

            public void componentHidden(ComponentEvent e) {
            }
        });

    }

    /**
     * Removes every child, including both views, and drops the table and head. setData must follow
     * before the panel is used again.
     */
    public void clear() {
        _scrolledView.removeAll();
        removeAll();

        _pageFormat = PrinterJob.getPrinterJob().defaultPage();
        _head = null;
        _table = null;
    }


    /**
     * Returns false until a preview page exists.
     */
    public boolean isPreviewPageActive() {
        return (_previewPage != null) ? _previewPage.isVisible() : false;
    }

    public void setPrintPreviewActive(boolean active) {
        if (! active) {
            inactivePrintPreview();
        }
        else {
            activePrintPreview();

        }
    }



    /**
     * Order matters. Showing the preview page applies the print settings, and the revalidate calls
     * update preferred sizes before the scrollbar range is read from them.
     */
    private void activePrintPreview() {
        _table.setPrinting(true);
        setViewVisible(false);
        setPrintPreviewVisible(true);
        _previewPage.setFormat(_pageFormat);

        revalidate();
        _printPreviewScPane.revalidate();
        _scrolledView.revalidate();

        setScrollbarValues(_scrolledView.getPreferredSize().height, _printPreviewScPane.getViewport().getBounds().height, _previewPage.getPageCount());

        _printPreviewScPane.revalidate();
        revalidate();
        doLayout();
        repaint();
    }

    /**
     * Hands the table back to the table-mode scroll pane before hiding the preview page, which
     * restores the table's stored settings.
     */
    private void inactivePrintPreview() {
        _table.setPrinting(false);
        _viewScPane.setViewportView(_table);
        setViewVisible(true);
        setPrintPreviewVisible(false);

        revalidate();
        repaint();
    }


    public PageFormat getPageFormat() {
        return _pageFormat;
    }

    /**
     * Always keeps the format. It reformats now only if the preview is showing; otherwise the next
     * activation applies it through setFormat.
     */
    public void setPageFormat(PageFormat pageFormat) {
        _pageFormat = pageFormat;
        if (! isPreviewPageActive()) return;

        // preview page
        _previewPage.setFormat(pageFormat);

        _printPreviewScPane.revalidate();
        _scrolledView.revalidate();

        setScrollbarValues(_scrolledView.getPreferredSize().height, _printPreviewScPane.getViewport().getBounds().height, _previewPage.getPageCount());
    }

    /**
     * If the preview overflows the viewport, the range is 0..viewHeight + diff*pageCount - 1 with
     * extent viewHeight, which leaves diff scroll units for each page. Example: view 600, diff
     * 300, 3 pages gives max 1499, so values run 0..899. Otherwise the value runs from 1 to
     * pageCount with extent 1.
     */
    public void setScrollbarValues(int scrolledViewHeight, int scrollViewHeight, int pageCount) {
        int viewHeight = scrollViewHeight;
        int scrolledHeight = scrolledViewHeight;

        int diff = scrolledHeight - viewHeight;
        if (diff > 0) {
            int extents = viewHeight,
                    max = viewHeight + diff * pageCount - 1;
            _scrollbar.setValues(0, extents, 0, max);
        }
        else {
            _scrollbar.setValues(1, 1, 1, pageCount + 1);
        }

    }


    public static void main(String[] args) {
    }
}
