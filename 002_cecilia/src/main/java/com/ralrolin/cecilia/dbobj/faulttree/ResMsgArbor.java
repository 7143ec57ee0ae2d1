/*
 * Holds the message keys of the fault tree package and is the shared entry point for turning them
 * into localized text. Each constant is only a key. The text comes from a ResourceBundle that
 * createBundle loads for a given Locale, under the name the inherited getResourceName returns.
 * Callers use the static getString and msgFormat methods, which both forward to one static
 * instance created when the class initializes, so every static call reaches that same object and
 * whatever state the base class keeps in it. formatHMS builds on msgFormat to render a duration
 * given in seconds as hours, minutes and seconds through the TIME_MSG_FORMAT key.
 */
package com.ralrolin.cecilia.dbobj.faulttree;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Extends ResMsgAbstract and overrides two of its hooks: getIDKey supplies an identifier and
 * createBundle supplies the bundle. It inherits getMsg, formatMsg and getResourceName, which the
 * static helpers and createBundle call.
 */
public class ResMsgArbor extends ResMsgAbstract
{
  /**
   * Every constant below keeps one pattern: its string value repeats its field name. getString and
   * msgFormat pass on the value, not the field name. Renaming a field therefore leaves lookups
   * unchanged, while editing a value changes the key handed to the lookup.
   */
  final public static String OPT_ARBOR_VIEW_PANEL = "OPT_ARBOR_VIEW_PANEL";

  /**
   * Dialog title keys and a demo tree key. Like every key here they hold no wording themselves, so
   * the text users see is edited in the bundle for each locale, not in this class.
   */
  final public static String TITLE_EDIT_EVENT = "TITLE_EDIT_EVENT";
  final public static String TITLE_EDIT_LINK = "TITLE_EDIT_LINK";
  final public static String TITLE_EDIT_GATE = "TITLE_EDIT_GATE";
  final public static String TITLE_SELECT_CONFIG = "TITLE_SELECT_CONFIG";
  final public static String TITLE_MOVE_SUBTREE = "TITLE_MOVE_SUBTREE";
  final public static String TITLE_SELECT_TREE = "TITLE_SELECT_TREE";
  final public static String DEMO_TREE = "DEMO_TREE";

  /**
   * Vocabulary keys for truth values, gate kinds and analysis terms. The names stand as written,
   * and the displayed wording for each lives in the bundle.
   */
  final public static String VOC_TRUE = "VOC_TRUE";
  final public static String VOC_FALSE = "VOC_FALSE";
  final public static String VOC_NORMAL = "VOC_NORMAL";
  final public static String VOC_ROOT = "VOC_ROOT";
  final public static String VOC_AND = "VOC_AND";
  final public static String VOC_NAND = "VOC_NAND";
  final public static String VOC_OR = "VOC_OR";
  final public static String VOC_NOR = "VOC_NOR";
  final public static String VOC_XOR = "VOC_XOR";
  final public static String VOC_NXOR = "VOC_NXOR";
  final public static String VOC_NOT = "VOC_NOT";
  final public static String VOC_KOFN = "VOC_KOFN";
  final public static String VOC_ITE = "VOC_ITE";
  final public static String VOC_K = "VOC_K";
  final public static String VOC_CPR = "VOC_CPR";
  final public static String VOC_MIF = "VOC_MIF";
  final public static String VOC_DIF = "VOC_DIF";
  final public static String VOC_CIF = "VOC_CIF";
  final public static String VOC_RAW = "VOC_RAW";
  final public static String VOC_RRW = "VOC_RRW";
  final public static String VOC_DEFINITION = "VOC_DEFINITION";
  final public static String VOC_CCF = "VOC_CCF";
  final public static String VOC_CCF_MODEL = "VOC_CCF_MODEL";
  final public static String VOC_LINK_AT = "VOC_LINK_AT";
  final public static String VOC_GSR = "VOC_GSR";
  /**
   * Event field label keys declared among the vocabulary keys. The spelling EXTENTION is part of
   * the key string itself, so changing it changes the key passed to the lookup, not just the field
   * name.
   */
  final public static String EVENT_FIELD_LINK = "EVENT_FIELD_LINK";
  final public static String EVENT_FIELD_GENERIC_EXTENTION = "EVENT_FIELD_GENERIC_EXTENTION";
  final public static String EVENT_FIELD_PROBABILITY = "EVENT_FIELD_PROBABILITY";
  final public static String ERR_CONFIG_ALREADY = "ERR_CONFIG_ALREADY";

  /**
   * Event style keys. The blank line before the last two only groups them visually; they are
   * declared and used exactly like the first three.
   */
  final public static String FTEVT_STYLE_BASIC = "FTEVT_STYLE_BASIC";
  final public static String FTEVT_STYLE_EXTERNAL = "FTEVT_STYLE_EXTERNAL";
  final public static String FTEVT_STYLE_UNDEVELOPED = "FTEVT_STYLE_UNDEVELOPED";

  final public static String FTEVT_STYLE_CONDITIONNING = "FTEVT_STYLE_CONDITIONNING";
  final public static String FTEVT_STYLE_UNLINK = "FTEVT_STYLE_UNLINK";

  /**
   * Error keys for reading trees from XML and raw sources, plus CCF reading. Each is a plain
   * string like the rest; nothing here ties a key to a particular exception or caller.
   */
  final public static String MSG_ERR_XML_FT_ID_ALREADY = "MSG_ERR_XML_FT_ID_ALREADY";
  final public static String MSG_ERR_XML_FT_ID_UNKNOWN = "MSG_ERR_XML_FT_ID_UNKNOWN";
  final public static String MSG_ERR_XML_FT_NAME_ALREADY = "MSG_ERR_XML_FT_NAME_ALREADY";
  final public static String MSG_ERR_RAW_TREE_UNKNOWN = "MSG_ERR_RAW_TREE_UNKNOWN";
  final public static String MSG_ERR_RAW_TREE_READ = "MSG_ERR_RAW_TREE_READ";
  final public static String MSG_ERR_RAW_CCF_UNKNOWN = "MSG_ERR_RAW_CCF_UNKNOWN";
  final public static String MSG_ERR_RAW_CCF_READ = "MSG_ERR_RAW_CCF_READ";
  final public static String MSG_ERR_XML_TREE = "MSG_ERR_XML_TREE";

  /**
   * Two error keys sharing the MSG_ERR_DSF_ prefix, kept apart from the reading errors above only
   * by layout.
   */
  final public static String MSG_ERR_DSF_NO_FRB = "MSG_ERR_DSF_NO_FRB";
  final public static String MSG_ERR_DSF_NO_SUBTREE = "MSG_ERR_DSF_NO_SUBTREE";

  /**
   * Note that ERR_RAW_CONFIG_ALREADY and ERR_CONFIG_ALREADY are distinct strings, so they name two
   * separate bundle entries even though their names are close.
   */
  final public static String ERR_RAW_CONFIG_ALREADY = "ERR_RAW_CONFIG_ALREADY";
  final public static String MSG_ERR_COMPATIBLE_BIGTREE = "MSG_ERR_COMPATIBLE_BIGTREE";

  final public static String MSG_LBL_LINK_GENERIC = "MSG_LBL_LINK_GENERIC";
  final public static String MSG_ERR_LINK_GENERIC = "MSG_ERR_LINK_GENERIC";

  /**
   * Variable error keys come first, then verification keys for DAG fault trees. Both sets are
   * grouped only by their shared name prefixes.
   */
  final public static String MSG_ERR_VAR_UNKNOWN = "MSG_ERR_VAR_UNKNOWN";
  final public static String MSG_ERR_VAR_IS_NOT_DSF = "MSG_ERR_VAR_IS_NOT_DSF";
  final public static String MSG_ERR_VAR_BADNAME = "MSG_ERR_VAR_BADNAME";
  final public static String MSG_ERR_VAR_DOLOOP = "MSG_ERR_VAR_DOLOOP";
  final public static String MSG_ERR_VAR_EMPTY = "MSG_ERR_VAR_EMPTY";
  final public static String MSG_ERR_DAG_FT_VERIFY_EMPTY = "MSG_ERR_DAG_FT_VERIFY_EMPTY";
  final public static String MSG_ERR_DAG_FT_VERIFY_MULTITOP = "MSG_ERR_DAG_FT_VERIFY_MULTITOP";
  final public static String MSG_ERR_DAG_FT_VERIFY_LOOP = "MSG_ERR_DAG_FT_VERIFY_LOOP";
  final public static String MSG_ERR_DAG_VAR_WITH_DEF = "MSG_ERR_DAG_VAR_WITH_DEF";
  final public static String MSG_ERR_DAG_TYPE_DEF = "MSG_ERR_DAG_TYPE_DEF";
  final public static String MSG_ERR_DAG_NBRARG_DEF = "MSG_ERR_DAG_NBRARG_DEF";
  final public static String MSG_ERR_DAG_KOFN = "MSG_ERR_DAG_KOFN";

  /**
   * A single format error key for raw CCF data, declared ahead of the CCF type keys it sits
   * beside.
   */
  final public static String MSG_ERR_DBCCF_RAW_FORMAT = "MSG_ERR_DBCCF_RAW_FORMAT";

  /**
   * CCF type keys come in sets of three per type: a label, a tooltip and an argument key, for
   * BETA, MGL and ALPHA alike. Adding a type means adding all three keys to keep the pattern the
   * other types follow.
   */
  final public static String DBCCF_TYPE = "DBCCF_TYPE";
  final public static String DBCCF_TYPE_BETA = "DBCCF_TYPE_BETA";
  final public static String DBCCF_TYPE_BETA_TOOLTIP = "DBCCF_TYPE_BETA_TOOLTIP";
  final public static String DBCCF_TYPE_BETA_ARG = "DBCCF_TYPE_BETA_ARG";
  final public static String DBCCF_TYPE_MGL = "DBCCF_TYPE_MGL";
  final public static String DBCCF_TYPE_MGL_TOOLTIP = "DBCCF_TYPE_MGL_TOOLTIP";
  final public static String DBCCF_TYPE_MGL_ARG = "DBCCF_TYPE_MGL_ARG";
  final public static String DBCCF_TYPE_ALPHA = "DBCCF_TYPE_ALPHA";
  final public static String DBCCF_TYPE_ALPHA_TOOLTIP = "DBCCF_TYPE_ALPHA_TOOLTIP";
  final public static String DBCCF_TYPE_ALPHA_ARG = "DBCCF_TYPE_ALPHA_ARG";
  /**
   * Factor and law keys close the CCF group; unlike the type keys above, they have no tooltip or
   * argument companions.
   */
  final public static String DBCCF_FACTOR = "DBCCF_FACTOR";
  final public static String DBCCF_LAW = "DBCCF_LAW";

  /**
   * These values begin with an underscore. The underscore is part of the string passed to the
   * lookup, not just a naming mark on the field, so the key must keep it wherever it is
   * referenced.
   */
  final public static String _MSG_INSTANCE_SUBTREE = "_MSG_INSTANCE_SUBTREE";
  final public static String _MSG_INSTANCE_SUBTREE_INTEGRATE = "_MSG_INSTANCE_SUBTREE_INTEGRATE";
  final public static String _MSG_INSTANCE_DSF = "_MSG_INSTANCE_DSF";
  final public static String _MSG_INSTANCE_DSF_INTEGRATE = "_MSG_INSTANCE_DSF_INTEGRATE";
  final public static String _MSG_CONFIG_WITH_INTEGRATE = "_MSG_CONFIG_WITH_INTEGRATE";

  /**
   * Header keys for the EQUI family. The plain header and its APPEND variant are separate strings,
   * so each needs its own entry.
   */
  final public static String _MSG_EQUI_HEADER = "_MSG_EQUI_HEADER";
  final public static String _MSG_EQUI_HEADER_APPEND = "_MSG_EQUI_HEADER_APPEND";

  /**
   * Three keys for null cases in the EQUI family, one each for variable, event and definition.
   */
  final public static String _MSG_EQUI_VAR_NULL = "_MSG_EQUI_VAR_NULL";
  final public static String _MSG_EQUI_EVENT_NULL = "_MSG_EQUI_EVENT_NULL";
  final public static String _MSG_EQUI_DEFINE_NULL = "_MSG_EQUI_DEFINE_NULL";

  /**
   * The remaining EQUI keys, one per item name. The set ends with _MSG_DSF_NAME_CHILD, which
   * shares the leading underscore but not the EQUI part of the name.
   */
  final public static String _MSG_EQUI_TYPE = "_MSG_EQUI_TYPE";
  final public static String _MSG_EQUI_LABEL = "_MSG_EQUI_LABEL";
  final public static String _MSG_EQUI_STATE = "_MSG_EQUI_STATE";
  final public static String _MSG_EQUI_STYLE = "_MSG_EQUI_STYLE";
  final public static String _MSG_EQUI_LAWMODEL = "_MSG_EQUI_LAWMODEL";
  final public static String _MSG_EQUI_LAW = "_MSG_EQUI_LAW";
  final public static String _MSG_EQUI_INSPECTED = "_MSG_EQUI_INSPECTED";
  final public static String _MSG_EQUI_INFLIGHT = "_MSG_EQUI_INFLIGHT";
  final public static String _MSG_EQUI_ATTRIBUTS = "_MSG_EQUI_ATTRIBUTS";
  final public static String _MSG_EQUI_CCF = "_MSG_EQUI_CCF";
  final public static String _MSG_EQUI_LINK = "_MSG_EQUI_LINK";
  final public static String _MSG_EQUI_GENERIC = "_MSG_EQUI_GENERIC";
  final public static String _MSG_DSF_NAME_CHILD = "_MSG_DSF_NAME_CHILD";

  /**
   * MSG_EQUI_DEFINE has no leading underscore, so it is a different string from every underscore
   * key above, including _MSG_EQUI_DEFINE_NULL.
   */
  final public static String MSG_EQUI_DEFINE = "MSG_EQUI_DEFINE";
  final public static String MSG_ERR_GENERIC_FLAG = "MSG_ERR_GENERIC_FLAG";

  /**
   * Conflict and selection keys for browsing, deletion and multiple selection, grouped by layout
   * only.
   */
  final public static String LBL_BROWSE_UP_CONFLICT = "LBL_BROWSE_UP_CONFLICT";

  final public static String SELECTION_PATH_ERROR = "SELECTION_PATH_ERROR";
  final public static String SELECTION_PATH_NOT_DELETABLE = "SELECTION_PATH_NOT_DELETABLE";
  final public static String LBL_SUPPRESS_CONFLICT = "LBL_SUPPRESS_CONFLICT";
  final public static String MULTIPLES_SELECTION_CONFLICT_ERROR = "MULTIPLES_SELECTION_CONFLICT_ERROR";
  /**
   * Conversion labels, one each for event, gate and link.
   */
  final public static String LBL_CONVERT_TO_EVENT = "LBL_CONVERT_TO_EVENT";
  final public static String LBL_CONVERT_TO_GATE = "LBL_CONVERT_TO_GATE";
  final public static String LBL_CONVERT_TO_LINK = "LBL_CONVERT_TO_LINK";
  /**
   * Subtree action keys pair an LBL_ label with a TTP_ companion for create, move and restore.
   * Open has a label but no companion.
   */
  final public static String LBL_SUBTREE_CREATE = "LBL_SUBTREE_CREATE";
  final public static String TTP_SUBTREE_CREATE = "TTP_SUBTREE_CREATE";
  final public static String LBL_SUBTREE_MOVE = "LBL_SUBTREE_MOVE";
  final public static String TTP_SUBTREE_MOVE = "TTP_SUBTREE_MOVE";
  final public static String LBL_SUBTREE_RESTORE = "LBL_SUBTREE_RESTORE";
  final public static String TTP_SUBTREE_RESTORE = "TTP_SUBTREE_RESTORE";
  final public static String LBL_SUBTREE_OPEN = "LBL_SUBTREE_OPEN";
  /**
   * Preference color keys: the background set has three entries and the foreground set five. They
   * are message keys like the rest; any color values are not held here.
   */
  final public static String PREF_COLOR_BACK_NORMAL = "PREF_COLOR_BACK_NORMAL";
  final public static String PREF_COLOR_BACK_SELECT = "PREF_COLOR_BACK_SELECT";
  final public static String PREF_COLOR_BACK_LAST = "PREF_COLOR_BACK_LAST";
  final public static String PREF_COLOR_FORE_NORMAL = "PREF_COLOR_FORE_NORMAL";
  final public static String PREF_COLOR_FORE_TRUE = "PREF_COLOR_FORE_TRUE";
  final public static String PREF_COLOR_FORE_FALSE = "PREF_COLOR_FORE_FALSE";
  final public static String PREF_COLOR_FORE_LOCK = "PREF_COLOR_FORE_LOCK";
  final public static String PREF_COLOR_FORE_EXTERN = "PREF_COLOR_FORE_EXTERN";

  /**
   * Answer keys for printing gates and stopping a task, kept separate from the print layout keys
   * that follow.
   */
  final public static String MSG_ANSWER_PRINT_GATE = "MSG_ANSWER_PRINT_GATE";
  final public static String MSG_ANSWER_STOP_TASK = "MSG_ANSWER_STOP_TASK";

  /**
   * Print keys share the IO_PRINT_ prefix. The last four extend it with TREE_MBSA, and the same
   * MBSA words reappear in the dialog keys at the end of the class.
   */
  final public static String IO_PRINT_PRODUCTOR = "IO_PRINT_PRODUCTOR";
  final public static String IO_PRINT_PAGE_HEADER = "IO_PRINT_PAGE_HEADER";
  final public static String IO_PRINT_PAGE_TRANSFERT = "IO_PRINT_PAGE_TRANSFERT";
  final public static String IO_PRINT_TREE_PATH = "IO_PRINT_TREE_PATH";
  final public static String IO_PRINT_TREE_TOP = "IO_PRINT_TREE_TOP";
  final public static String IO_PRINT_TREE_MBSA = "IO_PRINT_TREE_MBSA";
  final public static String IO_PRINT_TREE_MBSA_MODEL = "IO_PRINT_TREE_MBSA_MODEL";
  final public static String IO_PRINT_TREE_MBSA_CONF = "IO_PRINT_TREE_MBSA_CONF";
  final public static String IO_PRINT_TREE_MBSA_TARGET = "IO_PRINT_TREE_MBSA_TARGET";

  /**
   * Configuration commands for add, delete and edit.
   */
  final public static String CMD_CONFIG_ADD = "CMD_CONFIG_ADD";
  final public static String CMD_CONFIG_DEL = "CMD_CONFIG_DEL";
  final public static String CMD_CONFIG_EDIT = "CMD_CONFIG_EDIT";
  /**
   * Numbered keys carry nothing in their names about their text. The value is the only link to the
   * bundle entry, so search for every use before reusing or changing one.
   */
  final public static String KEY_0722 = "KEY_0722";
  final public static String KEY_1102 = "KEY_1102";

  /**
   * Keys for an export error item and the configuration dialog, which take the CFG_DLG_ prefix.
   */
  final public static String TREE_EXPORT_ERROR_ITEM = "TREE_EXPORT_ERROR_ITEM";
  final public static String CFG_DLG_TITLE = "CFG_DLG_TITLE";
  final public static String CFG_DLG_DSF_ITEM = "CFG_DLG_DSF_ITEM";
  final public static String CFG_DLG_DSF_FRB = "CFG_DLG_DSF_FRB";
  final public static String CFG_DLG_DSF_SUBTREE = "CFG_DLG_DSF_SUBTREE";
  final public static String CFG_DLG_DSF = "CFG_DLG_DSF";
  final public static String CFG_DLG_CCF = "CFG_DLG_CCF";
  final public static String CFG_DLG_SELECT_CONFIG = "CFG_DLG_SELECT_CONFIG";
  final public static String CFG_DLG_SELECT_ROOT = "CFG_DLG_SELECT_ROOT";
  /**
   * formatHMS reads this key. It passes exactly three int arguments, hours, minutes and seconds,
   * as the first, second and third arguments, so the pattern in each locale's bundle must refer to
   * them in that positional order.
   */
  final public static String TIME_MSG_FORMAT = "TIME_MSG_FORMAT";
  final public static String CFG_DLG_CRITICITY_COMPUTE = "CFG_DLG_CRITICITY_COMPUTE";

  /**
   * Two keys with the PFH_ prefix: a label and a compute entry.
   */
  final public static String PFH_LABEL = "PFH_LABEL";
  final public static String PFH_COMPUTE = "PFH_COMPUTE";

  /**
   * More numbered keys, split into groups only by blank lines. Their numbers are not in ascending
   * order, for example 1145 is followed by 0408, so neither position nor number says anything
   * about their content.
   */
  final public static String KEY_0061 = "KEY_0061";
  final public static String KEY_0151 = "KEY_0151";
  final public static String KEY_0152 = "KEY_0152";
  final public static String KEY_0153 = "KEY_0153";
  final public static String KEY_0207 = "KEY_0207";

  final public static String KEY_0377 = "KEY_0377";
  final public static String KEY_0378 = "KEY_0378";
  final public static String KEY_0413 = "KEY_0413";

  final public static String KEY_0751 = "KEY_0751";
  final public static String KEY_0752 = "KEY_0752";
  final public static String KEY_0837 = "KEY_0837";
  final public static String KEY_0848 = "KEY_0848";
  final public static String KEY_1208 = "KEY_1208";
  final public static String KEY_1291 = "KEY_1291";
  final public static String KEY_1292 = "KEY_1292";
  final public static String KEY_1293 = "KEY_1293";
  final public static String KEY_1294 = "KEY_1294";

  final public static String KEY_1144 = "KEY_1144";
  final public static String KEY_1145 = "KEY_1145";
  final public static String KEY_0408 = "KEY_0408";
  final public static String KEY_0496 = "KEY_0496";
  final public static String KEY_0409 = "KEY_0409";
  /**
   * Export title keys, one per kind of event list, each built from TITLE_EXPORT_ and a _EVENTS
   * suffix.
   */
  final public static String TITLE_EXPORT_DEVELOPED_EVENTS = "TITLE_EXPORT_DEVELOPED_EVENTS";
  final public static String TITLE_EXPORT_UNDEVELOPED_EVENTS = "TITLE_EXPORT_UNDEVELOPED_EVENTS";
  final public static String TITLE_EXPORT_INSPECTED_EVENTS = "TITLE_EXPORT_INSPECTED_EVENTS";
  final public static String TITLE_EXPORT_INFLIGHT_EVENTS = "TITLE_EXPORT_INFLIGHT_EVENTS";
  final public static String TITLE_EXPORT_GRAPHICS_EVENTS = "TITLE_EXPORT_GRAPHICS_EVENTS";
  final public static String TITLE_EXPORT_SUBTREE_EVENTS = "TITLE_EXPORT_SUBTREE_EVENTS";
  /**
   * View keys with the FT_VIEW_ prefix: four cut variants and one for showing subtrees.
   */
  final public static String FT_VIEW_CUT = "FT_VIEW_CUT";
  final public static String FT_VIEW_CUT_GSR = "FT_VIEW_CUT_GSR";
  final public static String FT_VIEW_CUT_PARENT = "FT_VIEW_CUT_PARENT";
  final public static String FT_VIEW_CUT_LEVEL = "FT_VIEW_CUT_LEVEL";
  final public static String FT_VIEW_WITH_SUBTREES = "FT_VIEW_WITH_SUBTREES";

  /**
   * Deletion error keys. The blank lines split them into groups of two and three without any
   * difference in declaration.
   */
  final public static String FT_DELETE_ERR_LOCK = "FT_DELETE_ERR_LOCK";
  final public static String FT_DELETE_ERR_EXTERN = "FT_DELETE_ERR_EXTERN";

  final public static String FT_DELETE_ERR_ROOT = "FT_DELETE_ERR_ROOT";
  final public static String FT_DELETE_ERR_EMPTY = "FT_DELETE_ERR_EMPTY";
  final public static String FT_DELETE_ERR_ARGS = "FT_DELETE_ERR_ARGS";

  /**
   * Instantiation keys; the _TT suffix marks the companion of FT_INSTANCIATE, in the same way TTP_
   * marks the subtree label companions.
   */
  final public static String FT_INSTANCIATE = "FT_INSTANCIATE";
  final public static String FT_INSTANCIATE_TT = "FT_INSTANCIATE_TT";
  final public static String FT_INSTANCIATE_ERROR_COMPUTE = "FT_INSTANCIATE_ERROR_COMPUTE";
  final public static String FT_INSTANCIATE_MSG = "FT_INSTANCIATE_MSG";

  /**
   * Standalone keys for paste, link conversion, DAG import and search errors.
   */
  final public static String FT_PASTE_ERR = "FT_PASTE_ERR";

  final public static String FT_READ_ERR_LINK_CONVERT = "FT_READ_ERR_LINK_CONVERT";
  final public static String DAG_IMPORT_DEPENDS_SIZE = "DAG_IMPORT_DEPENDS_SIZE";


  final public static String FT_SEARCH_REGEX_ERROR = "FT_SEARCH_REGEX_ERROR";


  /***************************************************************************
   * Fault Tree Names substitution Dialog and Errors
   **************************************************************************/
  // Dialog Title and Fields Labels
  final public static String MSG_SUBSTITUTION_TITLE = "MSG_SUBSTITUTION_TITLE";
  /**
   * Dialog title and field keys all keep the MSG_SUBSTITUTION_ prefix, which ties them to the
   * substitution dialog group named in the block comment.
   */
  final public static String MSG_SUBSTITUTION_VISUA_TITLE = "MSG_SUBSTITUTION_VISUA_TITLE";
  final public static String MSG_SUBSTITUTION_NAME_CB = "MSG_SUBSTITUTION_NAME_CB";
  final public static String MSG_SUBSTITUTION_COMMENT_CB = "MSG_SUBSTITUTION_COMMENT_CB";

  /**
   * Replace and by labels, then the two check box keys that choose case-insensitive and regular
   * expression matching.
   */
  final public static String MSG_SUBSTITUTION_REPLACE_LBL = "MSG_SUBSTITUTION_REPLACE_LBL";
  final public static String MSG_SUBSTITUTION_BY_LBL = "MSG_SUBSTITUTION_BY_LBL";
  final public static String MSG_SUBSTITUTION_IGNORE_CASE_CB = "MSG_SUBSTITUTION_IGNORE_CASE_CB";
  final public static String MSG_SUBSTITUTION_REGUL_EXPR_CB = "MSG_SUBSTITUTION_REGUL_EXPR_CB";
  // Headers for tables
  final public static String MSG_SUBSTITUTION_EVENT_NAME_HEADER = "MSG_SUBSTITUTION_EVENT_NAME_HEADER";
  /**
   * Table header keys; the event name headers come before the comment headers, with the new
   * comment header listed ahead of the old one.
   */
  final public static String MSG_SUBSTITUTION_NEW_EVENT_NAME_HEADER = "MSG_SUBSTITUTION_NEW_EVENT_NAME_HEADER";
  final public static String MSG_SUBSTITUTION_NEW_COMMENT_HEADER = "MSG_SUBSTITUTION_NEW_COMMENT_HEADER";
  final public static String MSG_SUBSTITUTION_OLD_COMMENT_HEADER = "MSG_SUBSTITUTION_OLD_COMMENT_HEADER";
  // Errors messages
  final public static String MSG_SUBSTITUTION_ERROR_EMPTY_EVENTS = "MSG_SUBSTITUTION_ERROR_EMPTY_EVENTS";
  final public static String MSG_SUBSTITUTION_ERROR_EMPTY_REPLACE_FIELD = "MSG_SUBSTITUTION_ERROR_EMPTY_REPLACE_FIELD";
  final public static String MSG_SUBSTITUTION_ERROR_ILLEGAL_CHARACTERS = "MSG_SUBSTITUTION_ERROR_ILLEGAL_CHARACTERS";
  final public static String MSG_SUBSTITUTION_ERROR_NO_VARS_FOUND = "MSG_SUBSTITUTION_ERROR_NO_VARS_FOUND";
  final public static String MSG_SUBSTITUTION_ERROR_NO_SELECTED_ROWS = "MSG_SUBSTITUTION_ERROR_NO_SELECTED_ROWS";
  final public static String MSG_SUBSTITUTION_ERROR_CONFLICT_SELECTED = "MSG_SUBSTITUTION_ERROR_CONFLICT_SELECTED";
  final public static String MSG_SUBSTITUTION_ERROR_REGEX_PATTERN = "MSG_SUBSTITUTION_ERROR_REGEX_PATTERN";
  final public static String MSG_SUBSTITUTION_ERROR_REGEX_OUTOFBOUNDS = "MSG_SUBSTITUTION_ERROR_REGEX_OUTOFBOUNDS";

  /**
   * Six keys for exports that find no events of a given kind. Their kinds line up with the export
   * title keys declared earlier.
   */
  final public static String MSG_EXPORT_NO_INTERMEDIATE_EVENTS = "MSG_EXPORT_NO_INTERMEDIATE_EVENTS";
  final public static String MSG_EXPORT_NO_TERMINALS_EVENTS = "MSG_EXPORT_NO_TERMINALS_EVENTS";
  final public static String MSG_EXPORT_NO_SUBTREE_EVENTS = "MSG_EXPORT_NO_SUBTREE_EVENTS";
  final public static String MSG_EXPORT_NO_INSPECTED_EVENTS = "MSG_EXPORT_NO_INSPECTED_EVENTS";
  final public static String MSG_EXPORT_NO_INFLIGHT_EVENTS = "MSG_EXPORT_NO_INFLIGHT_EVENTS";
  final public static String MSG_EXPORT_NO_GRAPHICAL_INTER_EVENTS = "MSG_EXPORT_NO_GRAPHICAL_INTER_EVENTS";
  /**
   * Criticity list keys for the default definition, its project form, the title and the failure
   * condition column.
   */
  final public static String MSG_LIST_CRITICITY_DEF_CRIT = "MSG_LIST_CRITICITY_DEF_CRIT";
  final public static String MSG_LIST_CRITICITY_DEF_CRIT_FOR_PROJECT = "MSG_LIST_CRITICITY_DEF_CRIT_FOR_PROJECT";
  final public static String MSG_LIST_CRITICITY_TITLE = "MSG_LIST_CRITICITY_TITLE";
  final public static String MSG_LIST_CRITICITY_FAILURE_COND_COL = "MSG_LIST_CRITICITY_FAILURE_COND_COL";

  /**
   * Coherence keys, one for the tree and one for the computation.
   */
  final public static String MSG_LIST_CRITICITY_COHERENCE_TREE = "MSG_LIST_CRITICITY_COHERENCE_TREE";
  final public static String MSG_LIST_CRITICITY_COHERENCE_COMPUTE = "MSG_LIST_CRITICITY_COHERENCE_COMPUTE";


  final public static String MSG_LIST_CRITICITY_COMPUTED_ORDER_COL = "MSG_LIST_CRITICITY_COMPUTED_ORDER_COL";


  /**
   * Criticity dialog and error keys, covering empty selection, no cuts, looped equations, missing
   * or differing criticity, outdated or missing results, parsing and saving.
   */
  final public static String MSG_LIST_CRITICITY_DLG_EMPTY_SELECTION = "MSG_LIST_CRITICITY_DLG_EMPTY_SELECTION";
  final public static String MSG_LIST_CRITICITY_TABLE_NO_CUTS = "MSG_LIST_CRITICITY_TABLE_NO_CUTS";
  final public static String MSG_LIST_CRITICITY_ERR_LOOPED_EQ = "MSG_LIST_CRITICITY_ERR_LOOPED_EQ";
  final public static String MSG_LIST_CRITICITY_ERR_NO_CRIT_PROJ = "MSG_LIST_CRITICITY_ERR_NO_CRIT_PROJ";
  final public static String MSG_LIST_CRITICITY_ERR_NO_CRIT_TREE = "MSG_LIST_CRITICITY_ERR_NO_CRIT_TREE";
  final public static String MSG_LIST_CRITICITY_ERR_DIFF_CRIT = "MSG_LIST_CRITICITY_ERR_DIFF_CRIT";
  final public static String MSG_LIST_CRITICITY_ERR_COMPUTE_OUT_OF_DATE = "MSG_LIST_CRITICITY_ERR_COMPUTE_OUT_OF_DATE";
  final public static String MSG_LIST_CRITICITY_ERR_COMPUTE_NO_RESULT_FROM_XML = "MSG_LIST_CRITICITY_ERR_COMPUTE_NO_RESULT_FROM_XML";
  final public static String MSG_LIST_CRITICITY_ERR_COMPUTE_NO_VALID_RESULT = "MSG_LIST_CRITICITY_ERR_COMPUTE_NO_VALID_RESULT";
  final public static String MSG_LIST_CRITICITY_ERR_PARSING = "MSG_LIST_CRITICITY_ERR_PARSING";
  final public static String MSG_LIST_CRITICITY_ERR_PARSING_UNKNOW_TREE = "MSG_LIST_CRITICITY_ERR_PARSING_UNKNOW_TREE";
  final public static String MSG_LIST_CRITICITY_ERR_SAVING = "MSG_LIST_CRITICITY_ERR_SAVING";
  /**
   * Export summary keys: a summary title, a total and one count key per event category.
   */
  final public static String MSG_EXPORT_EVENTS_SUMMARY = "MSG_EXPORT_EVENTS_SUMMARY";
  final public static String MSG_EXPORT_EVENTS_TOTAL = "MSG_EXPORT_EVENTS_TOTAL";
  final public static String MSG_EXPORT_EVENTS_TERMINAL = "MSG_EXPORT_EVENTS_TERMINAL";
  final public static String MSG_EXPORT_EVENTS_INTERMEDIATE = "MSG_EXPORT_EVENTS_INTERMEDIATE";
  final public static String MSG_EXPORT_EVENTS_SUBTREE = "MSG_EXPORT_EVENTS_SUBTREE";
  final public static String MSG_EXPORT_EVENTS_GSR = "MSG_EXPORT_EVENTS_GSR";
  final public static String MSG_EXPORT_EVENTS_INSPECTED = "MSG_EXPORT_EVENTS_INSPECTED";
  final public static String MSG_EXPORT_EVENTS_INFLIGHT_TESTED = "MSG_EXPORT_EVENTS_INFLIGHT_TESTED";
  /**
   * A single key for event importance factors, declared between the export summary and the MBSA
   * dialog keys.
   */
  final public static String EVENT_IMPORTANCE_FACTORS = "EVENT_IMPORTANCE_FACTORS";
  /**
   * MBSA dialog keys mirror the MBSA print keys, with one extra key for the initial configuration.
   */
  final public static String MSG_DLG_MBSA_CONF = "MSG_DLG_MBSA_CONF";
  final public static String MSG_DLG_MBSA_MODEL = "MSG_DLG_MBSA_MODEL";
  final public static String MSG_DLG_MBSA_INITIAL_CONF = "MSG_DLG_MBSA_INITIAL_CONF";
  final public static String MSG_DLG_MBSA_TARGET = "MSG_DLG_MBSA_TARGET";
  
  /**
   * Package-private, so code outside this package cannot construct one and reaches the messages
   * through getInstance and the static helpers.
   */
  ResMsgArbor() {
  }
  
  /**
   * Supplies the identifier the base class requests. What it is used for is decided by
   * ResMsgAbstract; this override returns the same literal on every call.
   */
  @Override
  protected String getIDKey() {
    return "oA";
  }
  
  /**
   * ResourceBundle.getBundle looks up the bundle whose name getResourceName returns. It tries
   * candidate locales from the most specific form of lgg down to the base bundle, falls back
   * through the default locale, and throws MissingResourceException if no bundle of that name
   * exists.
   */
  @Override
  protected ResourceBundle createBundle(Locale lgg) {
    return ResourceBundle.getBundle(getResourceName(),lgg);
  }
  
  /**
   * Created eagerly during class initialization, so the first call to any static helper below
   * already finds it set. Every static helper reads this field.
   */
  private static ResMsgArbor _instance = new ResMsgArbor();
  
  /**
   * Returns the shared instance typed as the base class, so callers get only the ResMsgAbstract
   * API and none of the key constants through it.
   */
  public static ResMsgAbstract getInstance() {
    return _instance;
  }
  
  /**
   * Delegates to the inherited getMsg on the shared instance. What comes back for an unknown key
   * is decided there.
   */
  public static String getString(String key) {
    return _instance.getMsg(key);
  }
  
  /**
   * The varargs are forwarded to formatMsg as one Object array. A call with no arguments passes an
   * empty array, not null.
   */
  public static String msgFormat(String key, Object ...arguments) {
    return _instance.formatMsg(key, arguments);
  }
  

  /**
   * Splits a duration in seconds into whole hours, minutes and seconds, then formats them through
   * TIME_MSG_FORMAT. The int cast drops any fraction of a second by truncating toward zero: 3725.9
   * becomes 3725, giving 1 hour and leaving 125, then 2 minutes, leaving 5 seconds.
   */
  public static String formatHMS(double time) {
//  H:M:S
    int intTime=(int)time;
    // Integer division also truncates toward zero, so a negative input such as -3725 gives -1, -2
    // and -5 instead of borrowing. In the cast above, values beyond the int range clamp to
    // Integer.MAX_VALUE or MIN_VALUE, and NaN becomes 0.
    int heures = intTime / 3600;
    // Subtracting the whole hours leaves a remainder below 3600 for non-negative input, which
    // keeps minutes within 0 to 59.
    intTime -= heures * 3600;
    int minutes = intTime / 60;
    // Removing the whole minutes likewise leaves 0 to 59 seconds for non-negative input.
    intTime -= minutes * 60;
    int secondes = intTime;
    
    // Hours are not capped at 24, so 90000 seconds is formatted as 25 hours, 0 minutes and 0
    // seconds.
    return ResMsgArbor.msgFormat(ResMsgArbor.TIME_MSG_FORMAT, heures, minutes, secondes);
  }
  
}
