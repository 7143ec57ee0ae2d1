/*
 * Compares one named event variable between two FTEquation objects. Each side is fetched by name
 * from its equation, shown by its abstract text, and listed under the localized event category.
 */
package com.ralrolin.cecilia.dbobj.wrap.compareConflict;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;

public class CompareFTEventResult extends CompareMemberInDBWrap<FTEquation, FTVariableAbstract> {
    public CompareFTEventResult(final FTEquation eq1, final FTEquation eq2, final String nameVar) {
        super(eq1, eq2, nameVar);
        this._diffs = initListDiff();
    }

    @Override
    public String getCategory() {
        return ResMsgVoc.getString("VOC_EVENT");
    }

    @Override
    public FTVariableAbstract getObjectInDBWrap(final int idx) {
        // Index 0 reads the first equation and 1 the second; any other index yields null rather
        // than an exception.
        if (idx == 0)
            return _wrap1.getVariable(_nameVar);
        else if (idx == 1)
            return _wrap2.getVariable(_nameVar);
        else
            return null;
    }

    @Override
    public String getTextToDisplay(final FTVariableAbstract obj) {
        return obj.getAbstract();
    }
}
