/*
 * Provides localised messages for this plugin package through one static instance of the
 * ResMsgAbstract base. The class gives the base an id key and a factory that loads a
 * ResourceBundle named by getResourceName() for a requested locale. It also defines String key
 * constants whose values equal their names. Static getString and msgFormat forward to the
 * instance, so callers such as the XML stepper plugin read messages without creating or holding an
 * instance.
 */
package com.ralrolin.cecilia.plugin.mbsa.viewer;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;

public class ResViewer extends ResMsgAbstract {
    //-----------------------------------
    // -- CONSTRUCTION

    ResViewer() {}

    /**
     * The base class receives this fixed key; it is returned unchanged for every instance.
     */
    @Override protected java.lang.String getIDKey() { return "nV"; }

    // ------------------------------------------------------------------
    @Override
    protected ResourceBundle createBundle(Locale lgg) {
        // Standard ResourceBundle lookup applies: an unavailable locale falls back to more general
        // bundles, and a missing base bundle raises MissingResourceException.
        return ResourceBundle.getBundle(this.getResourceName(), lgg);
    }

    // ------------------------------------------------------------------
    // -- ATTRIBUTS
    // ------------------------------------------------------------------
    static Logger LOG = Logger.getLogger(ResViewer.class.getPackage().getName());
    // ------------------------------------------------------------------
    
    public final static String PLUGIN_VIEW_NAME = "PLUGIN_VIEW_NAME";
    /**
     * Each constant's value equals its own name, so the matching entry in the properties bundle
     * must use exactly that text or the lookup fails.
     */
    public final static String PLUGIN_VIEW_REMARK = "PLUGIN_VIEW_REMARK";
    /**
     * The XML stepper plugin uses these two keys for its display name and for both its description
     * and tooltip.
     */
    public final static String PLUGIN_XML_STEPPER_NAME = "PLUGIN_XML_STEPPER_NAME";
    public final static String PLUGIN_XML_STEPPER_REMARK = "PLUGIN_XML_STEPPER_REMARK";
    
    public final static String ERR_STEPPER_EXC = "ERR_STEPPER_EXC";
    
    /**
     * The keys come in MENU and TTIP pairs that share a prefix, so a new action needs both entries
     * in the bundle.
     */
    public final static String ACTION_LOAD_MENU = "ACTION_LOAD_MENU";
    public final static String ACTION_LOAD_TTIP = "ACTION_LOAD_TTIP";
    public final static String ACTION_SAVE_MENU = "ACTION_SAVE_MENU";
    public final static String ACTION_SAVE_TTIP = "ACTION_SAVE_TTIP";
    
    public final static String ACTION_DEFAULT_MENU = "ACTION_DEFAULT_MENU";
    public final static String ACTION_DEFAULT_TTIP = "ACTION_DEFAULT_TTIP";
    
    public final static String ACTION_CHG_LIST_MENU = "ACTION_CHG_LIST_MENU";
    public final static String ACTION_CHG_LIST_TTIP = "ACTION_CHG_LIST_TTIP";
    public final static String ACTION_ADD_MENU      = "ACTION_ADD_MENU";
    public final static String ACTION_ADD_TTIP      = "ACTION_ADD_TTIP";
    public final static String ACTION_DEL_MENU      = "ACTION_DEL_MENU";
    public final static String ACTION_DEL_TTIP      = "ACTION_DEL_TTIP";
    public final static String ACTION_UP_MENU       = "ACTION_UP_MENU";
    public final static String ACTION_UP_TTIP       = "ACTION_UP_TTIP";
    public final static String ACTION_DOWN_MENU     = "ACTION_DOWN_MENU";
    public final static String ACTION_DOWN_TTIP     = "ACTION_DOWN_TTIP";
    
    /**
     * These keys are plain text constants here; any placeholders they contain are filled through
     * msgFormat.
     */
    public final static String FILE_ERROR_EMPTY                 = "FILE_ERROR_EMPTY";
    public final static String FILE_ERROR_NOFILE                = "FILE_ERROR_NOFILE";
    public final static String FILE_ERROR_ISDIRECTORY           = "FILE_ERROR_ISDIRECTORY";
    public final static String FILE_ERROR_WRITE                 = "FILE_ERROR_WRITE";
    public final static String FILE_ERROR_OPEN_XML_OUTPUTTYPE   = "FILE_ERROR_OPEN_XML_OUTPUTTYPE";
    public final static String FILE_MSG_EXIST_FILES             = "FILE_MSG_EXIST_FILES";
    
    public final static String DLG_TGT_SEL_TARGETS              = "DLG_TGT_SEL_TARGETS";
    public final static String DLG_TGT_SEL_NO_TARGET            = "DLG_TGT_SEL_NO_TARGET";
    public final static String DLG_TGT_SEL_ERROR_TARGET         = "DLG_TGT_SEL_ERROR_TARGET";
    public final static String DLG_TGT_SEL_GEN_FILTER           = "DLG_TGT_SEL_GEN_FILTER";
    public final static String DLG_TGT_SEL_TARGET               = "DLG_TGT_SEL_TARGET";
    public final static String DLG_TGT_SEL_FILE                 = "DLG_TGT_SEL_FILE";
    public final static String DLG_TGT_SEL_OUTPUT               = "DLG_TGT_SEL_OUTPUT";
    public final static String DLG_TGT_SEL_FILE1                = "DLG_TGT_SEL_FILE1";
    public final static String DLG_TGT_SEL_FILE2                = "DLG_TGT_SEL_FILE2";
    public final static String DLG_TGT_SEL_DB                   = "DLG_TGT_SEL_DB";
    public final static String DLG_TGT_SEL_DB1                  = "DLG_TGT_SEL_DB1";
    public final static String DLG_TGT_SEL_DB2                  = "DLG_TGT_SEL_DB2";
    public final static String DLG_TGT_SEL_DB3                  = "DLG_TGT_SEL_DB3";
    public final static String DLG_TGT_SEL_DB_ERR_NAME          = "DLG_TGT_SEL_DB_ERR_NAME";
    public final static String DLG_TGT_SEL_FILES                = "DLG_TGT_SEL_FILES";
    
    public final static String EDIT_TGT_SEL_TITLE               = "EDIT_TGT_SEL_TITLE";
    public final static String EDIT_TGT_SEL_INPUT               = "EDIT_TGT_SEL_INPUT";
    public final static String EDIT_TGT_SEL_INPUT_ERROR         = "EDIT_TGT_SEL_INPUT_ERROR";
    public final static String EDIT_TGT_SEL_DB_TITLE            = "EDIT_TGT_SEL_DB_TITLE";
    
    public final static String PAN_STEP_TITLE                   = "PAN_STEP_TITLE";
    public final static String PAN_STEP_FILTER                  = "PAN_STEP_FILTER";
    public final static String PAN_STEP_FILTER_ALL              = "PAN_STEP_FILTER_ALL";
    public final static String PAN_STEP_FILTER_TR               = "PAN_STEP_FILTER_TR";
    public final static String PAN_STEP_FILTER_VAR              = "PAN_STEP_FILTER_VAR";
    public final static String PAN_STEP_FILTER_ST               = "PAN_STEP_FILTER_ST";
    public final static String PAN_STEP_FILTER_FL               = "PAN_STEP_FILTER_FL";
    public final static String PAN_STEP_DOMAIN                  = "PAN_STEP_DOMAIN";
    
    // ------------------------------------------------------------------
    // -- GESTION DE L'UNIQUE INSTANCE STATIQUE - SINGLETON
    // ------------------------------------------------------------------
    private static ResViewer _instance = new ResViewer();
    

    /**
     * The single instance is built during class initialisation, so it already exists when any
     * static accessor runs; callers get it typed as the base class.
     */
    public static ResMsgAbstract getInstance() { return _instance; }

    /**
     * The lookup goes through getMsg on the shared instance, so what happens on an unknown key is
     * decided by the base class.
     */
    public static String getString(String key) { return _instance.getMsg(key); }

    /**
     * The arguments are passed on unchanged as the varargs of formatMsg for the message found
     * under key.
     */
    public static String msgFormat(String key, Object... arguments) {
        return _instance.formatMsg(key, arguments);
    }
}
