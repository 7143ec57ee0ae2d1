package com.ralrolin.cecilia.core.plugin;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Message resources for the plugin package, reached through one shared instance.
 */
public class ResPlug extends ResMsgAbstract
{
    /** Keys for displayed messages */
    public static final String DEF_TITLE = "DEF_TITLE";

    /**
     * Message keys looked up in the bundle; each constant's value equals its name.
     */
    public static final String ERR_BAN_LAUNCH = "ERR_BAN_LAUNCH";
    
    public static final String ERR_BAN_LICENSE = "ERR_BAN_LICENSE";

    public static final String TASK_WAIT = "TASK_WAIT";
    
    public static final String TASK_INIT = "TASK_INIT";

    public static final String TASK_WORK = "TASK_WORK";
    
    public static final String TASK_FINISH = "TASK_FINISH";
    
    public static final String PROCESS_NAME = "PROCESS_NAME";

    public static final String PROCESS_NONE = "PROCESS_NONE";

    public static final String PROCESS_NONE_REMARK = "PROCESS_NONE_REMARK";

    public static final String OPT_STEP_STEPPER_TITLE_SELECT = "OPT_STEP_STEPPER_TITLE_SELECT";

    public static final String OPT_STEP_STEPPER_TITLE = "OPT_STEP_STEPPER_TITLE";

    public static final String OPT_STEP_STEPPER_LIST = "OPT_STEP_STEPPER_LIST";

    public static final String OPT_STEP_STEPPER_KEY = "OPT_STEP_STEPPER_KEY";

    public static final String OPT_STEP_STEPPER_DESC = "OPT_STEP_STEPPER_DESC";

    public static final String OPT_STEP_STEPPER_PARAM = "OPT_STEP_STEPPER_PARAM";

    public static final String OPT_STEP_STEPPER_ERROR = "OPT_STEP_STEPPER_ERROR";

    public static final String PLG_SIMUL_PARAM_ERR = "PLG_SIMUL_PARAM_ERR";

    public static final String PLG_SIMUL_PARAM_UNKNOW = "PLG_SIMUL_PARAM_UNKNOW";

    public static final String PLG_SIMUL_PARAM_NOSTEP = "PLG_SIMUL_PARAM_NOSTEP";

    /**
     * Message key for a failure to create a temporary file.
     */
    public static final String ERR_TMP_FILE = "ERR_TMP_FILE";

    // Package-private constructor
    ResPlug()
    {
    }

    /** @return key of the ID error message, else "" if none */
    @Override
    protected String getIDKey()
    {
        // Identifier key returned for the error message ID of this resource set.
        return "cP";
    }

    /** @return resource bundle that contains the messages. */
    @Override
    protected ResourceBundle createBundle(Locale locale)
    {
        ResourceBundle bundle;
        // Looks up the bundle named by getResourceName for the given locale; ResourceBundle throws
        // MissingResourceException when none exists.
        bundle = ResourceBundle.getBundle(getResourceName(), locale);
        return bundle;
    }

    /** Unique instance (Singleton) */
    private static ResPlug _instance = new ResPlug();

    // -------------------------------------------------------------------
    // STATIC METHODS
    // -------------------------------------------------------------------

    /**
     * @return one instance of the class.
     */
    public static ResMsgAbstract getInstance()
    {
        return _instance;
    }

    /**
     * Formats the translation of a given key.
     * 
     * @param key
     *                  translation key to format
     * @return formatted translation, else the <code>key</code> string
     */
    public static String getString(String key)
    {
        // Per the contract above, the key itself is returned when no translation is found.
        return _instance.getMsg(key);
    }

    /**
     * Formats the translation of a given key.
     * 
     * @param key
     *                  translation key to format
     * @param arguments
     *                  list of arguments involved in the translation
     * @return formatted translation, else the <code>key</code> string
     */

    public static String msgFormat(String key, Object... arguments)
    {
        // Arguments fill the placeholders of the translated pattern.
        return _instance.formatMsg(key, arguments);
    }
}
