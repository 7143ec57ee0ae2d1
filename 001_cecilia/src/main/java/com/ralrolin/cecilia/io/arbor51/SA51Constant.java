package com.ralrolin.cecilia.io.arbor51;

import java.util.Arrays;
import java.util.List;

/**
 * Interface definition of all used constants by Arbor 5.1
 */
public interface SA51Constant {

    /** PROPERTIES JUNIT KEY WORD VALUES **/
    /**
     * Property key used by the Arbor 5.1 junit tests.
     */
    public static final String PROP_JUNIT_ARBOR51 = "cecilia.junit.arbor51";

    /**
     * Date of the last update.
     */
    public static final String DATE_CECILIA5_LASTUPDATE = "31/08/2016";


	/**
	 * generic root node for export files generated with arbor, not part of the known tags on read.
	 */
	public static final String TAG_CECV6 = "cec.export";

	/**
	 * generic root node for import arbor file, but not exported by arbor
	 */
	public static final String TAG_EXPORT = "EXPORT";

	/**
	 * Contains all Btp Items.
	 */
	public static final String TAG_BTP = "BTP";
	/** Contains the parameters used by the study. */
	public static final String TAG_PARAM = "PARAMETER";
	/** Contains the CauseCommunFailureItem declared. */
	public static final String TAG_CCFLIST = "CCF_LIST";
	/** Contains all CriticalityItems Referenced. */
	public static final String TAG_ATTRIBUTELIST = "ATTRIBUTE_LIST";
	/** Contains one or more System. */
	public static final String TAG_PROJECT = "PROJECT";
	/** Contains a uniq Analysis which may be or not organised in many subsytem */
	public static final String TAG_SYSTEM = "SYSTEM";
	/** All information regarding the FTA in brief. */
	public static final String TAG_TREE = "TREE";
	/** Contains all declared FmeaModelitem for a Tree. */
	public static final String TAG_FMEAMODEL = "FMEA_MODEL";
	/** Not used anymore but for compatibility. */
	public static final String TAG_DSF = "DSF";
	/** Not used anymore but for compatibility. */
	public static final String TAG_FMEA = "FMEA";

	/** The list of tag use , No Values for now */
	public static final List<String> EXPORT_TAG_LIST = Arrays.asList(TAG_BTP, TAG_PARAM, TAG_CCFLIST, TAG_ATTRIBUTELIST, TAG_PROJECT, TAG_SYSTEM,
			TAG_TREE, TAG_FMEAMODEL, TAG_FMEA, TAG_DSF);


	/** No more use by cecilia. */
	public static final String TAG_COMPUTEOPTIONS = "COMPUTE_OPTIONS";
	/** Exemple une Variable constante est un ensemble de de fils (true,false) */
	public static final String TAG_CHILD = "CHILD";
	/** Identification of the products */
	public static final String TAG_IDENTIFICATION = "IDENTIFICATION";
	/** Event in a fault. */
	public static final String TAG_EVENT = "EVENT";
	/** Operator of a values (used in distribution, or Probability value. */
	public static final String TAG_OPERATOR = "OPERATOR";
	/** Contains a name a number and/or an operator, the values stored in the Tag Bound */
	public static final String TAG_VALUEPARAMETER = "VALUE_PARAMETER";
	/** Sub Tags of the Parameter used for Numerical values. */
	public static final String TAG_BOUND = "BOUND";
	/** Contains the NPARAM Information' */
	public static final String TAG_NPARAM = "NPARAM";
	/** Reference value (name) of a parameter  */
	public static final String TAG_PARAMETERREF = "PARAMETER_REF";
	/** Contains the LogNormal Value, used in a distribution Value min, mean, Max or Bound */
	public static final String TAG_LOGNORMAL = "LOGNORMAL";
	/** Contains the UniForm Value, used in a distribution Value min, mean, Max or Bound */
	public static final String TAG_UNIFORM = "UNIFORM";
	/** Bdd/Arp value  '*/
	public static final String TAG_ATTRIBUTE = "ATTRIBUTE";
	/** Bdd/Arp Instance*/
	public static final String TAG_ATTRIBUTEINSTANCE = "ATTRIBUTE_INSTANCE";
	/** GateItem in a FaultTree when not defined as a UE. */
	public static final String TAG_SUBTREE = "SUBTREE";
	/** Can be use for InitialEvent (OR by default) or gate (XOR by default) */
	public static final String TAG_ENUMERATION = "ENUMERATION";
	/** Represent a Numeric Values for a Component Attribute or ParameterItem Value */
	public static final String TAG_NUMBER = "NUMBER";
	/** Used to modify the behavior of an Id. */
	public static final String TAG_ALIAS = "ALIAS";
	/** Represent a String Values for a CriticalityItem aboutBtpAttribute or ParameterItem Value. */
	public static final String TAG_STRING = "STRING";
	/**
	 * Listed in KNOWN_TAG, whereas TAG_DSFITEM just below is not.
	 */
	public static final String TAG_CONFIGDSF = "CONFIG_DSF";
	/** When in the list, no attributes other than name. */
	public static final String TAG_DSFITEM = "DSF_ITEM";

	/**
	 * Listed in KNOWN_TAG, and shares its value with ATTR_IDENTIFICATIONBTP.
	 */
	public static final String TAG_IDENTIFICATIONBTP = "IDENTIFICATION_BTP";
	public static final String TAG_APPLICATION = "APPLICATION";
	/** When use in an Idenficiation Tag contains the author & The date of identification. */
	public static final String TAG_AUTHOR = "AUTHOR";
	/** user commentary for equipment and version . */
	public static final String TAG_SUBSTANTIATION = "SUBSTANTIATION";
	/** used when no BtpItem are declared in items, but directly used in literal. */
	public static final String TAG_GENERICITY = "GENERICITY";
	/**
	 * Not part of KNOWN_TAG or EXPORT_TAG_LIST, so code that checks tags against KNOWN_TAG treats
	 * it as unknown.
	 */
	public static final String TAG_CUT = "CUT";
	/** In each Identification Items when non DynamicFamilly is use.  */
	public static final String TAG_IDENTIFICATIONLIST = "IDENTIFICATION_LIST";
	/** When a Ccf item is Declared and when defined an Alias*/
	public static final String TAG_CCF = "CCF";

	/** Note the CCF MODEL is no more used for CECILIA but still implemented into this version */
	public static final String TAG_CCFMGLMODEL = "CCF_MGL_MODEL";
	/** Note the CCF MODEL is no more used for CECILIA but still implemented into this version */
	public static final String TAG_CCFALPHAMODEL = "CCF_ALPHA_MODEL";
	/** Note the CCF MODEL is no more used for CECILIA but still implemented into this version */
	public static final String TAG_CCFBETAMODEL = "CCF_BETA_MODEL";


	/** Internal use : none used value. */
	public static final String VERSION_1 = "1";
	/** Internal use : none used value. */
	public static final String FAMILY_DEFAULT = "Default";

	/**
	 * Both big tree tags are included at the end of KNOWN_TAG.
	 */
	public static final String TAG_BIGTREEEQ = "BIGTREE_EQUATION";
	public static final String TAG_BIGTREEDEF = "BIGTREE_DEFINITION";

	/** Internal use : none used value. */
	public static final String TAG_BOOLEAN = "BOOLEAN";
	/** Internal use : none used value. */
	public static final String TAG_DELAY = "DELAY";
	/**
	 * Included in KNOWN_TAG together with the other value kind tags.
	 */
	public static final String TAG_FACTOR = "FACTOR";
	/** Internal use : none used value. */
	public static final String TAG_PROBABILITY = "PROBABILITY";
	/** Internal use : none used value. */
	public static final String TAG_RATE = "RATE";

	/** Internal use : none used value. */
	public static final String TAG_CRITICITYLIST = "CRITICITY_LIST";
	/** Reference name on the critirya. */
	public static final String TAG_CRITICITY = "CRITICITY";

	/**
	 * Neither this tag nor TAG_EXTERNALREF is in KNOWN_TAG.
	 */
	public static final String TAG_EXTLINKPARAM = "EXT_LINK_PARAM";
	public static final String TAG_EXTERNALREF = "EXTERNAL_REF";

	/** if exist contains a event model declared in a new Tree. */
	public static final String TAG_EVENTMODEL = "EVENT_MODEL";
	/** call it Defect and not mode, because mode is already used in cecilia to represent OR XOR type of gate.*/
	public static final String TAG_DEFECT = "DEFECT";
	/** Function a equipment . */
	public static final String TAG_FUNCTION = "FUNCTION";
	/** Equipment used in a tree */
	public static final String TAG_EQUIPMENT = "EQUIPMENT";
	/** Used in case o non declared btp information */
	public static final String TAG_FAMILY = "FAMILY";

	/** BTP tags */
	public static final List<String> BTP_TAGS = Arrays.asList(TAG_DEFECT, TAG_FUNCTION, TAG_EQUIPMENT, TAG_FAMILY);

	/** "NAME" Name of a Cecilia Object, BTP Component defect.. */
	public static final String ATTR_NAME = "NAME";

	/** Attribute in Equipment Item */
	public static final String ATTR_INSPECTED = "ISINSPECTED";

	/** Attribute in project Item */
	public static final String ATTR_STATE = "STATE";

	/** Comment */
	public static final String ATTR_COMMENT = "COMMENT";

	/**
	 * Comment attached to a version, next to ATTR_COMMENT.
	 */
	public static final String ATTR_COMMENTVERS = "VERSION_COMMENT";

	/** Attribute in Equipment Item */
	public static final String ATTR_INFLIGHTTESTED = "ISINFLIGHTTESTED";

	/** equal to a value with no unit and possibly a string */
	public static final String ATTR_VALUE = "VALUE";

	/** Compute time */
	public static final String ATTR_COMPUTETIME = "COMPUTE_TIME";

	/** id only define in importation into the name importer */
	public static final String ATTR_BEGIN = "BEGIN";

	/**
	 * Duration attribute, paired with ATTR_BEGIN.
	 */
	public static final String ATTR_DURATION = "DURATION";

	public static final String ATTR_VERSION = "VERSION";

	/**
	 * Same string as TAG_IDENTIFICATIONBTP; it is used both as an element name and as an attribute
	 * name.
	 */
	public static final String ATTR_IDENTIFICATIONBTP = "IDENTIFICATION_BTP";

	public static final String ATTR_ISUNLINKSUBTREE = "ISUNLINKSUBTREE";

	public static final String ATTR_BTPREF = "BTP_REF";

	public static final String ATTR_CCFREF = "CCF_REF";

	/**
	 * Same string as TAG_DSF.
	 */
	public static final String ATTR_DSF = "DSF";

	public static final String ATTR_RELEASE = "RELEASE";

	public static final String ATTR_RELEASENUMBER = "RELEASE_NUMBER";

	/**
	 * ATTR_PROB, ATTR_PROBABILITY and TAG_PROBABILITY all hold "PROBABILITY"; a lookup by string
	 * cannot tell them apart, only the context of attribute or tag does.
	 */
	public static final String ATTR_PROB = "PROBABILITY";

	public static final String ATTR_MEAN = "MEAN";

	public static final String ATTR_ERROR = "ERROR";

	public static final String ATTR_MIN = "MIN";

	/**
	 * Same string as FIELD_MAX, so "MAX" as an attribute name and as a field keyword are
	 * distinguished only by where they appear.
	 */
	public static final String ATTR_MAX = "MAX";

	public static final String ATTR_ISGENERIC = "IS_GENERIC";

	public static final String ATTR_FREEZE = "FREEZE";

	public static final String ATTR_DESCRIPTION = "DESCRIPTION";

	public static final String ATTR_ID = "ID";

	/**
	 * Identifier of a model, distinct from ATTR_ID.
	 */
	public static final String ATTR_MODELID = "MODEL_ID";

	/** Used to know if the import is in Cec loader version 6 format */
	public static final String ATTR_FORMAT = "FORMAT";

	/**
	 * Attribute name completed by a number.
	 */
	public static final String ATTR_FMEAID = "FMEA_ID"; // completed by a number
	/**
	 * Attribute name completed by a string.
	 */
	public static final String ATTR_FMEAPATH = "FMEA_PATH"; // completed by a string
	/**
	 * FMEA entity and attribute keys come in pairs of id, name and value.
	 */
	public static final String ATTR_FMEAENTITYID = "FMEA_ENTITY_ID";
	public static final String ATTR_FMEAATTRID = "FMEA_ATTRIBUTE_ID";
	public static final String ATTR_FMEAENTITYNAME = "FMEA_ENTITY_NAME";
	public static final String ATTR_FMEAATTRNAME = "FMEA_ATTRIBUTE_NAME";
	public static final String ATTR_FMEAENTITYVALUE = "FMEA_ENTITY_VALUE";
	public static final String ATTR_FMEAATTRVALUE = "FMEA_ATTRIBUTE_VALUE";

	public static final String ATTR_DATE = "DATE";

	/** Not use for Cecilia for now. */
	public static final String ATTR_UPDATETIME = "UPDATE_TIME";

	/** Creation date */
	public static final String ATTR_CREATIONDATE = "CREATION_DATE";

	/** last update information */
	public static final String ATTR_UPDATEDATE = "UPDATE_DATE";

	/** Owner */
	public static final String ATTR_OWNER = "OWNER";

	/** Group */
	public static final String ATTR_GROUP = "GROUP";

	/** Default probabilities */
	public static final String ATTR_DFLTPROBA = "DEFAULT_PROPABILITIES";

	/** Average flight duration */
	public static final String ATTR_AVRGFLIGHT = "AVERAGE_FLIGHT_DURATION";

	/** The list of attribute */
	public static final String ATTR_ATTRPATH = "ATTRIBUTE_PATH";

	/** Probability of defect for a family according to a name of probability (3 value LSR by default *max, min*).*/
	public static final String ATTR_PROBABILITY = "PROBABILITY";

	/** needed value for arp or Bdd */
	public static final String ATTR_ORDER = "ORDER";

	/** Internal use by cecilia to compute distulay equivalent failure. */
	public static final String ATTR_LSRLATENT = "LSR_LATENT";

	/** Internal use by cecilia to compute distulay equivalent failure. */
	public static final String ATTR_LSREVIDENT = "LSR_EVIDENT";

	/**
	 * Attribute names OP, DATA and CHOICE are short keywords read as given.
	 */
	public static final String ATTR_OP = "OP";

	public static final String ATTR_DATA = "DATA";

	public static final String ATTR_CHOICE = "CHOICE";

	/** Internal use to manage drive select formula */
	public static final String ATTR_PARAMETERPATH = "PARAMETER_PATH";

	/** when attributes is used for define a drive select filtering.*/
	public static final String ATTR_ATTRIBUTEDRIVESELECT = "ATTRIBUTE_DRIVE_SELECT";
	/** when attributes is used for define a drive select filtering.*/
	public static final String ATTR_ATTRIBUTEDRIVEDEFINE = "ATTRIBUTE_DRIVE_DEFINE";

	/**
	 * Comparison keywords used in field filters: equal, not equal, less or equal, less than,
	 * greater or equal, greater than.
	 */
	public static final String FIELD_EQ = "EQ";

	public static final String FIELD_NEQ = "NEQ";

	public static final String FIELD_LEQ = "LEQ";

	public static final String FIELD_LT = "LT";

	public static final String FIELD_GEQ = "GEQ";

	public static final String FIELD_GT = "GT";

	/**
	 * Keywords MATCH and DEF complete the filter operator set.
	 */
	public static final String FIELD_MATCH = "MATCH";

	public static final String FIELD_DEF = "DEF";

	/**
	 * Shares the value "MAX" with ATTR_MAX.
	 */
	public static final String FIELD_MAX = "MAX";

	/**
	 * Aggregation keyword alongside MAX.
	 */
	public static final String FIELD_AVG = "AVG";

	/** Catelogue of gates Arbor 5.1 */
	public static final String GATE_NOT = "NOT";
	/**
	 * The stored value is "OU", not "OR", so readers and writers must compare against this
	 * constant rather than the English word; the other gate names are spelled as their constant
	 * names.
	 */
	public static final String GATE_OR = "OU";
	public static final String GATE_AND = "AND";
	public static final String GATE_NAND = "NAND";
	public static final String GATE_NOR = "NOR";
	public static final String GATE_XOR = "XOR";
	public static final String GATE_NXOR = "NXOR";
	/**
	 * The at-least gate is named by the single letter "N".
	 */
	public static final String GATE_ATLEAST = "N";
	public static final String GATE_ITE = "ITE";

	/** Catalogue of initial events */
	public static final String LAW_EXP = "EXPONENTIAL";
	/**
	 * Law names as written in the files; GLM_ASYMP and PERIODIC_C are variants of GLM and
	 * PERIODIC.
	 */
	public static final String LAW_DRM = "DORMANT";
	public static final String LAW_WEI = "WEIBULL";
	public static final String LAW_GLM = "GLM";
	public static final String LAW_AGLM = "GLM_ASYMP";
	public static final String LAW_PERIODIC = "PERIODIC";
	public static final String LAW_NRD = "NRD";
	public static final String LAW_CPERIODIC = "PERIODIC_C";
	public static final String LAW_CNST = "CONSTANT";
	public static final String LAW_CMT = "CMT";

	/**
	 * Distribution kinds are held as Double codes, 0.0 for lognormal and 1.0 for uniform, so they
	 * compare with equals on boxed values; changing either value changes how stored distributions
	 * are interpreted.
	 */
	public static final Double LAW_LOGNORMAL = 0.0;
	public static final Double LAW_UNIFORM = 1.0;


	/*
	 * Little helper to get mean or mean min, mean error or mean max based on law distribution.
	 */
	public static final int INDEX_1 = 0;
	/**
	 * INDEX_MEAN, INDEX_MIN and INDEX_T0 all resolve to 0, the first of the TYPE_LAW two slots of
	 * a law; which name applies depends on the law or distribution being read, so they must stay
	 * equal to INDEX_1.
	 */
	public static final int INDEX_MEAN = INDEX_1;
	public static final int INDEX_MIN = INDEX_1;
	public static final int INDEX_T0 = INDEX_1;

	/* Helper index 2 used to define the same .. */
	public static final int INDEX_2 = 1;
	/**
	 * INDEX_ERROR, INDEX_MAX and INDEX_DELAI all resolve to 1, the second slot; a two-value array
	 * holds, for example, mean at 0 and error at 1, or min at 0 and max at 1.
	 */
	public static final int INDEX_ERROR = INDEX_2;
	public static final int INDEX_MAX = INDEX_2;
	public static final int INDEX_DELAI = INDEX_2;

	/* 	Number of element used to define a law. */
	public static final int TYPE_LAW = 2;

	/** Empty string */
	public static final String STRING_EMPTY = "";

	/* ArborConstant to help to know if a tag is know or not. */
	public static final List<String> KNOWN_TAG = Arrays.asList(TAG_FAMILY, TAG_EQUIPMENT, TAG_FUNCTION, TAG_DEFECT, TAG_EVENTMODEL, TAG_SUBTREE,
			TAG_ATTRIBUTEINSTANCE, TAG_ATTRIBUTE, TAG_ATTRIBUTELIST, TAG_UNIFORM, TAG_PARAM, TAG_LOGNORMAL, TAG_PARAMETERREF, TAG_NPARAM,
			TAG_BOUND, TAG_VALUEPARAMETER, TAG_OPERATOR, TAG_EVENT, TAG_IDENTIFICATION,
			TAG_TREE, TAG_SYSTEM, TAG_PROJECT, TAG_EXPORT, TAG_CHILD, TAG_COMPUTEOPTIONS,
			TAG_BOOLEAN, TAG_PROBABILITY, TAG_FACTOR, TAG_RATE, TAG_ENUMERATION, TAG_NUMBER, TAG_STRING, TAG_CONFIGDSF,
			TAG_BTP, TAG_IDENTIFICATIONBTP, TAG_APPLICATION, TAG_AUTHOR, TAG_ALIAS, TAG_DELAY, TAG_GENERICITY,
			TAG_CCFALPHAMODEL, TAG_CCFLIST, TAG_CCF, TAG_CCFBETAMODEL, TAG_CCFMGLMODEL, TAG_BIGTREEEQ, TAG_BIGTREEDEF);

	/**
	 * Default numeric parameter value, 1.0e-3 (0.001), boxed as Double.
	 */
	public static final Double DEFAULT_PARAMETER = 1.E-3;
	/**
	 * Lower case text forms of boolean values, distinct from the upper case tag and keyword
	 * constants.
	 */
	public static final String TRUE = "true";
	public static final String FALSE = "false";

	/** To add Tag not in cec load 6 */
	public static final String NORMAL = "normal";
	/**
	 * Default project and system names given to imported content.
	 */
	public static final String DEFAULT_PROJECT = "ImportProject";
	public static final String DEFAULT_SYSTEM = "ImportSystem";

	/**
	 * Probability computation type keywords; ARP has three variants, the first stored without a
	 * number suffix.
	 */
	public static final String PROBABILITY_TYPE_MCS = "MCS";

	public static final String PROBABILITY_TYPE_NONE = "NONE";

	public static final String PROBABILITY_TYPE_BDD = "BDD";

	public static final String PROBABILITY_TYPE_ARP1 = "ARP";

	public static final String PROBABILITY_TYPE_ARP2 = "ARP2";

	public static final String PROBABILITY_TYPE_ARP3 = "ARP3";

}
