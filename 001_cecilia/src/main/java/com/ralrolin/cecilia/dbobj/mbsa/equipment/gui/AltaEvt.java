/*
 * One event table row: the event path and whether it failed to resolve to an event.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui;

class AltaEvt
{
    String _path;
    boolean _bError = false;
    
    AltaEvt(String path, boolean error)
    {
        _path = path;
        _bError = error;
    }
    
    String getPath()
    {
        return _path;
    }
    
    boolean withError()
    {
        return _bError;
    }
}
