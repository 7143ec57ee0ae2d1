/*
 * XML element and attribute names for project files: the ELT_CEC_ and ATT_ names belong to the
 * cec.project format read by DBProjectHandlerXml, and the ELT_OLD_ and ATT_OLD_ names belong to
 * the migration format read by AverageAttributeHandlerRaw.
 */
package com.ralrolin.cecilia.dbobj.project.io;

import com.ralrolin.cecilia.dbobj.general.DBObjectXmlConstant;

/** definition des noms des XML utilisees */

public interface DBProjectXmlConstants extends DBObjectXmlConstant {
	// -------------------------------------------------------------------------
	// Definitions des constantes XML

	public final static String ELT_CEC_PROJECT = "cec.project";
	public final static String ELT_CEC_AVERAGES = "cec.params.averages";
	public final static String ELT_CEC_AVERAGE = "cec.params.average.compute";
	/**
	 * Nested inside an average element; its nested content is read as a delay parameter by the
	 * inner handler of DBProjectHandlerXml.
	 */
	public final static String ELT_CEC_AVERAGE_ITEM = "cec.params.average.compute.item";
	public final static String ELT_CEC_CRITICITIES = "cec.params.criticities.compute";
	/**
	 * Nested inside the criticities element; it carries name, probability, order, latent and
	 * evident.
	 */
	public final static String ELT_CEC_CRITICITIES_ITEM = "cec.params.criticities.compute.item";

	public static final String ATT_TYPE_COMPUTE = "type.compute";
	public static final String ATT_FLIGHT_DURATION = "flight.duration";
	/**
	 * In the cec.project format, the value is upper-cased before the lookup, so its case does not
	 * matter.
	 */
	public static final String ATT_CHOICE = "choice"; // ProbabilityChoice
	public static final String ATT_PROBABILITY = "probability"; // double
	public static final String ATT_ORDER = "order"; // int
	public static final String ATT_LATENT = "latent"; // double
	public static final String ATT_EVIDENT = "evident"; // double

	// les constantes qui vont suivre servent pour la migration
	public final static String ELT_OLD_AVERAGES = "ATTRIBUTE_DRIVE_OPTIONS";
	public final static String ELT_OLD_AVERAGE = "ATTRIBUTE_DRIVE_SELECT";
	public final static String ELT_OLD_AVERAGE_ITEM = "ATTRIBUTE_DRIVE_DEFINE";

	/**
	 * A legacy attribute or parameter is found by this folder path together with an optional
	 * numeric migration ID.
	 */
	public final static String ATT_OLD_PATH_ATTR = "ATTRIBUTE_PATH";
	public final static String ATT_OLD_PATH_PARAM = "PARAMETER_PATH";
	public static final String ATT_OLD_OP = "OP";
	public static final String ATT_OLD_DATA = "DATA";
	/**
	 * In the legacy format, the value must match a ProbabilityChoice constant name exactly,
	 * including case.
	 */
	public static final String ATT_OLD_CHOICE = "CHOICE"; // ProbabilityChoice
	public static final String ATT_OLD_ID_ATTR = "ATTRIBUTE_ID";
	public static final String ATT_OLD_ID_PARAM = "PARAMETER_ID";

}
