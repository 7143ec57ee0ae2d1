/*
 * Runs the align command once on rectangles added to the fixture's sheet, then checks the edges
 * that moved and the axis that stayed.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;

import org.junit.Test;

/**
 * Alignment of the selected graphs of the visible sheets, on the locked graphs or on the best fit.
 */
public class OCmdGraphAlignTest extends SheetsFixture
{
    private void run(OCmdGraphMove.Move align)
    {
        // The closure gets this fixture so the command works on its sheets; prepareDo must accept
        // the selection before actionDo moves anything.
        OCmdGraphAlignTestClosure cmd = new OCmdGraphAlignTestClosure(this, null, null, align);
        assertTrue(cmd.prepareDo());
        cmd.actionDo();
    }

    @Test
    public void alignLeftOnLockedGraph()
    {
        // The locked graph is the reference, so every selected graph takes its left edge, x 40,
        // whatever its width.
        AlgaGraph pivot = addForm(40, 0, 20, 10, true);
        AlgaGraph g1 = addForm(10, 30, 20, 10, false);
        AlgaGraph g2 = addForm(70, 60, 40, 10, false);
        run(OCmdGraphMove.Move.LEFT);
        assertEquals(40, pivot.getX());
        assertEquals(40, g1.getX());
        assertEquals(40, g2.getX());
        // the other axis is kept
        assertEquals(30, g1.getY());
        assertEquals(60, g2.getY());
    }

    @Test
    public void alignBottomBestFit()
    {
        // With nothing locked, bottoms are 10 + 10 = 20 and 40 + 20 = 60; both end at 60, so g1
        // moves down by 40.
        AlgaGraph g1 = addForm(0, 10, 20, 10, false);
        AlgaGraph g2 = addForm(50, 40, 20, 20, false);
        run(OCmdGraphMove.Move.BOTTOM);
        assertEquals(60, g1.getY() + g1.getHUser());
        assertEquals(60, g2.getY() + g2.getHUser());
    }
}
