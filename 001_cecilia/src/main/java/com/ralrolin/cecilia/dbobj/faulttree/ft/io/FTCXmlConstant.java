/*
 * XML element and attribute names held as interface constants, so implementing classes can use
 * them unqualified. Elements cover a probability result, warnings and minimal-cut-set criticity
 * entries; attributes cover mission time, type, averaged risk settings and generic id, value,
 * result and name keys.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.io;

public interface FTCXmlConstant {

	/**
	 * The same text "pr" also serves as the attribute name ATT_PR.
	 */
	public static final String ELT_PR = "pr";
	public static final String ELT_IF = "if";

	public static final String ELT_WARNING = "ftc.warning";
	public static final String ELT_PROBABILITY = "ftc.probability";
	public static final String ELT_MCS_CRITICITY = "ftc.criticity";
	public static final String ELT_MCS_CRITICITY_PROBA = "ftc.criticity.proba";
	public static final String ELT_MCS_CRITICITY_ORDER = "ftc.criticity.order";
	public static final String ELT_MCS_CRITICITY_EVIDENT_LSR = "ftc.criticity.evidentLSR";
	public static final String ELT_MCS_CRITICITY_LATENT_LSR = "ftc.criticity.latentLSR";
	public static final String ELT_MCS_CRITICITY_ATTR_CRITERION = "ftc.criticity.attrCriterion";

	public static final String ATT_PR_TIME = "mission-time";
	public static final String ATT_TYPE = "type";
	public static final String ATT_AVG_ATTRIBUTE = "average-risk-approach-attribute";
	public static final String ATT_AVG_FLIGHT_TIME = "average-flight-duration";

	public static final String ATT_MSG = "msg";
	public static final String ATT_ATTR = "attr";
	public static final String ATT_OPER = "oper";
	public static final String ATT_ID = "id";
	public static final String ATT_VALUE = "value";
	public static final String ATT_RESULT = "result";
	public static final String ATT_NAME = "name";
	public static final String ATT_PR = "pr";

}
