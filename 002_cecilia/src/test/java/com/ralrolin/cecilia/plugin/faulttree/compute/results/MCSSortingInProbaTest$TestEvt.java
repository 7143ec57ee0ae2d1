/*
 * Test event stub whose only changing state is its name; every other query returns a fixed zero,
 * false, null or empty value.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.plugin.faulttree.compute.Evt;

import java.util.Collection;
import java.util.Collections;

class TestEvt implements Evt {
    /**
     * Overwritten by TestCut.getEvent on every call.
     */
    String _name;
    public String getName() {
        return _name;
    }
    public double getProbability() {
        return 0;
    }
    public boolean isExtern() {
        return false;
    }
    public int getIndex() {
        return 0;
    }
    public Object getInfo(Evt.KeyInfo key, ArborRenderer renderer) {
        return null;
    }
    public Collection< ? extends Attr> getAttributs() {
      return Collections.emptyList();
    }
    public Attr getAttribute(  Attr.Key jey) {
      return null;
    }
}
