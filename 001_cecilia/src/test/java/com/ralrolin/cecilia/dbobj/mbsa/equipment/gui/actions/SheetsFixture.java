package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaForm;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;

/**
 * One visible sheet that the graph move tests fill with selected rectangles; the test closures
 * give _sheets to the commands in place of the edit panel's sheets.
 */
abstract class SheetsFixture
{
    List<AlgaSheet> _sheets;
    AlgaSheet _sheet;

    @Before
    public void setUpSheets()
    {
        _sheets = new ArrayList<AlgaSheet>();
        _sheet = new AlgaSheet(1, "S1", 1, true, true);
        _sheets.add(_sheet);
    }

    /** Adds a selected rectangle of top-left corner (x,y) and size (w,h) */
    AlgaForm addForm(int x, int y, int w, int h, boolean locked)
    {
        AlgaForm form = new AlgaForm(AlgaForm.Type.RECTANGLE);
        // Size and position are set before computeControlPoints(), so the points match the final
        // rectangle.
        form.setW(w).setH(h);
        form.setX(x);
        form.setY(y);
        // Every form is selected, because the commands act only on selected graphs.
        form.setLocked(locked).setSelected(true);
        form.computeControlPoints();
        _sheet.add(form, Integer.MAX_VALUE);
        return form;
    }
}
