/*
 * Supplies the mbsa message catalogue: one instance created at class load, two overrides of the
 * base class hooks, and a long list of String constants that name message keys. createBundle takes
 * the base name from the inherited getResourceName and loads it for a locale with
 * ResourceBundle.getBundle. getIDKey returns a fixed identifier. Callers pass a constant to the
 * static getString or msgFormat, which forward it to the shared instance's inherited getMsg or
 * formatMsg; msgFormat also passes on its arguments. All constants are compile-time constants, so
 * their text is copied into each class that uses them.
 */
package com.ralrolin.cecilia.dbobj.mbsa;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Extends ResMsgAbstract, so the getMsg and formatMsg calls in the facades at the end resolve to
 * inherited code. This class adds only the identifier key, the bundle loading and the key names.
 */
public class ResMsgOcas extends ResMsgAbstract  {
	/**
	 * Package-private, so code outside com.ralrolin.cecilia.dbobj.mbsa cannot construct it and
	 * must go through getInstance or the static facades. The empty body adds no state of its own.
	 */
	ResMsgOcas() {
	}
	/**
	 * Returns the same literal "oO" on every call; it depends on no locale and no field.
	 */
	@Override
	protected String getIDKey() {
		return "oO";
	}
	/**
	 * For lgg fr_FR and a base name B, the standard lookup prefers B_fr_FR, then B_fr, and falls
	 * back towards B. If no candidate exists it throws MissingResourceException, and a null lgg
	 * throws NullPointerException.
	 */
	@Override
	protected ResourceBundle createBundle(Locale lgg) {
		// getBundle caches loaded bundles by base name and locale, so repeated calls with the same
		// locale normally return the cached bundle instead of reading the resource again.
		return ResourceBundle.getBundle(getResourceName(), lgg);
	}

	/**
	 * Created during class initialisation, before any caller can reach getInstance or the facades,
	 * so those methods never see a null _instance. It is private and not final, but no code in
	 * this class reassigns it.
	 */
	private static ResMsgOcas _instance = new ResMsgOcas();

	/**
	 * Returns the shared instance typed as ResMsgAbstract, so holders of it see only the base
	 * class API. The key constants stay reachable through the class name because they are static.
	 */
	public static ResMsgAbstract getInstance() {
		return _instance;
	}

	// ------------------------------------------------------------
	// (1)
	// Here we define the static String members.
	//
	// The names of the public constants are built upon their key

	public static final String TITLE_ALTA_OPERATOR_CHOICE = "TITLE_ALTA_OPERATOR_CHOICE";
	/**
	 * The key forwarded by getString and msgFormat is the quoted value, not the field name. For
	 * example, getString(TITLE_ALTA_SHEETS) passes the string "TITLE_ALTA_SHEETS" to getMsg.
	 */
	public static final String TITLE_ALTA_TYPE_CHOICE = "TITLE_ALTA_TYPE_CHOICE";
	public static final String TITLE_ALTA_COMPONENT_CHOICE = "TITLE_ALTA_COMPONENT_CHOICE";
	public static final String TITLE_ALTA_SHEETS = "TITLE_ALTA_SHEETS";
	
	/**
	 * These are static final Strings initialised with literals, so they are compile-time constants
	 * that javac copies into every class that reads them. Changing a value here has no effect on
	 * callers already compiled until they are recompiled too.
	 */
	public static final String TITLE_SIZE_ICON = "TITLE_SIZE_ICON";
	public static final String TITLE_COLOR_TYPE = "TITLE_COLOR_TYPE";
	public static final String TITLE_COLOR_OTHERS = "TITLE_COLOR_OTHERS";
	public static final String TITLE_COLOR_ADVANCED = "TITLE_COLOR_ADVANCED";
	public static final String TITLE_ALTA_CREATE_TYPE = "TITLE_ALTA_CREATE_TYPE";
	public static final String TITLE_ALTA_SIMUL_FIELD = "TITLE_ALTA_SIMUL_FIELD";

	public static final String VOC_RECORD = "VOC_RECORD";
	public static final String ABBREV_EQUIPMENT = "ABBREV_EQUIPMENT";
	public static final String ABBREV_COMPONENT = "ABBREV_COMPONENT";

	/**
	 * Any key may be passed to msgFormat with arguments or to getString without any. Nothing in
	 * this class checks which of the two suits the text stored under the key.
	 */
	public static final String ERR_SHEET_MAX = "ERR_SHEET_MAX";

	public static final String ICON_KEEP_PROPRTION = "ICON_KEEP_PROPRTION";

	public static final String DEMO_LINK_FIELDS = "DEMO_LINK_FIELDS";
	public static final String DEMO_OPERATOR_FLOWS = "DEMO_OPERATOR_FLOWS";
	public static final String DEMO_COMPONENT_FLOWS = "DEMO_COMPONENT_FLOWS";
	public static final String DEMO_COMPONENT_STATES = "DEMO_COMPONENT_STATES";
	public static final String DEMO_COMPONENT_EVENTS = "DEMO_COMPONENT_EVENTS";
	public static final String DEMO_EQUIPMENT_SUBS = "DEMO_EQUIPMENT_SUBS";//sub_equipments for an equipment
	public static final String DEMO_EQUIPMENT_SYNCS = "DEMO_EQUIPMENT_SYNCS";//components_sync for an equipment
	public static final String DEMO_SYSTEM_CONFIGS = "DEMO_SYSTEM_CONFIGS";

	/**
	 * msgFormat takes its arguments as varargs, so a key from this group can be used as
	 * msgFormat(MSG_ERR_CODE_TYPE_OTHER_VERSION_FRM, a, b) with any number of values, including
	 * none.
	 */
	public static final String MSG_ERR_CODE_TYPE_OTHER_VERSION_FRM = "MSG_ERR_CODE_TYPE_OTHER_VERSION_FRM";
	public static final String MSG_ERR_CODE_OPERATOR_SAME_NAME_FRM = "MSG_ERR_CODE_OPERATOR_SAME_NAME_FRM";
	public static final String MSG_ERR_CODE_COMPONENT_OTHER_VERSION_FRM = "MSG_ERR_CODE_COMPONENT_OTHER_VERSION_FRM";
	public static final String MSG_ERR_CODE_EQUIPMENT_OTHER_VERSION_FRM = "MSG_ERR_CODE_EQUIPMENT_OTHER_VERSION_FRM";
	public static final String MSG_ERR_CODE_ATTRIBUT_OTHER_VERSION_FRM = "MSG_ERR_CODE_ATTRIBUT_OTHER_VERSION_FRM";
	public static final String MSG_ERR_CODE_PARAMETER_OTHER_VERSION_FRM = "MSG_ERR_CODE_PARAMETER_OTHER_VERSION_FRM";
	public static final String MSG_ERR_CODE_FRB_OTHER_VERSION_FRM = "MSG_ERR_CODE_FRB_OTHER_VERSION_FRM";
	
	/**
	 * No bundle lookup happens when these fields are initialised, since each is only a String
	 * literal. The bundle is consulted only through the inherited methods that the facades call.
	 */
	public static final String MSG_ERR_CONFIG_PARSING_TXT = "MSG_ERR_CONFIG_PARSING_TXT";
	public static final String MSG_ERR_CONFIG_TXT_FILE = "MSG_ERR_CONFIG_TXT_FILE";
	public static final String MSG_ERR_CONFIG_FORMAT = "MSG_ERR_CONFIG_FORMAT";
	public static final String MSG_ERR_CONFIG_XML_DOC = "MSG_ERR_CONFIG_XML_DOC";
	public static final String MSG_ERR_CONFIG_XML_SYNTAX = "MSG_ERR_CONFIG_XML_SYNTAX";
	public static final String MSG_ERR_CONFIG_VALUE = "MSG_ERR_CONFIG_VALUE";
	public static final String MSG_ERR_CONFIG_VARIABLE = "MSG_ERR_CONFIG_VARIABLE";
	public static final String MSG_ERR_CONFIG_ALREADY = "MSG_ERR_CONFIG_ALREADY";
	public static final String MSG_ERR_STATE_VALUE = "MSG_ERR_STATE_VALUE";
	public static final String MSG_ERR_FLOWS_SAME_ID = "MSG_ERR_FLOWS_SAME_ID";
	public static final String MSG_ERR_MODIFIED_EVENT_UNKNOWN = "MSG_ERR_MODIFIED_EVENT_UNKNOWN";
	public static final String MSG_ERR_MODIFIED_EVENT_ALREADY = "MSG_ERR_MODIFIED_EVENT_ALREADY";

	/**
	 * Similar names such as VOC_INITIAL_CONFIG and VOC_INITIAL_CONFIGS are separate keys with
	 * separate values. Choosing the wrong one selects another entry instead of failing to compile.
	 */
	public static final String VOC_NUMBER = "VOC_NUMBER";
	public static final String VOC_VISIBLE = "VOC_VISIBLE";
	public static final String VOC_SELECTED = "VOC_SELECTED";
	public static final String VOC_INITIAL_CONFIG = "VOC_INITIAL_CONFIG";
	public static final String VOC_INITIAL_CONFIGS = "VOC_INITIAL_CONFIGS";
	public static final String VOC_MODIFIED_EVENTS = "VOC_MODIFIED_EVENTS";
	public static final String VOC_COLOR_LAST = "VOC_COLOR_LAST";
	public static final String VOC_COLOR_DEFINE = "VOC_COLOR_DEFINE";

	/**
	 * The compiler checks identifiers but not the text inside the quotes. A misspelt identifier
	 * fails to compile, while a misspelt value compiles and only changes which key is requested.
	 */
	public static final String MSG_RAW_TYPE_VARIABLE = "MSG_RAW_TYPE_VARIABLE";
	public static final String MSG_RAW_TYPE_FIELD = "MSG_RAW_TYPE_FIELD";
	public static final String MSG_RAW_OPERATOR_UNKNOWN = "MSG_RAW_OPERATOR_UNKNOWN";
	public static final String MSG_RAW_OPERATOR_ALREADY = "MSG_RAW_OPERATOR_ALREADY";
	public static final String MSG_RAW_SHEET_NONAME = "MSG_RAW_SHEET_NONAME";
	public static final String MSG_RAW_PORT_ORIENTATION = "MSG_RAW_PORT_ORIENTATION";
	public static final String MSG_RAW_ICONE_UNKNOWN = "MSG_RAW_ICONE_UNKNOWN";
	public static final String MSG_RAW_ICONE_READ = "MSG_RAW_ICONE_READ";
	public static final String MSG_RAW_CCF_TYPE = "MSG_RAW_CCF_TYPE";
	public static final String MSG_RAW_CCF_INSPECTED = "MSG_RAW_CCF_INSPECTED";
	public static final String MSG_RAW_CCF_EXPOSED = "MSG_RAW_CCF_EXPOSED";
	public static final String MSG_RAW_COMPONENT_UNKNOWN = "MSG_RAW_COMPONENT_UNKNOWN";
	public static final String MSG_RAW_COMPONENT_READ = "MSG_RAW_COMPONENT_READ";
	public static final String MSG_RAW_COMPONENT_ALREADY = "MSG_RAW_COMPONENT_ALREADY";
	public static final String MSG_RAW_EQUIPMENT_UNKNOWN = "MSG_RAW_EQUIPMENT_UNKNOWN";
	public static final String MSG_RAW_EQUIPMENT_READ = "MSG_RAW_EQUIPMENT_READ";
	public static final String MSG_RAW_EQUIPMENT_PORT_UNKNOWN = "MSG_RAW_EQUIPMENT_PORT_UNKNOWN";
	public static final String MSG_RAW_EQUIPMENT_PORT_LOCAL = "MSG_RAW_EQUIPMENT_PORT_LOCAL";
	public static final String MSG_RAW_LINK_FIELD_UNKNOWN = "MSG_RAW_LINK_FIELD_UNKNOWN";
	public static final String MSG_RAW_LINK_FIELD_CORRECTION = "MSG_RAW_LINK_FIELD_CORRECTION";
	public static final String MSG_RAW_LINK_FIELD_UNCOMPATIBLE = "MSG_RAW_LINK_FIELD_UNCOMPATIBLE";
	public static final String MSG_RAW_COLOR_TYPE_UNKNOWN = "MSG_RAW_COLOR_TYPE_UNKNOWN";
	public static final String MSG_RAW_COLOR_TYPE_ALREADY = "MSG_RAW_COLOR_TYPE_ALREADY";
	public static final String MSG_RAW_CONFIG_ALREADY = "MSG_RAW_CONFIG_ALREADY";
	public static final String MSG_RAW_CONFIG_ERROR = "MSG_RAW_CONFIG_ERROR";
	public static final String MSG_RAW_HEADER_DATE_CREATE = "MSG_RAW_HEADER_DATE_CREATE";
	public static final String MSG_RAW_HEADER_DATE_MODIFY = "MSG_RAW_HEADER_DATE_MODIFY";
	public static final String MSG_RAW_HEADER_USER_CREATE = "MSG_RAW_HEADER_USER_CREATE";
	public static final String MSG_RAW_HEADER_USER_MODIFY = "MSG_RAW_HEADER_USER_MODIFY";
	public static final String MSG_RAW_HEADER_TOO_LONG_DESCRIPTION = "MSG_RAW_HEADER_TOO_LONG_DESCRIPTION";

	/**
	 * Renaming an identifier while keeping its quoted value leaves lookups unchanged, though
	 * callers must be recompiled to use the new name. Changing the quoted value changes the key
	 * that reaches the bundle.
	 */
	public static final String MSG_XML_CONFIG_NONE = "MSG_XML_CONFIG_NONE";
	public static final String MSG_XML_CONTENT_COMPONENT_UNKNOWN = "MSG_XML_CONTENT_COMPONENT_UNKNOWN";
	public static final String MSG_XML_CONTENT_PORT_UNKNOWN = "MSG_XML_CONTENT_PORT_UNKNOWN";
	public static final String MSG_XML_CONTENT_LINK_UNKNOWN = "MSG_XML_CONTENT_LINK_UNKNOWN";

	public static final String MSG_XML_COLOR_BADVALUE = "MSG_XML_COLOR_BADVALUE";
	public static final String MSG_XML_ICON_READ = "MSG_XML_ICON_READ";

	/**
	 * Each of these is a compile-time constant, so it can serve as a case label in a switch on a
	 * String.
	 */
	public static final String MSG_XML_COMPONENT_OPERATOR_ALREADY = "MSG_XML_COMPONENT_OPERATOR_ALREADY";
	public static final String MSG_XML_COMPONENT_STATE_ALREADY = "MSG_XML_COMPONENT_STATE_ALREADY";
	public static final String MSG_XML_COMPONENT_FLOW_ALREADY = "MSG_XML_COMPONENT_FLOW_ALREADY";
	public static final String MSG_XML_COMPONENT_EVENT_ALREADY = "MSG_XML_COMPONENT_EVENT_ALREADY";
	public static final String MSG_XML_COMPONENT_SUB_ALREADY = "MSG_XML_COMPONENT_SUB_ALREADY";
	public static final String MSG_XML_COMPONENT_LINK_ALREADY = "MSG_XML_COMPONENT_LINK_ALREADY";
	public static final String MSG_XML_COMPONENT_SYNC_ALREADY = "MSG_XML_COMPONENT_SYNC_ALREADY";
	public static final String MSG_XML_COMPONENT_CONFIG_ALREADY = "MSG_XML_COMPONENT_CONFIG_ALREADY";
	public static final String MSG_XML_COMPONENT_SUB_NOREF = "MSG_XML_COMPONENT_SUB_NOREF";
	public static final String MSG_XML_COMPONENT_SUB_READ = "MSG_XML_COMPONENT_SUB_READ";

	/**
	 * Constants sit together only by convention. The class imposes no order on them, and moving
	 * lines changes nothing at run time.
	 */
	public static final String MSG_XML_COMPONENT_LINK_ERR = "MSG_XML_COMPONENT_LINK_ERR";
	public static final String MSG_XML_COMPONENT_LINK_INVALID = "MSG_XML_COMPONENT_LINK_INVALID";
	public static final String MSG_XML_COMPONENT_LINK_FLOW_FULL = "MSG_XML_COMPONENT_LINK_FLOW_FULL";
	public static final String MSG_XML_COMPONENT_LINK_FLOW_FULL_EQP = "MSG_XML_COMPONENT_LINK_FLOW_FULL_EQP";
	public static final String MSG_XML_COMPONENT_LINK_SELECT_LINK = "MSG_XML_COMPONENT_LINK_SELECT_LINK";

	public static final String MSG_XML_TYPE_READ = "MSG_XML_TYPE_READ";
	public static final String MSG_XML_TYPE_ENUM_VALUE_ALREADY = "MSG_XML_TYPE_ENUM_VALUE_ALREADY";
	public static final String MSG_XML_TYPE_LINK_FIELD_ALREADY = "MSG_XML_TYPE_LINK_FIELD_ALREADY";
	public static final String MSG_XML_COLOR_TYPE_UNCOMPATIBLE = "MSG_XML_COLOR_TYPE_UNCOMPATIBLE";

	public static final String MSG_QST_RECORD_SIMUL_SELECT = "MSG_QST_RECORD_SIMUL_SELECT";

	/**
	 * Like every constant here, these are public, so code in other packages can reference them
	 * directly without calling getInstance.
	 */
	public static final String MSG_ERR_DELETE_OBJECT_LOCKED = "MSG_ERR_DELETE_OBJECT_LOCKED";
	public static final String MSG_ERR_DELETE_OBJECT_LOCKED_INDIRECT = "MSG_ERR_DELETE_OBJECT_LOCKED_INDIRECT";
	public static final String MSG_ERR_DELETE_OBJECT_INVISIBLE = "MSG_ERR_DELETE_OBJECT_INVISIBLE";
	public static final String MSG_ERR_DELETE_PORT_INCLUDE_LINK = "MSG_ERR_DELETE_PORT_INCLUDE_LINK";
	public static final String MSG_ERR_DELETE_PORT_LOCKED_INDIRECT = "MSG_ERR_DELETE_PORT_LOCKED_INDIRECT";
	public static final String MSG_ERR_DELETE_LINK_INVISIBLE = "MSG_ERR_DELETE_LINK_INVISIBLE";
	public static final String MSG_QST_DELETE_CONFIRM = "MSG_QST_DELETE_CONFIRM";

	public static final String ERR_OWNY_UNKNOW_FRM = "ERR_OWNY_UNKNOW_FRM";

	/**
	 * Adding a constant here adds no entry to any bundle. The text must exist, for each locale, in
	 * the resource whose base name getResourceName supplies, or the bundle from createBundle will
	 * not hold it.
	 */
	public static final String PREF_MBSA_TAB_DESCRIPTION = "PREF_MBSA_TAB_DESCRIPTION";
	public static final String PREF_MBSA_TAB_EVENTS = "PREF_MBSA_TAB_EVENTS";
	public static final String PREF_MBSA_TAB_SYNCS_NBREVENT = "PREF_MBSA_TAB_SYNCS_NBREVENT";
	public static final String PREF_MBSA_TAB_SYNCS_NBREVENT_TOOLTIP = "PREF_MBSA_TAB_SYNCS_NBREVENT_TOOLTIP";
	public static final String PREF_MBSA_TAB_CONTENT = "PREF_MBSA_TAB_CONTENT";
	public static final String PREF_MBSA_TAB_CONTENT_DESCR = "PREF_MBSA_TAB_CONTENT_DESCR";
	public static final String PREF_MBSA_TAB_CONTENT_LINKS = "PREF_MBSA_TAB_CONTENT_LINKS";
	public static final String PREF_MBSA_TAB_CONTENT_LINKS_TXT = "PREF_MBSA_TAB_CONTENT_LINKS_TXT";
	public static final String PREF_MBSA_TAB_CONTENT_LINKS_BG = "PREF_MBSA_TAB_CONTENT_LINKS_BG";
	public static final String PREF_MBSA_TAB_CONTENT_LINKS_FG = "PREF_MBSA_TAB_CONTENT_LINKS_FG";
	public static final String PREF_MBSA_TAB_CONTENT_LINKS_SHEET = "PREF_MBSA_TAB_CONTENT_LINKS_SHEET";
	public static final String PREF_MBSA_TAB_CONTENT_PORTS_TXT = "PREF_MBSA_TAB_CONTENT_PORTS_TXT";

	public static final String PREF_SEPARATOR_LABEL = "PREF_SEPARATOR_LABEL";
	public static final String PREF_SEPARATOR_TITLE_BORDER = "PREF_SEPARATOR_TITLE_BORDER";
	public static final String PREF_ERROR_MESS_SEPARATOR_FORMAT = "PREF_ERROR_MESS_SEPARATOR_FORMAT";
	public static final String PREF_SEPARATOR_FORMAT_TOOLTIP = "PREF_SEPARATOR_FORMAT_TOOLTIP";

	/**
	 * Reading one of these constants from another class does not initialise ResMsgOcas, because
	 * compile-time constants are inlined. The class, and with it _instance, is first initialised
	 * by a call such as getInstance, getString or msgFormat.
	 */
	public static final String EXPORT_DBK_MODEL_OF_TYPE = "EXPORT_DBK_MODEL_OF_TYPE";
	public static final String EXPORT_DBK_MODEL_OF_OPERATOR = "EXPORT_DBK_MODEL_OF_OPERATOR";
	public static final String EXPORT_DBK_MODEL_OF_COMPONENT = "EXPORT_DBK_MODEL_OF_COMPONENT";
	public static final String EXPORT_DBK_MODEL_OF_EQUIPMENT = "EXPORT_DBK_MODEL_OF_EQUIPMENT";
	public static final String EXPORT_DBK_CONTENT_OF_EQUIPMENT = "EXPORT_DBK_CONTENT_OF_EQUIPMENT";
	public static final String EXPORT_DBK_CONTENT_OF_MODEL = "EXPORT_DBK_CONTENT_OF_MODEL";
	public static final String EXPORT_DBK_LIST_OF_OPERATORS = "EXPORT_DBK_LIST_OF_OPERATORS";
	
    /**
     * The fields are final and hold immutable Strings, so any thread can read them without
     * locking; class initialisation publishes final static fields.
     */
    public static final String CODE_FIND_EDIT_CASE = "CODE_FIND_EDIT_CASE";
	public static final String CODE_FIND_EDIT_DIRECTION = "CODE_FIND_EDIT_DIRECTION";
	public static final String CODE_FIND_EDIT_DOWN = "CODE_FIND_EDIT_DOWN";
	public static final String CODE_FIND_EDIT_FIND = "CODE_FIND_EDIT_FIND";
	public static final String CODE_FIND_EDIT_REPLACE = "CODE_FIND_EDIT_REPLACE";
	public static final String CODE_FIND_EDIT_REPLACE_ALL = "CODE_FIND_EDIT_REPLACE_ALL";
	public static final String CODE_FIND_EDIT_TITLE = "CODE_FIND_EDIT_TITLE";
	public static final String CODE_FIND_EDIT_UP = "CODE_FIND_EDIT_UP";
	public static final String CODE_FIND_EDIT_WHOLE_WORD = "CODE_FIND_EDIT_WHOLE_WORD";
	public static final String CODE_FIND_ERROR = "CODE_FIND_ERROR";
	public static final String CODE_FIND_ASK_USER_FOR_REPLACE = "CODE_FIND_ASK_USER_FOR_REPLACE";

	public static final String COLOR_EDIT_ADD_TYPE = "COLOR_EDIT_ADD_TYPE";
	public static final String COLOR_EDIT_AFFECT = "COLOR_EDIT_AFFECT";
	public static final String COLOR_CODE = "COLOR_CODE";
	
	public static final String DRAW_ARROW_DOUBLE_H = "DRAW_ARROW_DOUBLE_H";
	public static final String DRAW_ARROW_DOUBLE_RIGHT_ANGLE = "DRAW_ARROW_DOUBLE_RIGHT_ANGLE";
	public static final String DRAW_ARROW_RIGHT = "DRAW_ARROW_RIGHT";
	public static final String DRAW_ARROW_RIGHT_ANGLE = "DRAW_ARROW_RIGHT_ANGLE";
	public static final String DRAW_ARROW_TRIPLE = "DRAW_ARROW_TRIPLE";

	public static final String DRAW_CIRCLE = "DRAW_CIRCLE";
	public static final String DRAW_EDIT_ARROW_END = "DRAW_EDIT_ARROW_END";
	public static final String DRAW_EDIT_ARROW_START = "DRAW_EDIT_ARROW_START";
	public static final String DRAW_EDIT_DEFAULT_TEXT = "DRAW_EDIT_DEFAULT_TEXT";
	public static final String DRAW_EDIT_PROPERTIES = "DRAW_EDIT_PROPERTIES";
	public static final String DRAW_LINE = "DRAW_LINE";
	public static final String DRAW_POLYGON = "DRAW_POLYGON";
	public static final String DRAW_RECT = "DRAW_RECT";
	public static final String DRAW_RECTROUND = "DRAW_RECTROUND";
	
	public static final String OCAS_PREDEFINE = "OCAS_PREDEFINE";
	public static final String OCAS_INIT_STATES = "OCAS_INIT_STATES";

	public static final String INFO_INVALID_CHARACTERE = "INFO_INVALID_CHARACTERE";
	public static final String INFO_MODEL_TYPE_STRUCT_NOT_GOOD_FOR_STATE = "INFO_MODEL_TYPE_STRUCT_NOT_GOOD_FOR_STATE";

	public static final String KEY_ALREADY_EXIST = "KEY_ALREADY_EXIST";
	public static final String GLOBAL_THE_ICON = "GLOBAL_THE_ICON";
	/**
	 * Numbered keys such as KEY_0340 follow the same rule as the others: the value equals the
	 * identifier, digits included, and nothing in this class parses the number.
	 */
	public static final String KEY_0340 = "KEY_0340";
	public static final String KEY_0575 = "KEY_0575";
	public static final String KEY_0756 = "KEY_0756";
	public static final String KEY_0822 = "KEY_0822";
	public static final String KEY_0857 = "KEY_0857";
	public static final String CMD_EVENT_EDIT = "CMD_EVENT_EDIT";
	public static final String KEY_1158 = "KEY_1158";
	public static final String MENU_ALIGN = "MENU_ALIGN";
	public static final String MENU_DISTR = "MENU_DISTR";
	public static final String MENU_BRING_FOREWARD = "MENU_BRING_FOREWARD";
	public static final String MENU_EDIT = "MENU_EDIT";
	public static final String MENU_GLOBAL_SYNC = "MENU_GLOBAL_SYNC";
	public static final String MENU_LOCATE = "MENU_LOCATE";
	public static final String MENU_REPLACE = "MENU_REPLACE";
	public static final String MENU_SEND_BACKWARD = "MENU_SEND_BACKWARD";
	public static final String MENU_TEXT = "MENU_TEXT";
	public static final String MENU_TRANSFORM_LINK_TO_ASSERT = "MENU_TRANSFORM_LINK_TO_ASSERT";
	public static final String CMD_CREATE_EQP_TITLE_DLG = "CMD_CREATE_EQP_TITLE_DLG";
	public static final String CMD_CREATE_EQP_WARNING_NOT_RELATED = "CMD_CREATE_EQP_WARNING_NOT_RELATED";
	public static final String CMD_CREATE_EQP_ERROR_NOT_SAME_SHEET = "CMD_CREATE_EQP_ERROR_NOT_SAME_SHEET";
	public static final String CMD_CREATE_EQP_ERROR_NOT_EXISTING = "CMD_CREATE_EQP_ERROR_NOT_EXISTING";
	public static final String CMD_EVENT_ADD = "CMD_EVENT_ADD";
	public static final String MODEL_EDIT_ADD_FLOW = "MODEL_EDIT_ADD_FLOW";
	public static final String CMD_STATE_ADD = "CMD_STATE_ADD";
	public static final String MODEL_EDIT_ALTARICA_CODE = "MODEL_EDIT_ALTARICA_CODE";
	public static final String CMD_EVENT_DEL = "CMD_EVENT_DEL";
	public static final String MODEL_EDIT_DEL_FLOW = "MODEL_EDIT_DEL_FLOW";
	public static final String CMD_STATE_DEL = "CMD_STATE_DEL";
	public static final String MODEL_EDIT_DRAW_BORDER = "MODEL_EDIT_DRAW_BORDER";
	public static final String MODEL_EDIT_FILL_BORDER = "MODEL_EDIT_FILL_BORDER";
	public static final String MODEL_EDIT_ERROR_MIN = "MODEL_EDIT_ERROR_MIN";
	public static final String MODEL_EDIT_ERROR_MAX = "MODEL_EDIT_ERROR_MAX";
	public static final String MODEL_EDIT_ERROR_X = "MODEL_EDIT_ERROR_X";
	public static final String MODEL_EDIT_ERROR_Y = "MODEL_EDIT_ERROR_Y";
	public static final String MODEL_EDIT_ERROR_MAXMIN = "MODEL_EDIT_ERROR_MAXMIN";
	public static final String MODEL_EDIT_ERROR_MAXMIN_2 = "MODEL_EDIT_ERROR_MAXMIN_2";
	public static final String MODEL_EDIT_ERROR_DEFAULT_VALUE = "MODEL_EDIT_ERROR_DEFAULT_VALUE";
	public static final String MODEL_EDIT_ERROR_MAXMIN_DEFAULT_VALUE = "MODEL_EDIT_ERROR_MAXMIN_DEFAULT_VALUE";
	public static final String MODEL_EDIT_ERROR_NO_ENUM = "MODEL_EDIT_ERROR_NO_ENUM";
	public static final String MODEL_EDIT_ERROR_SPACE = "MODEL_EDIT_ERROR_SPACE";
	public static final String MODEL_EDIT_FILE_ICON = "MODEL_EDIT_FILE_ICON";
	public static final String MODEL_EDIT_FLOW_AUTO_MOVA = "MODEL_EDIT_FLOW_AUTO_MOVA";
	public static final String MODEL_EDIT_FLOW_MOVE_EAST = "MODEL_EDIT_FLOW_MOVE_EAST";
	public static final String MODEL_EDIT_FLOW_MOVE_NORST = "MODEL_EDIT_FLOW_MOVE_NORST";
	public static final String MODEL_EDIT_FLOW_MOVE_SOUTH = "MODEL_EDIT_FLOW_MOVE_SOUTH";
	public static final String MODEL_EDIT_FLOW_MOVE_WEST = "MODEL_EDIT_FLOW_MOVE_WEST";
	public static final String MODEL_EDIT_FLOW_DISTRIB = "MODEL_EDIT_FLOW_DISTRIB";
	public static final String MODEL_EDIT_ICON_ADD_ICONS = "MODEL_EDIT_ICON_ADD_ICONS";
	public static final String MODEL_EDIT_ICON_EDIT_ICONS = "MODEL_EDIT_ICON_EDIT_ICONS";
	public static final String MODEL_EDIT_ICON_DEL = "MODEL_EDIT_ICON_DEL";
	public static final String MODEL_EDIT_INOUT = "MODEL_EDIT_INOUT";
	public static final String MODEL_EDIT_LBL_CREATE = "MODEL_EDIT_LBL_CREATE";
	public static final String MODEL_EDIT_LBL_MODIFY = "MODEL_EDIT_LBL_MODIFY";
	public static final String MODEL_EDIT_NAME_USE_FOR_EVENT = "MODEL_EDIT_NAME_USE_FOR_EVENT";
	public static final String MODEL_EDIT_NAME_USE_FOR_FLOW = "MODEL_EDIT_NAME_USE_FOR_FLOW";
	public static final String MODEL_EDIT_NAME_USE_FOR_SYNC = "MODEL_EDIT_NAME_USE_FOR_SYNC";
	public static final String MODEL_EDIT_NAME_USE_FOR_SUB = "MODEL_EDIT_NAME_USE_FOR_SUB";
	public static final String MODEL_EDIT_PORT_EMPTY = "MODEL_EDIT_PORT_EMPTY";
	public static final String MODEL_EDIT_RESERVED_WORD = "MODEL_EDIT_RESERVED_WORD";
	public static final String MODEL_EDIT_STATE_ALREADY_EXIST = "MODEL_EDIT_STATE_ALREADY_EXIST";
	public static final String MODEL_EDIT_STATE_EMPTY = "MODEL_EDIT_STATE_EMPTY";
	public static final String CMD_TYPE_EDIT = "CMD_TYPE_EDIT";
	public static final String MODEL_EDIT_TYPE_EMPTY = "MODEL_EDIT_TYPE_EMPTY";
	/**
	 * Bundle keys are matched as exact strings, so case matters: "TEXT_POSITION_TOP" and
	 * "text_position_top" would name different entries in a ResourceBundle.
	 */
	public static final String TEXT_POSITION_TOP = "TEXT_POSITION_TOP";
	public static final String TEXT_POSITION_BOTTOM = "TEXT_POSITION_BOTTOM";
	public static final String TEXT_POSITION_LEFT = "TEXT_POSITION_LEFT";
	public static final String TEXT_POSITION_RIGHT = "TEXT_POSITION_RIGHT";
	public static final String TEXT_POSITION_CENTER = "TEXT_POSITION_CENTER";
	public static final String TEXT_POSITION_NONE = "TEXT_POSITION_NONE";
	public static final String OPERATOR_EDIT_ADD_OPERANDE = "OPERATOR_EDIT_ADD_OPERANDE";
	public static final String OPERATOR_EDIT_DEL_OPERANDE = "OPERATOR_EDIT_DEL_OPERANDE";
	public static final String OPERATOR_EDIT_NAME_OPERANDE_EMTPY = "OPERATOR_EDIT_NAME_OPERANDE_EMTPY";
	public static final String OPERATOR_EDIT_OPERANDE = "OPERATOR_EDIT_OPERANDE";
	public static final String OPERATOR_EDIT_OPERANDE_EXIST = "OPERATOR_EDIT_OPERANDE_EXIST";
	public static final String PLUGIN_NO_AVAILABLE_PROPERTY = "PLUGIN_NO_AVAILABLE_PROPERTY";
	public static final String PLUGIN_NO_AVAILABLE_SYNTAX = "PLUGIN_NO_AVAILABLE_SYNTAX";
	public static final String SIMUL_INIT_FROM_CONFIG = "SIMUL_INIT_FROM_CONFIG";
	public static final String SIMUL_INIT_FROM_FILE = "SIMUL_INIT_FROM_FILE";
	public static final String SYNC_EDIT_CCF = "SYNC_EDIT_CCF";
	public static final String SYNC_EDIT_DIFF = "SYNC_EDIT_DIFF";
	public static final String SYNC_EDIT_SYNC = "SYNC_EDIT_SYNC";
	public static final String TYPE_ATLEAST_ONE_FIELD = "TYPE_ATLEAST_ONE_FIELD";
	public static final String TYPE_EDIT_ADD_FIELD = "TYPE_EDIT_ADD_FIELD";
	public static final String TYPE_EDIT_DEL_FIELD = "TYPE_EDIT_DEL_FIELD";
	public static final String TYPE_EDIT_FIELDS_CROSS_ERROR = "TYPE_EDIT_FIELDS_CROSS_ERROR";
	public static final String TYPE_EDIT_FIELD_ALREADY_CROSS = "TYPE_EDIT_FIELD_ALREADY_CROSS";
	public static final String TYPE_EDIT_FIELD_UNKNOW = "TYPE_EDIT_FIELD_UNKNOW";
	public static final String TYPE_EDIT_FIELD_ALREADY_EXIST = "TYPE_EDIT_FIELD_ALREADY_EXIST";
	public static final String TYPE_EXIST = "TYPE_EXIST";
	public static final String TYPE_NAME = "TYPE_NAME";
	public static final String TYPE_SPECIFY_DOES_NOT_EXIST = "TYPE_SPECIFY_DOES_NOT_EXIST";
	public static final String TYPE_SPECIFY_ERROR = "TYPE_SPECIFY_ERROR";
	public static final String TYPE_STRUCT_NO_DEFINE_COLOR = "TYPE_STRUCT_NO_DEFINE_COLOR";
	public static final String TYPE_LOAD_FIELD_WITH_SAME_ID = "TYPE_LOAD_FIELD_WITH_SAME_ID";
	public static final String MENU_LINK_COLORS = "MENU_LINK_COLORS";
	public static final String MENU_CREATE_EQP_FROM_SELECTION = "MENU_CREATE_EQP_FROM_SELECTION";
	public static final String VIEW_ZOOM_IN = "VIEW_ZOOM_IN";
	public static final String VIEW_ZOOM_OUT = "VIEW_ZOOM_OUT";
	public static final String VIEW_LABELS_ALL = "VIEW_LABELS_ALL";
	public static final String VIEW_LABELS_LINKS = "VIEW_LABELS_LINKS";
	public static final String VIEW_LABELS_NODES = "VIEW_LABELS_NODES";
	/**
	 * javac rejects a duplicate identifier, but two different identifiers holding the same quoted
	 * value would compile and share one bundle entry.
	 */
	public static final String CMD_CONFIG_ADD = "CMD_CONFIG_ADD";
	public static final String CMD_CONFIG_DEL = "CMD_CONFIG_DEL";
	public static final String CMD_CONFIG_EDIT = "CMD_CONFIG_EDIT";
	
	// ------------------------------------------------------------
	// (2)
	// Presentation facades

	public static String getString(String key) {
		// Forwards key unchanged to getMsg on the instance created at class load. No caching,
		// default or null check happens here, so the result, and the handling of a null or unknown
		// key, come entirely from the inherited method.
		return _instance.getMsg(key);
	}

	/**
	 * With no extra values, arguments is an empty array. A single Object[] argument is passed
	 * through as the array itself, not wrapped. A lone null literal arrives as a null array, not
	 * as an array holding null.
	 */
	public static String msgFormat(String key, Object... arguments) {
		// Hands key and arguments to formatMsg without looking at them, so every formatting rule,
		// such as how placeholders map to argument positions, belongs to the inherited method.
		return _instance.formatMsg(key, arguments);
	}
}
