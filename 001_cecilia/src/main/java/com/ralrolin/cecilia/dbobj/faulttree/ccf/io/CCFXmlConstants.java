/*
 * Element and attribute names of the CCF XML form, used by the XML handler through implementation.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ccf.io;

import com.ralrolin.cecilia.dbobj.general.DBObjectXmlConstant;

public interface CCFXmlConstants
	extends DBObjectXmlConstant
{
	String ELT_CEC_CCF = "cec.ccf";
	String ELT_CCF_FACTOR = "ccf.factor";
	String ELT_LAW = "law";

	String ATT_LEVEL = "level";
}
