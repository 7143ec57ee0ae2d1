/*
 * Runs the alignment command on sheets held by a test object, whose getSheets override replaces
 * the panel lookup used by prepareDo.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.util.List;

class OCmdGraphAlignTestClosure extends OCmdGraphAlign
{

    OCmdGraphAlignTestClosure(OCmdGraphAlignTest test, CeciliaAppl appl, AltaContentEditPanel content, OCmdGraphMove.Move align)
    {
        super(appl, content, align);
        this.test = test;
    }

    @Override
    protected List<AlgaSheet> getSheets()
    {
        // Read on each call, so sheets the test sets before prepareDo are the ones searched.
        return test._sheets;
    }

    private final OCmdGraphAlignTest test;

}
