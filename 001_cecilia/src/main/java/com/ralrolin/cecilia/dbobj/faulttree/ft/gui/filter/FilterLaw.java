/*
 * Abstract row filter that keeps or rejects a row by comparing a numeric law value, supplied per
 * row by subclasses through getValueOfLaw, against a user-set limit with one of four comparison
 * operators. filter reads the selected flag, operator and limit; a deselected filter passes every
 * row.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.filter;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.dbobj.ResMsgObj;

public abstract class FilterLaw<T> extends FilterAbstract<T> {
	boolean _isSelect = false;

	public enum Type {
		CST(ResMsgObj.getString("LAW_CSTE")),
		EXP(ResMsgObj.getString("LAW_EXP"));
		String _label;
		Type(String strLabel){
			_label = strLabel;
		}
		public String toString() {return _label;}
	};
	/**
	 * Defaults to EXP; subclasses read it to decide which kind of law yields a value.
	 */
	Type _type = Type.EXP;
	public enum Op {
		GT(">"),
		GEq(">="),
		LT("<"),
		LEq("<=");

		String _lbl;
		Op(String lbl) {_lbl = lbl; }
		public String toString() { return _lbl; }
	};
	Op _op = Op.GT;
	double _limit = 0;
	
	public FilterLaw() {
		super(ResMsgVoc.getString("VOC_LAW"));
	}	

	public boolean isSelected() { return _isSelect; }
	public void setSelected(boolean value) { _isSelect = value; }
	public Type getType() { return _type; }
	public void setType(Type value) { _type = value; }
	public Op getOp() { return _op; }
	public void setOp(Op value) { _op = value; }
	public double getLimit() { return _limit; }
	public void setLimit(double value) { _limit = value; }

	/** Valeur de la loi associée à la ligne (NaN si aucune)
	 */
	public abstract double getValueOfLaw(T row);
	
	@Override
	public boolean filter(T row) {
		if(_isSelect==false) return true;
		double value = getValueOfLaw(row);
		// Rows with no usable law value are excluded while the filter is active, e.g. GT 0 on NaN
		// gives false.
		if(Double.isNaN(value)) return false;
		switch(_op) {
		case GEq: return value>=_limit;
		case GT: return value>_limit;
		case LEq: return value<=_limit;
		case LT: return value<_limit;
		}
		return false;
	}

}
