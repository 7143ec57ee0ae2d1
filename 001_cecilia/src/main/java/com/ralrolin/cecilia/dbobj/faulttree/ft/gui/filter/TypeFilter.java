/*
 * Fixed set of node-kind choices for a fault tree filter, each holding a localized label from
 * ResMsgVoc read when the enum is initialized; toString returns that label so the constants
 * display as it.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.filter;

import com.ralrolin.cecilia.core.ResMsgVoc;

public enum TypeFilter {
	ALL(ResMsgVoc.getString("VOC_ALL")),
	GATES(ResMsgVoc.getString("VOC_INERMEDIATES")),
	LEAVES(ResMsgVoc.getString("VOC_UNDEVELOPED")),
	SUBTREE(ResMsgVoc.getString("VOC_SUBTREE")),
	DSF(ResMsgVoc.getString("VOC_DSF")),
	INSPECTED(ResMsgVoc.getString("VOC_INSPECTED")),
	INFLYTESTED(ResMsgVoc.getString("VOC_INFLIGHT_TESTED")),
	ROOTS(ResMsgVoc.getString("VOC_ROOTS")),
	FILTERED(ResMsgVoc.getString("VOC_FILTER"));

	private String _strLabel;

	public String getLabel() {return _strLabel;}
	TypeFilter(String strLbl) { _strLabel = strLbl; }
	public String toString() { return _strLabel; }

}
