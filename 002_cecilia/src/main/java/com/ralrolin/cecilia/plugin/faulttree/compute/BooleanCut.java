package com.ralrolin.cecilia.plugin.faulttree.compute;

import java.util.Arrays;
import java.util.List;

/**
 * Simple implementation of Cut
 */
public class BooleanCut implements Cut {

    BooleanEvt[] _cuts;
    double _probability;
    static public final char FLAG_NO= 0;
    /**
     * Cut flags share bit 0x1000 with BooleanEvt.FLAG_MEL_TRUE; they are separate fields, but keep
     * the values apart when mixing them.
     */
    static public final char FLAG_MEL_WITH= 0x1000;
    static public final char FLAG_MEL_IGNORE= 0x2000;
    char _flag= 0;

    /**
     * Builds a cut from the given Events
     * @param cuts the List of Events
     * @param sort if true, events are sorted with {@code BooleanMCS.__COMPARE_EVENTS}
     */
    public BooleanCut(List<? extends BooleanEvt> cuts, boolean sort) {
        int size= cuts.size();
        _cuts= new BooleanEvt[size];
        // toArray may return a different array if the list changed size meanwhile, so its result
        // must be reassigned.
        _cuts= cuts.toArray(_cuts);
        if( sort ) {
            // Sorting gives a canonical event order so equal cuts line up for comparison; unsorted
            // cuts keep list order.
            Arrays.sort(_cuts, BooleanMCS.__COMPARE_EVENTS);
        }
        // NaN marks "not computed yet"; toString leaves out the probability while it is NaN.
        _probability= Double.NaN;
    }

    @Override
    public int getOrder() {
        return _cuts.length;
    }

    @Override
    public double getProbability() {
        return _probability;
    }

    /**
     * Sets the probability, which is NaN until set; returns the given value.
     */
    public double setProbability(double proba) {
        _probability= proba;
        return proba;
    }

    public char getFlag() { return _flag; }
    public void setFlag(char value) { _flag= value; }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer sb= new StringBuffer();
        sb.append("{");
        for(int j= 0;j<_cuts.length; j++) {
            if( j>0 ) {
                sb.append(", ");
            }
            sb.append(_cuts[j].getName());
        }
        sb.append("}");
        if( !Double.isNaN(_probability)) {
            sb.append("=").append(_probability);
        }
        return sb.toString();
    }

	@Override
	public BooleanEvt getEvent(int idx) {
		return _cuts[idx];
	}


}
