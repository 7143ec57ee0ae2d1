/*
 * Gives FilterLaw its value from the row's Law: only a single-parameter law whose text starts with
 * the prefix for the selected type is evaluated by its manager. Anything else yields NaN, which
 * FilterLaw rejects.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.filter;

import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.Param;

public abstract class FilterLawAralia<T> extends FilterLaw<T> {

	public abstract Law getLaw(T row);

	/** Valeur de la loi associée à la ligne (NaN si aucune)
	 */
	@Override
	public double getValueOfLaw(T row) {
		Law law = getLaw(row);
		if(law==null) return Double.NaN;
		if(law.getNbrParam()!=1) return Double.NaN;
		if(_type==Type.CST && !law.toString().startsWith("constant")) return Double.NaN;
		if(_type==Type.EXP && !law.toString().startsWith("exponent")) return Double.NaN;
		Param parameter = law.getParamAt(0);
		return law.getManager().evaluate(parameter);
	}

}
