/*
 * Test cut over event name strings: its order is the name count and its probability is 0.01 per
 * name.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.plugin.faulttree.compute.Cut;
import com.ralrolin.cecilia.plugin.faulttree.compute.Evt;

// Support pour test :
class TestCut implements Cut {
    String[] _evts;
    TestCut(String[] evts) {
        _evts = evts;
    }
    public int getOrder() {
        return _evts.length;
    }
    public double getProbability() {
        return 0.01 * _evts.length;
    }
    public Evt getEvent(int idx) {
        // Each call renames and returns the single shared test event, so an event returned earlier
        // changes name on the next call.
        MCSSortingInProbaTest._evt._name = _evts[idx];
        return MCSSortingInProbaTest._evt;
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer(_evts.length * 5);
        for (int i= 0; i < _evts.length; i++) {
            if (i > 0) sb.append(",");
            sb.append(_evts[i]);
        }
        return sb.toString();
    }
}
