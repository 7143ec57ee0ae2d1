/*
 * Runs the distribution command on sheets held by a test object; prepareDo sorts and spaces the
 * selected graphs from those sheets instead of the panel content.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.util.List;

class OCmdGraphDistributeTestClosure extends OCmdGraphDistribute
{

    OCmdGraphDistributeTestClosure(OCmdGraphDistributeTest test, CeciliaAppl appl, AltaContentEditPanel content, OCmdGraphMove.Move distrib)
    {
        super(appl, content, distrib);
        this.test = test;
    }

    @Override
    protected List<AlgaSheet> getSheets()
    {
        // Read on each call, so the test must fill these sheets before prepareDo.
        return test._sheets;
    }

    private final OCmdGraphDistributeTest test;

}
