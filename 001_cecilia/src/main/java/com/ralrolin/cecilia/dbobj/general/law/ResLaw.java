/*
 * Gives localized message lookup for the law package. One shared instance, built when the class is
 * initialized, answers every static getString and msgFormat call through the lookup methods it
 * inherits, and it supplies bundles by loading getResourceName() for the requested locale. The
 * public constants are the keys into that bundle, grouped as vocabulary, titles, parameter types,
 * error messages, law labels and tooltips, and parameter labels and tooltips. Each constant's
 * value is the same text as its name, so changing a value means changing that key in every
 * resource file too.
 */
package com.ralrolin.cecilia.dbobj.general.law;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Class de la resource law.
 */
public class ResLaw extends ResMsgAbstract {
	/**
	 * Package-private, so only code in this package can create instances. The static helpers
	 * always go through _instance.
	 */
	ResLaw() {}
	
	@Override
    protected String getIDKey() {	
	    // Fixed identifying key handed to the base class, which decides how it is used.
	    return "oL"; //$NON-NLS-1$
	}
	
	@Override
	protected ResourceBundle createBundle(Locale lgg) {
		// ResourceBundle.getBundle falls back through less specific locales and the default
		// locale, and throws MissingResourceException when no bundle is found at all.
		return (ResourceBundle.getBundle(getResourceName(), lgg));
	}

	/**
	 * Created once during class initialization, so all static calls share one instance and
	 * whatever bundles it holds.
	 */
	private static ResLaw _instance = new ResLaw();
	
	/**
	 * Returns the shared instance typed as the base class, for callers that handle any message
	 * resource.
	 */
	static public ResMsgAbstract getInstance() {
	    return (_instance);
	}

	static public String getString(String key) {
        // Looks up key on the shared instance. What happens for an absent key is decided by the
        // inherited getMsg.
        return (_instance.getMsg(key));
	}
	
	static public String msgFormat(String key, Object... arguments) {
	    // Same lookup with arguments substituted by the inherited formatMsg. A call with no
	    // arguments passes an empty array.
	    return (_instance.formatMsg(key, arguments));
	}
	
	// Les vocables
	public static final String VOC_LAW = "VOC_LAW"; //$NON-NLS-1$
	/**
	 * Single-word vocabulary keys; VOC_LAW above opens this group.
	 */
	public static final String VOC_PARAMETERS = "VOC_PARAMETERS"; //$NON-NLS-1$
	public static final String VOC_MODIFIER = "VOC_MODIFIER"; //$NON-NLS-1$
	
	// Les titres
	public static final String TITLE_LAW = "TITLE_LAW"; //$NON-NLS-1$
	/**
	 * Title keys; TITLE_LAW above opens this group.
	 */
	public static final String TITLE_LAW_MODIFIER = "TITLE_LAW_MODIFIER"; //$NON-NLS-1$ 
	public static final String TITLE_LAW_PARAMETER = "TITLE_LAW_PARAMETER"; //$NON-NLS-1$
	/**
	 * Parameter type name keys, seven of them, from PAR_TYPE_PROBABILITY to PAR_TYPE_DELAY_HOUR.
	 */
	public static final String PAR_TYPE_PROBABILITY = "PAR_TYPE_PROBABILITY"; //$NON-NLS-1$
	public static final String PAR_TYPE_RATE = "PAR_TYPE_RATE"; //$NON-NLS-1$
	public static final String PAR_TYPE_FACTOR = "PAR_TYPE_FACTOR"; //$NON-NLS-1$
	public static final String PAR_TYPE_DELAY = "PAR_TYPE_DELAY"; //$NON-NLS-1$
	public static final String PAR_TYPE_BOOLEAN = "PAR_TYPE_BOOLEAN"; //$NON-NLS-1$
	public static final String PAR_TYPE_RATE_HOUR = "PAR_TYPE_RATE_HOUR"; //$NON-NLS-1$ 
	/**
	 * The two hour-based types are the only parameter types here with a separate _TOOLTIP key.
	 */
	public static final String PAR_TYPE_RATE_HOUR_TOOLTIP = "PAR_TYPE_RATE_HOUR_TOOLTIP"; //$NON-NLS-1$
	public static final String PAR_TYPE_DELAY_HOUR = "PAR_TYPE_DELAY_HOUR"; //$NON-NLS-1$
	public static final String PAR_TYPE_DELAY_HOUR_TOOLTIP = "PAR_TYPE_DELAY_HOUR_TOOLTIP"; //$NON-NLS-1$
		
	// Les messages d'erreurs
	public static final String MSG_ERR_MALFORMED_LAW = "MSG_ERR_MALFORMED_LAW"; //$NON-NLS-1$
	/**
	 * Error message keys, opened by MSG_ERR_MALFORMED_LAW above. They are text keys, not
	 * exceptions, and become messages only through getString or msgFormat.
	 */
	public static final String MSG_ERR_CODE_FRM = "MSG_ERR_CODE_FRM"; //$NON-NLS-1$
	public static final String MSG_ERR_MANAGER = "MSG_ERR_MANAGER"; //$NON-NLS-1$
	public static final String MSG_ERR_UNKNOWN_LAW = "MSG_ERR_UNKNOWN_LAW"; //$NON-NLS-1$
	public static final String MSG_ERR_WRONG_NUMBER_OF_PARAMS = "MSG_ERR_WRONG_NUMBER_OF_PARAMS"; //$NON-NLS-1$
	public static final String MSG_ERR_WRONG_LAW = "MSG_ERR_WRONG_LAW"; //$NON-NLS-1$
	/**
	 * One MSG_ERR_TYPE_ key each for probability, rate, delay, factor and boolean. The hour-based
	 * types have no error key of their own here.
	 */
	public static final String MSG_ERR_TYPE_PROBABILITY = "MSG_ERR_TYPE_PROBABILITY"; //$NON-NLS-1$
	public static final String MSG_ERR_TYPE_RATE = "MSG_ERR_TYPE_RATE"; //$NON-NLS-1$
	public static final String MSG_ERR_TYPE_DELAY = "MSG_ERR_TYPE_DELAY"; //$NON-NLS-1$
	public static final String MSG_ERR_TYPE_FACTOR = "MSG_ERR_TYPE_FACTOR"; //$NON-NLS-1$
	public static final String MSG_ERR_TYPE_BOOLEAN = "MSG_ERR_TYPE_BOOLEAN"; //$NON-NLS-1$
	public static final String MSG_ERR_SYNTAX = "MSG_ERR_SYNTAX"; //$NON-NLS-1$
	public static final String MSG_ERR_NO_PARAMETER_MANAGER = "MSG_ERR_NO_PARAMETER_MANAGER"; //$NON-NLS-1$
	/**
	 * Two keys tied by name to reference parameters: one for a bad path, one for a bad folder.
	 */
	public static final String MSG_ERR_PARAMREF_BAD_PATH = "MSG_ERR_PARAMREF_BAD_PATH"; //$NON-NLS-1$
	public static final String MSG_ERR_PARAMREF_BAD_FOLDER = "MSG_ERR_PARAMREF_BAD_FOLDER"; //$NON-NLS-1$
	
	// Les libelles des lois
	public static final String LAW_LBL_EXP = "LAW_LBL_EXP"; //$NON-NLS-1$
	/**
	 * Law label keys, opened by LAW_LBL_EXP above. There are fifteen, and each suffix has a
	 * LAW_TLT_ key of the same suffix below.
	 */
	public static final String LAW_LBL_CST = "LAW_LBL_CST"; //$NON-NLS-1$
	public static final String LAW_LBL_GLM = "LAW_LBL_GLM"; //$NON-NLS-1$
	/**
	 * Keys are case-sensitive, so GLMa and GLM are two distinct bundle entries.
	 */
	public static final String LAW_LBL_GLMa = "LAW_LBL_GLMa"; //$NON-NLS-1$
	public static final String LAW_LBL_WBL = "LAW_LBL_WBL"; //$NON-NLS-1$
	public static final String LAW_LBL_SPT = "LAW_LBL_SPT"; //$NON-NLS-1$
	public static final String LAW_LBL_FPT = "LAW_LBL_FPT"; //$NON-NLS-1$
	public static final String LAW_LBL_NRD = "LAW_LBL_NRD"; //$NON-NLS-1$
	public static final String LAW_LBL_CMT = "LAW_LBL_CMT"; //$NON-NLS-1$
	public static final String LAW_LBL_DOR = "LAW_LBL_DOR"; //$NON-NLS-1$
	public static final String LAW_LBL_DRC = "LAW_LBL_DRC"; //$NON-NLS-1$
	public static final String LAW_LBL_NLOG = "LAW_LBL_NLOG"; //$NON-NLS-1$
	public static final String LAW_LBL_UNIF = "LAW_LBL_UNIF"; //$NON-NLS-1$
	public static final String LAW_LBL_NORMAL = "LAW_LBL_NORMAL"; //$NON-NLS-1$
	/**
	 * Last law label; its tooltip partner is LAW_TLT_BOUND.
	 */
	public static final String LAW_LBL_BOUND = "LAW_LBL_BOUND"; //$NON-NLS-1$
	
	// Les tooltips des lois
	public static final String LAW_TLT_EXP = "LAW_TLT_EXP"; //$NON-NLS-1$
	/**
	 * Law tooltip keys, in the same order as the labels above.
	 */
	public static final String LAW_TLT_CST = "LAW_TLT_CST"; //$NON-NLS-1$
	public static final String LAW_TLT_GLM = "LAW_TLT_GLM"; //$NON-NLS-1$
	public static final String LAW_TLT_GLMa = "LAW_TLT_GLMa"; //$NON-NLS-1$
	public static final String LAW_TLT_WBL = "LAW_TLT_WBL"; //$NON-NLS-1$
	public static final String LAW_TLT_SPT = "LAW_TLT_SPT"; //$NON-NLS-1$
	public static final String LAW_TLT_FPT = "LAW_TLT_FPT"; //$NON-NLS-1$
	public static final String LAW_TLT_NRD = "LAW_TLT_NRD"; //$NON-NLS-1$
	public static final String LAW_TLT_CMT = "LAW_TLT_CMT"; //$NON-NLS-1$
	public static final String LAW_TLT_DOR = "LAW_TLT_DOR"; //$NON-NLS-1$
	public static final String LAW_TLT_DRC = "LAW_TLT_DRC"; //$NON-NLS-1$
	public static final String LAW_TLT_NLOG = "LAW_TLT_NLOG"; //$NON-NLS-1$
	public static final String LAW_TLT_UNIF = "LAW_TLT_UNIF"; //$NON-NLS-1$
	public static final String LAW_TLT_NORMAL = "LAW_TLT_NORMAL"; //$NON-NLS-1$
	public static final String LAW_TLT_BOUND = "LAW_TLT_BOUND"; //$NON-NLS-1$
	
	// libelle des parametres des lois
	public static final String PARAM_LBL_VALUE = "PARAM_LBL_VALUE"; //$NON-NLS-1$
	/**
	 * Parameter label keys, opened by PARAM_LBL_VALUE above. There are twenty-three, and each has
	 * a PARAM_TLT_ key of the same suffix below.
	 */
	public static final String PARAM_LBL_LAMBDA = "PARAM_LBL_LAMBDA"; //$NON-NLS-1$
	public static final String PARAM_LBL_ALPHA = "PARAM_LBL_ALPHA"; //$NON-NLS-1$
	public static final String PARAM_LBL_BETA = "PARAM_LBL_BETA"; //$NON-NLS-1$
	public static final String PARAM_LBL_T = "PARAM_LBL_T";  //$NON-NLS-1$
	public static final String PARAM_LBL_T0 = "PARAM_LBL_T0"; //$NON-NLS-1$
	public static final String PARAM_LBL_MT = "PARAM_LBL_MT"; //$NON-NLS-1$
	public static final String PARAM_LBL_GAMMA = "PARAM_LBL_GAMMA"; //$NON-NLS-1$
	public static final String PARAM_LBL_MU = "PARAM_LBL_MU"; //$NON-NLS-1$
	public static final String PARAM_LBL_TAU = "PARAM_LBL_TAU"; //$NON-NLS-1$
	/**
	 * LAMBDA2 is a separate key, not a variant looked up through LAMBDA.
	 */
	public static final String PARAM_LBL_LAMBDA2 = "PARAM_LBL_LAMBDA2"; //$NON-NLS-1$
	public static final String PARAM_LBL_THETA = "PARAM_LBL_THETA"; //$NON-NLS-1$
	public static final String PARAM_LBL_PI = "PARAM_LBL_PI"; //$NON-NLS-1$
	public static final String PARAM_LBL_X = "PARAM_LBL_X"; //$NON-NLS-1$
	public static final String PARAM_LBL_SIGMA = "PARAM_LBL_SIGMA"; //$NON-NLS-1$
	public static final String PARAM_LBL_OMEGA = "PARAM_LBL_OMEGA"; //$NON-NLS-1$
	public static final String PARAM_LBL_MTTR = "PARAM_LBL_MTTR"; //$NON-NLS-1$
	public static final String PARAM_LBL_DELAY = "PARAM_LBL_DELAY";  //$NON-NLS-1$
	public static final String PARAM_LBL_MEAN = "PARAM_LBL_MEAN"; //$NON-NLS-1$
	public static final String PARAM_LBL_FACTOR = "PARAM_LBL_FACTOR"; //$NON-NLS-1$
	public static final String PARAM_LBL_MIN = "PARAM_LBL_MIN"; //$NON-NLS-1$
	public static final String PARAM_LBL_MAX = "PARAM_LBL_MAX"; //$NON-NLS-1$
	public static final String PARAM_LBL_STDDEV = "PARAM_LBL_STDDEV";   //$NON-NLS-1$
	
	// tooltip list
	public static final String PARAM_TLT_VALUE = "PARAM_TLT_VALUE"; //$NON-NLS-1$
	/**
	 * Parameter tooltip keys, opened by PARAM_TLT_VALUE above, in the same order as the labels.
	 */
	public static final String PARAM_TLT_LAMBDA = "PARAM_TLT_LAMBDA"; //$NON-NLS-1$
	public static final String PARAM_TLT_ALPHA = "PARAM_TLT_ALPHA"; //$NON-NLS-1$
	public static final String PARAM_TLT_BETA = "PARAM_TLT_BETA"; //$NON-NLS-1$
	public static final String PARAM_TLT_T = "PARAM_TLT_T";  //$NON-NLS-1$
	public static final String PARAM_TLT_T0 = "PARAM_TLT_T0"; //$NON-NLS-1$
	public static final String PARAM_TLT_MT = "PARAM_TLT_MT"; //$NON-NLS-1$
	public static final String PARAM_TLT_GAMMA = "PARAM_TLT_GAMMA"; //$NON-NLS-1$
	public static final String PARAM_TLT_MU = "PARAM_TLT_MU"; //$NON-NLS-1$
	public static final String PARAM_TLT_TAU = "PARAM_TLT_TAU"; //$NON-NLS-1$
	public static final String PARAM_TLT_LAMBDA2 = "PARAM_TLT_LAMBDA2"; //$NON-NLS-1$
	public static final String PARAM_TLT_THETA = "PARAM_TLT_THETA"; //$NON-NLS-1$
	public static final String PARAM_TLT_PI = "PARAM_TLT_PI"; //$NON-NLS-1$
	public static final String PARAM_TLT_X = "PARAM_TLT_X"; //$NON-NLS-1$
	public static final String PARAM_TLT_SIGMA = "PARAM_TLT_SIGMA"; //$NON-NLS-1$
	public static final String PARAM_TLT_OMEGA = "PARAM_TLT_OMEGA"; //$NON-NLS-1$
	public static final String PARAM_TLT_MTTR = "PARAM_TLT_MTTR"; //$NON-NLS-1$
	public static final String PARAM_TLT_DELAY = "PARAM_TLT_DELAY";  //$NON-NLS-1$
	public static final String PARAM_TLT_MEAN = "PARAM_TLT_MEAN"; //$NON-NLS-1$
	public static final String PARAM_TLT_FACTOR = "PARAM_TLT_FACTOR"; //$NON-NLS-1$
	public static final String PARAM_TLT_MIN = "PARAM_TLT_MIN"; //$NON-NLS-1$
	public static final String PARAM_TLT_MAX = "PARAM_TLT_MAX"; //$NON-NLS-1$
	/**
	 * Last key of the class. The NON-NLS markers on these lines tell translation tooling to skip
	 * the literals, because they are keys and not display text.
	 */
	public static final String PARAM_TLT_STDDEV = "PARAM_TLT_STDDEV";  //$NON-NLS-1$
}
