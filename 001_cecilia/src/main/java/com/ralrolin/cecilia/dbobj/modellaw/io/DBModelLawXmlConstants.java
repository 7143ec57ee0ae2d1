/*
 * Element names for the model-law event XML read by DBModelLawHandlerXml, which compares them with
 * equals, so documents must use exactly these strings.
 */
package com.ralrolin.cecilia.dbobj.modellaw.io;

import com.ralrolin.cecilia.dbobj.general.DBObjectXmlConstant;

public interface DBModelLawXmlConstants extends DBObjectXmlConstant {
	// ----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	String ELT_CEC_EVENT = "cec.event";

	String ELT_APPLICATION = "application";
	String ELT_AUTHOR = "author";
	String ELT_SUBSTANTIATION = "subtantiation";
	String ELT_LAW = "law";
}
