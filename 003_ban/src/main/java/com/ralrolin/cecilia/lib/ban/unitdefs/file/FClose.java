/*
 * Unit that closes a Handle found by id in the process. The ref attribute is required at
 * validation. At execution it is expanded, must be a simple id and must name a registered Handle,
 * otherwise a BanProcessException is thrown.
 */
package com.ralrolin.cecilia.lib.ban.unitdefs.file;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.Unit;
import com.ralrolin.cecilia.lib.ban.type.Handle;

public class FClose extends Unit {
    private String _refId;

    public void setRef(String value) {
        // Setting ref twice logs at level 1 and keeps the later value.
        if (_refId != null) {
            log("File 'ref' already define : " + _refId + " => " + value, 1);
        }
        _refId = value;
    }

    public void startValid() {
        if (_refId == null) {
            throw new BanProcessException("No attribute 'ref' define");
        }
    }

    public void execute() {
        String ref = expanse(_refId);
        if (!isSimpleID(ref)) {
            throw errorComplexId("ref", ref, _refId);
        }
        Object obj = getProcess().getIdObject(ref);
        if (obj == null) {
            throw new BanProcessException("Handle '" + ref + "' unknow");
        }
        if (!(obj instanceof Handle)) {
            throw new BanProcessException("Object with id '" + ref + "' is not handle");
        }
        Handle hdl = (Handle) obj;
        // The process is passed to close along with the handle.
        hdl.close(getProcess());
    }

}
