package com.ralrolin.cecilia.dbobj;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Internalisation of base lib.
 * 
 */
public class ResMsgObj extends ResMsgAbstract {

// ====================================================================================================

    /** Creation of a FMEA generator root node  */
    public static final String TITLE_GEN_CREATE_ROOT = "TITLE_GEN_CREATE_ROOT";
    /** Creation of a system equipment family (ie : IRC, ACMS, ...)  */
    public static final String TITLE_GEN_CREATE_FAMILY = "TITLE_GEN_CREATE_FAMILY";
    /** Creation of a system equipment sub-family (ie : could be equipments for WPR chapter */
    public static final String TITLE_GEN_CREATE_SUBFAMILY = "TITLE_GEN_CREATE_SUBFAMILY";
    /** Creation of a model or an equipment */
    public static final String TITLE_GEN_CREATE_MODEL = "TITLE_GEN_CREATE_MODEL";
    /** Creation of a version */
    public static final String TITLE_GEN_CREATE_VERSION = "TITLE_GEN_CREATE_VERSION";
    /** Creation of a FMEA equipment family (ie : equipment event/laws family) */
    public static final String TITLE_GEN_CREATE_FAMILY_EQUIPMENT = "TITLE_GEN_CREATE_FAMILY_EQUIPMENT";
    /** Creation of a FMEA function family (ie : system function/laws family) */
    public static final String TITLE_GEN_CREATE_FAMILY_FUNCTION = "TITLE_GEN_CREATE_FAMILY_FUNCTION";
    /** Creation of a FMEA defect family (ie : equipment event/laws family) */
    public static final String TITLE_GEN_CREATE_FAMILY_DEFECT = "TITLE_GEN_CREATE_FAMILY_DEFECT";
    /** Creation of a FMEA Events model  */
    public static final String TITLE_GEN_CREATE_EVENTS_MODEL = "TITLE_GEN_CREATE_EVENTS_MODEL";
    /** Creation of a FMEA CCF model  */
    public static final String TITLE_GEN_CREATE_CCF_MODEL = "TITLE_GEN_CREATE_CCF_MODEL";
    /** Creation of an attribute */
    public static final String TITLE_GEN_CREATE_ATTRIBUTE = "TITLE_GEN_CREATE_ATTRIBUTE";
    /** Creation of an input/output parameter (application object) of a function or an application */
    public static final String TITLE_GEN_CREATE_PARAMETER = "TITLE_GEN_CREATE_PARAMETER";
    /** Creation of an system / software application */
    public static final String TITLE_GEN_CREATE_APPLICATION = "TITLE_GEN_CREATE_APPLICATION";
    /** Creation of an author */
    public static final String TITLE_GEN_CREATE_AUTHOR = "TITLE_GEN_CREATE_AUTHOR";
    /** Creation of a substantiation item */
    public static final String TITLE_GEN_CREATE_SUBSTANTIATION = "TITLE_GEN_CREATE_SUBSTANTIATION";
    /** Creating an enumeration */
    public static final String TITLE_GEN_CREATE_ENUM = "TITLE_GEN_CREATE_ENUM";    
    /** Creating an enumeration value */
    public static final String TITLE_GEN_CREATE_RECORD = "TITLE_GEN_CREATE_RECORD";      
    /** Creating a project */
    public static final String TITLE_GEN_CREATE_PROJECT = "TITLE_GEN_CREATE_PROJECT";
    /** Creating a system folder */
    public static final String TITLE_GEN_CREATE_SYSTEM = "TITLE_GEN_CREATE_SYSTEM";
    /** Creating a fault tree */
    public static final String TITLE_GEN_CREATE_TREE = "TITLE_GEN_CREATE_TREE";
    /** Creating a BDD block diagram */
    public static final String TITLE_GEN_CREATE_BEQ = "TITLE_GEN_CREATE_BEQ";
    /** TITLE for DAG creation in case of label */
    public static final String TITLE_GEN_CREATE_DSF = "TITLE_GEN_CREATE_DSF";
    /** Creating a FMEA */
    public static final String TITLE_GEN_CREATE_FMEA = "TITLE_GEN_CREATE_FMEA";


// ====================================================================================================

    public static final String ACTION_ADD_ENUM_MENU = "ACTION_ADD_ENUM_MENU";
    /**
     * Each constant's value is identical to its name because the value is the lookup key in the
     * resource bundle. Renaming a value without renaming the matching bundle entry breaks that
     * message's lookup.
     */
    public static final String ACTION_ADD_ENUM_TTIP = "ACTION_ADD_ENUM_TTIP";
    /**
     * MENU keys hold the menu text for an action, and TTIP keys hold the tooltip text for the same
     * action.
     */
    public static final String ACTION_ADD_LINK_MENU = "ACTION_ADD_LINK_MENU";
    public static final String ACTION_ADD_LINK_TTIP = "ACTION_ADD_LINK_TTIP";
    /**
     * Keys are looked up as plain strings, so two constants with the same value would return the
     * same message.
     */
    public static final String ACTION_ADD_MODEL_MENU = "ACTION_ADD_MODEL_MENU";
    public static final String ACTION_ADD_MODEL_TTIP = "ACTION_ADD_MODEL_TTIP";
    /**
     * Key for the menu text of the add-tree action.
     */
    public static final String ACTION_ADD_TREE_MENU = "ACTION_ADD_TREE_MENU";
    public static final String ACTION_ADD_TREE_TTIP = "ACTION_ADD_TREE_TTIP";
    /**
     * Key for the menu text of the add-DSF action.
     */
    public static final String ACTION_ADD_DSF_MENU = "ACTION_ADD_DSF_MENU";
    public static final String ACTION_ADD_DSF_TTIP = "ACTION_ADD_DSF_TTIP";
    /**
     * Key for the menu text of the add-FMEA action.
     */
    public static final String ACTION_ADD_FMEA_MENU = "ACTION_ADD_FMEA_MENU";
    public static final String ACTION_ADD_FMEA_TTIP = "ACTION_ADD_FMEA_TTIP";

    /** Generic action: shows item properties*/
    public static final String ACTION_PROP_TTIP = "ACTION_PROP_TTIP";
    /**
     * Generic action keys. Most of them exist only as tooltips, and only expand and collapse also
     * have a menu key.
     */
    public static final String ACTION_REFRESH_TTIP = "ACTION_REFRESH_TTIP";
    public static final String ACTION_EXPAND_MENU = "ACTION_EXPAND_MENU";
    public static final String ACTION_EXPAND_TTIP = "ACTION_EXPAND_TTIP";
    public static final String ACTION_COLLAPSE_MENU = "ACTION_COLLAPSE_MENU";
    public static final String ACTION_COLLAPSE_TTIP = "ACTION_COLLAPSE_TTIP";
    /**
     * The tooltip keys for save, freeze, export and anonymize each pair with an action defined
     * elsewhere.
     */
    public static final String ACTION_SAVE_TTIP = "ACTION_SAVE_TTIP";
    public static final String ACTION_FREEZE_TTIP = "ACTION_FREEZE_TTIP";
    public static final String ACTION_EXPORT_TTIP = "ACTION_EXPORT_TTIP";
    public static final String ACTION_ANONYMIZE_TTIP = "ACTION_ANONYMIZE_TTIP";
    /** Display two items in a specialized dialog */
    public static final String ACTION_COMPARE_TWO_OBJECTS = "ACTION_COMPARE_TWO_OBJECTS";

// ====================================================================================================

// ====================================================================================================
// internalisation of stored messages (dbobjobjlock)

   /** Erreur: le verrou sur votre objet a été désactivé. \\ 
       Contactez l'administrateur pour plus de précisions. */
    public static final String MSG_OBJ_ERR_LOCK = "MSG_OBJ_ERR_LOCK";
    /** Erreur: un problème est survenu lors du déblocage de votre objet. \\
        Contactez l'administrateur pour plus de précisions */
    public static final String MSG_OBJ_ERR_UNLOCK = "MSG_OBJ_ERR_UNLOCK";
    /**
     * Shown when an object is already locked. It sits alongside MSG_OBJ_INFO_LOCKBYUSER in the
     * lock message group.
     */
    public static final String MSG_OBJ_ERR_ISLOCKED = "MSG_OBJ_ERR_ISLOCKED";
    /** Modifier n'est pas possible: vous avez déjà modifié cet objet. Il faut d'abord le sauvegarder ou l'annuler */
    public static final String MSG_OBJ_ERR_ISEDITED = "MSG_OBJ_ERR_ISEDITED";
    /** Verifier n'est pas possible: cet object est gelé */
    public static final String MSG_OBJ_ERR_ISFREEZE = "MSG_OBJ_ERR_ISFREEZE";
    /** Cet objet est verrouillé par l'utilisateur */    
    public static final String MSG_OBJ_INFO_LOCKBYUSER = "MSG_OBJ_INFO_LOCKBYUSER";
    /** Edition impossible: vous n'avez pas les droits ou l'objet n'est pas verrouill&eacute; */
    public static final String MSG_OBJ_ERR_ACCESS_WRITE = "MSG_OBJ_ERR_ACCESS_WRITE";
    /** Il faut les droits d'&eacute;dition pour passer un objet en phase de travail. Contacter l'administrateur */
    public static final String MSG_OBJ_ERR_ACCESS_ADMIN_REQUIRED = "MSG_OBJ_ERR_ACCESS_ADMIN_REQUIRED";
    /** Vous n'avez pas les droits d'acc&egrave;s sur cet objet */
    public static final String MSG_OBJ_ERR_ACCESS_NO = "MSG_OBJ_ERR_ACCESS_NO";
    /** Un probleme apparait lors de la suppression de donnees: */
    public static final String MSG_OBJMOD_ERR_DELETE = "MSG_OBJMOD_ERR_DELETE";

// ====================================================================================================
// internalisation of stored messages (dbnodefolder)

    /** Label d'edition: message that tells that element is already present */
    public static final String MSG_FOL_ALREADY_CHILD = "MSG_FOL_ALREADY_CHILD";
    /** message that tells that element is already present with another empty name */
    public static final String MSG_FOL_ALREADY_CHILD_WITH_ANOTHER_FLAG = "MSG_FOL_ALREADY_CHILD_WITH_ANOTHER_FLAG";
    /** exception que l'on ne peut pas creer */ 
    public static final String MSG_FOL_ERR_CREATE = "MSG_FOL_ERR_CREATE";
    /** erreur que l'on est en lecture seule */
    public static final String MSG_FOL_ERR_ACCESS = "MSG_FOL_ERR_ACCESS";
    /** Un probleme apparait lors de la suppression des dossiers: */
    public static final String MSG_FOL_ERR_DELETE = "MSG_FOL_ERR_DELETE";
    /** erreur seulement les dossier et items vides */
    public static final String MSG_FOL_ERR_NOTEMPTY = "MSG_FOL_ERR_NOTEMPTY";
    /** erreur en cas de suppression d'un objet utilise */
    public static final String MSG_FOL_ERR_ISUSED = "MSG_FOL_ERR_ISUSED";
    /** message pour indiquer que cette liste n'a pas ete importee cause de  gel */
    public static final String MSG_FOL_FREEZE_CONFIRM_LIST = "MSG_FOL_FREEZE_CONFIRM_LIST";    
    /** message pour indiquer que cette liste n'a pas ete importee cause de  gel */
    public static final String MSG_FOL_FREEZE_CONFIRM = "MSG_FOL_FREEZE_CONFIRM";
    /** message de confirmation de suppression d'un element non vide ou non */
    public static final String MSG_FOL_DELETE_CONFIRM_ONE = "MSG_FOL_DELETE_CONFIRM_ONE";
    /** message de confirmation de suppression d'un element non vide ou non */
    public static final String MSG_FOL_DELETE_CONFIRM_MORE = "MSG_FOL_DELETE_CONFIRM_MORE";
    /** message d'information pour le "Where used" */
    public static final String MSG_FOL_WHERE_USED = "MSG_FOL_WHERE_USED";
    /** message d'information pour le degellage d'un objet ou dossier */
    public static final String MSG_FOLDER_UNFREEZE_ASK_FOLDER = "MSG_FOLDER_UNFREEZE_ASK_FOLDER";
    /** message d'information pour le degellage d'un objet ou dossier */
    public static final String MSG_FOLDER_UNFREEZE_ASK_FOR_DEPENDENCIES = "MSG_FOLDER_UNFREEZE_ASK_FOR_DEPENDENCIES";

// ====================================================================================================

    /** Message d'erreur empty name, cela n'est pas autorise */
    public static final String MSG_ERR_VERIFY_NAME = "MSG_ERR_VERIFY_NAME";
    /** Message d'erreur sur la verification des versions (gel) */
    public static final String MSG_ERR_VERIFY_VERSION = "MSG_ERR_VERIFY_VERSION";
    /** Message d'erreur sur la verification des versions (gel) */
    public static final String MSG_ERR_VERIFY_VERSION_TREE = "MSG_ERR_VERIFY_VERSION_TREE";
    /** Message d'erreur sur la verification des versions (gel) */
    public static final String MSG_ERR_VERIFY_VERSION_REF = "MSG_ERR_VERIFY_VERSION_REF";

// ====================================================================================================

// Internalisation LDialogAttribute.java
    /** Label du champ operator / valeur par defaut du nom de l'operator d'un attribut */
    public static final String ATTRIBUTE_OPERATOR = "ATTRIBUTE_OPERATOR";
    /** label du champ type / valeur par defaut du nom du type d'un attribut */
    public static final String ATTRIBUTE_TYPE = "ATTRIBUTE_TYPE";
    /** Texte du type d'un attribut: Alias correspond a une formule dans le FRB qui calcule l'expression */
    public static final String ATTRIBUTE_TYPE_ALIAS = "ATTRIBUTE_TYPE_ALIAS";
    /** Texte du type d'un attribut: Number nombre correspond a une fonction, constante ou project en FRB */
    public static final String ATTRIBUTE_TYPE_NUMBER = "ATTRIBUTE_TYPE_NUMBER";
    /** Texte du type d'un attribut: String correspond a un operator/attribut dans le FRB */
    public static final String ATTRIBUTE_TYPE_STRING = "ATTRIBUTE_TYPE_STRING";
    /** Texte du type d'un attribut: "Enumeration texte correspond a des string predefinis */
    public static final String ATTRIBUTE_TYPE_ENUM = "ATTRIBUTE_TYPE_ENUM";
    /** Label du champ value / valeur par defaut du nom de la propriete de la valeur d'un attribut */
    public static final String ATTRIBUTE_VALUE = "ATTRIBUTE_VALUE";

// ====================================================================================================

    /** Prefix pour indiquer l'importance du Cut Confidence MIF Mean High Importance Factor importance factor */
    public static final String COMPUTE_IP_CC = "COMPUTE_IP_CC";
    /** Prefix pour indiquer l'importance du Cut Importance MIF Mean High Importance Factor importance factor */
    public static final String COMPUTE_IP_CIF = "COMPUTE_IP_CIF";
    /** Prefix pour indiquer l'importance du Cutsets CIF Cut Importance Factor importance factor */
    public static final String COMPUTE_IP_CP = "COMPUTE_IP_CP";
    /** Prefix pour indiquer l'importance du Differential importance (dF/dP) importance factor */
    public static final String COMPUTE_IP_DIF = "COMPUTE_IP_DIF";
    /** Prefix pour indiquer l'importance du Mean High Importance Factor */
    public static final String COMPUTE_IP_MIF = "COMPUTE_IP_MIF";   
    /** Prefix pour indiquer l'importance du Probabilité of Composant */
    public static final String COMPUTE_IP_PC = "COMPUTE_IP_PC";
    /** Prefix pour indiquer l'importance du Raw RAW Risk Achievement Worth  */
    public static final String COMPUTE_IP_RAW = "COMPUTE_IP_RAW";
    /** Prefix pour indiquer l'importance du Reduction Factor Raw RAW Risk Reduction Worth IP */
    public static final String COMPUTE_IP_RRW = "COMPUTE_IP_RRW";

// ====================================================================================================

    /** Titre de la frame pour edition les evenements d'une loi */    
    public static final String TITLE_EVENTS = "TITLE_EVENTS";
    /** add attribute title*/
    public static final String TITLE_ATTRIBUTE_ADD = "TITLE_ATTRIBUTE_ADD";
    /** edit attribute title*/
    public static final String TITLE_ATTRIBUTE_EDIT = "TITLE_ATTRIBUTE_EDIT";
    /** attribute selection error message */
    public static final String MSG_ERR_ATTR_SELECT = "MSG_ERR_ATTR_SELECT";

    /**
     * Messages raised while reading event models. The RAW keys cover raw-format input.
     */
    public static final String MSG_XML_MODEL_EVENT_READ = "MSG_XML_MODEL_EVENT_READ";
    public static final String MSG_RAW_IDMIGRATION_UNKNOWN = "MSG_RAW_IDMIGRATION_UNKNOWN";
    public static final String MSG_RAW_EVENT_UNKNOWN = "MSG_RAW_EVENT_UNKNOWN";
    public static final String MSG_RAW_EVENT_READ = "MSG_RAW_EVENT_READ";
    /**
     * The WITH_EVT variants of a key are kept apart from the plain variants so the message can
     * carry the event concerned.
     */
    public static final String MSG_RAW_ATTRIB_UNKNOWN_WITH_EVT = "MSG_RAW_ATTRIB_UNKNOWN_WITH_EVT";
    public static final String MSG_RAW_ATTRIB_READ_WITH_EVT = "MSG_RAW_ATTRIB_READ_WITH_EVT";
    public static final String MSG_RAW_ATTRIB_FORMAT_WITH_EVT = "MSG_RAW_ATTRIB_FORMAT_WITH_EVT";
    /**
     * Plain variant of the unknown-attribute message, used without event context.
     */
    public static final String MSG_RAW_ATTRIB_UNKNOWN = "MSG_RAW_ATTRIB_UNKNOWN";
    public static final String MSG_RAW_ATTRIB_READ = "MSG_RAW_ATTRIB_READ";
    /**
     * Shown when an attribute read from raw input does not match its event.
     */
    public static final String MSG_RAW_ATTRIB_UNCOMPATIBLE_WITH_EVT = "MSG_RAW_ATTRIB_UNCOMPATIBLE_WITH_EVT";

    /**
     * Errors from database model loading: attribute format, XML enumerations, laws, and raw event
     * ids.
     */
    public static final String MSG_ERR_DBMOD_ATTRIB_FRB_FORMAT = "MSG_ERR_DBMOD_ATTRIB_FRB_FORMAT";
    public static final String MSG_ERR_DBMOD_ATTRIB_XML_ENUM_ERR = "MSG_ERR_DBMOD_ATTRIB_XML_ENUM_ERR";
    public static final String MSG_ERR_DBMOD_ATTRIB_XML_ENUM_CONTAIN = "MSG_ERR_DBMOD_ATTRIB_XML_ENUM_CONTAIN";
    /**
     * Error keys for a law that has no distribution or no manager.
     */
    public static final String MSG_ERR_DBMOD_LAW_NO_DISTRIB = "MSG_ERR_DBMOD_LAW_NO_DISTRIB";
    public static final String MSG_ERR_DBMOD_LAW_NO_MANAGER = "MSG_ERR_DBMOD_LAW_NO_MANAGER";
    public static final String MSG_ERR_DBMOD_EVENT_RAW_FORMAT = "MSG_ERR_DBMOD_EVENT_RAW_FORMAT";
    /**
     * Error keys for an unknown raw event id, or an id that belongs to the wrong family.
     */
    public static final String MSG_ERR_DBMOD_EVENT_RAW_ID_UNKNOWN = "MSG_ERR_DBMOD_EVENT_RAW_ID_UNKNOWN";
    public static final String MSG_ERR_DBMOD_EVENT_RAW_ID_FAMILY = "MSG_ERR_DBMOD_EVENT_RAW_ID_FAMILY";

    /**
     * Errors when reading attribute lists from XML.
     */
    public static final String MSG_ERR_DBMOD_ATTRIBS_XML_READ = "MSG_ERR_DBMOD_ATTRIBS_XML_READ";
    public static final String MSG_ERR_DBMOD_ATTRIBS_XML_VALUE = "MSG_ERR_DBMOD_ATTRIBS_XML_VALUE";

    /** Message d'erreur pour indiquer que l'enumeration est vide: warning */
    public static final String DBATTRIB_ENUM_EMPTY = "DBATTRIB_ENUM_EMPTY";

    /**
     * Keys for the attribute-values dialog: its title and its add and create errors.
     */
    public static final String DBATTRIB_VALUES_TITLE = "DBATTRIB_VALUES_TITLE";
    public static final String DBATTRIB_VALUES_ERROR_ADD = "DBATTRIB_VALUES_ERROR_ADD";
    public static final String DBATTRIB_VALUES_ERROR_CREATE = "DBATTRIB_VALUES_ERROR_CREATE";

    /** Cette loi n'est pas exportée vers le dessin (XFMEA) ou l'environnement (ERMES), 
     *  elle est utilisée comme triggerings et/ou troubleshootings mais sans avoir été créée.
      * Utilisez les boutons <Créer loi> ou <Supprimer triggerings et/ou troubleshootings> pour régler le problème. */
    public static final String MSG_EVENT_LAWISNOTEXP = "MSG_EVENT_LAWISNOTEXP";

    /**
     * Shown when an export has nothing to write.
     */
    public static final String MSG_EXPORT_EMPTY = "MSG_EXPORT_EMPTY";

    /**
     * Folder update, import and paste errors. IMPORT_EXCEPTION and PASTE_EXCEPTION keep the two
     * operations apart in the messages shown.
     */
    public static final String MSG_ERR_DB_FOL_UPDATE = "MSG_ERR_DB_FOL_UPDATE";
    public static final String MSG_ERR_DB_FOL_IMPORT_CONVERT = "MSG_ERR_DB_FOL_IMPORT_CONVERT";
    public static final String MSG_ERR_DB_FOL_IMPORT_UPDATE_XML = "MSG_ERR_DB_FOL_IMPORT_UPDATE_XML";
    public static final String MSG_ERR_DB_FOL_IMPORT_EXCEPTION = "MSG_ERR_DB_FOL_IMPORT_EXCEPTION";
    public static final String MSG_ERR_DB_FOL_PASTE_EXCEPTION = "MSG_ERR_DB_FOL_PASTE_EXCEPTION";
    /**
     * Generic warning key in the folder database message group.
     */
    public static final String MSG_ERR_DB_WARNING = "MSG_ERR_DB_WARNING"; 
    public static final String MSG_ERR_DB_FOL_DESCRIPTION = "MSG_ERR_DB_FOL_DESCRIPTION";

    /**
     * Filter choices for the import result view: errors, true conflicts, conflicts, or everything.
     */
    public static final String LBL_IMPORT_CHOICE_ERRORS = "LBL_IMPORT_CHOICE_ERRORS";
    public static final String LBL_IMPORT_CHOICE_TRUECONFLICTS = "LBL_IMPORT_CHOICE_TRUECONFLICTS";
    public static final String LBL_IMPORT_CHOICE_CONFLICTS = "LBL_IMPORT_CHOICE_CONFLICTS";
    public static final String LBL_IMPORT_CHOICE_ALL = "LBL_IMPORT_CHOICE_ALL";
    /**
     * Counter labels for the import result, showing errors, imported items and conflicts.
     */
    public static final String LBL_IMPORT_NBR_ERROR = "LBL_IMPORT_NBR_ERROR";
    public static final String LBL_IMPORT_NBR_IMPORT = "LBL_IMPORT_NBR_IMPORT";
    public static final String LBL_IMPORT_NBR_CONFLICT = "LBL_IMPORT_NBR_CONFLICT";
    /**
     * Keys for an import error and for the case where nothing was imported.
     */
    public static final String ERR_IMPORT_ERROR = "ERR_IMPORT_ERROR";
    public static final String ERR_IMPORT_NOIMPORT = "ERR_IMPORT_NOIMPORT";
    /**
     * Tooltips for moving between entries and for choosing either the imported side or the local
     * side.
     */
    public static final String LBL_IMPORT_TOOLTIP_NAV_NEXT = "LBL_IMPORT_TOOLTIP_NAV_NEXT";
    public static final String LBL_IMPORT_TOOLTIP_NAV_PREVIOUS = "LBL_IMPORT_TOOLTIP_NAV_PREVIOUS";
    public static final String LBL_IMPORT_TOOLTIP_SELECT_IMPORT = "LBL_IMPORT_TOOLTIP_SELECT_IMPORT";
    public static final String LBL_IMPORT_TOOLTIP_SELECT_LOCAL = "LBL_IMPORT_TOOLTIP_SELECT_LOCAL";
    /**
     * Label for the local preferences used during import.
     */
    public static final String LBL_IMPORT_LOCAL_PREFERENCES = "LBL_IMPORT_LOCAL_PREFERENCES";

    /**
     * Error key for the description form.
     */
    public static final String MSG_ERR_DESCRIPTION_FRM = "MSG_ERR_DESCRIPTION_FRM";

    /**
     * Error key for an empty law.
     */
    public static final String MSG_ERR_LAW_EMPTY = "MSG_ERR_LAW_EMPTY";

    // Internalisation de la fenetre d'edition d'un object de type eventmodel
    public final static String MODEL_EDIT_EVENT_INSPECTED_PERIODICITY = "MODEL_EDIT_EVENT_INSPECTED_PERIODICITY";
    /**
     * Belongs with the inspected-periodicity key above it in the event model edit window.
     */
    public final static String MODEL_EDIT_EVENT_EXPOSURE_TIME = "MODEL_EDIT_EVENT_EXPOSURE_TIME";

    /**
     * Conflict dialog keys. The three CHOICE keys are the options: skip the item, update it, or
     * create a new version.
     */
    public final static String TITLE_CONFLICT = "TITLE_CONFLICT";
    public final static String MSG_CONFLICT_QUESTION = "MSG_CONFLICT_QUESTION";
    public final static String MSG_CONFLICT_CHOICE_NOTIMPORT = "MSG_CONFLICT_CHOICE_NOTIMPORT";
    public final static String MSG_CONFLICT_CHOICE_UPDATE = "MSG_CONFLICT_CHOICE_UPDATE";
    public final static String MSG_CONFLICT_CHOICE_NEWVERSION = "MSG_CONFLICT_CHOICE_NEWVERSION";

    /**
     * Image errors for import, saving to the database, and unsupported format.
     */
    public static final String ERR_IMAGE_NOTIMPORT = "ERR_IMAGE_NOTIMPORT";
    public static final String ERR_IMAGE_SAVE_DATABASE = "ERR_IMAGE_SAVE_DATABASE";
    public final static String ERR_IMAGE_FORMAT = "ERR_IMAGE_FORMAT";

    /**
     * Error key for an empty FMEA model.
     */
    public final static String ERR_FMEA_MODEL_EMPTY = "ERR_FMEA_MODEL_EMPTY";
    /**
     * Error key for a comment that is never closed in code text.
     */
    public final static String ERR_CODE_UNCLOSED_COMMENT = "ERR_CODE_UNCLOSED_COMMENT";

// ====================================================================================================

    /** Label de la boite de dialogue */
    public static final String DLG_AVERAGEFLIGHT_LABEL = "DLG_AVERAGEFLIGHT_LABEL";

    /** Retour: type of hours */
    public static final String DLG_AVERAGEFLIGHT_SELECT = "DLG_AVERAGEFLIGHT_SELECT";

    /** Bouton d'export via fichier XML */
    public static final String DLG_AVERAGEFLIGHT_EXPORT = "DLG_AVERAGEFLIGHT_EXPORT";

    /** Label de la boite de dialogue */
    public static final String DLG_LATENTPROBABILITY_LABEL = "DLG_LATENTPROBABILITY_LABEL";

    /** Retour: -->type of hours */
    public static final String DLG_LATENTPROBABILITY_TYPE = "DLG_LATENTPROBABILITY_TYPE";

    /** Boite de dialogue driving attribute: Choix du type d'attribute a afficher */
    public static final String DLG_ATTRIBUTEDRIVEAVG_SELECT = "DLG_ATTRIBUTEDRIVEAVG_SELECT";

    /** Boite de dialogue driving attribute: info pour la definition de la matrice de risque */
    public static final String DLG_ATTRIBUTEDRIVEAVG_DEFINERISKMATRIX = "DLG_ATTRIBUTEDRIVEAVG_DEFINERISKMATRIX";

    /** Label du bouton selection d'un attribut pour un dessin */
    public static final String DLG_ATTRIBUTEDRIVEAVG_ATTRIBUTESEL = "DLG_ATTRIBUTEDRIVEAVG_ATTRIBUTESEL";

    /** Label du bouton Save de driving attribute */
    public static final String DLG_ATTRIBUTEDRIVEAVG_ATTRIBUTESAVE = "DLG_ATTRIBUTEDRIVEAVG_ATTRIBUTESAVE";

    /** Label du bouton Load de driving attribute */
    public static final String DLG_ATTRIBUTEDRIVEAVG_ATTRIBUTELOAD = "DLG_ATTRIBUTEDRIVEAVG_ATTRIBUTELOAD";

    /** Label du bouton pour ajouter une colonne a la matrice */
    public static final String DLG_ATTRIBUTEDRIVEAVG_VERSIONADD = "DLG_ATTRIBUTEDRIVEAVG_VERSIONADD";

    /** Titre de la fenetre de parametrage d'une version */
    public static final String DLG_ATTRIBUTEDRIVEAVG_VERSIONADD_TITLE = "DLG_ATTRIBUTEDRIVEAVG_VERSIONADD_TITLE";

    /** Label du bouton pour supprimer une colonne de la matrice */
    public static final String DLG_ATTRIBUTEDRIVEAVG_VERSIONDEL = "DLG_ATTRIBUTEDRIVEAVG_VERSIONDEL";

    /** Label de la zone d'affichage du risque */
    public static final String DLG_ATTRIBUTEDRIVEAVG_RISK = "DLG_ATTRIBUTEDRIVEAVG_RISK";

    /**
     * Parameter label for the driving attribute dialog.
     */
    public static final String DLG_ATTRIBUTEDRIVEAVG_PARAM = "DLG_ATTRIBUTEDRIVEAVG_PARAM";

    /**
     * Risk mode labels: default, maximum and average.
     */
    public static final String DLG_RISK_DEFAULT = "DLG_RISK_DEFAULT";
    public static final String DLG_RISK_MAX = "DLG_RISK_MAX";
    public static final String DLG_RISK_AVG = "DLG_RISK_AVG";

// ====================================================================================================

    /** Boite de dialogue: Exception qu'il faut ajouter une critcite n'est deja definit =>criticity already define */
    public static final String DLG_CRITICITY_ERR_ALREADY = "DLG_CRITICITY_ERR_ALREADY";

    /** Label pour le titre de la boite de dialogue */
    public static final String DLG_CRITICITY_TITLE = "DLG_CRITICITY_TITLE";

    /** Label pour selection du type lsr DAL Driving Attribute Level */
    public static final String DLG_CRITICITY_LSR_L = "DLG_CRITICITY_LSR_L";

    /** Label des entetes d'ecriture pour la severity */
    public static final String DLG_CRITICITY_LSR_E = "DLG_CRITICITY_LSR_E";

    /** Label des entetes d'ecriture pour la probabilityability */
    public static final String DLG_CRITICITY_PROBA = "DLG_CRITICITY_PROBA";

    /** Label des entetes d'ecriture pour l'order */
    public static final String DLG_CRITICITY_ORDER = "DLG_CRITICITY_ORDER";

// ====================================================================================================

    /** Type de probabilite: aucune */
    public static final String DLG_PARAM_TYPE_NONE = "DLG_PARAM_TYPE_NONE";

    /** Type de probabilite: bdd */
    public static final String DLG_PARAM_TYPE_BDD = "DLG_PARAM_TYPE_BDD";

    /** Type de probabilite: MCS */
    public static final String DLG_PARAM_TYPE_MCS = "DLG_PARAM_TYPE_MCS";

    /** Type de probabilite: ARP 1 */
    public static final String DLG_PARAM_TYPE_ARP1 = "DLG_PARAM_TYPE_ARP1";

    /** Type de probabilite: ARP 2 */
    public static final String DLG_PARAM_TYPE_ARP2 = "DLG_PARAM_TYPE_ARP2";

    /** Type de probabilite: ARP 3 */
    public static final String DLG_PARAM_TYPE_ARP3 = "DLG_PARAM_TYPE_ARP3";

// ====================================================================================================

    /** Label commun pour le type cste */
    public static final String LAW_CSTE = "LAW_CSTE";

    /** Label commun pour le type exp */
    public static final String LAW_EXP = "LAW_EXP";

    /** Label commun pour le type field */
    public static final String LAW_FIELD = "LAW_FIELD";

// ====================================================================================================

    /** Message pour la colonne date pour une substantiacion */
    public static final String DLG_SUBSTANTIATION_DATE = "DLG_SUBSTANTIATION_DATE";

    /** Message d'erreur format de la date pour la substantiacion */
    public static final String DLG_SUBSTANTIATION_DATE_ERR = "DLG_SUBSTANTIATION_DATE_ERR";

// ====================================================================================================

    /** Titre pour le choix d'une eventmodel a exporter */
    public final static String DLG_EVTMODEL_CHOOSE_TITLE = "DLG_EVTMODEL_CHOOSE_TITLE";

// ====================================================================================================

    /** Titre pour la fenetre de gestion des valeurs d'un attribut d'un operateur */
    public final static String DLG_ATTRIB_ENUM_TITLE = "DLG_ATTRIB_ENUM_TITLE";

    /** Texte pour le bouton ajout d'un enumere */
    public final static String DLG_ATTRIB_ENUM_ADD = "DLG_ATTRIB_ENUM_ADD";

    /** Message d'erreur pour l'ajout d'un nouveau enumere qui existe deja */
    public final static String DLG_ATTRIB_ENUM_ERR_VALUE = "DLG_ATTRIB_ENUM_ERR_VALUE";
    /** Message d'erreur pour l'ajout d'un nouveau enumere qui existe deja dans la liste */
    public final static String DLG_ATTRIB_ENUM_ERR_KNOWN = "DLG_ATTRIB_ENUM_ERR_KNOWN";


    // ====================================================================================================


    /** Message d'exception: l'objet n'est pas initialise (modele, frame) */
    public final static String MSG_ERR_OBJ_NOT_INITIALIZED = "MSG_ERR_OBJ_NOT_INITIALIZED";


// ====================================================================================================
// Internalisation pour la fabrique d'un arbre
    
    /** label de la frame */
    public final static String EGL_LABEL = "EGL_LABEL";
    
    /** Titre */
    public final static String EGL_TITLE = "EGL_TITLE";
    
    /** message groupe */
    public final static String EGL_GENERATE_QUESTION = "EGL_GENERATE_QUESTION";
    
    /** label bouton dial - bouton importer du fichier XML */
    public final static String EGL_EXPORT_XML = "EGL_EXPORT_XML";
    
    /** label bouton dial - bouton importer du fichier du moteur 2005 */
    public final static String EGL_EXPORT_MEL = "EGL_EXPORT_MEL";
    
    /** label de l'onglet Synthese */
    public final static String EGL_SYNTHESE = "EGL_SYNTHESE";
        
    /** error message no tree on which we could apply this */
    public final static String EGL_MSG_NO_TREE = "EGL_MSG_NO_TREE";
    
    /** messages pour indiquer une erreur d'extraction */
    public final static String EGL_MSG_EXTRACT_EMPTY = "EGL_MSG_EXTRACT_EMPTY";
    
    /** messages pour indiquer une erreur d'extraction */
    public final static String EGL_MSG_EXTRACT_ERROR = "EGL_MSG_EXTRACT_ERROR";
    
    /** messages pour indiquer une erreur de conversion (format B.E.A.R)*/
    public final static String EGL_MSG_CONVERT_ERROR = "EGL_MSG_CONVERT_ERROR";
    
    /** message pour indiquer une erreur d'extraction */
    public final static String EGL_MSG_NO_DATA = "EGL_MSG_NO_DATA";
    
    /** message d'erreur pour la creation des arbre groupe */
    public final static String EGL_MSG_GENERATE_TREE_ERR = "EGL_MSG_GENERATE_TREE_ERR";
    
    /** message d'erreur pour la creation d'un arbre groupe */
    public final static String EGL_MSG_GENERATE_INSERT_ERR = "EGL_MSG_GENERATE_INSERT_ERR";
    
    /** message d'erreur */
    public final static String EGL_MSG_GENERATE_ABSTRACT = "EGL_MSG_GENERATE_ABSTRACT";
    
    /** message information gestion des arbres obsoletes */
    public final static String EGL_MSG_GENERATE_GENERAL = "EGL_MSG_GENERATE_GENERAL";
  
    /** message information sur le prefixe pour trouver les arbres obsoletes */
    public final static String EGL_MSG_IGNORE_OLD = "EGL_MSG_IGNORE_OLD";

// ====================================================================================================

    /** filetype for a filter for foldermodel import */
    public final static String FILE_TYPE_DAG = "FILE_TYPE_DAG";
    /** filetype for a filter for foldermodel import */
    public final static String FILE_TYPE_ARB = "FILE_TYPE_ARB";
    /** filetype for a filter for image import */
    public final static String FILE_IMAGE = "FILE_IMAGE";


// ====================================================================================================

    /** titre du group labelledpanel pour la gestion de lancement des processus externes */
    public final static String PREF_GENERAL_IO = "PREF_GENERAL_IO";
    /** Titre de la page de la fenetre de preference de generateur */
    public final static String PREF_GENERAL_IO_TITLE = "PREF_GENERAL_IO_TITLE";
    /** Description de cette page */
    public static final String PREF_GENERAL_IO_DESC = "PREF_GENERAL_IO_DESC";
    /** Label du groupe pour gerer les logs de la BD */
    public static final String PREF_GENERAL_IO_DBLOGS = "PREF_GENERAL_IO_DBLOGS";
    /**
     * Access entry in the general I/O preference page.
     */
    public static final String PREF_GENERAL_IO_ACCESS = "PREF_GENERAL_IO_ACCESS";
    /**
     * Preferences entry in the general I/O preference page.
     */
    public final static String PREF_GENERAL_IO_PREFERENCES = "PREF_GENERAL_IO_PREFERENCES";
    /** definition de la limite de taille d'un bas de donnees pour etre acceder au format ameliore */
    public final static String PREF_GENERAL_IO_LIMITZIP = "PREF_GENERAL_IO_LIMITZIP";
    /**
     * Explanation text shown with the LIMITZIP preference.
     */
    public final static String PREF_GENERAL_IO_LIMITZIP_EXPLAIN = "PREF_GENERAL_IO_LIMITZIP_EXPLAIN";
    /** titre de la fenetre de preference de generateur - declassification */
    public static final String DLG_LOG_DECLASSIFIED = "DLG_LOG_DECLASSIFIED";

// ====================================================================================================

    /** titre du group labelledpanel pour la gestion d'aideconf en parallele */
    public final static String PREF_GENERAL_LOG_TITLE = "PREF_GENERAL_LOG_TITLE";
    /** label pour indiquer les niveaux de debug -slider */
    public final static String PREF_GENERAL_LOG_LEVEL_TITLE = "PREF_GENERAL_LOG_LEVEL_TITLE";
    /** label pour indiquer les parametres affiches */
    public final static String PREF_GENERAL_LOG_LEVEL_DISPLAY = "PREF_GENERAL_LOG_LEVEL_DISPLAY";
    /** brief description for report info category */
    public final static String PREF_GENERAL_LOG_LEVEL_DEPENDS = "PREF_GENERAL_LOG_LEVEL_DEPENDS";
    
    /**
     * Update entry in the general preferences.
     */
    public final static String PREF_GENERAL_UPDATE = "PREF_GENERAL_UPDATE";

    
// ====================================================================================================

    /** titre de la fenetre d'edition d'une image. */
    public final static String IMAGE_EDIT_TITLE = "IMAGE_EDIT_TITLE";
   /** titre de la fenetre pour selectionner une image. */
    public final static String IMAGE_SELECT_TITLE = "IMAGE_SELECT_TITLE";

// ====================================================================================================

    /** Message a indiquer lorsque l'on essaye de double cliquer sur un objet gele */
    public final static String INFO_OPEN_READ_ONLY = "INFO_OPEN_READ_ONLY";

// ====================================================================================================

    /** Message pour indiquer qu'impossible d'ouvrir le fichier externe */
    public final static String MSG_FILE_ASSOCIATED_DONT_OPEN = "MSG_FILE_ASSOCIATED_DONT_OPEN";

    /** Message pour indiquer qu'impossible de lire le fichier externe */
    public final static String MSG_FILE_ASSOCIATED_DONT_READ = "MSG_FILE_ASSOCIATED_DONT_READ";

    /** Message pour indiquer l'erreur sur le nom du fichier */
    public final static String MSG_FILE_ASSOCIATED_ERROR_NAME = "MSG_FILE_ASSOCIATED_ERROR_NAME";

    /** Message pour indiquer que le fichier existe deja */
    public final static String MSG_FILE_ASSOCIATED_FILE_EXIST = "MSG_FILE_ASSOCIATED_FILE_EXIST";

    /** Message exception lors de l'ouverture d'un fichier associe */
    public final static String MSG_FILE_ASSOCIATED_EXCEPTION = "MSG_FILE_ASSOCIATED_EXCEPTION";

    /** Menu d'action lors du double clic d'un objet externe, Edition du fichier dans une fenetre sans lien avec la base */
    public final static String CMD_EDIT_WITHOUTCACHE = "CMD_EDIT_WITHOUTCACHE";

// ====================================================================================================

    /** Message d'erreur lorsque l'operator sauvegarde est different du operator reference */
    public final static String ERR_OPERATOR_NAME_UNCONSISTENCY_FRM = "ERR_OPERATOR_NAME_UNCONSISTENCY_FRM";

    /** Message pour indiquer que certains objets ont des donnees en erreur */
    public final static String CONFIRM_SAVE_WITHERROR = "CONFIRM_SAVE_WITHERROR";


    //  ====================================================================================================

    public final static String PREF_DISPLAY_VIEW_TITLE = "PREF_DISPLAY_VIEW_TITLE";

    /** message d'erreur d'etre obligatoire en mode Gen4Env */    
    public static final String PREF_IMPORT_DAG_CONFLICT = "PREF_IMPORT_DAG_CONFLICT";

    /** tooltip */    
    public static final String PREF_IMPORT_DAG_CONFLICT_TOOLTIP = "PREF_IMPORT_DAG_CONFLICT_TOOLTIP";

    /** choix pour l'import des dagramme d'arbre de defaillance */    
    public static final String PREF_IMPORT_DAG_CHOICE = "PREF_IMPORT_DAG_CHOICE";

    /** tooltip */    
    public static final String PREF_IMPORT_DAG_CHOICE_TOOLTIP = "PREF_IMPORT_DAG_CHOICE_TOOLTIP";

    //  ====================================================================================================

    /** Nom de la preference dpour definir la fonction au lancement de l'impression */
    public static final String PREF_PRINT_DEPENDENCIES_NAME = "PREF_PRINT_DEPENDENCIES_NAME";

    /** Titre de edition de la fonction au lancement de l'impression */
    public static final String PREF_PRINT_DEPENDENCIES_TITLE = "PREF_PRINT_DEPENDENCIES_TITLE";

    /** ajout des dependances lors d'un printing automatique */
    public static final String PREF_DEPENDENCIES_APPEND = "PREF_DEPENDENCIES_APPEND";

    /** titre groupe dependancesdd */
    public static final String PREF_DEPENDENCIES_SECTION = "PREF_DEPENDENCIES_SECTION";

    /** liste des dependances a ajouter */
    public static final String PREF_DEPENDENCIES_LIST = "PREF_DEPENDENCIES_LIST";

  //  ====================================================================================================

    public static final String MSG_EXPORT_DLG_EXPORT_ALL = "MSG_EXPORT_DLG_EXPORT_ALL"; 
    /**
     * Labels for the export dialog. EXPORT_ALL and EXPORT_ITEMS are the two scopes it offers.
     */
    public static final String MSG_EXPORT_DLG_EXPORT_ITEMS = "MSG_EXPORT_DLG_EXPORT_ITEMS"; 
    public static final String MSG_EXPORT_DLG_FOLDER_COLUMN_NAME = "MSG_EXPORT_DLG_FOLDER_COLUMN_NAME"; 
    /**
     * Label for the number of items to export.
     */
    public static final String MSG_EXPORT_DLG_NUMBER = "MSG_EXPORT_DLG_NUMBER";
    /**
     * Shown when the export selection is empty.
     */
    public static final String MSG_EXPORT_DLG_NO_ITEMS = "MSG_EXPORT_DLG_NO_ITEMS"; 

    /**
     * Confirmation asked before exporting everything.
     */
    public static final String MSG_EXPORT_DLG_CONFIRM_ALL = "MSG_EXPORT_DLG_CONFIRM_ALL";

    //  ====================================================================================================

    /**message error: the data is not compatible with the anonymisation operation */
    public static final String MSG_ANONYMISE_ERR_TYPE_DATA = "MSG_ANONYMISE_ERR_TYPE_DATA";
    /** Title: options */
    public static final String MSG_ANONYMISE_DLG_OPTIONS = "MSG_ANONYMISE_DLG_OPTIONS"; 
    /** label: path to the items to anonymize */
    public static final String MSG_ANONYMISE_DLG_PATH = "MSG_ANONYMISE_DLG_PATH"; 
    /** label: source of the letter policy */
    public static final String MSG_ANONYMISE_DLG_LAW = "MSG_ANONYMISE_DLG_LAW"; 

    
    /**
     * Label for the anonymisation trace option.
     */
    public static final String MSG_ANONYMISE_DLG_TRACE = "MSG_ANONYMISE_DLG_TRACE";
    
    /**
     * Label for the path of the anonymisation trace.
     */
    public static final String MSG_ANONYMISE_DLG_TRACE_PATH = "MSG_ANONYMISE_DLG_TRACE_PATH";    

    //  ====================================================================================================
    public static final String MSG_IMPORT_DLG_SA51_TITLE = "MSG_IMPORT_DLG_SA51_TITLE";
    /**
     * SA51 import dialog keys: the choose prompt, and the messages for a bad choice and a bad
     * selection.
     */
    public static final String MSG_IMPORT_DLG_SA51_LABEL_CHOOSE = "MSG_IMPORT_DLG_SA51_LABEL_CHOOSE";
    public static final String MSG_IMPORT_DLG_SA51_BAD_CHOOSE = "MSG_IMPORT_DLG_SA51_BAD_CHOOSE";
    public static final String MSG_IMPORT_DLG_SA51_BAD_TITLE = "MSG_IMPORT_DLG_SA51_BAD_TITLE";
    public static final String MSG_IMPORT_DLG_SA51_BAD_SELECTION = "MSG_IMPORT_DLG_SA51_BAD_SELECTION";

    //  ====================================================================================================
    
    public static final String CAFTA_NULL_EXCEPTION = "CAFTA_NULL_EXCEPTION";
    
    /**
     * Title for CAFTA error messages.
     */
    public static final String CAFTA_ERROR_TITLE = "CAFTA_ERROR_TITLE";

    /**
     * Information message with the number of trees imported from CAFTA.
     */
    public static final String CAFTA_INFO_NUMBER_TREE_IMPORTED = "CAFTA_INFO_NUMBER_TREE_IMPORTED";
    
  //  ====================================================================================================
    
    public static final String MSG_FOLDER_SELECT_SYSTEM = "MSG_FOLDER_SELECT_SYSTEM";

  //  ====================================================================================================
    
    public static final String MSG_COMPARE_SAME_FILE = "MSG_COMPARE_SAME_FILE";
    
    /**
     * Compare results: different files, or an object that cannot be found. MSG_COMPARE_SAME_FILE
     * above covers identical files.
     */
    public static final String MSG_COMPARE_DIFF_FILE = "MSG_COMPARE_DIFF_FILE";

    /**
     * Shown when an object to compare cannot be found.
     */
    public static final String MSG_COMPARE_OBJ_NOT_FOUND = "MSG_COMPARE_OBJ_NOT_FOUND";
    
    /** select all the comparisons items */
    public static final String DLG_COMPARISONS_DISPLAY_ALL = "DLG_COMPARISONS_DISPLAY_ALL";
    
    /**select the comparisons items with errors (E difference(s) et D deleted item(s)) */
    public static final String DLG_COMPARISONS_DISPLAY_ONLY_ERRORS = "DLG_COMPARISONS_DISPLAY_ONLY_ERRORS";
    
    /** select the comparisons items without errors (E difference(s)) */
    public static final String DLG_COMPARISONS_DISPLAY_ONLY_IDENTICAL = "DLG_COMPARISONS_DISPLAY_ONLY_IDENTICAL";
    
    /**select the comparisons items D that are deleted in the origin */
    public static final String DLG_COMPARISONS_DISPLAY_ONLY_LEFT = "DLG_COMPARISONS_DISPLAY_ONLY_LEFT";
    
    /** select the comparisons items A that are added in the origin */
    public static final String DLG_COMPARISONS_DISPLAY_ONLY_RIGHT = "DLG_COMPARISONS_DISPLAY_ONLY_RIGHT";
    
    /** Update item label */
    public static final String MSG_UPDATE_OBJECT = "MSG_UPDATE_OBJECT";
    // ====================================================================================================

    // ====================================================================================================
    /**
     * Package-private constructor.
     */
    ResMsgObj() {
    }

    /**
     * Each ResMsgAbstract subclass supplies its own short identifier through this override.
     */
    @Override
    protected String getIDKey() {
        // The returned identifier is used exactly as written. Changing it changes what the parent
        // class keys on for this bundle.
        return "oG";
    }

    /**
     * Field use to store the sole instance of this type.
     */
    private static ResMsgObj _instance = new ResMsgObj();

    /**
     * Get the sole instance of this type.
     * 
     * @return the sole instance of this type.
     */
    public static ResMsgAbstract getInstance() {
        // Always returns the same object, created when the class is initialised. The return type
        // is the abstract parent, so callers only see the parent's API.
        return ResMsgObj._instance;
    }

    /**
     * Retrieve an internationalized message corresponding to a given key.
     * 
     * @param key
     *            the key whose corresponding message we want to retrieve.
     * 
     * @return the corresponding internationalized message.
     */
    public static String getString(String key) {
        // Static shortcut so callers can write ResMsgObj.getString(KEY) without fetching the
        // instance first. Lookup and any missing-key handling are done by getMsg in the parent
        // class.
        return _instance.getMsg(key);
    }

    /**
     * Formats the message for the key with the given arguments, for example
     * msgFormat(MSG_EXPORT_DLG_NUMBER, n). Calling it with no arguments is allowed because of the
     * varargs.
     */
    public static String msgFormat(String key, Object... arguments) {
        // The arguments array is passed unchanged to formatMsg in the parent class.
        return _instance.formatMsg(key, arguments);
    }

    /**
     * Factory hook used by the parent class to load the message bundle for a given locale. It does
     * no caching itself, so every call goes through ResourceBundle.getBundle.
     */
    protected ResourceBundle createBundle(final Locale locale) {
        // ResourceBundle.getBundle looks for the most specific match for the locale and falls back
        // to less specific ones and then the base bundle. It throws MissingResourceException when
        // no bundle at all exists under the resource name returned by getResourceName().
        return ResourceBundle.getBundle(getResourceName(), locale);
    }
}
