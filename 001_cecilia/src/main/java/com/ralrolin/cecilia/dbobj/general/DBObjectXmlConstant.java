/*
 * Shared names for the XML element, attributes and boolean values used when writing database
 * objects as XML; DBObjectXmlUtility implements this interface to use them unqualified.
 */
package com.ralrolin.cecilia.dbobj.general;

public interface DBObjectXmlConstant 
{
	public static final String ELT_LABEL = "label" ;
	public static final String ATT_ID = "id" ;
	public static final String ATT_NAME = "name" ;
	public static final String ATT_TYPE = "type" ;
	public static final String ATT_VALUE = "value" ;
	public static final String ATT_REFPATH = "refPath" ;
	public static final String ATT_REFID = "refID" ;
	public static final String ATT_COLOR = "color" ;
	@Deprecated
	public static final String ATT_LAETITIA = "laetitia" ;
	public static final String VAL_TRUE = "true" ;
	public static final String VAL_FALSE = "false" ;
}
