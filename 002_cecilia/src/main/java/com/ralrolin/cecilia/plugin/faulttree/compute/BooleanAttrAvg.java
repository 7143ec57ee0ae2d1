/*
 * Holds an attribute criterion, one of three Choice values and a parameter string, all stored as
 * given by the constructor. getAttributeKey asks the criterion for its key on each call, so a null
 * criterion fails only there.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute;

import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrCriterion;

public class BooleanAttrAvg {

	public enum Choice {
		DEF, MAX, AVG
	}

	AttrCriterion _criterion;
	Choice _choice;
	String _parameter;

	public BooleanAttrAvg(AttrCriterion crit, Choice choice, String parameter) {
		super();
		_criterion = crit;
		_choice = choice;
		_parameter = parameter;
	}

	public Attr.Key getAttributeKey() {
		return _criterion.getKey();
	}

	public AttrCriterion getCriterion() {
		return _criterion;
	}

	public Choice getChoice() {
		return _choice;
	}

	public String getParameter() {
		return _parameter;
	}

}
