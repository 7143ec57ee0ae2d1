/*
 * Defines the message keys for the fault-tree computation package and the single shared object
 * through which code looks up localized text for them. Each public constant is a key whose string
 * value is identical to its field name. The keys are grouped by where the text is shown: plugin
 * commands, parameter, engine and result dialogs, messages, task progress, actions, batch runs,
 * exports and several setup dialogs. Callers pass a key to the static getString or msgFormat
 * methods, which forward to the one instance held in _instance and so to getMsg and formatMsg
 * inherited from ResMsgAbstract. The two protected methods at the end supply this package's
 * identifier prefix and build the ResourceBundle for a requested locale.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Resources for Computation task package.
 */
public class ResCompute extends ResMsgAbstract {
    /**
     * Command keys come in sets that share a stem and differ by suffix, such as ABREV, NAME, DESC
     * and HEADER. The string value, not the field name, is what reaches the lookup. Renaming a
     * field leaves lookups unchanged, but editing a value needs the matching bundle entry renamed
     * as well.
     */
    public final static String PLUG_CMD_NOMINAL_ABREV = "PLUG_CMD_NOMINAL_ABREV";
    /**
     * Every key here is a static final String initialized with a literal, which makes it a
     * compile-time constant. The compiler copies that literal into each class that reads it, so
     * after a value changes, classes that use the key must be recompiled or they keep looking up
     * the old string.
     */
    public final static String PLUG_CMD_NOMINAL_NAME = "PLUG_CMD_NOMINAL_NAME";
    public final static String PLUG_CMD_NOMINAL_DESC = "PLUG_CMD_NOMINAL_DESC";
    public final static String PLUG_CMD_NOMINAL_HEADER = "PLUG_CMD_NOMINAL_HEADER";
    public final static String PLUG_CMD_MEL_ABREV = "PLUG_CMD_MEL_ABREV";
    public final static String PLUG_CMD_MEL_NAME = "PLUG_CMD_MEL_NAME";
    public final static String PLUG_CMD_MEL_DESC = "PLUG_CMD_MEL_DESC";
    public final static String PLUG_CMD_MEL_HEADER = "PLUG_CMD_MEL_HEADER";
    /**
     * The MEL2 set has no ABREV key, unlike the nominal and MEL sets, and it adds ERROR1 and
     * ERROR2. Any code that builds these names from a common stem must allow for the difference.
     */
    public final static String PLUG_CMD_MEL2_NAME = "PLUG_CMD_MEL2_NAME";
    public final static String PLUG_CMD_MEL2_DESC = "PLUG_CMD_MEL2_DESC";
    public final static String PLUG_CMD_MEL2_HEADER = "PLUG_CMD_MEL2_HEADER";
    public final static String PLUG_CMD_MEL2_ERROR1 = "PLUG_CMD_MEL2_ERROR1";
    public final static String PLUG_CMD_MEL2_ERROR2 = "PLUG_CMD_MEL2_ERROR2";
    public final static String PLUG_CMD_ENGINE_NAME = "PLUG_CMD_ENGINE_NAME";
    public final static String PLUG_CMD_ENGINE_DESC = "PLUG_CMD_ENGINE_DESC";
    public final static String PLUG_CMD_BATCH_NAME = "PLUG_CMD_BATCH_NAME";
    public final static String PLUG_CMD_BATCH_DESC = "PLUG_CMD_BATCH_DESC";
    /**
     * The MELSYNTHESIS command has only NAME and DESC keys, as do the ENGINE and BATCH commands
     * above it.
     */
    public final static String PLUG_CMD_MELSYNTHESIS_NAME = "PLUG_CMD_MELSYNTHESIS_NAME";
    public final static String PLUG_CMD_MELSYNTHESIS_DESC = "PLUG_CMD_MELSYNTHESIS_DESC";
    public final static String VOC_DORMANT = "VOC_DORMANT";
    public final static String VOC_ENDOFFLY = "VOC_ENDOFFLY";
    /**
     * VOC_C_A_A_ keeps its trailing underscore in both the field name and the value, so the bundle
     * entry must be spelled with that underscore for the lookup to match.
     */
    public final static String VOC_C_A_A_ = "VOC_C_A_A_";
    public final static String VOC_OPTS = "VOC_OPTS";
    public final static String VOC_NBR = "VOC_NBR";
    // Dialog for engine parameters
    public final static String DLG_PARAM_MCS = "DLG_PARAM_MCS";
    /**
     * The engine parameter dialog group begins with DLG_PARAM_MCS on the line above. The four
     * DLG_PARAM_MEMORY_MAX_ keys differ only by suffix, and picking one of them is left to the
     * calling code.
     */
    public final static String DLG_PARAM_MEMORY_AREA = "DLG_PARAM_MEMORY_AREA";
    public final static String DLG_PARAM_MCS_TR = "DLG_PARAM_MCS_TR";
    public final static String DLG_PARAM_MEMORY_LBL = "DLG_PARAM_MEMORY_LBL";
    public final static String DLG_PARAM_MEMORY_GB_LBL = "DLG_PARAM_MEMORY_GB_LBL";
    public final static String DLG_PARAM_MEMORY_MAX_LOCAL = "DLG_PARAM_MEMORY_MAX_LOCAL";
    public final static String DLG_PARAM_MEMORY_MAX_DISTRIB = "DLG_PARAM_MEMORY_MAX_DISTRIB";
    public final static String DLG_PARAM_MEMORY_MAX_CECILIABDD = "DLG_PARAM_MEMORY_MAX_CECILIABDD";
    public final static String DLG_PARAM_MEMORY_MAX_ARALIA4 = "DLG_PARAM_MEMORY_MAX_ARALIA4";
    public final static String DLG_PARAM_MCS_ORDER = "DLG_PARAM_MCS_ORDER";
    public final static String DLG_PARAM_PR = "DLG_PARAM_PR";
    public final static String DLG_PARAM_TYPE = "DLG_PARAM_TYPE";
    public final static String DLG_PARAM_TYPE_FLAG_DEFAULT = "DLG_PARAM_TYPE_FLAG_DEFAULT";
    public final static String DLG_PARAM_TIME = "DLG_PARAM_TIME";
    public final static String DLG_PARAM_GATE = "DLG_PARAM_GATE";
    /**
     * This key sits in the engine parameter group but lacks the DLG_PARAM_ prefix, and its value
     * lacks the prefix too. Lookups and the bundle must use it exactly as spelled here.
     */
    public final static String COMPUTE_PROBA_INTERMEDIATE_WITH_CUT_WARNING = "COMPUTE_PROBA_INTERMEDIATE_WITH_CUT_WARNING";
    /**
     * DLG_PARAM_IF is the stem for the six keys that follow, whose suffixes CPR, DIF, MIF, CIF,
     * RAW and RRW are used as they stand in both the code and the bundle.
     */
    public final static String DLG_PARAM_IF = "DLG_PARAM_IF";
    public final static String DLG_PARAM_IF_CPR = "DLG_PARAM_IF_CPR";
    public final static String DLG_PARAM_IF_DIF = "DLG_PARAM_IF_DIF";
    public final static String DLG_PARAM_IF_MIF = "DLG_PARAM_IF_MIF";
    public final static String DLG_PARAM_IF_CIF = "DLG_PARAM_IF_CIF";
    public final static String DLG_PARAM_IF_RAW = "DLG_PARAM_IF_RAW";
    public final static String DLG_PARAM_IF_RRW = "DLG_PARAM_IF_RRW";
    public final static String DLG_PARAM_REF = "DLG_PARAM_REF";
    public final static String DLG_PARAM_REF_IGNORE = "DLG_PARAM_REF_IGNORE";
    /**
     * The DLG_PARAM_ERR_ keys are error texts for the parameter dialog. Whether an entry holds
     * placeholders is decided by the bundle, not here. getString passes no arguments, so any key
     * whose text expects values should be read through msgFormat.
     */
    public final static String DLG_PARAM_ERR_EVENT_WITHOUT_PROBABILITY = "DLG_PARAM_ERR_EVENT_WITHOUT_PROBABILITY";
    public final static String DLG_PARAM_ERR_MEL_FILE = "DLG_PARAM_ERR_MEL_FILE";
    public final static String DLG_PARAM_ERR_MEL_UNKNOWN_EVENTS = "DLG_PARAM_ERR_MEL_UNKNOWN_EVENTS";
    public final static String DLG_PARAM_ERR_MEL_NOEVENT = "DLG_PARAM_ERR_MEL_NOEVENT";
    public final static String DLG_PARAM_ERR_MEL_CONTINUE = "DLG_PARAM_ERR_MEL_CONTINUE";
    public final static String DLG_PARAM_ERR_NO_ATTRIB = "DLG_PARAM_ERR_NO_ATTRIB";
    public final static String DLG_PARAM_ERR_ATTRIB = "DLG_PARAM_ERR_ATTRIB";
    /**
     * The MEL_APPROX and MEL_SIMPLIFIED keys each have a separate _TOOLTIP companion, so changing
     * one usually means checking both bundle entries.
     */
    public final static String DLG_PARAM_MEL_APPROX = "DLG_PARAM_MEL_APPROX";
    public final static String DLG_PARAM_MEL_APPROX_TOOLTIP = "DLG_PARAM_MEL_APPROX_TOOLTIP";
    public final static String DLG_PARAM_MEL_LIST = "DLG_PARAM_MEL_LIST";
    public final static String DLG_PARAM_MEL_LSR = "DLG_PARAM_MEL_LSR";
    public final static String DLG_PARAM_MEL_SIMPLIFIED = "DLG_PARAM_MEL_SIMPLIFIED";
    public final static String DLG_PARAM_MEL_SIMPLIFIED_TOOLTIP = "DLG_PARAM_MEL_SIMPLIFIED_TOOLTIP";
    // Dialog for engine running
    public final static String DLG_ENGINE_LBL_CHOICE = "DLG_ENGINE_LBL_CHOICE";
    /**
     * The engine running dialog keys come in LOCAL and DISTRIB pairs, and the TCOMPUTE group adds
     * AUTO as a third choice. A new mode would need its own key in each group where the others
     * appear.
     */
    public final static String DLG_ENGINE_LBL_FOR_LOCAL = "DLG_ENGINE_LBL_FOR_LOCAL";
    public final static String DLG_ENGINE_LBL_FOR_DISTRIB = "DLG_ENGINE_LBL_FOR_DISTRIB";
    public final static String DLG_ENGINE_TCOMPUTE_LBL = "DLG_ENGINE_TCOMPUTE_LBL";
    public final static String DLG_ENGINE_TCOMPUTE_LOCAL = "DLG_ENGINE_TCOMPUTE_LOCAL";
    public final static String DLG_ENGINE_TCOMPUTE_AUTO = "DLG_ENGINE_TCOMPUTE_AUTO";
    public final static String DLG_ENGINE_TCOMPUTE_DISTRIB = "DLG_ENGINE_TCOMPUTE_DISTRIB";
    /**
     * The three memory error keys differ only by LOCAL, DISTRIB and ENGINE suffixes, and each
     * needs its own bundle entry.
     */
    public final static String DLG_ENGINE_MEMORY_ERR_LOCAL = "DLG_ENGINE_MEMORY_ERR_LOCAL";
    public final static String DLG_ENGINE_MEMORY_ERR_DISTRIB = "DLG_ENGINE_MEMORY_ERR_DISTRIB";
    public final static String DLG_ENGINE_MEMORY_ERR_ENGINE = "DLG_ENGINE_MEMORY_ERR_ENGINE";
    // Dialog for results
    public final static String DLG_RESULT_FILTER = "DLG_RESULT_FILTER";
    /**
     * The result dialog group starts with DLG_RESULT_FILTER on the line above. Singular and plural
     * keys such as ORDER and ORDERS, or PROBA and PROBAS, are separate entries and are not derived
     * from one another.
     */
    public final static String DLG_RESULT_ORDER = "DLG_RESULT_ORDER";
    public final static String DLG_RESULT_ORDERS = "DLG_RESULT_ORDERS";
    public final static String DLG_RESULT_PROBA = "DLG_RESULT_PROBA";
    public final static String DLG_RESULT_PROBAS = "DLG_RESULT_PROBAS";
    public final static String DLG_RESULT_CUTS = "DLG_RESULT_CUTS";
    public final static String DLG_RESULT_TOTAL = "DLG_RESULT_TOTAL";
    public final static String DLG_RESULT_SORTER = "DLG_RESULT_SORTER";
    public final static String DLG_RESULT_INFOS = "DLG_RESULT_INFOS";
    public final static String DLG_RESULT_PARAMETERS = "DLG_RESULT_PARAMETERS";
    public final static String DLG_RESULT_RELAUNCH = "DLG_RESULT_RELAUNCH";
    public final static String DLG_RESULT_MSG_PROBA_GREATER_ONE = "DLG_RESULT_MSG_PROBA_GREATER_ONE";
    /**
     * The three criticity table keys each name a distinct empty or missing case: no latent
     * attribute, no evident cuts and no latent cuts.
     */
    public final static String DLG_RESULT_CRITICITY_TABLE_NO_LATENT_ATTRIBUTE = "DLG_RESULT_CRITICITY_TABLE_NO_LATENT_ATTRIBUTE";
    public final static String DLG_RESULT_CRITICITY_TABLE_NO_CUTS_EVIDENT = "DLG_RESULT_CRITICITY_TABLE_NO_CUTS_EVIDENT";
    public final static String DLG_RESULT_CRITICITY_TABLE_NO_CUTS_LATENT = "DLG_RESULT_CRITICITY_TABLE_NO_CUTS_LATENT";
    public final static String DLG_RESULT_MEL = "DLG_RESULT_MEL";
    /**
     * The filter keys extend the DLG_RESULT_FILTER stem. NAME_INPUT and WEIGHT_LABEL add a second
     * text for the NAME and WEIGHT filters.
     */
    public final static String DLG_RESULT_FILTER_STD = "DLG_RESULT_FILTER_STD";
    public final static String DLG_RESULT_FILTER_NAME = "DLG_RESULT_FILTER_NAME";
    public final static String DLG_RESULT_FILTER_NAME_INPUT = "DLG_RESULT_FILTER_NAME_INPUT";
    public final static String DLG_RESULT_FILTER_REMARK = "DLG_RESULT_FILTER_REMARK";
    public final static String DLG_RESULT_FILTER_WEIGHT = "DLG_RESULT_FILTER_WEIGHT";
    public final static String DLG_RESULT_FILTER_WEIGHT_LABEL = "DLG_RESULT_FILTER_WEIGHT_LABEL";
    public final static String DLG_RESULT_FILTER_LSR = "DLG_RESULT_FILTER_LSR";
    public final static String DLG_RESULT_FILTER_MULTIPLE_VALUES = "DLG_RESULT_FILTER_MULTIPLE_VALUES";
    /**
     * The three sorter keys name orderings by the sequence of their criteria. For example,
     * ORDER_PROBA_LEXIC and PROBA_ORDER_LEXIC contain the same words in a different order, so each
     * must map to its own bundle text.
     */
    public final static String DLG_RESULT_SORTER_ORDER_LEXIC = "DLG_RESULT_SORTER_ORDER_LEXIC";
    public final static String DLG_RESULT_SORTER_ORDER_PROBA_LEXIC = "DLG_RESULT_SORTER_ORDER_PROBA_LEXIC";
    public final static String DLG_RESULT_SORTER_PROBA_ORDER_LEXIC = "DLG_RESULT_SORTER_PROBA_ORDER_LEXIC";
    public final static String DLG_RESULT_SORTER_LIMIT = "DLG_RESULT_SORTER_LIMIT";
    public final static String DLG_RESULT_SORTER_LIMIT_NONE = "DLG_RESULT_SORTER_LIMIT_NONE";
    /**
     * The info keys label the fields of the result information view. The three _MBSA keys after
     * INFO_MBSA share that suffix and are looked up independently.
     */
    public final static String DLG_RESULT_INFO_PROJECT = "DLG_RESULT_INFO_PROJECT";
    public final static String DLG_RESULT_INFO_SYSTEM = "DLG_RESULT_INFO_SYSTEM";
    public final static String DLG_RESULT_INFO_TREE = "DLG_RESULT_INFO_TREE";
    public final static String DLG_RESULT_INFO_VERSION = "DLG_RESULT_INFO_VERSION";
    public final static String DLG_RESULT_INFO_ROOT = "DLG_RESULT_INFO_ROOT";
    public final static String DLG_RESULT_INFO_CONFIG = "DLG_RESULT_INFO_CONFIG";
    public final static String DLG_RESULT_INFO_CRITICITY = "DLG_RESULT_INFO_CRITICITY";
    public final static String DLG_RESULT_INFO_MBSA = "DLG_RESULT_INFO_MBSA";
    public final static String DLG_RESULT_INFO_INITIAL_CONF_MBSA = "DLG_RESULT_INFO_INITIAL_CONF_MBSA";
    public final static String DLG_RESULT_INFO_MODEL_MBSA = "DLG_RESULT_INFO_MODEL_MBSA";
    public final static String DLG_RESULT_INFO_TARGET_MBSA = "DLG_RESULT_INFO_TARGET_MBSA";
    public final static String DLG_RESULT_TAB_CUTS = "DLG_RESULT_TAB_CUTS";
    public final static String DLG_RESULT_TAB_INFO = "DLG_RESULT_TAB_INFO";
    // Messages
    public final static String MSG_ENGINE_MEMORY_ERROR = "MSG_ENGINE_MEMORY_ERROR";
    public final static String MSG_ENGINE_LOCAL_CONFIG_MEMORY_ERROR = "MSG_ENGINE_LOCAL_CONFIG_MEMORY_ERROR";
    public final static String MSG_ENGINE_OTHER_ERROR = "MSG_ENGINE_OTHER_ERROR";
    public final static String MSG_ENGINE_EXCEPTION_ERROR = "MSG_ENGINE_EXCEPTION_ERROR";
    public final static String MSG_ENGINE_LOCAL_ERROR = "MSG_ENGINE_LOCAL_ERROR";
    public final static String MSG_ENGINE_ERROR_COMPUTE_TARGET = "MSG_ENGINE_ERROR_COMPUTE_TARGET";
    public final static String MSG_COMPUTE_PROBABILITY_WITHOUT = "MSG_COMPUTE_PROBABILITY_WITHOUT";
    public final static String MSG_COMPUTE_PROBABILITY_ERROR = "MSG_COMPUTE_PROBABILITY_ERROR";
    public final static String MSG_COMPUTE_PERIODICITY_LOWER = "MSG_COMPUTE_PERIODICITY_LOWER";
    public final static String MSG_COMPUTE_EXPOSITION_HIGHER = "MSG_COMPUTE_EXPOSITION_HIGHER";
    /**
     * The MSG_COMPUTE_AVG_ keys form a family of five messages that differ only by their final
     * words.
     */
    public final static String MSG_COMPUTE_AVG_NO_ATTRIBUTE = "MSG_COMPUTE_AVG_NO_ATTRIBUTE";
    public final static String MSG_COMPUTE_AVG_NO_CHECK = "MSG_COMPUTE_AVG_NO_CHECK";
    public final static String MSG_COMPUTE_AVG_NO_INSPECTED = "MSG_COMPUTE_AVG_NO_INSPECTED";
    public final static String MSG_COMPUTE_AVG_DEF_INSPECTED = "MSG_COMPUTE_AVG_DEF_INSPECTED";
    public final static String MSG_COMPUTE_AVG_BAD_PARAMETER = "MSG_COMPUTE_AVG_BAD_PARAMETER";
    public final static String MSG_STORE_ERR_LOAD = "MSG_STORE_ERR_LOAD";
    public final static String MSG_RESULT_ERR_COMPUTE_PROBA = "MSG_RESULT_ERR_COMPUTE_PROBA";
    public final static String MSG_RESULT_ERR_READ = "MSG_RESULT_ERR_READ";
    public final static String MSG_RESULT_ERR_LOAD = "MSG_RESULT_ERR_LOAD";
    public final static String MSG_RESULT_ERR_GETDATUM = "MSG_RESULT_ERR_GETDATUM";
    public final static String MSG_ENGINE_ERR_PREPARE = "MSG_ENGINE_ERR_PREPARE";
    public final static String MSG_ENGINE_ERR_HEADER = "MSG_ENGINE_ERR_HEADER";
    public final static String MSG_RESULT_READ_LIMIT = "MSG_RESULT_READ_LIMIT";
    // Tasks
    public final static String TASK_TITLE_MEL_COMPUTE = "TASK_TITLE_MEL_COMPUTE";
    public final static String TASK_TITLE_MEL_DISPLAY = "TASK_TITLE_MEL_DISPLAY";
    public final static String TASK_TITLE_CUTS_COMPUTE = "TASK_TITLE_CUTS_COMPUTE";
    public final static String TASK_TITLE_CUTS_DISPLAY = "TASK_TITLE_CUTS_DISPLAY";
    public final static String TASK_INFO_STORE_PREPARE = "TASK_INFO_STORE_PREPARE";
    public final static String TASK_INFO_STORE_LOAD = "TASK_INFO_STORE_LOAD";
    public final static String TASK_INFO_RESULT_SAVE = "TASK_INFO_RESULT_SAVE";
    public final static String TASK_INFO_RESULT_PROBA = "TASK_INFO_RESULT_PROBA";
    public final static String TASK_INFO_RESULT_CRITICITY = "TASK_INFO_RESULT_CRITICITY";
    public final static String TASK_INFO_RESULT_READ = "TASK_INFO_RESULT_READ";
    public final static String TASK_INFO_RESULT_LOAD = "TASK_INFO_RESULT_LOAD";
    public final static String TASK_INFO_RESULT_DISPLAY = "TASK_INFO_RESULT_DISPLAY";
    public final static String TASK_INFO_ENGINE_PREPARE = "TASK_INFO_ENGINE_PREPARE";
    public final static String TASK_INFO_ENGINE_LAUNCH = "TASK_INFO_ENGINE_LAUNCH";
    public final static String TASK_INFO_COMPUTE_MEL2 = "TASK_INFO_COMPUTE_MEL2";
    public final static String TASK_INFO_CANCEL = "TASK_INFO_CANCEL";
    /**
     * TASK_INFO_FINNISH is spelled this way in both the field and the value, so the bundle entry
     * must use the same spelling or the lookup will not match.
     */
    public final static String TASK_INFO_FINNISH = "TASK_INFO_FINNISH";
    public final static String TASK_INFO_NOSTART = "TASK_INFO_NOSTART";
    // Actions
    public final static String ACTION_EDIT_TREE_MENU = "ACTION_EDIT_TREE_MENU";
    public final static String ACTION_EDIT_TREE_TTIP = "ACTION_EDIT_TREE_TTIP";
    public final static String ACTION_EDIT_COMPUTE_MENU = "ACTION_EDIT_COMPUTE_MENU";
    public final static String ACTION_EDIT_COMPUTE_TTIP = "ACTION_EDIT_COMPUTE_TTIP";
    public final static String ACTION_ADD_MENU = "ACTION_ADD_MENU";
    public final static String ACTION_ADD_TTIP = "ACTION_ADD_TTIP";
    public final static String ACTION_DEL_MENU = "ACTION_DEL_MENU";
    public final static String ACTION_DEL_TTIP = "ACTION_DEL_TTIP";
    public final static String ACTION_UP_MENU = "ACTION_UP_MENU";
    public final static String ACTION_UP_TTIP = "ACTION_UP_TTIP";
    public final static String ACTION_DOWN_MENU = "ACTION_DOWN_MENU";
    public final static String ACTION_DOWN_TTIP = "ACTION_DOWN_TTIP";
    // Batch command
    public final static String FILE_ERROR_EXPORT = "FILE_ERROR_EXPORT";
    public final static String BATCH_TASK_DESCRIPTION = "BATCH_TASK_DESCRIPTION";
    public final static String BATCH_SAVE_LABEL = "BATCH_SAVE_LABEL";
    /**
     * The three BATCH_SAVE_ choices ALWAYS, NEVER and SOMETIMES follow BATCH_SAVE_LABEL and are
     * separate keys.
     */
    public final static String BATCH_SAVE_ALWAYS = "BATCH_SAVE_ALWAYS";
    public final static String BATCH_SAVE_NEVER = "BATCH_SAVE_NEVER";
    public final static String BATCH_SAVE_SOMETIMES = "BATCH_SAVE_SOMETIMES";
    public final static String BATCH_ROOT_INTERMEDIATE = "BATCH_ROOT_INTERMEDIATE";
    public final static String BATCH_ROOT_INTERMEDIATE_NAME = "BATCH_ROOT_INTERMEDIATE_NAME";
    public final static String BATCH_ERROR_MEL_LIST = "BATCH_ERROR_MEL_LIST";
    public final static String BATCH_ERROR_ATTRIBUTE = "BATCH_ERROR_ATTRIBUTE";
    public final static String BATCH_ERROR_FILE = "BATCH_ERROR_FILE";
    public final static String BATCH_ERROR_FILE_DUP = "BATCH_ERROR_FILE_DUP";
    public final static String BATCH_ERROR_CONFIG = "BATCH_ERROR_CONFIG";
    public final static String BATCH_ERROR_TREEPATH = "BATCH_ERROR_TREEPATH";
    public final static String BATCH_ERROR_ACCESSRIGHT = "BATCH_ERROR_ACCESSRIGHT";
    public final static String BATCH_ERROR_EXPORT_TREE = "BATCH_ERROR_EXPORT_TREE";
    public final static String BATCH_ERROR_CAA_CONFIG = "BATCH_ERROR_CAA_CONFIG";
    /**
     * The BATCH_MSG_ keys are batch run messages and titles, kept apart from the BATCH_ERROR_ keys
     * above and the BATCH_DLG_ dialog keys below.
     */
    public final static String BATCH_MSG_IDX = "BATCH_MSG_IDX";
    public final static String BATCH_MSG_TREEPATH = "BATCH_MSG_TREEPATH";
    public final static String BATCH_MSG_MESSAGES = "BATCH_MSG_MESSAGES";
    public final static String BATCH_MSG_TITLE_ERROR = "BATCH_MSG_TITLE_ERROR";
    public final static String BATCH_MSG_DONE = "BATCH_MSG_DONE";
    public final static String BATCH_MSG_TITLE = "BATCH_MSG_TITLE";
    public final static String BATCH_MSG_STOP_USER = "BATCH_MSG_STOP_USER";
    public final static String BATCH_DLG_EXPORT_TITLE = "BATCH_DLG_EXPORT_TITLE";
    public final static String BATCH_DLG_RESULT_FORMAT = "BATCH_DLG_RESULT_FORMAT";
    public final static String BATCH_DLG_ERR_FILTER = "BATCH_DLG_ERR_FILTER";
    public final static String BATCH_DLG_ERR_SORTER = "BATCH_DLG_ERR_SORTER";
    public final static String BATCH_DLG_ERR_GATE = "BATCH_DLG_ERR_GATE";
    public final static String BATCH_DLG_CONFIG_TITLE = "BATCH_DLG_CONFIG_TITLE";
    /**
     * The dialog titles come in single and _MULTIPLE forms, for CONFIG and TREE alike. Each form
     * is its own entry and is not derived from the other.
     */
    public final static String BATCH_DLG_CONFIG_TITLE_MULTIPLE = "BATCH_DLG_CONFIG_TITLE_MULTIPLE";
    public final static String BATCH_DLG_TREE_TITLE = "BATCH_DLG_TREE_TITLE";
    public final static String BATCH_DLG_TREE_TITLE_MULTIPLE = "BATCH_DLG_TREE_TITLE_MULTIPLE";
    public final static String BATCH_DLG_TABLE_PATH = "BATCH_DLG_TABLE_PATH";
    public final static String BATCH_DLG_TABLE_TREE = "BATCH_DLG_TABLE_TREE";
    public final static String BATCH_DLG_TABLE_CONFIG = "BATCH_DLG_TABLE_CONFIG";
    public final static String BATCH_DLG_ERROR_PATH = "BATCH_DLG_ERROR_PATH";
    public final static String BATCH_DLG_ASK_USER_ENTER = "BATCH_DLG_ASK_USER_ENTER";
    public final static String BATCH_DLG_ASK_USER_ECHAP = "BATCH_DLG_ASK_USER_ECHAP";
    /**
     * The BATCH_EXPORT_ keys hold the titles of the export option sets and the related messages.
     * The CAA and TREE variants repeat the _OPTS_TITLE and _MSG_ pattern.
     */
    public final static String BATCH_EXPORT_OPTS_TITLE = "BATCH_EXPORT_OPTS_TITLE";
    public final static String BATCH_EXPORT_TREE_OPTS_TITLE = "BATCH_EXPORT_TREE_OPTS_TITLE";
    public final static String BATCH_EXPORT_WORD_OPTS_TITLE = "BATCH_EXPORT_WORD_OPTS_TITLE";
    public final static String BATCH_EXPORT_CAA_OPTS_TITLE = "BATCH_EXPORT_CAA_OPTS_TITLE";
    public final static String BATCH_EXPORT_CAA_WORD_OPTS_TITLE = "BATCH_EXPORT_CAA_WORD_OPTS_TITLE";
    public final static String BATCH_EXPORT_TREE_MSG_SETUP = "BATCH_EXPORT_TREE_MSG_SETUP";
    public final static String BATCH_EXPORT_TREE_MSG_GSR = "BATCH_EXPORT_TREE_MSG_GSR";
    public final static String BATCH_EXPORT_TREE_GSR = "BATCH_EXPORT_TREE_GSR";
    public final static String BATCH_EXPORT_CAA_MSG_ATTRIBUTES = "BATCH_EXPORT_CAA_MSG_ATTRIBUTES";
    public final static String BATCH_EXPORT_CAA_MSG_MERGE = "BATCH_EXPORT_CAA_MSG_MERGE";
    public final static String BATCH_EXPORT_MSG_NO_OPTION = "BATCH_EXPORT_MSG_NO_OPTION";
    public final static String BATCH_EXPORT_LABEL_JFILECHOOSER = "BATCH_EXPORT_LABEL_JFILECHOOSER";
    /**
     * The BATCH_ITEM_MSG_ERR_ keys cover per-item failures in a batch run.
     */
    public final static String BATCH_ITEM_MSG_ERR_DATUM = "BATCH_ITEM_MSG_ERR_DATUM";
    public final static String BATCH_ITEM_MSG_ERR_NOROOT = "BATCH_ITEM_MSG_ERR_NOROOT";
    public final static String BATCH_ITEM_MSG_ERR_LOCKED = "BATCH_ITEM_MSG_ERR_LOCKED";
    public final static String BATCH_ITEM_MSG_ERR_BIGTREE_GATE = "BATCH_ITEM_MSG_ERR_BIGTREE_GATE";
    public final static String BATCH_ITEM_MSG_ERR_BIGTREE_EXPORT = "BATCH_ITEM_MSG_ERR_BIGTREE_EXPORT";
    public final static String BATCH_ITEM_MSG_ERR_FREEZE = "BATCH_ITEM_MSG_ERR_FREEZE";
    public final static String BATCH_ITEM_MSG_ERR_NOWRITE = "BATCH_ITEM_MSG_ERR_NOWRITE";
    public final static String BATCH_ITEM_MSG_ERR_SAVE = "BATCH_ITEM_MSG_ERR_SAVE";
    public final static String BATCH_ITEM_MSG_ERR_FILTER = "BATCH_ITEM_MSG_ERR_FILTER";
    public final static String BATCH_ITEM_MSG_ERR_EXPORT = "BATCH_ITEM_MSG_ERR_EXPORT";
    /**
     * These last two keys are written without a space before the equals sign, which makes no
     * difference to their values.
     */
    public final static String BATCH_ITEM_MSG_ERR_INCOMPLETE_TIME= "BATCH_ITEM_MSG_ERR_INCOMPLETE_TIME";
    public final static String BATCH_ITEM_MSG_ERR_SAVE_MCS_POSTTREAT= "BATCH_ITEM_MSG_ERR_SAVE_MCS_POSTTREAT";
    // Menu for export
    public final static String EXPORT_FORMAT_RESULT_XML = "EXPORT_FORMAT_RESULT_XML";
    public final static String EXPORT_FORMAT_RESULT_DOCBOOK = "EXPORT_FORMAT_RESULT_DOCBOOK";
    public final static String EXPORT_FORMAT_RESULT_WORD = "EXPORT_FORMAT_RESULT_WORD";
    public final static String EXPORT_FORMAT_CAA_DOCBOOK = "EXPORT_FORMAT_CAA_DOCBOOK";
    public final static String EXPORT_FORMAT_CAA_WORD = "EXPORT_FORMAT_CAA_WORD";
    public final static String EXPORT_FORMAT_RESULT_TREE_WORD = "EXPORT_FORMAT_RESULT_TREE_WORD";
    public final static String EXPORT_FORMAT_RESULT_EVENT_WORD = "EXPORT_FORMAT_RESULT_EVENT_WORD";
    // Previous Time dialog
    public final static String PTD_TITLE = "PTD_TITLE";
    public final static String PTD_EXPLICATION = "PTD_EXPLICATION";
    public final static String PTD_ERROR_NO_DORMANT = "PTD_ERROR_NO_DORMANT";
    public final static String PTD_ERROR_COMPUTE_TYPE = "PTD_ERROR_COMPUTE_TYPE";
    public final static String PTD_EXPORT_REMINDER = "PTD_EXPORT_REMINDER";
    // Previous Time formula dialog
    public final static String PTF_EXPORT_PREVIOUS_TIME = "PTF_EXPORT_PREVIOUS_TIME";
    public final static String PTF_EXPORT_OTHER_DURATION = "PTF_EXPORT_OTHER_DURATION";
    public final static String PTF_TITLE= "PTF_TITLE";
    public final static String PTF_EXPLICATION= "PTF_EXPLICATION";
    public final static String PTF_INPUT_RISK_SPECIFIC = "PTF_INPUT_RISK_SPECIFIC";
    public final static String PTF_DORMANT_ERROR= "PTF_DORMANT_ERROR";
    public final static String PTF_EXPORT_REMINDER= "PTF_EXPORT_REMINDER";
    // Criticity attribute setup dialog
    public final static String CAA_EXPLICATION= "CAA_EXPLICATION";
    public final static String CAA_MERGE_VALUES= "CAA_MERGE_VALUES";
    public final static String CAA_ATTRIBUTE_LEVEL= "CAA_ATTRIBUTE_LEVEL";
    public final static String CAA_ATTRIBUTE_CUTS= "CAA_ATTRIBUTE_CUTS";
    public final static String CAA_DLG_EDIT_TITLE = "CAA_DLG_EDIT_TITLE";
    public final static String CAA_DLG_ERR_EMPTY_SELECT = "CAA_DLG_ERR_EMPTY_SELECT";
    public final static String CAA_VALUE_UNDEF = "CAA_VALUE_UNDEF";
    public final static String CAA_MCS_ORIGIN = "CAA_MCS_ORIGIN";
    public final static String CAA_EXPORT_ATTRIBUTE_CUTS_TABLE= "CAA_EXPORT_ATTRIBUTE_CUTS_TABLE";
    public final static String CAA_EXPORT_NBR_OF_CUTS= "CAA_EXPORT_NBR_OF_CUTS";
    public final static String CAA_WARNING_ATTRIBUTE_UNKNOWN = "CAA_WARNING_ATTRIBUTE_UNKNOWN";
    public final static String CAA_ORDER_ATTRIBUTE = "CAA_ORDER_ATTRIBUTE";
    public final static String CAA_ORDER_EVENT = "CAA_ORDER_EVENT";
    public final static String CAA_ERROR_NO_ATTRIBUTES = "CAA_ERROR_NO_ATTRIBUTES";
    // Minimal Cut Set data node
    public final static String MCS_MSG_TREE_TRUE = "MCS_MSG_TREE_TRUE";
    public final static String MCS_MSG_TREE_FALSE = "MCS_MSG_TREE_FALSE";
    public final static String MCS_FIELD_LAW = "MCS_FIELD_LAW";
    public final static String MCS_FIELD_PROBA_EVT = "MCS_FIELD_PROBA_EVT";
    public final static String MCS_FIELD_PROBA_CUT = "MCS_FIELD_PROBA_CUT";
    public final static String MCS_PREF_RENDERER_ALT = "MCS_PREF_RENDERER_ALT";
    // MEL related
    public final static String MEL_SIMPLIFIED = "MEL_SIMPLIFIED";
    public final static String MEL_TARGET_NOMINAL = "MEL_TARGET_NOMINAL";
    public final static String MEL_DLG_REFERENCE = "MEL_DLG_REFERENCE";
    public final static String MEL_DLG_MEL_PROBABILITIES = "MEL_DLG_MEL_PROBABILITIES";
    public final static String MEL_DLG_ORDER_I = "MEL_DLG_ORDER_I";
    public final static String MEL_PROBABILITY = "MEL_PROBABILITY";
    /**
     * The KEY_ entries are numbered rather than descriptive, and their numbers are neither
     * contiguous nor sorted: 0050, 0323, 1308 and 1364 come before 0156. A new number cannot be
     * inferred from position and should be checked against the bundle so it does not collide with
     * an existing key.
     */
    public final static String KEY_0050 = "KEY_0050";
    public final static String KEY_0323 = "KEY_0323";
    public final static String KEY_1308 = "KEY_1308";
    public final static String KEY_1364 = "KEY_1364";
    public final static String KEY_0156 = "KEY_0156";
    public final static String KEY_0408 = "KEY_0408";
    public final static String KEY_0409 = "KEY_0409";
    public final static String KEY_0410 = "KEY_0410";
    public final static String KEY_0444 = "KEY_0444";
    public final static String KEY_0445 = "KEY_0445";
    public final static String KEY_0446 = "KEY_0446";
    public final static String KEY_0447 = "KEY_0447";
    public final static String KEY_0448 = "KEY_0448";
    public final static String KEY_0449 = "KEY_0449";
    public final static String KEY_0452 = "KEY_0452";
    public final static String KEY_0453 = "KEY_0453";
    public final static String KEY_0454 = "KEY_0454";
    public final static String KEY_0455 = "KEY_0455";
    public final static String KEY_0456 = "KEY_0456";
    public final static String KEY_0457 = "KEY_0457";
    public final static String KEY_0458 = "KEY_0458";
    public final static String KEY_0461 = "KEY_0461";
    public final static String KEY_0496 = "KEY_0496";
    public final static String KEY_0589 = "KEY_0589";
    public final static String KEY_0690 = "KEY_0690";
    public final static String KEY_0702 = "KEY_0702";
    public final static String KEY_0703 = "KEY_0703";
    public final static String KEY_0704 = "KEY_0704";
    public final static String KEY_0706 = "KEY_0706";
    public final static String KEY_0729 = "KEY_0729";
    public final static String KEY_0732 = "KEY_0732";
    public final static String KEY_0733 = "KEY_0733";
    public final static String KEY_0744 = "KEY_0744";
    public final static String KEY_0745 = "KEY_0745";
    public final static String KEY_0746 = "KEY_0746";
    public final static String KEY_0747 = "KEY_0747";
    public final static String KEY_0748 = "KEY_0748";
    public final static String KEY_1448 = "KEY_1448";
    public final static String KEY_1449 = "KEY_1449";

    /**
     * A second run of numbered keys in the 50xx range, also with gaps, such as 5008 followed by
     * 5013.
     */
    public final static String KEY_5003 = "KEY_5003";
    public final static String KEY_5004 = "KEY_5004";
    public final static String KEY_5005 = "KEY_5005";
    public final static String KEY_5006 = "KEY_5006";
    public final static String KEY_5007 = "KEY_5007";
    public final static String KEY_5008 = "KEY_5008";
    public final static String KEY_5013 = "KEY_5013";
    public final static String KEY_5014 = "KEY_5014";
    public final static String KEY_5015 = "KEY_5015";

    /**
     * EXPORT_CAA_FILTER_NONE extends EXPORT_CAA_FILTER as a separate key rather than as a value
     * produced from it.
     */
    public final static String EXPORT_CAA_MCS = "EXPORT_CAA_MCS";
    public final static String EXPORT_CAA_FILTER = "EXPORT_CAA_FILTER";
    public final static String EXPORT_CAA_FILTER_NONE = "EXPORT_CAA_FILTER_NONE";

    /**
     * Two keys for the anonymized export option, one for selecting it and one for its trace.
     */
    public final static String EXPORT_ANONYMIZE_SELECT = "EXPORT_ANONYMIZE_SELECT";
    public final static String EXPORT_ANONYMIZE_TRACE = "EXPORT_ANONYMIZE_TRACE";

    /**
     * The MEL synthesis keys mix MSG_MEL_ and MSG_SYNTHESIS_MEL_ prefixes. The SYNTHESIS ones name
     * the failure cases: a locked folder, insufficient rights, no severity assigned and a
     * computation that could not be read.
     */
    public final static String MSG_MEL_SYNTHESIS_TITLE = "MSG_MEL_SYNTHESIS_TITLE";
    public final static String MSG_MEL_EXPORT_EXCEL = "MSG_MEL_EXPORT_EXCEL";
    public final static String MSG_MEL_QUANTITATIVE_OBJECTIVE = "MSG_MEL_QUANTITATIVE_OBJECTIVE";
    public final static String MSG_MEL_QUALITATIVE_OBJECTIVE = "MSG_MEL_QUALITATIVE_OBJECTIVE";
    public final static String MSG_SYNTHESIS_MEL_LOCKED_FOLDER = "MSG_SYNTHESIS_MEL_LOCKED_FOLDER";
    public final static String MSG_SYNTHESIS_MEL_INSUFFICIENT_RIGHTS = "MSG_SYNTHESIS_MEL_INSUFFICIENT_RIGHTS";
    public final static String MSG_SYNTHESIS_MEL_NO_SEVERITY_ASSIGNED = "MSG_SYNTHESIS_MEL_NO_SEVERITY_ASSIGNED";
    public final static String MSG_SYNTHESIS_MEL_ERROR_READ_COMPUTATION = "MSG_SYNTHESIS_MEL_ERROR_READ_COMPUTATION";
    public final static String MSG_MEL_EVENT_NAME = "MSG_MEL_EVENT_NAME";
    /**
     * The MSG_MEL_EXPORT_ column keys for path, tree name, configuration, severity and computed
     * probability are looked up one by one, so each column needs its own bundle entry.
     */
    public final static String MSG_MEL_EXPORT_PATH = "MSG_MEL_EXPORT_PATH";
    public final static String MSG_MEL_EXPORT_TREENAME = "MSG_MEL_EXPORT_TREENAME";
    public final static String MSG_MEL_EXPORT_CONFIG = "MSG_MEL_EXPORT_CONFIG";
    public final static String MSG_MEL_EXPORT_SEVERITY = "MSG_MEL_EXPORT_SEVERITY";
    public final static String MSG_MEL_EXPORT_CMPT_PROBA = "MSG_MEL_EXPORT_CMPT_PROBA";
    // Store
    public final static String READER_ERR_DATA = "READER_ERR_DATA";

    // Instance of ResCompute
    private static ResCompute _instance = new ResCompute();

    /**
     * Returns the shared instance typed as ResMsgAbstract, so code written against the base type
     * can use this package's messages. The same object comes back on every call, because _instance
     * is set once when the class is initialized and no code here reassigns it.
     */
    public static ResMsgAbstract getInstance() {
        return _instance;
    }

    /**
     * Looks up a key through the shared instance. For example,
     * getString(ResCompute.DLG_RESULT_TOTAL) hands the string DLG_RESULT_TOTAL to getMsg. No
     * arguments go with it, so entries that expect values belong with msgFormat.
     */
    public static String getString(String key) {
        return _instance.getMsg(key);
    }

    /**
     * Java collects the trailing arguments into an Object array. msgFormat(BATCH_MSG_IDX, 3, path)
     * passes formatMsg the key and a two-element array holding an Integer and the path object.
     * With no trailing arguments the array is empty, not null. A single explicit Object[] is taken
     * as the whole array rather than as one argument.
     */
    public static String msgFormat(String key, Object... arguments) {
        return _instance.formatMsg(key, arguments);
    }

    /**
     * Constructor. Singleton helper for writing messages.
     */
    ResCompute() {

    }

    /**
     * For construction of messages identifier.
     *
     * @return prefix
     */
    protected String getIDKey() {
        // Returns the same fixed literal on each call. Since the prefix is hard-coded, changing it
        // changes every identifier built from it.
        return "pF";
    }

    /**
     * Builds and returns the ResourceBundle instance.
     *
     * @param locale Locale to use for ResourceBundle
     * @return ResourceBundle corresponding
     */
    protected ResourceBundle createBundle(final Locale locale) {
        // Defers to the standard ResourceBundle.getBundle, using the name given by the inherited
        // getResourceName, so that method, not this one, chooses the bundle family. The standard
        // lookup tries the requested locale, then the default locale, then the base bundle, and
        // throws MissingResourceException when none exists. It also caches loaded bundles, so
        // repeated calls with the same name and locale return the cached bundle.
        return ResourceBundle.getBundle(this.getResourceName(), locale);
    }
}
