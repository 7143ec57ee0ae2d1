/*
 * Unit that writes the string values of its child units to a Handle registered in the process, by
 * default the one with id "ban.OUTPUT". Each child must be a valued unit. At execution, each child
 * is performed and its value written, in the order the children were added. Subclasses can change
 * the target by overriding getId, and can ask for a flush after all writes through isFlush.
 */
package com.ralrolin.cecilia.lib.ban.unitdefs.file;

import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.ban.Unit;
import com.ralrolin.cecilia.lib.ban.UnitContainer;
import com.ralrolin.cecilia.lib.ban.UnitValued;
import com.ralrolin.cecilia.lib.ban.type.Handle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Print extends Unit implements UnitContainer {
    protected List<Unit> _args = new ArrayList<Unit>(3);

    public void addUnit(Unit unit) {
        // Non-valued children are rejected when added, so execute can rely on every child being
        // valued.
        if (!(unit instanceof UnitValued)) {
            throw new BanProcessException("Child of element 'fprint' Must be valued unit");
        }
        _args.add(unit);
        unit.setOwnerUnit(this);
    }

    protected String getId() {
        return "ban.OUTPUT";
    }

    protected boolean isFlush() {
        return false;
    }

    public void execute() {
        String id = getId();
        Object obj = getProcess().getIdObject(id);
        if (obj == null) {
            throw new BanProcessException("Handle '" + id + "' unknow");
        }
        if (!(obj instanceof Handle)) {
            throw new BanProcessException("Object with id '" + id + "' is not handle");
        }
        Handle hdl = (Handle) obj;
        for (int i = 0; i < _args.size(); i++) {
            Unit unit = _args.get(i);
            // Each child is performed just before its value is written, so a failing child stops
            // output after the earlier values have already been written.
            unit.perform();
            try {
                hdl.write(string(unit));
            } catch (IOException e) {
                throw new BanProcessException(getName() + " - IOException", e);
            }
        }

        // The flush happens once, after all children have been written, and only when isFlush
        // returns true.
        if (isFlush()) {
            try {
                hdl.flush();
            } catch (IOException e) {
                throw new BanProcessException(getName() + " - IOException", e);
            }
        }
    }

}
