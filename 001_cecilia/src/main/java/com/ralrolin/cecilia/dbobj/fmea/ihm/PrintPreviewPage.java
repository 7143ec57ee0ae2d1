/*
 * Draws one printed sheet of the FmeaTable: the head across the top and, below it, a viewport on
 * the table with no scrollbars, inset by the PageFormat margins. Showing the page saves the
 * table's settings and switches it to print settings (storeProperties); hiding it puts them back
 * (restoreProperties). computePageInfos splits the rows into pages, stored as a map from 1-based
 * page number to first row. setPage scrolls the viewport to that row, and adjustBottomMargin grows
 * the bottom inset so that only that page's rows stay visible. paint adds a left border line that
 * the header renderer does not draw.
 */
package com.ralrolin.cecilia.dbobj.fmea.ihm;

import com.ralrolin.cecilia.dbobj.fmea.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.print.PageFormat;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.AbstractBorder;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class PrintPreviewPage extends JPanel {

    /**
     * Set when the page is shown, or passed in as true. Hiding the page calls restoreProperties
     * only when this is true, because restoring reads values that storeProperties saved.
     */
    private boolean _initDone = false;
    private Head _head;
    private FmeaTable _table;

    private JScrollPane _scpane;
    private PageFormat _pf;
    /**
     * Maps each 1-based page number to the index of its first row; the TreeMap keeps pages in
     * order.
     */
    private Map<Integer, Integer> _pageInfos = new TreeMap<>();
    /**
     * Current page, 1-based; it is a key into _pageInfos.
     */
    int _page = 1;

    /**
     * The sv* fields hold the table's settings from before the preview; restoreProperties puts
     * them back.
     */
    private int svTableAutoResizeMode;
    private boolean svTableReorderingAllowed;
    private boolean svTableResizingAllowed;
    private TableCellRenderer svHeaderCellRenderer;
    private int[] svTableRowHeight;
 private int svTableHeaderHeight;
 private int svTableRowMargin;
    private int svTableColumnMargin;
    private Font svTableFont;
    private Color  svTableBackground;
    private Color svTableForeground;




    /**
     * Places the head in grid row 0 (full width, natural height) and the table's scroll pane in
     * grid row 1, where it takes the remaining space.
     */
    public PrintPreviewPage(Head head, FmeaTable table, PageFormat pf, boolean initDone) {
        super(new GridBagLayout(), true);
        _head = head;
        _table = table;
        _pf = pf;
        _initDone = initDone;

        AbstractBorder border = new BevelBorder(BevelBorder.RAISED);
        setBorder(border);
        setBackground(Color.white);

        add(_head,
                new GridBagConstraints(0, 0, 1, 1, 1., 0., GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0), 0, 0));

        _scpane  = new JScrollPane();
        // A zero preferred size lets weights and insets alone decide the viewport's size, so it
        // clips the table rather than growing to fit it.
        _scpane .setPreferredSize(new Dimension( 0, 0));
        _scpane .setHorizontalScrollBarPolicy(ScrollPaneConstants.
                HORIZONTAL_SCROLLBAR_NEVER);
        _scpane .setVerticalScrollBarPolicy(ScrollPaneConstants.
                VERTICAL_SCROLLBAR_NEVER);
        _scpane .setBorder(new EmptyBorder( 0, 0, 0, 0));
        _scpane .setBackground(Color.white);
        _scpane .getViewport().setBackground(Color.white);
        _scpane .setViewportView(table);

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        add(_scpane, constraints);

        // Each resize recomputes the bottom inset so the visible area still ends at the last row
        // of the current page.
        addComponentListener(new ComponentListener() {
            public void componentResized(ComponentEvent e) {
                adjustBottomMargin();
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
     * Showing the page switches the table to print settings and formats the page. Hiding it
     * restores the saved settings and enables the table again.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        if (visible) {
            _initDone = true;

            // Takes the table back into this viewport, since the table-mode scroll pane may hold
            // it.
            _scpane.setViewportView(_table);
            storeProperties();
            setFormat(_pf);
            _head.refresh();
            _head.setEnabled(false);
            _table.setEnabled(false);
            _table.getTableHeader().setEnabled(false);
            _scpane.setEnabled(false);
        }
        else {
            if (_initDone) {
                restoreProperties();
            }

            _table.setEnabled(true);
            _table.getTableHeader().setEnabled(true);
            _head.setEnabled(true);
        }
        repaint();
    }


    /**
     * Sizes the page to the paper and turns the imageable area into insets. Example: a width of
     * 600 with imageableX 50 and imageableWidth 500 gives left 50 and right 600-500-50 = 50. The
     * work is done only while the page is visible.
     */
    public void setFormat(PageFormat pf) {
        _pf = pf;
        if (isVisible()) {
            // Page's size
            Dimension d = new Dimension((int) pf.getWidth(), (int) pf.getHeight());
            setPreferredSize(d);

            Insets margins = new Insets( 0, 0, 0, 0);

            // Table Head
            margins.top = (int) pf.getImageableY();
            margins.left = (int) pf.getImageableX();
            margins.bottom = 0;
            margins.right = (int) pf.getWidth() - (int) pf.getImageableWidth() - (int) pf.getImageableX();

            GridBagConstraints constraints = ((GridBagLayout) getLayout()).getConstraints(_head);
            constraints.insets = margins;
            ((GridBagLayout) getLayout()).setConstraints(_head, constraints);

            // Scrolled table
            margins.top = 0;
            // One pixel more than the head's left inset, so the column at rect.x - 1 stays free
            // for the line drawn in paint.
            margins.left = (int) pf.getImageableX() + 1;
            // This bottom inset is only a starting value; adjustBottomMargin replaces it once the
            // page's table height is known.
            margins.bottom = (int) pf.getHeight() - (int) pf.getImageableHeight() - (int) pf.getImageableY();
            margins.right = (int) pf.getWidth() - (int) pf.getImageableWidth() - (int) pf.getImageableX();
            constraints = ((GridBagLayout)
                    getLayout()).getConstraints(_scpane);
            constraints.insets = margins;
            ((GridBagLayout)getLayout()).setConstraints(_scpane, constraints);


            // Restoring and then storing again returns the table to its saved settings before the
            // print ones are reapplied, so the sv* fields keep the pre-preview values.
            restoreProperties();
            storeProperties();

            doLayout();
            validate();
            invalidate();
            repaint();
            // Runs after layout so that row heights and page breaks are computed at the table's
            // new width.
            resizeComponents();

            doLayout();
            validate();
            invalidate();
        }
    }


    public int getPage() {
        return _page;
    }

    /**
     * Scrolls the viewport down by the total height of the rows before the page's first row. With
     * no pages computed, rowMax is 0 and the view stays at the top.
     */
    public void setPage(int page) {
        _page = page;
        int height = 0;
        int rowMax = (_pageInfos.size() == 0) ? 0 : _pageInfos.get(_page).intValue();
        for (int row = 0; row < rowMax; row++) {
            height += _table.getRowHeight(row);
        }
        _scpane.getViewport().setViewPosition(new Point(0, height));

        computePageInfos();

        adjustBottomMargin();
        repaint();
    }


    public int getPageCount() {
        return _pageInfos.size();
    }


    public void computePageInfos() {
        _pageInfos.clear();
        // The head and the table header repeat on every page, so their heights come out of the
        // imageable height.
        int offset = (int) (_head.getPreferredSize().getHeight() + _table.getTableHeader().getPreferredSize().getHeight());
        int availableHeight = (int) _pf.getImageableHeight() - offset;
        int pgCount = 0;
        int row = 0;
        // Example: 100 pixels available and rows 30 high. Page 1 starts at row 0; heights 30, 60
        // and 90 stay under 100, and the 120 reached with row 3 stops the inner loop, so page 2
        // starts at row 3. An empty table yields no pages.
        while (row < _table.getRowCount()) {
            pgCount++;
            _pageInfos.put(pgCount, row);
            int height = _table.getRowHeight(row);
            // A single row taller than the space on a page cannot be placed, so paging fails with
            // a RuntimeException.
            if (height > availableHeight) {

                throw new RuntimeException(Messages.getString("PrintPreviewPage.0") + " PrintPreviewPage.computePageInfos()"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            while (row < _table.getRowCount() && height < availableHeight) {
                row++;
                height += _table.getRowHeight(row);
            }
        }
    }


    /**
     * Sums the rows from the current page's first row up to the next page's first row, or to the
     * row count on the last page. Returns 0 when there are no pages.
     */
    public int getTableHeightOnPage() {
        if (_pageInfos == null || _pageInfos.size() == 0)
            return 0;

        int firstRow = _pageInfos.get(_page).intValue();
        int lastRow = (_page == _pageInfos.size()) ? _table.getRowCount() : _pageInfos.get(_page + 1).intValue();

        int height = 0;
        for (int row = firstRow; row < lastRow; row++) {
            height += _table.getRowHeight(row);
        }
        return height;
    }


    public void paint(Graphics g) {
        super.paint(g);

        // Outside borders
        Rectangle rect = _scpane.getBounds();
        // The line runs from the top of the scroll pane down through the header and this page's
        // rows, one pixel left of the table. It supplies the left edge that MyTableHeaderRenderer
        // does not draw.
        int y = rect.y + (int) (_table.getTableHeader().getPreferredSize().getHeight() + getTableHeightOnPage()) - 1;
        g.drawLine(rect.x - 1, rect.y, rect.x - 1, y);
    }


    /**
     * Must run before restoreProperties, which reads the array and values saved here. Along with
     * saving, it fixes column widths, reordering and resizing, sets white and black colors, header
     * borders and 3-pixel margins for printing.
     */
    protected void storeProperties() {
        // set table properties to have perfect printing
        // store table default properties
        svTableAutoResizeMode = _table.getAutoResizeMode();
        _table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        svTableReorderingAllowed = _table.getTableHeader().getReorderingAllowed();

        // turn off table reordering
        _table.getTableHeader().setReorderingAllowed(false);
        svTableResizingAllowed = _table.getTableHeader().getResizingAllowed();
        _table.getTableHeader().setResizingAllowed(false);

        svTableBackground = _table.getBackground();
        svTableForeground = _table.getForeground();
        _table.setBackground(Color.white);
        _table.setForeground(Color.black);

        // set custom renderer
        MyTableHeaderRenderer renderer = new MyTableHeaderRenderer();
        JTableHeader tableHeader = _table.getTableHeader();
        TableColumnModel cm = tableHeader.getColumnModel();
        // Only column 0's header renderer is saved; restoreProperties puts it back on every
        // column.
        if (cm.getColumnCount() > 0)
            svHeaderCellRenderer = cm.getColumn(0).getHeaderRenderer();
        for (int col = 0; col < cm.getColumnCount(); col++)
            cm.getColumn(col).setHeaderRenderer(renderer);

        // Sorting and the table's listeners stay off while the preview is shown and come back in
        // restoreProperties.
        _table.uninstallListeners();
        _table.setSortEnabled(false);

        // store the table font
        svTableFont = _table.getFont();

        // store row heights
        svTableRowHeight = new int[_table.getRowCount()];
        for (int row = 0; row < _table.getRowCount(); row++)
            svTableRowHeight[row] = _table.getRowHeight(row);

        // store table header height
        svTableHeaderHeight = tableHeader.getPreferredSize().height;

        // row margin
        svTableRowMargin = _table.getRowMargin();
        _table.setRowMargin(3);

        // column margin
        svTableColumnMargin = _table.getColumnModel().getColumnMargin();
        _table.getColumnModel().setColumnMargin(3);

        _head.storeProperties();
    }

    /**
     * Reverses storeProperties, including row heights, header height and margins, then asks the
     * head to restore its own settings.
     */
    protected void restoreProperties() {
        // reset table properties
        _table.setAutoResizeMode(svTableAutoResizeMode);
        _table.getTableHeader().setReorderingAllowed(svTableReorderingAllowed);
        _table.getTableHeader().setResizingAllowed(svTableResizingAllowed);
        _table.setBackground(svTableBackground);
        _table.setForeground(svTableForeground);

        TableColumnModel cm = _table.getColumnModel();
        for (int col = 0; col < cm.getColumnCount(); col++)
            cm.getColumn(col).setHeaderRenderer(svHeaderCellRenderer);

        _table.installListeners();
        _table.setSortEnabled(true);

        _table.setFont(svTableFont);

        for (int row = 0; row < svTableRowHeight.length; row++)
            _table.setRowHeight(row, svTableRowHeight[row]);


        JTableHeader tHeader = _table.getTableHeader();
        Dimension d = tHeader.getPreferredSize();
        tHeader.setPreferredSize(new Dimension(d.width, svTableHeaderHeight));

        // row margin
        _table.setRowMargin(svTableRowMargin);

        // column margin
        _table.getColumnModel().setColumnMargin(svTableColumnMargin);

        _head.restoreProperties();
    }


    /**
     * Validates the table, recomputes its row heights, then rebuilds the page breaks and the
     * bottom inset from those heights.
     */
    protected void resizeComponents() {
        _table.validate();
        _table.initRowHeights();
        computePageInfos();
        adjustBottomMargin();
    }


    /**
     * Sets the bottom inset so the viewport ends where this page's rows end. Example: page height
     * 792, scroll pane y 100, header 20, rows 400 give 520, so the bottom inset is 792 - 520 - 2 =
     * 270.
     */
    protected void adjustBottomMargin() {
        int tableHeight = getTableHeightOnPage();
        doLayout();
        Rectangle rect = _scpane.getBounds();
        int height = (int) (rect.y + _table.getTableHeader().getPreferredSize().getHeight() + tableHeight);

        GridBagConstraints constraints = ((GridBagLayout) getLayout()).getConstraints(_scpane);
        constraints.insets.bottom = (int) (_pf.getHeight() - height - 2);
        ((GridBagLayout) getLayout()).setConstraints(_scpane, constraints);
        validate();
    }

    /**
     * Gives each header cell a black border made of top, bottom and right lines only; the left
     * edge comes from PrintPreviewPage.paint.
     */
    public class MyTableHeaderRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row, int column) {

            JComponent component = (JComponent) super.getTableCellRendererComponent(table,
                    value, isSelected, hasFocus, row, column);
            component.setBorder( new LineBorder(Color.black) {
                public void paintBorder( Component c, Graphics g, int x, int y, int width, int height) {
                    Color oldColor = g.getColor();
                    g.setColor(lineColor);
                    // Draws one ring of lines per unit of thickness, each ring one pixel further
                    // inside.
                    for( int i = 0; i < thickness; i++) {
                        g.drawLine(x+i, y+i, x+width-i-1, y+i);
                        g.drawLine(x+i, y+height-i-1, x+width-i-1, y+height-i-1);
                        g.drawLine(x+width-i-1, y+i, x+width-i-1, y+height-i-1);

                    }
                    g.setColor(oldColor);
                }
            });
            return component;
        }
    }

}
