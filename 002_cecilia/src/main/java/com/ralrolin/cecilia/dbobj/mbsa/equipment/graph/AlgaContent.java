/*
 * Holds the ordered list of sheets (layers) and which sheet is current, and runs sizing, painting,
 * hit-testing, selection, copying and database work across them. paint draws the sheets under the
 * context zoom and then, when not printing, draws a row of numbered sheet tabs at the view's
 * top-left corner without zoom. paintSheetsIcon records the tabs' extent for callers. Selection
 * queries only look at visible sheets.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.graph;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.component.pref.AltaContentDisplayPreferencies;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This class contains the viewport geometry and the list of AlgaSheet
 *
 */
public class AlgaContent {

    /**
     * Content size set by computeSize; it stays 0 until that is called.
     */
    int _width, _height;
    /**
     * Index 0 is painted last by paint, so it is on top, and getGraphAtPoint tests it first.
     */
    List<AlgaSheet> _lstSheet = new ArrayList<AlgaSheet>();
    AlgaSheet _currentSheet;

    /**
     * Set by paintSheetsIcon as the right and bottom edge coordinates of the tab row, including
     * the view offset. They are not pure sizes, and they stay 0 until a non-printing paint.
     */
    int _sheetIconWidth, _sheetIconHeight;

    public AlgaContent() {
        // Starts with a single sheet numbered 1, named with the localized layer word followed by "
        // 1", and makes it current.
        String name = ResMsgVoc.getString("VOC_LAYER") + " 1";
        _currentSheet = new AlgaSheet(1, name, 1, true, true);
        _lstSheet.add(_currentSheet);
    }

    public List<AlgaSheet> getSheets() {
        return _lstSheet;
    }

    /**
     * Stores the caller's list itself. The current sheet becomes the first sheet flagged selected,
     * otherwise the first sheet, or null when the list is empty.
     */
    public void setSheets(List<AlgaSheet> sheets) {
        this._lstSheet = sheets;
        this._currentSheet = null;
        for (AlgaSheet algaSheet : sheets) {
            if (algaSheet.isSelected()) {
                this._currentSheet = algaSheet;
                break;
            }
        }
        if ((_currentSheet == null) && (sheets.size() > 0)) {
            _currentSheet = sheets.get(0);
        }
    }

    public AlgaSheet getCurrentSheet() {
        return _currentSheet;
    }

    public void setCurrentSheet(AlgaSheet sheet) {
        _currentSheet = sheet;
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }

    /**
     * Takes the largest sheet width and height, then applies minimums. For example, sheets of
     * 300x150 and 350x180 give 350x180, and the minimums turn that into 480x200; a width of 400 or
     * more is kept.
     */
    public void computeSize(Graphics g) {
        _width = 0;
        _height = 0;
        AlgaSheet sheet;
        for (int i = 0; i < _lstSheet.size(); i++) {
            sheet = _lstSheet.get(i);
            sheet.computeSize(g);
            _width = Math.max(_width, sheet.getW());
            _height = Math.max(_height, sheet.getH());
        }
        if (_width < 400) {
            _width = 480;
        }
        if (_height < 200) {
            _height = 200;
        }
    }

    public void paint(Graphics2D g, AlgaContext context) {
        // Sheets are drawn from last to first under the zoom scale, so earlier sheets cover later
        // ones.
        g.scale(context.getZoom(), context.getZoom());
        AlgaSheet sheet;
        for (int i = _lstSheet.size() - 1; i >= 0; i--) {
            sheet = _lstSheet.get(i);
            if (sheet.isVisible()) {
                sheet.paint(g, context);
            }
        }
        if (!context.isPrinting()) {
            // Undoing the zoom (a zoom of 2 is followed by a scale of 0.5) draws the tabs at a
            // fixed size. When printing, the zoom stays on the graphics object and no tabs are
            // drawn.
            g.scale(1.0 / context.getZoom(), 1.0 / context.getZoom());
            paintSheetsIcon(g, context);
        }
    }

    public int getSheetIconWidth() {
        return _sheetIconWidth;
    }

    public int getSheetIconHeight() {
        return _sheetIconHeight;
    }

    private void paintSheetsIcon(Graphics2D g, AlgaContext context) {
        Rectangle r = context.getRectView();
        int xSheet = 2 + r.x;
        int ySheet = 2 + r.y;

        // Utilisation d'une Courrier pour avoir une police a chasse "fixe"
        Font font = new Font(AlgaContext.FONT_COURRIER_NAME, Font.PLAIN, 12);
        FontMetrics fmetrics = g.getFontMetrics(font);
        // Every tab is the width of one space plus 8 pixels and the font height plus 2 pixels, and
        // tabs start 2 pixels inside the view's top-left corner.
        int width = fmetrics.stringWidth(" ") + 8;
        int height = fmetrics.getHeight() + 2;

        Font oldFont = g.getFont();
        Color oldColor = g.getColor();
        try {
            g.setFont(font);
            AlgaSheet sheet, selectedSheet = null;
            for (int i = 0; i < _lstSheet.size(); i++) {
                sheet = _lstSheet.get(i);
                if (sheet.isVisible()) {
                    // When several visible sheets are flagged selected, the name shown is that of
                    // the last one in list order.
                    if (sheet._selected) {
                        selectedSheet = sheet;
                    }
                    g.setColor(Color.black);
                    g.drawRect(xSheet, ySheet, width, height);

                    // The current sheet's tab is filled black and its number drawn in white; the
                    // other tabs are black outlines.
                    if (sheet == _currentSheet) {
                        g.fillRect(xSheet, ySheet, width, height);
                        g.setColor(Color.white);
                    }
                    String txt = Integer.toString(sheet.getNumber());
                    // Numbers above 9 are shown as letters counted from 'A': sheet 10 shows "A"
                    // and sheet 12 shows "C".
                    if (sheet.getNumber() > 9) {
                        txt = "" + (char) ('A' + sheet.getNumber() - 10);
                    }
                    g.drawString(txt, xSheet + 2, ySheet + height - 4);

                    xSheet += width;
                }
            }

            // xSheet now lies just past the last visible tab. The selected sheet's name is drawn
            // after it.
            _sheetIconWidth = xSheet;
            _sheetIconHeight = ySheet + height;

            g.setColor(Color.black);
            if (selectedSheet != null) {
                g.drawString(" " + selectedSheet.getName(), xSheet + 3, ySheet + height - 4);
            }
        } finally {
            // Restoring the font and color in finally keeps the caller's graphics state intact
            // even if drawing throws.
            g.setFont(oldFont);
            g.setColor(oldColor);
        }
    }

    public AlgaGraph getGraphAtPoint(int x, int y, AltaContentDisplayPreferencies.LinkDisplay linkDispl) {
        AlgaGraph result = null;
        // Sheets are asked in index order and the first non-null hit wins, matching the top-most
        // sheet in paint order.
        for (int i = 0; result == null && i < _lstSheet.size(); i++) {
            AlgaSheet sheet = _lstSheet.get(i);
            result = sheet.getGraphAtPoint(x, y, linkDispl);
        }
        return result;
    }

    /**
     * Graphics whose select bounds lie wholly inside rect become selected. Without addSelect all
     * others on visible sheets are deselected, so a null rect clears the selection. With addSelect
     * and a null rect nothing changes.
     */
    public void changeSelectGraphs(Rectangle rect, boolean addSelect) {
        AlgaSheet sheet;
        for (int i = 0; i < _lstSheet.size(); i++) {
            sheet = _lstSheet.get(i);
            if (sheet.isVisible()) {
                for (AlgaGraph graph : sheet.getGraphs()) {
                    boolean include = false;
                    if (rect != null) {
                        include = rect.contains(graph.getSelectBounds());
                    }
                    if (include) {
                        graph.setSelected(true);
                    } else if (!addSelect) {
                        graph.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Returns the selected graphic only when exactly one is selected across the visible sheets;
     * zero or several give null.
     */
    public AlgaGraph getSelectedGraph() {
        AlgaGraph selected = null;
        AlgaSheet sheet;
        for (int i = 0; i < _lstSheet.size(); i++) {
            sheet = _lstSheet.get(i);
            if (sheet.isVisible()) {
                for (AlgaGraph graph : sheet.getGraphs()) {
                    if (graph.isSelected()) {
                        if (selected == null) {
                            selected = graph;
                        } else {
                            return null;
                        }
                    }
                }
            }
        }
        return selected;
    }

    public List<AlgaGraph> getSelectedGraphs() {
        List<AlgaGraph> list = new ArrayList<AlgaGraph>();
        AlgaSheet sheet;
        for (int i = 0; i < _lstSheet.size(); i++) {
            sheet = _lstSheet.get(i);
            if (sheet.isVisible()) {
                for (AlgaGraph graph : sheet.getGraphs()) {
                    if (graph.isSelected()) {
                        list.add(graph);
                    }
                }
            }
        }
        return list;
    }

    /**
     * The constructor's default sheet is cleared first. When the current sheet is not selected for
     * copy, the copy's first sheet becomes current, or none when the copy has no sheet.
     */
    public AlgaContent getCopy(boolean withDepth, CopyUtility util) {
        AlgaContent copy = new AlgaContent();
        copy._lstSheet.clear();
        copy._currentSheet = null;
        AlgaSheet sheet, copySh;
        for (int i = 0; i < _lstSheet.size(); i++) {
            sheet = _lstSheet.get(i);
            if (util.selectForCopy(sheet)) {
                copySh = sheet.getCopy(withDepth, util);
                copy._lstSheet.add(copySh);
                if (sheet == _currentSheet) {
                    copy._currentSheet = copySh;
                }
            }
        }
        if ((copy._currentSheet == null) && (copy._lstSheet.size() > 0)) {
            copy._currentSheet = copy._lstSheet.get(0);
        }
        return copy;
    }

    /**
     * Returns the first sheet whose list contains the graphic, or null if none does.
     */
    public AlgaSheet findSheetForGraphic(AlgaGraph grf) {
        AlgaSheet sheet;
        for (int i = 0; i < _lstSheet.size(); i++) {
            sheet = _lstSheet.get(i);
            if (sheet.getGraphs().contains(grf)) {
                return sheet;
            }
        }
        return null;
    }

    public void addRelation(DBFolder dbSrcFolder, String typeSrcRelation, Set<DBRelation> relations) {
        for (AlgaSheet algaSheet : getSheets()) {
            algaSheet.addRelation(dbSrcFolder, typeSrcRelation, relations);
        }
    }

    public boolean update(CECFactory daoFactory, DBLogs.DBLogsManager logMng) {
        boolean result = true;
        // Every sheet is updated even after one fails; the result is false if any sheet reported
        // failure.
        for (int i = _lstSheet.size() - 1; i >= 0; i--) {
            AlgaSheet sheet = _lstSheet.get(i);
            if (!sheet.update(daoFactory, logMng)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Bounding box of the selected graphics from their position and user size. For example,
     * (10,20) sized 30x40 and (50,5) sized 10x10 give xMin 10, yMin 5, xMax 60, yMax 60, so
     * Rectangle(10,5,50,55). Null is returned when nothing is selected.
     */
    public Rectangle getClipArea() {
        List<AlgaGraph> selectedObjs = getSelectedGraphs();
        if ((selectedObjs == null) || selectedObjs.isEmpty()) {
            return null;
        }

        int xMin = Integer.MAX_VALUE;
        int yMin = Integer.MAX_VALUE;
        int xMax = Integer.MIN_VALUE;
        int yMax = Integer.MIN_VALUE;
        for (AlgaGraph graph : selectedObjs) {
            xMin = Math.min(xMin, graph.getX());
            yMin = Math.min(yMin, graph.getY());
            xMax = Math.max(xMax, graph.getX() + graph.getWUser());
            yMax = Math.max(yMax, graph.getY() + graph.getHUser());
        }
        return new Rectangle(xMin, yMin, xMax - xMin, yMax - yMin);
    }
}
