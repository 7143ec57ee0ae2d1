package com.ralrolin.cecilia.dbobj.general.law;

import com.ralrolin.cecilia.db.dao.DAOFactory;

import java.io.IOException;

/**
 * Classe ParamValue.
 */
public class ParamValue extends Param {
	/*
	 * Attributs
	 */
	/**
	 * La valeur.
	 */
	double _value;
	
	/*
	 * Constructeur
	 */
	/**
	 * Construit une valeur de langage CECILIA.
	 * @param type type de la valeur
	 * @param value valeur de la valeur
	 */
	public ParamValue(TypeParam type, double value) {
		super(type);
		_value = Double.valueOf(value);
	}
	
	/*
	 * Méthodes surchargées.
	 */
	@Override
	public ParamValue getCopy() {
		return (new ParamValue(_type, _value));
	}

	@Override
	public void verify(DAOFactory daoFactory) throws LawException {
		// The type returns null when the value fits it, and otherwise returns the message that is
		// thrown.
		String msg = _type.verify(_value);
		if (msg != null) {
			throw(new LawException(msg));
		}
	}
	
	@Override
	public void toXML(Appendable out, String indent, boolean withID) throws IOException {
		out.append(indent).append("<").append("parameter.value");
			// Written with Double.toString, so 1e-5 appears as value='1.0E-5'.
			out.append(" ").append("value").append("='").append(Double.toString(_value)).append("'");
		out.append("/>\n");
	}
	
	@Override
	public Double getValue() {
		return (_value);
	}
	
	@Override
	public String getFieldsCompare() {
		return (String.valueOf(getValue()));
	}
}
