/*
 * Event wrapper for evident events that keeps its own probability, 0.0 until set, and hides every
 * trace of inspection. Because getAttribute returns null for the inspected key, the inherited
 * getPeriodInspection always yields NaN for these events.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute;

import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.ArborRenderer;

public class BooleanEvtEvident extends BooleanEvt {

	double _probability;

	public BooleanEvtEvident(Evt delegate) {
		super(delegate);
	}

	/**
	 * Evident events are named with a trailing star.
	 */
	@Override
	public String getName() {
	   return super.getName()+"*";
	}


	@Override
	public double getProbability() {
		return _probability;
	}

	public void setProbability(double value) {
		_probability= value;
	}

	/**
	 * Hides the inspection attribute.
	 */
	@Override
	public Attr getAttribute(Attr.Key key) {
		if( BooleanAttribute.KEY_INSPECTED.equals(key)) {
			return null;
		}
		return super.getAttribute(key);
	}

	/**
	 * Uses the local probability and hides inspection info.
	 */
	@Override
	public Object getInfo(KeyInfo key, ArborRenderer renderer) {
		switch( key ) {
		case PROBABILITY:
			return getProbability();
		case INSPECTED:
         // Both inspection info keys return null, matching the hidden attribute.
         return null;
		case INSPECTED_VALUE:
			return null;
		default:
			break;
		}
		return super.getInfo(key, renderer);
	} // getInfo

}
