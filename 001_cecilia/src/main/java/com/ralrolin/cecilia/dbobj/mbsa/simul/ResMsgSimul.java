/*
 * Holds the message keys for the simulation screens and dialogs and gives static access to their
 * localized text through one ResMsgSimul instance created at class load. getString returns the
 * text for a key through the inherited getMsg. msgFormat hands extra arguments to the inherited
 * formatMsg to fill a parameterized message. Each key constant's value is its own name, so the
 * constant and the bundle entry share one spelling.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

/**
* Gestion des messages de la simulation
* 
**/


public class ResMsgSimul
    extends ResMsgAbstract     // une abstract clasee ressource
{
     /**
      * Key values must match the bundle entries character for character. Changing a value without
      * changing the bundle breaks the lookup for that key.
      */
     public static final String  DLG_OK                                = "DLG_OK"                          ;
     public static final String  DLG_CLOSE                             = "DLG_CLOSE"                       ;
     public static final String  DLG_CANCEL                    = "DLG_CANCEL"                ;
     public static final String      MSG_TITLE                               = "MSG_TITLE"                           ;
     public static final String  ERR_NO_STEPPER        = "ERR_NO_STEPPER"    ;
     public static final String  ERR_DEBUG_CONFIG      = "ERR_DEBUG_CONFIG"  ;
     public static final String DLG_DEBUG_TITLE = "DLG_DEBUG_TITLE";
     public static final String PAN_EMPTY = "PAN_EMPTY";
     /**
      * PAN_STEP_START and PAN_STEP_START_TTP form a pair. The same stem plus _TTP pattern repeats
      * for STOP, SAVE, EVENT, STATE, INFO and DEBUG below.
      */
     public static final String  PAN_STEP_START = "PAN_STEP_START";
     public static final String  PAN_STEP_START_TTP = "PAN_STEP_START_TTP";
     public static final String PAN_STEP_RESET = "PAN_STEP_RESET";
     public static final String  PAN_STEP_FORWARD                     = "PAN_STEP_FORWARD";
     public static final String  PAN_STEP_BACKWARD         = "PAN_STEP_BACKWARD";
     public static final String  PAN_STEP_NEXT                              = "PAN_STEP_NEXT";
     public static final String  PAN_STEP_STOP                           = "PAN_STEP_STOP";
     public static final String  PAN_STEP_STOP_TTP                   = "PAN_STEP_STOP_TTP" ;
 
     public static final String  PAN_STEP_SAVE            = "PAN_STEP_SAVE";
     public static final String  PAN_STEP_SAVE_TTP  = "PAN_STEP_SAVE_TTP" ;
 
     public static final String  PAN_STEP_EVENT                      = "PAN_STEP_EVENT" ;
     public static final String  PAN_STEP_EVENT_TTP              = "PAN_STEP_EVENT_TTP" ;
     public static final String  PAN_STEP_STATE              = "PAN_STEP_STATE";
     public static final String  PAN_STEP_STATE_TTP              = "PAN_STEP_STATE_TTP" ;
 
     public static final String  PAN_STEP_INFO                       = "PAN_STEP_INFO" ;
          public static final String  PAN_STEP_INFO_TTP   = "PAN_STEP_INFO_TTP" ;

     public static final String  PAN_STEP_DEBUG                = "PAN_STEP_DEBUG" ;
          public static final String  PAN_STEP_DEBUG_TTP   =  "PAN_STEP_DEBUG_TTP"  ;
 
    public static final String  PAN_TITLE_TRANSS     = "PAN_TITLE_TRANSS" ;
    public static final String  PAN_TITLE_STATES        = "PAN_TITLE_STATES" ;
    public static final String  PAN_TITLE_FLOWS   = "PAN_TITLE_FLOWS" ;

    public static final String  PAN_TITLE_TREENODE                 = "PAN_TITLE_TREENODE" ;
    public static final String  PAN_TITLE_TREETRANS    = "PAN_TITLE_TREETRANS" ;
    public static final String  PAN_TITLE_TREESELECT            = "PAN_TITLE_TREESELECT" ;
    public static final String  PAN_TITLE_HISTORY            = "PAN_TITLE_HISTORY" ;
    /**
     * Values are kept exactly as spelled here, such as PAN_TITLE_SHEDULER, because the bundle is
     * looked up by this exact text.
     */
    public static final String  PAN_TITLE_SHEDULER               = "PAN_TITLE_SHEDULER" ;
    public static final String      PAN_TITLE_SEQUENCES         = "PAN_TITLE_SEQUENCES" ;
    public static final String      PAN_SEQSET_IDX             = "PAN_SEQSET_IDX" ;
    public static final String      PAN_SEQSET_PREVIOUS            = "PAN_SEQSET_PREVIOUS" ;
    public static final String      PAN_SEQSET_CURRENT                = "PAN_SEQSET_CURRENT" ;
    public static final String      PAN_SEQSET_NEXT         = "PAN_SEQSET_NEXT" ;
    public static final String      PAN_SEQSET_ACTION_LOAD              = "PAN_SEQSET_ACTION_LOAD" ;
     public static final String      PAN_SEQSET_SAXEXCEPTION   = "PAN_SEQSET_SAXEXCEPTION" ;
     /**
      * Like every key here, this value is used verbatim as the bundle key, spelling included.
      */
     public static final String      PAN_SEQSET_UNKNOW_EVENTS = "PAN_SEQSET_UNKNOW_EVENTS" ;
 
    public static final String      PAN_SEQSET_ACTION_FIRESELECT                      = "PAN_SEQSET_ACTION_FIRESELECT" ;
 
    public static final String      PAN_STEP_IDX                        = "PAN_STEP_IDX" ;
    public static final String      PAN_STEP_NAME               = "PAN_STEP_NAME" ;
    public static final String      PAN_STEP_TR_FIRE                            = "PAN_STEP_TR_FIRE" ;
    public static final String      PAN_STEP_TR_TIME                  = "PAN_STEP_TR_TIME" ;
    public static final String      PAN_STEP_TR_DESC                 = "PAN_STEP_TR_DESC" ;

     public static final String       PAN_STEP_VAR_VALUE    = "PAN_STEP_VAR_VALUE";
    public static final String      PAN_INIT_CONF                        = "PAN_INIT_CONF" ;
 
     // boite de dialogue des événement
    public static final String      DLG_EVT_TITLE                        = "DLG_EVT_TITLE" ;
    public static final String      DLG_EVT_LIST                      = "DLG_EVT_LIST" ;

     public static final String       DLG_STATE_TITLE                    = "DLG_STATE_TITLE";
     public static final String    DLG_STATE_LIST                    = "DLG_STATE_LIST";
     public static final String DLG_STATE_CHANGE        = "DLG_STATE_CHANGE";
 
     public static final String      DLG_SELECT_NAME                   = "DLG_SELECT_NAME";
 
     public static final String      ERR_STATE_DOMAIN              = "ERR_STATE_DOMAIN" ;

      /**
       * These ALTA_SIM keys are plain strings like the rest; nothing in this class ties them to a
       * particular screen.
       */
      public static final String  ALTA_SIM_CREATE_FILE              = "ALTA_SIM_CREATE_FILE"            ;
      public static final String  ALTA_SIM_LOAD_FILE              = "ALTA_SIM_LOAD_FILE"            ;
 
      public static final String  ALTA_SIM_INITIAL_STATE    = "ALTA_SIM_INITIAL_STATE"        ;
      public static final String  ALTA_SIM_GO_INITIAL_STATE    = "ALTA_SIM_GO_INITIAL_STATE"        ;
      public static final String  ALTA_SIM_GO_BACK                = "ALTA_SIM_GO_BACK"        ;
      public static final String  ALTA_SIM_GO_FORWARD    = "ALTA_SIM_GO_FORWARD"        ;
 
      public static final String  ERROR_SAVE_INFO        = "ERROR_SAVE_INFO";
  
     /**
      * Label of the default-values button in DebugPreferencies.
      */
     public static final String  DLG_DEFVALUE       = "DLG_DEFVALUE";

      // préférénciés de la simulation
     public static final String OPT_PANEL_SIMUL_OPTION              = "OPT_PANEL_SIMUL_OPTION";
     /**
      * Check box label for the OPT_ALWAYS_INIT option in DebugPreferencies. OPT_PANEL_SIMUL_OPTION
      * above serves there both as the legend text and as the "plugin.description" answer.
      */
     public static final String OPT_SIMUL_ALWAY_CHOOSE_CONFIG       = "OPT_SIMUL_ALWAY_CHOOSE_CONFIG";
      /**
       * This key labels the cycle count field, and the next key labels the instantaneous check box
       * in DebugPreferencies.
       */
      public static final String OPT_SIMUL_AUTONBR               = "OPT_SIMUL_AUTONBR";
      public static final String OPT_SIMUL_FIRE_AUTO_INSTANTANEOUS     = "OPT_SIMUL_FIRE_AUTO_INSTANTANEOUS";
      /**
       * Returned by DebugPreferencies.getInfo for "plugin.title". The next two keys label the
       * stepper key field and title the stepper group.
       */
      public static final String OPT_SIMUL_TITLE     = "OPT_SIMUL_TITLE";
      public static final String OPT_SYSTEM_STEPPER_CLASSNAME    = "OPT_SYSTEM_STEPPER_CLASSNAME";
      public static final String OPT_SYSTEM_STEPPER_INFO     = "OPT_SYSTEM_STEPPER_INFO";

   /**
    * These save-related keys, like the rest, are resolved only through getString or msgFormat on
    * the shared instance.
    */
   public static final String SIMUL_SAVE_CONFIG_ALREADY_EXIST    = "SIMUL_SAVE_CONFIG_ALREADY_EXIST";

    public static final String SIMUL_SAVE_CONFIG_ALREADY_EXIST_2     = "SIMUL_SAVE_CONFIG_ALREADY_EXIST_2";

    public static final String SIMUL_SAVE_EDIT_ONLY_CHANGE     = "SIMUL_SAVE_EDIT_ONLY_CHANGE";

     public static final String SIMUL_SAVE_EDIT_TO_CONFIG     = "SIMUL_SAVE_EDIT_TO_CONFIG";

     public static final String SIMUL_SAVE_EDIT_TO_FILE     = "SIMUL_SAVE_EDIT_TO_FILE";
 
    /**
     * classe de ressource static non instanciable
     */
    ResMsgSimul()
        {}

    /**
     * retourne le nom de la clé de la bundle associée à cette classe ressource
     */
    protected String getIDKey()
        {
        // Value returned to the base class as this resource's key.
        return "oD";
        }

    /**
     * construit le bundle pour cette application
     *
     @param lgg  : langue du bundle ,  sert à la recherche du bon bundle
     */
    protected ResourceBundle createBundle(Locale lgg)
        {    // construit un bundle en fonction du nom de la ressource (getResourceName) et du code de la langue
        // ResourceBundle.getBundle throws MissingResourceException when no bundle is found for the
        // name and locale.
        return ResourceBundle.getBundle(getResourceName(), lgg);
        }

    /**
     * Initialized when the class loads, so the static helpers below always find it set.
     */
    private static ResMsgSimul _instance                  = new ResMsgSimul();

    /**
     * retourne l'unique instance dépositaire de la bundle de ressource
     */
    public static ResMsgAbstract getInstance()
        {
        // Returns the shared instance typed as the base class.
        return _instance;
        }

    // raccourci commun à tous les affichages
    public static String getString(String key)
        {
        // Delegates to the shared instance. DebugPreferencies calls this for every label, title
        // and legend it takes from this class.
        return _instance.getMsg(key);
        }

    // raccourci pour formater un message 
    public static String msgFormat(String key, Object... arguments)
        {
        // The arguments reach formatMsg as one varargs array; a call with no arguments passes an
        // empty array.
        return _instance.formatMsg(key, arguments);
        }
}
