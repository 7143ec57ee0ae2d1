/*
 * Wraps another Evt, forwarding name, probability, index, info and attribute lookups to it, and
 * adds a char flag of its own. Distribution and inspection data are read from the law and
 * inspected attributes, whose values must be BooleanExpression instances. Subclasses override
 * getAttribute or getName to change what these helpers see.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute;

import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.ArborRenderer;

import java.util.Collection;

/**
 * Evt carrying a flag, delegating everything else to another Evt.
 */
public class BooleanEvt implements Evt {

	Evt _delegate;
	static public final char FLAG_NO= 0x00;
    static public final char FLAG_MEL_TRUE= 0x1000;
    static public final char FLAG_EVT_EVIDENT= 0x0010;
    static public final char FLAG_EVT_LAST= (char) 0x0020;

	@Override
	public String getName() {
		return _delegate.getName();
	}

	@Override
	public double getProbability() {
		return _delegate.getProbability();
	}

	@Override
	public boolean isExtern() {
		return _delegate.isExtern();
	}

	@Override
	public int getIndex() {
		return _delegate.getIndex();
	}

	@Override
	public Object getInfo(KeyInfo key, ArborRenderer renderer) {
		return _delegate.getInfo(key, renderer);
	}

	@Override
	public Collection<? extends Attr> getAttributs() {
		return _delegate.getAttributs();
	}

	@Override
	public Attr getAttribute(Attr.Key key) {
		return _delegate.getAttribute(key);
	}

	/**
	 * Starts with no flag set; the FLAG_ constants occupy distinct bits, so several can be held in
	 * this one char.
	 */
	char _flag= 0x0000;

	public char getFlag() { return _flag; }
	public void setFlag(char value) { _flag= value; }

	/**
	 * Builds an event without delegate; delegating methods then fail.
	 */
	public BooleanEvt() {
		_delegate= null;
	}

	public BooleanEvt(Evt delegate) {
		_delegate= delegate;
	}

	public double getPeriodInspection(double missionTime) {
		Attr attr= getAttribute(BooleanAttribute.KEY_INSPECTED);
		// The inspection period is returned only when the inspected attribute exists and unaverage
		// is absent; otherwise NaN is returned, so callers must test with Double.isNaN.
		if( attr!=null
            && getAttribute(BooleanAttribute.KEY_UNAVERAGE)==null ) {
			return ((BooleanExpression) attr.getValue()).getValue(missionTime);
		}
      return Double.NaN;
	}

	public double getLambda () {
        Attr attr= getAttribute(BooleanAttribute.KEY_LAW);
        // Both getLambda and getLaw throw instead of returning null when no law attribute is
        // present.
        if( attr!=null) {
            return ((BooleanExpression) attr.getValue()).getLambda();
        }
        throw new UnsupportedOperationException("No distribution for BooleanNode : "+getName());
	}

	public BooleanExpression getLaw() {
		Attr attr= getAttribute(BooleanAttribute.KEY_LAW);
      if( attr!=null) {
          return ((BooleanExpression) attr.getValue());
      }
      throw new UnsupportedOperationException("No distribution for BooleanNode : "+getName());
	}

}
