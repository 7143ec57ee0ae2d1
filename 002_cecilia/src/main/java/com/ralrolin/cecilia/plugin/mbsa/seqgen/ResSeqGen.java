/*
 * Supplies localized interface text for the sequence-generation plugin. The string constants are
 * message keys, each equal to its own name, and one instance created when the class loads resolves
 * them. Callers use the static getString for a plain message or msgFormat to fill placeholders;
 * both delegate to the inherited lookup on that shared instance. createBundle loads the
 * ResourceBundle for a requested locale.
 */
package com.ralrolin.cecilia.plugin.mbsa.seqgen;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Les libellés de l'IHM - Clefs
 */
public class ResSeqGen extends ResMsgAbstract {

	/**
	 * Command name and description key pairs. PLUG_CMD_FMEA_VERIF_NAME is returned by the FMEA
	 * verification task as its description and shown as the title of its error dialogs and result
	 * panel.
	 */
	public static final String PLUG_CMD_SEQ_NAME = "PLUG_CMD_SEQ_NAME";
	public static final String PLUG_CMD_SEQ_DESC = "PLUG_CMD_SEQ_DESC";
	public static final String PLUG_CMD_FMEA_NAME = "PLUG_CMD_FMEA_NAME";
	public static final String PLUG_CMD_FMEA_DESC = "PLUG_CMD_FMEA_DESC";
	public static final String PLUG_CMD_PROPAGATE_NAME = "PLUG_CMD_PROPAGATE_NAME";
	public static final String PLUG_CMD_PROPAGATE_DESC = "PLUG_CMD_PROPAGATE_DESC";
	public static final String PLUG_CMD_FMEA_DIFF_NAME = "PLUG_CMD_FMEA_DIFF_NAME";
	public static final String PLUG_CMD_FMEA_DIFF_DESC = "PLUG_CMD_FMEA_DIFF_DESC";
	public static final String PLUG_CMD_FMEA_VERIF_NAME = "PLUG_CMD_FMEA_VERIF_NAME";
	public static final String PLUG_CMD_FMEA_VERIF_DESC = "PLUG_CMD_FMEA_VERIF_DESC";
	public static final String PLUG_CMD_SEQVERIF_NAME = "PLUG_CMD_SEQVERIF_NAME";
	public static final String PLUG_CMD_SEQVERIF_DESC = "PLUG_CMD_SEQVERIF_DESC";

	/**
	 * General dialog labels. Because each constant's value is the key handed to the lookup,
	 * changing a value without changing the matching bundle entry breaks that message.
	 */
	public static final String DLG_NAME = "DLG_NAME";
	public static final String DLG_ATTRIBUTE = "DLG_ATTRIBUTE";
	public static final String DLG_EXCLUDES = "DLG_EXCLUDES";
	public static final String DLG_EXPRESSION = "DLG_EXPRESSION";

	/**
	 * Reported when a plugin this one depends on is unavailable, going by the key name.
	 */
	public static final String ERR_DEPEND_PLUGIN = "ERR_DEPEND_PLUGIN";

	/**
	 * Stepper error keys, followed by the option labels for the distributed, sequential and
	 * threaded modes, the error and the progress settings.
	 */
	public static final String ERR_STEPPER = "ERR_STEPPER";
	public static final String ERR_STEPPER_EXC = "ERR_STEPPER_EXC";
	public static final String DLG_DEFVALUE = "DLG_DEFVALUE";
	public static final String DLG_OPT_SEQ_DISTRIB = "DLG_OPT_SEQ_DISTRIB";
	public static final String DLG_OPT_SEQ_SEQUENTIAL = "DLG_OPT_SEQ_SEQUENTIAL";
	public static final String DLG_OPT_SEQ_THREADED = "DLG_OPT_SEQ_THREADED";
	public static final String DLG_OPT_SEQ_THREADED_LBL = "DLG_OPT_SEQ_THREADED_LBL";
	public static final String DLG_OPT_SEQ_ERROR_LBL = "DLG_OPT_SEQ_ERROR_LBL";
	public static final String DLG_OPT_SEQ_PROGRESS_LBL = "DLG_OPT_SEQ_PROGRESS_LBL";

	/**
	 * Keys for the sequence command panel, in these groups: title, filter, ordering, event lookup,
	 * sequence type with a tooltip per type, set kind, output format and tab labels.
	 */
	public static final String PRV_CMD_SEQ_TITLE = "PRV_CMD_SEQ_TITLE";
	public static final String PRV_CMD_SEQ_FILTER = "PRV_CMD_SEQ_FILTER";
	public static final String PRV_CMD_SEQ_ORDER = "PRV_CMD_SEQ_ORDER";
	public static final String PRV_CMD_SEQ_EVT_LOOKER = "PRV_CMD_SEQ_EVT_LOOKER";
	public static final String PRV_CMD_SEQ_TYPE = "PRV_CMD_SEQ_TYPE";
	public static final String PRV_CMD_SEQ_TYPE_COMB = "PRV_CMD_SEQ_TYPE_COMB";
	public static final String PRV_CMD_SEQ_TYPE_PERMUT = "PRV_CMD_SEQ_TYPE_PERMUT";
	public static final String PRV_CMD_SEQ_TYPE_REPEAT = "PRV_CMD_SEQ_TYPE_REPEAT";
	public static final String PRV_CMD_SEQ_TYPE_COMB_TOOLTIP = "PRV_CMD_SEQ_TYPE_COMB_TOOLTIP";
	public static final String PRV_CMD_SEQ_TYPE_PERMUT_TOOLTIP = "PRV_CMD_SEQ_TYPE_PERMUT_TOOLTIP";
	public static final String PRV_CMD_SEQ_TYPE_REPEAT_TOOLTIP = "PRV_CMD_SEQ_TYPE_REPEAT_TOOLTIP";
	public static final String PRV_CMD_SEQ_SET = "PRV_CMD_SEQ_SET";
	public static final String PRV_CMD_SEQ_SET_BASIC = "PRV_CMD_SEQ_SET_BASIC";
	public static final String PRV_CMD_SEQ_SET_MINCUT = "PRV_CMD_SEQ_SET_MINCUT";
	public static final String PRV_CMD_SEQ_SET_MINSEQ = "PRV_CMD_SEQ_SET_MINSEQ";
	public static final String PRV_CMD_SEQ_FRM = "PRV_CMD_SEQ_FRM";
	public static final String PRV_CMD_SEQ_FRM_ARALIA = "PRV_CMD_SEQ_FRM_ARALIA";
	public static final String PRV_CMD_SEQ_FRM_MCS = "PRV_CMD_SEQ_FRM_MCS";
	public static final String PRV_CMD_SEQ_FRM_XML = "PRV_CMD_SEQ_FRM_XML";
	public static final String PRV_CMD_SEQ_TAB_GENERAL = "PRV_CMD_SEQ_TAB_GENERAL";
	public static final String PRV_CMD_SEQ_TAB_FILTER = "PRV_CMD_SEQ_TAB_FILTER";
	public static final String PRV_CMD_SEQ_TAB_FILTER_DEPEND = "PRV_CMD_SEQ_TAB_FILTER_DEPEND";
	public static final String PRV_CMD_SEQ_TAB_INVISIBLE = "PRV_CMD_SEQ_TAB_INVISIBLE";
	public static final String PRV_CMD_SEQ_TAB_INVISIBLE_INSTANT = "PRV_CMD_SEQ_TAB_INVISIBLE_INSTANT";
	
	public static final String DLG_CMD_SEQ_ERROR_DIFF_ORDER = "DLG_CMD_SEQ_ERROR_DIFF_ORDER";

	/**
	 * Keys for the name-pattern filter dialog and its attribute warnings.
	 */
	public static final String DLG_CMD_SEQ_FILTER_TITLE = "DLG_CMD_SEQ_FILTER_TITLE";
	public static final String DLG_CMD_SEQ_FILTER_NAME_PATTERN = "DLG_CMD_SEQ_FILTER_NAME_PATTERN";
	public static final String DLG_CMD_SEQ_FILTER_NAME_INFO = "DLG_CMD_SEQ_FILTER_NAME_INFO";
	public static final String DLG_CMD_SEQ_FILTER_NAME_ERROR = "DLG_CMD_SEQ_FILTER_NAME_ERROR";
	public static final String DLG_CMD_SEQ_FILTER_ATTR_UNSELECT = "DLG_CMD_SEQ_FILTER_ATTR_UNSELECT";
	public static final String DLG_CMD_SEQ_FILTER_ATTR_UNVALUED = "DLG_CMD_SEQ_FILTER_ATTR_UNVALUED";

	public static final String DLG_GEN_FMEA_FILE = "DLG_GEN_FMEA_FILE";
	public static final String DLG_GEN_FMEA_OPTIONS = "DLG_GEN_FMEA_OPTIONS";
	public static final String DLG_GEN_FMEA_FILTER_EVENT = "DLG_GEN_FMEA_FILTER_EVENT";
	public static final String DLG_GEN_FMEA_FILTER = "DLG_GEN_FMEA_FILTER";
	public static final String DLG_GEN_FMEA_FILTER_STATE = "DLG_GEN_FMEA_FILTER_STATE";
	public static final String DLG_GEN_FMEA_FILTER_FLOW = "DLG_GEN_FMEA_FILTER_FLOW";
	public static final String DLG_GEN_FMEA_ONLY_CHANGE = "DLG_GEN_FMEA_ONLY_CHANGE";
	/**
	 * The FMEA verification task formats this key with three arguments. They are the stepper
	 * plugin name, the separator line, and an empty string for the first stepper or two newlines
	 * for later ones, so the stored pattern must use those three positions.
	 */
	public static final String DLG_GEN_FMEA_HEADER = "DLG_GEN_FMEA_HEADER";

	/**
	 * Propagation options, each maximum paired with its own error message key.
	 */
	public static final String DLG_OPT_PROPAGATE = "DLG_OPT_PROPAGATE";
	public static final String DLG_OPT_PROPAGATE_DELAY_MAX = "DLG_OPT_PROPAGATE_DELAY_MAX";
	public static final String DLG_OPT_PROPAGATE_DELAY_ERR = "DLG_OPT_PROPAGATE_DELAY_ERR";
	public static final String DLG_OPT_PROPAGATE_RANK_MAX = "DLG_OPT_PROPAGATE_RANK_MAX";
	public static final String DLG_OPT_PROPAGATE_RANK_ERR = "DLG_OPT_PROPAGATE_RANK_ERR";

	/**
	 * Keys for the FMEA comparison dialog: the two input files, the result, its options and its
	 * three filters.
	 */
	public static final String DLG_DIFF_FMEA_FILE1 = "DLG_DIFF_FMEA_FILE1";
	public static final String DLG_DIFF_FMEA_FILE2 = "DLG_DIFF_FMEA_FILE2";
	public static final String DLG_DIFF_FMEA_RESULT = "DLG_DIFF_FMEA_RESULT";
	public static final String DLG_DIFF_FMEA_OPTIONS = "DLG_DIFF_FMEA_OPTIONS";
	public static final String DLG_DIFF_FMEA_FILTER_EVENT = "DLG_DIFF_FMEA_FILTER_EVENT";
	public static final String DLG_DIFF_FMEA_FILTER_STATE = "DLG_DIFF_FMEA_FILTER_STATE";
	public static final String DLG_DIFF_FMEA_FILTER_FLOW = "DLG_DIFF_FMEA_FILTER_FLOW";
	/**
	 * Read without formatting and passed to each comparison as its header.
	 * DLG_DIFF_FMEA_RESULT_GOOD is written after that header only when the comparison run returns
	 * true.
	 */
	public static final String DLG_DIFF_FMEA_HEADER = "DLG_DIFF_FMEA_HEADER";
	public static final String DLG_DIFF_FMEA_RESULT_GOOD = "DLG_DIFF_FMEA_RESULT_GOOD";
	
	// /////////////////////////////////////////////////////////////////////////////
	//
	// TABLEAU DE CLEF
	//
	// /////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructeur (Singleton)
	 */
	ResSeqGen() {
		// Called once, for the static instance declared below. This class adds no fields of its
		// own, so every lookup goes through that single object.
		super();
	}

	/**
	 * Acceder au fichier de resources
	 * 
	 * @return Nom du fichier de ressource
	 */
	protected String getIDKey() {
		// A fixed literal that does not depend on the locale.
		return "nQ";
	}

	/**
	 * Creer le paquet de ressources en fonction de la locale
	 * 
	 * @param lgg
	 *            Local utilisee
	 * @return Paquet de ressources cree
	 */
	protected ResourceBundle createBundle(Locale lgg) {
		// Builds a new bundle on each call from getResourceName() and the given locale.
		// ResourceBundle.getBundle falls back through parent locales and throws
		// MissingResourceException when no bundle of that name exists.
		return ResourceBundle.getBundle(getResourceName(), lgg);
	}

	// /////////////////////////////////////////////////////////////////////////////
	//
	// CREATION
	//
	// /////////////////////////////////////////////////////////////////////////////

	// L'instance
	private static ResSeqGen	_instance	= new ResSeqGen();

	/**
	 * Acceder a l'unique instance de la classe
	 * 
	 * @return Instance de la classe
	 */
	public static ResMsgAbstract getInstance() {
		// Returned as the base type, so callers depend only on the ResMsgAbstract methods.
		return _instance;
	}

	/**
	 * Recuperer le message definie par la clef
	 * 
	 * @param key
	 *            Clef du message
	 * @return Message localise
	 */
	public static String getString(String key) {
		// Delegates to the inherited getMsg on the shared instance; what an unknown key yields is
		// decided there.
		return _instance.getMsg(key);
	}

	/**
	 * Recuperer le message d'information defini par la clef. Le message est
	 * automatiquement formate
	 * 
	 * @param key
	 *            Clef du message
	 * @param arguments
	 *            Les arguments avec le message
	 * @return Message formatee
	 */
	public static String msgFormat(String key, Object... arguments) {
		// The varargs array goes straight to formatMsg, so a call with no arguments still passes
		// an empty array rather than null.
		return _instance.formatMsg(key, arguments);
	}
}
