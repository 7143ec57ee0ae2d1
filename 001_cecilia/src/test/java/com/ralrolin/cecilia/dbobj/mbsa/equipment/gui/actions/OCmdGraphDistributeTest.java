package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaForm;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Even distribution of the selected graphs of the visible sheets along one axis.
 */
public class OCmdGraphDistributeTest
{
    /** Sheets read by the command (see OCmdGraphDistributeTestClosure) */
    List<AlgaSheet> _sheets;
    AlgaSheet _sheet;

    @Before
    public void setUp()
    {
        _sheets = new ArrayList<AlgaSheet>();
        _sheet = new AlgaSheet(1, "S1", 1, true, true);
        _sheets.add(_sheet);
    }

    private AlgaForm addForm(int x, int y, int w, int h, boolean locked)
    {
        AlgaForm form = new AlgaForm(AlgaForm.Type.RECTANGLE);
        form.setW(w).setH(h);
        form.setX(x);
        form.setY(y);
        form.setLocked(locked).setSelected(true);
        form.computeControlPoints();
        _sheet.add(form, Integer.MAX_VALUE);
        return form;
    }

    private static int centerX(AlgaGraph g)
    {
        return g.getX() + g.getWUser() / 2;
    }

    @Test
    public void distributeHorizontallyBetweenEnds()
    {
        AlgaGraph first = addForm(0, 0, 20, 10, false);
        AlgaGraph middle = addForm(20, 5, 20, 10, false);
        AlgaGraph last = addForm(100, 0, 20, 10, false);
        OCmdGraphDistributeTestClosure cmd = new OCmdGraphDistributeTestClosure(this, null, null, OCmdGraphMove.Move.HORIZONTAL);
        assertTrue(cmd.prepareDo());
        cmd.actionDo();
        // the ends stay, the inner graph goes half way between their centres
        assertEquals(10, centerX(first));
        assertEquals(110, centerX(last));
        assertEquals(60, centerX(middle));
        assertEquals(5, middle.getY());
    }

    @Test
    public void refusedUnderThreeGraphs()
    {
        addForm(0, 0, 20, 10, false);
        addForm(50, 0, 20, 10, false);
        OCmdGraphDistributeTestClosure cmd = new OCmdGraphDistributeTestClosure(this, null, null, OCmdGraphMove.Move.HORIZONTAL);
        assertFalse(cmd.prepareDo());
    }
}
