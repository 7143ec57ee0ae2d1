/*
 * Mutable holder for one criticity criterion: a name, a probability, an order and two LSR values,
 * latent and evident. The setters return this so calls can be chained. toXML writes a single
 * self-closing element in which an LSR value still at NaN is left out.
 */
package com.ralrolin.cecilia.dbobj.project;

import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;

import java.io.IOException;

public class CriticityCriterion {
	// ------------------------------------------------------------------------------------------------
	String _name = "";
	double _probability = 0;
	int _order = 0;
	/**
	 * NaN marks an LSR value as unset. The other fields default to an empty name, 0 and 0.
	 */
	double _lsr_latent = Double.NaN;
	double _lsr_evident = Double.NaN;

	// ================================================================================================
	public CriticityCriterion getCopy() {
		// All five fields are copied. The name is a shared String reference.
		CriticityCriterion dest = new CriticityCriterion().setName(_name);
		dest.setProbability(_probability).setOrder(_order);
		dest.setLSRLatent(_lsr_latent).setLSREvident(_lsr_evident);
		return dest;
	}

	// ================================================================================================
	public String getName() {
		return _name;
	}

	public CriticityCriterion setName(String value) {
		_name = value;
		return this;
	}

	public double getProbability() {
		return _probability;
	}

	public CriticityCriterion setProbability(double value) {
		_probability = value;
		return this;
	}

	public int getOrder() {
		return _order;
	}

	public CriticityCriterion setOrder(int value) {
		_order = value;
		return this;
	}

	public double getLSRLatent() {
		return _lsr_latent;
	}

	public CriticityCriterion setLSRLatent(double value) {
		_lsr_latent = value;
		return this;
	}

	public double getLSREvident() {
		return _lsr_evident;
	}

	public CriticityCriterion setLSREvident(double value) {
		_lsr_evident = value;
		return this;
	}

	// ================================================================================================
	public void toXML(Appendable out, String indent) throws IOException {
		out.append(indent).append("<").append("cec.params.criticities.compute.item");
		// The name is escaped through appendXML and the numbers go through Double.toString. For
		// example, name A, probability 0.25, order 2, latent NaN and evident 1.0 give
		// <cec.params.criticities.compute.item name='A' probability='0.25' order='2'
		// evident='1.0'/>.
		DBObjectXmlUtility.appendXML(out.append(" name='"), _name).append("'");
		out.append(" probability='").append(Double.toString(_probability)).append("'");
		out.append(" order='").append(Integer.toString(_order)).append("'");
		if (!Double.isNaN(_lsr_latent))
			out.append(" latent='").append(Double.toString(_lsr_latent)).append("'");
		if (!Double.isNaN(_lsr_evident))
			out.append(" evident='").append(Double.toString(_lsr_evident)).append("'");
		out.append("/>\n");
	}
}
