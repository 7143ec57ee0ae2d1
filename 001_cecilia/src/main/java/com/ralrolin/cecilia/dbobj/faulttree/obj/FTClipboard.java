/*
 * Holds a list of fault-tree variables for clipboard transfer and keeps its first element as the
 * root, which stays null when the list is empty.
 */
package com.ralrolin.cecilia.dbobj.faulttree.obj;

import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;

import java.util.Collection;
import java.util.List;

public class FTClipboard
{

    List<FTVariable> _ftVars;

    FTVariable _ftFirstVar;


    public FTClipboard(List<FTVariable> ftVars)
    {
        _ftVars = ftVars;
        if (!_ftVars.isEmpty()) {
            _ftFirstVar = _ftVars.iterator().next();
        }
    }


    public Collection<FTVariable> getVars()
    {
        return _ftVars;
    }


    public FTVariable getRoot()
    {
        return _ftFirstVar;
    }

}
