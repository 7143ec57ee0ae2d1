/*
 * Sets a new style on the selected points of selected, unlocked point-based graphics on visible
 * sheets, as an undoable command. prepareDo collects each point whose style differs from the
 * target, keeping its current style in a parallel list. It returns false when no point needs a
 * change. firstDo applies the change through redo and records it, and undo puts back each recorded
 * style by index.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPoints;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.Pt;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Change the style of points (broken) */
public class OCmdPathBreakStyle extends OCCmd {
    /** New style of points */
    Pt.Style _style;

    /** Graphics with selected points */
    List<AlgaPoints> _graphs;

    /** Points to change */
    List<Pt> _points;

    /** Old points styles */
    List<Pt.Style> _styles;


    public OCmdPathBreakStyle(AltaContentEditPanel c, Pt.Style style) {
        super(c.getAppl(), c);
        _style = style;
        _graphs = new ArrayList<>(8);
        _points = new ArrayList<>(16);
        _styles = new ArrayList<>(16);
    }

    // ----------------------------------------------------------------------------------

    @Override
    protected boolean prepareDo() {
        List<AlgaSheet> sheets = getContent().getSheets();

        for (int i = sheets.size() - 1; i >= 0; i--) {
            AlgaSheet sheet = sheets.get(i);
            if (!sheet.isVisible())
                continue;
            for (AlgaGraph graph : sheet.getGraphs()) {
                if (!graph.isSelected() || graph.isLocked())
                    continue;
                if (!(graph instanceof AlgaPoints path)) {
                    continue;
                }

                // Search selected points
                boolean addPoint = false;
                Iterator<Pt> iterPt = path.iteratePoint();
                while (iterPt.hasNext()) {
                    Pt pt = iterPt.next();
                    // Points already in the target style are not recorded, so undo and redo touch
                    // only points whose style actually changes.
                    if (!pt.isSelected() || pt.getStyle().equals(_style))
                        continue;

                    // Ok add this point with current style
                    addPoint = true;
                    _points.add(pt);
                    // Entry i of _styles holds the style that entry i of _points had before; undo
                    // restores by that pairing.
                    _styles.add(pt.getStyle());
                }

                if (addPoint) {
                    // A path appears in _graphs only if at least one of its points was recorded,
                    // so _graphs is empty exactly when _points is.
                    _graphs.add(path);
                }
            }
        }

        return _points.size() > 0;
    }

    // ----------------------------------------------------------------------------------

    @Override
    protected void firstDo() {

        // Execute the command:
        if (_graphs.size() > 0) {
            redo();
            getPanel().addHisto(this);
        }
    }

    // ----------------------------------------------------------------------------------

    @Override
    public void undo() {
        for (int i = _points.size() - 1; i >= 0; i--)
            _points.get(i).setStyle(_styles.get(i));

        refreshAll();
    }

    // ----------------------------------------------------------------------------------

    @Override
    public void redo() {
        // Redo sets every recorded point to the one stored style, whatever style each had before.
        for (int i = _points.size() - 1; i >= 0; i--)
            _points.get(i).setStyle(_style);

        refreshAll();
    }
}
