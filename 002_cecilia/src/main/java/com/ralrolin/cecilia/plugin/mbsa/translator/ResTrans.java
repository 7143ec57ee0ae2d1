/*
 * Supplies localized message text for the translation plugin through one shared instance that is
 * built when the class loads. The static getString and msgFormat calls pass a key to that
 * instance's inherited lookup. The two protected overrides give the ResMsgAbstract base an
 * identifying key and a way to load a ResourceBundle for a given locale. The many public constants
 * are the keys callers pass in, grouped by the section headers below. Each constant's string
 * equals its own field name, and that string, not the field name, is what reaches the lookup.
 */
package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;

//========================================================================
/**
 * Ressources pour le plugin de traduction.
 */
//========================================================================

public class ResTrans extends ResMsgAbstract
{
    /**
     * The constructor is package-private and does nothing, so code outside this package cannot
     * build another instance and must go through getInstance or the static helpers.
     */
    ResTrans(){}
    
    // ###########################################################################
    // Methodes
    // ###########################################################################

    // =========================================================
    /** Cle d'identification des ressources. */
    // =========================================================
    
    protected String getIDKey(){ return "nT";}

    // =========================================================
    /** Creation du bundle pour la langue donnee. */
    // =========================================================
    
    protected ResourceBundle createBundle(Locale lgg)
    {
        // The bundle name comes from the inherited getResourceName. ResourceBundle.getBundle
        // searches the requested locale, then its parent locales, then the default locale. If
        // nothing is found it throws MissingResourceException, which is not caught here.
        return ResourceBundle.getBundle(getResourceName(), lgg);
    }

    // ##########################################################
    /** Traces. */
    // ##########################################################
    static Logger LOG=Logger.getLogger(ResTrans.class.getPackage().getName());

    //############################################################
    // Cles du fichier.
    //############################################################

    // ================ Libelles du plugin principal ============

    public static final String PLUG_TRANS_GENERIC_NAME="PLUG_TRANS_GENERIC_NAME";
    /**
     * Name and description keys come in pairs, one pair per entry in this group. A new entry needs
     * both constants and both keys in the bundle files.
     */
    public static final String PLUG_TRANS_GENERIC_DESC="PLUG_TRANS_GENERIC_DESC";
    public static final String PLUG_TRANS_DATAFLOW_NAME="PLUG_TRANS_DATAFLOW_NAME";
    public static final String PLUG_TRANS_DATAFLOW_DESC="PLUG_TRANS_DATAFLOW_DESC";
    public static final String PLUG_TRANS_JARBYTE_NAME="PLUG_TRANS_JARBYTE_NAME";
    public static final String PLUG_TRANS_JARBYTE_DESC="PLUG_TRANS_JARBYTE_DESC";
    public static final String PLUG_TRANS_MOCARP_NAME="PLUG_TRANS_MOCARP_NAME";
    public static final String PLUG_TRANS_MOCARP_DESC="PLUG_TRANS_MOCARP_DESC";
    public static final String PLUG_TRANS_MEC5_NAME="PLUG_TRANS_MEC5_NAME";
    public static final String PLUG_TRANS_MEC5_DESC="PLUG_TRANS_MEC5_DESC";
    public static final String PLUG_TRANS_OTOOLS_NAME="PLUG_TRANS_OTOOLS_NAME";
    public static final String PLUG_TRANS_OTOOLS_DESC="PLUG_TRANS_OTOOLS_DESC";

    // ========= Libelles des plugin de transformation ==============
    
    public static final String PLUG_STEPPER_TRANS_NAME="PLUG_STEPPER_TRANS_NAME";
    /**
     * Transformation labels follow the same NAME/DESC pairing, with each value spelled exactly
     * like its field.
     */
    public static final String PLUG_STEPPER_TRANS_DESC="PLUG_STEPPER_TRANS_DESC"; 
    public static final String PLUG_COMPILER_TRANS_NAME="PLUG_COMPILER_TRANS_NAME";
    public static final String PLUG_COMPILER_TRANS_DESC="PLUG_COMPILER_TRANS_DESC"; 
    public static final String PLUG_JFSTEPPER_TRANS_NAME="PLUG_JFSTEPPER_TRANS_NAME";
    public static final String PLUG_JFSTEPPER_TRANS_DESC="PLUG_JFSTEPPER_TRANS_DESC"; 
    public static final String PLUG_JFCOMPILER_TRANS_NAME="PLUG_JFCOMPILER_TRANS_NAME";
    public static final String PLUG_JFCOMPILER_TRANS_DESC="PLUG_JFCOMPILER_TRANS_DESC"; 

    // ========= Libelles des plugin commandes ==============

    public static final String PLUG_CMD_SYNTAX_DESC="PLUG_CMD_SYNTAX_DESC";
    /**
     * In this group each DESC constant is declared before its NAME partner. Order has no effect,
     * because only the string values are looked up.
     */
    public static final String PLUG_CMD_SYNTAX_NAME="PLUG_CMD_SYNTAX_NAME";
    public static final String PLUG_CMD_VERIFY_DESC="PLUG_CMD_VERIFY_DESC";
    public static final String PLUG_CMD_VERIFY_NAME="PLUG_CMD_VERIFY_NAME";
    public static final String PLUG_CMD_TRANS_GENERIC_DESC="PLUG_CMD_TRANS_GENERIC_DESC";
    public static final String PLUG_CMD_TRANS_GENERIC_NAME="PLUG_CMD_TRANS_GENERIC_NAME";
    public static final String PLUG_CMD_SHELL_EXEC_DESC="PLUG_CMD_SHELL_EXEC_DESC";
    public static final String PLUG_CMD_SHELL_EXEC_NAME="PLUG_CMD_SHELL_EXEC_NAME";
    public static final String PLUG_CMD_TRANSLATE_DESC="PLUG_CMD_TRANSLATE_DESC";
    public static final String PLUG_CMD_TRANSLATE_NAME="PLUG_CMD_TRANSLATE_NAME";
    public static final String PLUG_CMD_STATISTICS_DESC="PLUG_CMD_STATISTICS_DESC";
    public static final String PLUG_CMD_STATISTICS_NAME="PLUG_CMD_STATISTICS_NAME";


    // ================ Message d'erreur ============

    public static final String DEF_TITLE="DEF_TITLE";
    /**
     * The ERR_ and TRANS_ERROR_ keys name error texts. TranslateGeneric passes TRANS_ERROR_BAN and
     * TRANS_ERROR_LICENSE to its error display. In one case it adds a debug string as an extra
     * argument, so that message's text should allow for an argument.
     */
    public static final String ERR_TRANSLATOR="ERR_TRANSLATOR";
    public static final String ERR_STEPPER_JAVA="ERR_STEPPER_JAVA";
    public static final String ERR_TMP_FILE="ERR_TMP_FILE";
    public static final String TRANS_ERROR_BAN="TRANS_ERROR_BAN";
    public static final String TRANS_ERROR_LICENSE="TRANS_ERROR_LICENSE";

    // ================ Dialogues ============

    public static final String DLG_DEFVALUE="DLG_DEFVALUE";
    /**
     * Dialog keys are grouped by prefix: DLG_PARAMS_SHELL_TRANS_ keys belong to one dialog section
     * and DLG_PARAMS_SHELL_EXE_ keys to another. Keep that prefix when adding keys to a section.
     */
    public static final String DLG_PARAMS_SHELL_TITLE="DLG_PARAMS_SHELL_TITLE";
    public static final String DLG_PARAMS_SHELL_TRANS_TITLE="DLG_PARAMS_SHELL_TRANS_TITLE";
    public static final String DLG_PARAMS_SHELL_TRANS_LST="DLG_PARAMS_SHELL_TRANS_LST";
    public static final String DLG_PARAMS_SHELL_TRANS_KEY="DLG_PARAMS_SHELL_TRANS_KEY";
    public static final String DLG_PARAMS_SHELL_TRANS_DESC="DLG_PARAMS_SHELL_TRANS_DESC";
    public static final String DLG_PARAMS_SHELL_TRANS_PARAM="DLG_PARAMS_SHELL_TRANS_PARAM";
    public static final String DLG_PARAMS_SHELL_TRANS_ERR="DLG_PARAMS_SHELL_TRANS_ERR";
    public static final String DLG_PARAMS_SHELL_EXE_TITLE="DLG_PARAMS_SHELL_EXE_TITLE";
    public static final String DLG_PARAMS_SHELL_EXE_BIN="DLG_PARAMS_SHELL_EXE_BIN";
    public static final String DLG_PARAMS_SHELL_EXE_PATH="DLG_PARAMS_SHELL_EXE_PATH";
    public static final String DLG_PARAMS_SHELL_EXE_ARGS="DLG_PARAMS_SHELL_EXE_ARGS";
    public static final String DLG_PARAMS_SHELL_EXE_JNI="DLG_PARAMS_SHELL_EXE_JNI";
    public static final String DLG_ERROR_TITLE="DLG_ERROR_TITLE";
    public static final String DLG_PARAMS_FORMAT="DLG_PARAMS_FORMAT";
    public static final String DLG_PARAMS_PARAMS="DLG_PARAMS_PARAMS";
    public static final String DLG_PARAMS_PARAMS_ERROR="DLG_PARAMS_PARAMS_ERROR";

    /**
     * The DLG_OPT_JAVAC keys form one group: a heading key followed by PATH, BIN and OPTS entries.
     */
    public static final String DLG_OPT_JAVAC="DLG_OPT_JAVAC";
    public static final String DLG_OPT_JAVAC_PATH="DLG_OPT_JAVAC_PATH";
    public static final String DLG_OPT_JAVAC_BIN="DLG_OPT_JAVAC_BIN";
    public static final String DLG_OPT_JAVAC_OPTS="DLG_OPT_JAVAC_OPTS";

    // ================ Proprietes ============

    public static final String PRV_PLUG_GENERIC_LBL="PRV_PLUG_GENERIC_LBL";
    /**
     * These PRV_ keys are property texts; the PRV_SHELL_ERR_ ones form an error subgroup with the
     * suffixes TRANS, BIN, ARGS and DIR.
     */
    public static final String PRV_PLUG_STATISTICS_LBL="PRV_PLUG_STATISTICS_LBL";
    public static final String PRV_PLUG_SYNTAX_GOOD="PRV_PLUG_SYNTAX_GOOD";
    public static final String PRV_PLUG_VERIFY_GOOD="PRV_PLUG_VERIFY_GOOD";
    public static final String PRV_SHELL_ERR_TRANS="PRV_SHELL_ERR_TRANS";
    public static final String PRV_SHELL_ERR_BIN="PRV_SHELL_ERR_BIN";
    public static final String PRV_SHELL_ERR_ARGS="PRV_SHELL_ERR_ARGS";
    public static final String PRV_SHELL_ERR_DIR="PRV_SHELL_ERR_DIR";

    /**
     * The DLG_PLUGTRANS_ keys are split into two blank-line-separated groups of three and two,
     * though all share one prefix.
     */
    public static final String DLG_PLUGTRANS_FILE="DLG_PLUGTRANS_FILE";
    public static final String DLG_PLUGTRANS_OPTIONS="DLG_PLUGTRANS_OPTIONS";
    public static final String DLG_PLUGTRANS_FORMAT="DLG_PLUGTRANS_FORMAT";

    public static final String DLG_PLUGTRANS_RENAME="DLG_PLUGTRANS_RENAME";
    public static final String DLG_PLUGTRANS_TRACE="DLG_PLUGTRANS_TRACE";

    /**
     * The DLG_OPT_VERIF_ family starts here and runs through the EXPR group. A plain key such as
     * DLG_OPT_VERIF_EXTERN heads each subgroup, and the keys below it extend its name with a
     * suffix.
     */
    public static final String DLG_OPT_VERIF_NONE="DLG_OPT_VERIF_NONE";
    public static final String DLG_OPT_VERIF_WARNING="DLG_OPT_VERIF_WARNING";
    public static final String DLG_OPT_VERIF_ERROR="DLG_OPT_VERIF_ERROR";
    public static final String DLG_OPT_VERIF_CCF="DLG_OPT_VERIF_CCF";
    public static final String DLG_OPT_VERIF_VERIF="DLG_OPT_VERIF_VERIF";
    public static final String DLG_OPT_VERIF_LOCALSIMUL="DLG_OPT_VERIF_LOCALSIMUL";
    public static final String DLG_OPT_VERIF_LOCALSIMUL_STATIC="DLG_OPT_VERIF_LOCALSIMUL_STATIC";
    public static final String DLG_OPT_VERIF_GENERATE_JAVA1="DLG_OPT_VERIF_GENERATE_JAVA1";

    /**
     * The EXTERN subgroup is the largest; some of its keys extend a nested stem, such as the two
     * _LAW_ variants under DLG_OPT_VERIF_EXTERN_LAW.
     */
    public static final String DLG_OPT_VERIF_EXTERN="DLG_OPT_VERIF_EXTERN";
    public static final String DLG_OPT_VERIF_EXTERN_LAW="DLG_OPT_VERIF_EXTERN_LAW";
    public static final String DLG_OPT_VERIF_EXTERN_LAW_ARL="DLG_OPT_VERIF_EXTERN_LAW_ARL";
    public static final String DLG_OPT_VERIF_EXTERN_LAW_MOK="DLG_OPT_VERIF_EXTERN_LAW_MOK";
    public static final String DLG_OPT_VERIF_EXTERN_PARAM="DLG_OPT_VERIF_EXTERN_PARAM";
    public static final String DLG_OPT_VERIF_EXTERN_ATTRIB="DLG_OPT_VERIF_EXTERN_ATTRIB";
    public static final String DLG_OPT_VERIF_EXTERN_NODEPROPERTY="DLG_OPT_VERIF_EXTERN_NODEPROPERTY";
    public static final String DLG_OPT_VERIF_EXTERN_PRIO="DLG_OPT_VERIF_EXTERN_PRIO";
    public static final String DLG_OPT_VERIF_EXTERN_PRIO_DIRAC="DLG_OPT_VERIF_EXTERN_PRIO_DIRAC";
    public static final String DLG_OPT_VERIF_EXTERN_REMARK="DLG_OPT_VERIF_EXTERN_REMARK";
    public static final String DLG_OPT_VERIF_EXTERN_BUCKET="DLG_OPT_VERIF_EXTERN_BUCKET";
    public static final String DLG_OPT_VERIF_EXTERN_PREEMPTIBLE="DLG_OPT_VERIF_EXTERN_PREEMPTIBLE";
    public static final String DLG_OPT_VERIF_EXTERN_PROPERTY="DLG_OPT_VERIF_EXTERN_PROPERTY";
    public static final String DLG_OPT_VERIF_EXTERN_PREDICATE="DLG_OPT_VERIF_EXTERN_PREDICATE";
    public static final String DLG_OPT_VERIF_EXTERN_OBSERVER="DLG_OPT_VERIF_EXTERN_OBSERVER";

    /**
     * EVENT heading plus three option keys; the value strings repeat the suffixes exactly.
     */
    public static final String DLG_OPT_VERIF_EVENT="DLG_OPT_VERIF_EVENT";
    public static final String DLG_OPT_VERIF_EVENT_LAW="DLG_OPT_VERIF_EVENT_LAW";
    public static final String DLG_OPT_VERIF_EVENT_TEMPORISED="DLG_OPT_VERIF_EVENT_TEMPORISED";
    public static final String DLG_OPT_VERIF_EVENT_INSTANTANEOUS="DLG_OPT_VERIF_EVENT_INSTANTANEOUS";

    /**
     * A single-key group with no sub-options.
     */
    public static final String DLG_OPT_VERIF_LOOP="DLG_OPT_VERIF_LOOP";

    /**
     * Another single-key group, kept apart by blank lines like the LOOP key above.
     */
    public static final String DLG_OPT_VERIF_TRANS_CONFLICT="DLG_OPT_VERIF_TRANS_CONFLICT";

    /**
     * GUARD heading followed by two option keys.
     */
    public static final String DLG_OPT_VERIF_GUARD="DLG_OPT_VERIF_GUARD";
    public static final String DLG_OPT_VERIF_GUARD_WITHFLOW="DLG_OPT_VERIF_GUARD_WITHFLOW";
    public static final String DLG_OPT_VERIF_GUARD_TRUE="DLG_OPT_VERIF_GUARD_TRUE";

    /**
     * SYNC heading followed by four option keys.
     */
    public static final String DLG_OPT_VERIF_SYNC="DLG_OPT_VERIF_SYNC";
    public static final String DLG_OPT_VERIF_SYNC_SYNC="DLG_OPT_VERIF_SYNC_SYNC";
    public static final String DLG_OPT_VERIF_SYNC_DIFF="DLG_OPT_VERIF_SYNC_DIFF";
    public static final String DLG_OPT_VERIF_SYNC_CCF="DLG_OPT_VERIF_SYNC_CCF";
    public static final String DLG_OPT_VERIF_SYNC_SOME_SUB="DLG_OPT_VERIF_SYNC_SOME_SUB";

    /**
     * EXPR heading followed by eight option keys, the last group of the DLG_OPT_VERIF_ family.
     */
    public static final String DLG_OPT_VERIF_EXPR="DLG_OPT_VERIF_EXPR";
    public static final String DLG_OPT_VERIF_EXPR_INT="DLG_OPT_VERIF_EXPR_INT";
    public static final String DLG_OPT_VERIF_EXPR_FLOAT="DLG_OPT_VERIF_EXPR_FLOAT";
    public static final String DLG_OPT_VERIF_EXPR_ADDSOU="DLG_OPT_VERIF_EXPR_ADDSOU";
    public static final String DLG_OPT_VERIF_EXPR_MULDIV="DLG_OPT_VERIF_EXPR_MULDIV";
    public static final String DLG_OPT_VERIF_EXPR_MOD="DLG_OPT_VERIF_EXPR_MOD";
    public static final String DLG_OPT_VERIF_EXPR_MINMAX="DLG_OPT_VERIF_EXPR_MINMAX";
    public static final String DLG_OPT_VERIF_EXPR_CRD="DLG_OPT_VERIF_EXPR_CRD";
    public static final String DLG_OPT_VERIF_EXPR_STATE="DLG_OPT_VERIF_EXPR_STATE";

    /**
     * Standalone option key outside the VERIF family.
     */
    public static final String DLG_OPT_MEC_FLATNESS="DLG_OPT_MEC_FLATNESS";

    /**
     * STEPPER heading with three option keys; LOOPMAX_ERR is the error-text companion of LOOPMAX.
     */
    public static final String DLG_OPT_STEPPER="DLG_OPT_STEPPER";
    public static final String DLG_OPT_STEPPER_DETERMINIST="DLG_OPT_STEPPER_DETERMINIST";
    public static final String DLG_OPT_STEPPER_CONFLICT="DLG_OPT_STEPPER_CONFLICT";
    public static final String DLG_OPT_STEPPER_LOOPMAX="DLG_OPT_STEPPER_LOOPMAX";
    public static final String DLG_OPT_STEPPER_LOOPMAX_ERR="DLG_OPT_STEPPER_LOOPMAX_ERR";

    /**
     * Lone key used for reader errors, the last key declared.
     */
    public static final String READER_ERR_DATA="READER_ERR_DATA";

    //############################################################
    /** Definition de l'unique instance. */
    //############################################################
    private static ResTrans _instance = new ResTrans();

    //=========================================================
    /** Methode d'acces a l'instance. */
    //=========================================================

    public  static ResMsgAbstract getInstance()
    {
        // The return type is the ResMsgAbstract base, so callers see only its API. _instance is
        // set by the static initializer and never reassigned in this class, so the result is not
        // null once the class has loaded.
        return _instance;
    }

    //=========================================================
    /** Message associe a la cle. */
    //=========================================================

    public  static String getString(String key)
    {
        // Delegates to the inherited getMsg on the shared instance. What a missing key yields is
        // decided there.
        return _instance.getMsg(key);
    }

    //============================================================
    /** Message associe a la cle, formate avec les arguments. */
    //============================================================

    public static String msgFormat(String key, Object... arguments)
    {
        // The varargs arrive as one Object array. A call with no extra arguments passes an empty
        // array, not null, and formatMsg receives it as is.
        return _instance.formatMsg(key,arguments);
    }
}
