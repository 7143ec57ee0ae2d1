/*
 * Message resources for this plugin package. A single instance of a ResMsgAbstract subclass backs
 * the static helpers that look up and format localized messages by key, and the class also holds
 * the logger shared by the package. Each key constant's value equals its own name.
 */
package com.ralrolin.cecilia.plugin.mbsa.jstepper;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * <b>ResJStep</b> 
 */

public class ResJStep extends ResMsgAbstract {

    /**
     * Package-private: outside code uses the static helpers rather than new instances.
     */
    ResJStep() {
    }

    /**
     * Donne la clé à utiliser dans les message.properties
     * @return "nJ" 
     */
    protected String getIDKey() {
        // Returned to the base class as this resource set's identifier key.
        return "nJ"; //$NON-NLS-1$
    }
    
    /**
     * Création du ResourceBundle 
     */
    protected ResourceBundle createBundle(Locale lgg) {
        // getResourceName comes from the base class; ResourceBundle.getBundle throws
        // MissingResourceException when no bundle matches.
        return ResourceBundle.getBundle(getResourceName(), lgg);
    }
   
    /**
     * The package logger used by the plugins here for their finer-level start and end traces.
     */
    static Logger LOG = Logger.getLogger(ResJStep.class.getPackage().getName());
    
    /**
     * Each constant's value equals its name and is passed as the message key to getString or
     * msgFormat.
     */
    public final static String PLUG_STEPPER_J1_NAME = "PLUG_STEPPER_J1_NAME"; 
    public final static String PLUG_STEPPER_J1_DESC = "PLUG_STEPPER_J1_DESC";
    public final static String PLUG_COMPILER_J1_NAME = "PLUG_COMPILER_J1_NAME"; 
    public final static String PLUG_COMPILER_J1_DESC = "PLUG_COMPILER_J1_DESC";
   
    public final static String DLG_DEFVALUE  = "DLG_DEFVALUE";
    public final static String DEF_TITLE     = "DEF_TITLE"; 
    public final static String ERR_PLUG_TRANSLATE = "ERR_PLUG_TRANSLATE";
    public final static String ERR_TRANSLATOR = "ERR_TRANSLATOR"; 
    public final static String ERR_TMP_FILE  = "ERR_TMP_FILE"; 
    public final static String DLG_OPT_JAVA1 = "DLG_OPT_JAVA1";
    public final static String DLG_OPT_JAVA1_DETERMINIST  = "DLG_OPT_JAVA1_DETERMINIST";
    public final static String DLG_OPT_JAVA1_CONFLICT     = "DLG_OPT_JAVA1_CONFLICT";
    public final static String DLG_OPT_JAVA1_CHGMAX       = "DLG_OPT_JAVA1_CHGMAX";
    public final static String DLG_OPT_JAVA1_CHGMAX_ERR   = "DLG_OPT_JAVA1_CHGMAX_ERR";
    
    /**
     * Instance
     */
    private static ResJStep _instance = new ResJStep();

    /**
     * 
     * @return Instance singleton
     */
    static public ResMsgAbstract getInstance() {
        // Returns the single instance, typed as the base class.
        return _instance;
    }

    /**
     * Accesseur simplifié à la resource du nom donné
     * @param sName
     * @return Resource du nom donné
     */
    static public String getString(String sName) {
        // Delegates to the inherited getMsg of the single instance.
        return _instance.getMsg(sName);
    }
    
    static public String msgFormat(String sName, Object...values) {
        // Passes the values on as varargs to the inherited formatMsg for substitution into the
        // keyed message.
        return _instance.formatMsg(sName, values);
    }
}
