/*
 * Runs the distribute command on rectangles of the fixture's sheet. One test checks that the two
 * end graphs keep their places and the inner one is centred between them, its other axis
 * unchanged. The other test checks that two graphs are refused.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;

import org.junit.Test;

/**
 * Even distribution of the selected graphs of the visible sheets along one axis.
 */
public class OCmdGraphDistributeTest extends SheetsFixture
{
    /**
     * With a width of 20, the centre is x + 10.
     */
    private static int centerX(AlgaGraph g)
    {
        return g.getX() + g.getWUser() / 2;
    }

    @Test
    public void distributeHorizontallyBetweenEnds()
    {
        AlgaGraph first = addForm(0, 0, 20, 10, false);
        // Centres start at 10, 30 and 110; the middle one must move to (10 + 110) / 2 = 60, so its
        // x goes from 20 to 50.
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
        // Two graphs leave no inner graph to place, so prepareDo returns false and actionDo is
        // never run.
        assertFalse(cmd.prepareDo());
    }
}
