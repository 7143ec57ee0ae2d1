/*
 * Event wrapper whose probability is stored locally rather than forwarded; it is 0.0 until
 * setProbability is called and is reported both by getProbability and by the PROBABILITY info key.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute;

import com.ralrolin.cecilia.plugin.faulttree.compute.results.ArborRenderer;

public class BooleanEvtAtRisk extends BooleanEvt {

    public final static String PROP_WITH_SHARP= "cecilia.ft.compute.EvtAtRiskSharped";
	double _probability;

	public BooleanEvtAtRisk(Evt delegate) {
		super(delegate);
	}

    @Override
    public String getName() {
    	// Boolean.getBoolean reads the system property on every call, so a name gains a trailing #
    	// only while the property is set to true.
    	if( Boolean.getBoolean(PROP_WITH_SHARP) ) {
    		return super.getName()+"#";
    	} else {
    		return super.getName();
    	}
    }


	@Override
	public double getProbability() {
		return _probability;
	}

	public void setProbability(double value) {
		_probability= value;
	}

	/* (non-Javadoc)
	 * @see com.ralrolin.cecilia.plugin.faulttree.compute.Evt#getInfo(com.ralrolin.cecilia.plugin.faulttree.compute.Evt.KeyInfo, com.ralrolin.cecilia.plugin.faulttree.compute.results.ArborRenderer)
	 */
	@Override
	public Object getInfo(KeyInfo key, ArborRenderer renderer) {
		switch( key ) {
		case PROBABILITY:
			return getProbability();
		default:
			break;
		}
		return super.getInfo(key, renderer);
	} // getInfo

}
