/*
 * Maps vocabulary message keys to text for a requested locale through one shared catalogue object.
 * Each public constant is a key whose string value matches its identifier. Callers pass these keys
 * to the static getString or msgFormat helpers, which forward to the eagerly created _instance and
 * its inherited getMsg or formatMsg. The base class drives the lookup through two hooks
 * implemented here: getIDKey supplies a fixed identifier, and createBundle loads a ResourceBundle
 * for a Locale using the resource name the base class provides. The constructor is
 * package-private, so only code in this package can make further instances, and none of those
 * would be the one the static helpers use.
 */
package com.ralrolin.cecilia.core;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Catalogue to retrieve text according to the locales of the messages that are dedicated to vocabulary
 */
public class ResMsgVoc extends ResMsgAbstract
{
	/**
	 * ID of the message
	 */
	public static final String VOC_ADD                           = "VOC_ADD";
	/**
	 * Each key constant keeps a string value that is the same text as its Java name, and that
	 * value, not the identifier, is what reaches the lookup. Changing a value without changing the
	 * matching resource entry would make the constant fetch different text, or none, even though
	 * every caller still compiles.
	 */
	public static final String VOC_AFFECT                        = "VOC_AFFECT";
	public static final String VOC_ANONYMIZE                     = "VOC_ANONYMIZE";
	public static final String VOC_ALL                           = "VOC_ALL";
	public static final String VOC_APPLICATION                   = "VOC_APPLICATION";
	/**
	 * Singular and plural forms, such as VOC_APPLICATION and VOC_APPLICATIONS, are separate keys.
	 * Each is looked up on its own, and no plural is built from the singular here, so both need
	 * their own resource entries in every locale that translates them.
	 */
	public static final String VOC_APPLICATIONS                  = "VOC_APPLICATIONS";
	public static final String VOC_ARBOR                         = "VOC_ARBOR";
	public static final String VOC_ARROWS                        = "VOC_ARROWS";
	public static final String VOC_ASSOCIATE                     = "VOC_ASSOCIATE";
	public static final String VOC_ATTRIBUTE                     = "VOC_ATTRIBUTE";
	public static final String VOC_ATTRIBUTES                    = "VOC_ATTRIBUTES";
	public static final String VOC_AUCUN                         = "VOC_AUCUN";
	public static final String VOC_AUTHOR                        = "VOC_AUTHOR";
	public static final String VOC_AUTHORS                       = "VOC_AUTHORS";
	public static final String VOC_BEQ                           = "VOC_BEQ";
	public static final String VOC_BEQS                          = "VOC_BEQS";
	public static final String VOC_BIBLIO                        = "VOC_BIBLIO";
	public static final String VOC_BODY                          = "VOC_BODY";
	public static final String VOC_BOLD                          = "VOC_BOLD";
	public static final String VOC_BREAK                         = "VOC_BREAK";
	public static final String VOC_CANCEL                        = "VOC_CANCEL";
	public static final String VOC_CCF_MODELS                    = "VOC_CCF_MODELS";
	public static final String VOC_CENTER                        = "VOC_CENTER";
	public static final String VOC_CHANGE                        = "VOC_CHANGE";
	public static final String VOC_CLOSE                         = "VOC_CLOSE";
	public static final String VOC_CODE                          = "VOC_CODE";
	public static final String VOC_COLOR                         = "VOC_COLOR";
	public static final String VOC_COLORS                        = "VOC_COLORS";
	public static final String VOC_COMMENT                       = "VOC_COMMENT";
	public static final String VOC_COMMENTS                      = "VOC_COMMENTS";
	public static final String VOC_COMPIL                        = "VOC_COMPIL";
	public static final String VOC_COMPONENT                     = "VOC_COMPONENT";
	public static final String VOC_COMPONENTS                    = "VOC_COMPONENTS";
	public static final String VOC_COMPUTE                       = "VOC_COMPUTE";
	/**
	 * The constants are not kept in strict alphabetical order; VOC_RESULTS sits among the C keys,
	 * for example. Search by name before adding a key: a duplicate identifier fails to compile,
	 * but a new constant that reuses an existing value compiles silently and shares that entry's
	 * text.
	 */
	public static final String VOC_RESULTS                       = "VOC_RESULTS";
	public static final String VOC_CONDITION                     = "VOC_CONDITION";
	public static final String VOC_CONFIGURATION                 = "VOC_CONFIGURATION";
	public static final String VOC_CONFIGURATIONS                = "VOC_CONFIGURATIONS";
	public static final String VOC_CONFLICT                      = "VOC_CONFLICT";
	public static final String VOC_CONFLICTS                     = "VOC_CONFLICTS";
	public static final String VOC_COMPARISON                    = "VOC_COMPARISON";
	public static final String VOC_CONSISTENCY                   = "VOC_CONSISTENCY";
	public static final String VOC_CONTENT                       = "VOC_CONTENT";
	public static final String VOC_CONTENTS                      = "VOC_CONTENTS";
	public static final String VOC_COPY                          = "VOC_COPY";
	public static final String VOC_CREATION                      = "VOC_CREATION";
	public static final String VOC_CRITICITY                     = "VOC_CRITICITY";
	public static final String VOC_CROSS                         = "VOC_CROSS";
	public static final String VOC_LINKTODISPLAY                 = "VOC_LINKTODISPLAY";
	public static final String VOC_CUT                           = "VOC_CUT";
	public static final String VOC_DATABASE                      = "VOC_DATABASE";
	public static final String VOC_DATE                          = "VOC_DATE";
	public static final String VOC_DATES                         = "VOC_DATES";
	/**
	 * Suffixed keys such as VOC_DATE_CREATE and VOC_DATE_MODIF are complete keys of their own.
	 * Nothing here joins VOC_DATE with a suffix, so renaming VOC_DATE does not affect them.
	 */
	public static final String VOC_DATE_CREATE                   = "VOC_DATE_CREATE";
	public static final String VOC_DATE_MODIF                    = "VOC_DATE_MODIF";
	public static final String VOC_DEFECT                        = "VOC_DEFECT";
	public static final String VOC_DEFINITION                    = "VOC_DEFINITION";
	public static final String VOC_DELETE                        = "VOC_DELETE";
	public static final String VOC_DESCRIPTION                   = "VOC_DESCRIPTION";
	public static final String VOC_DESK                          = "VOC_DESK";
	public static final String VOC_DISPLAY                       = "VOC_DISPLAY";
	public static final String VOC_DISSOCIATE                    = "VOC_DISSOCIATE";
	public static final String VOC_DISTRIBUTION                  = "VOC_DISTRIBUTION";
	public static final String VOC_DOWN                          = "VOC_DOWN";
	public static final String VOC_DSF                           = "VOC_DSF";
	public static final String VOC_DSFS                          = "VOC_DSFS";
	public static final String VOC_DURATION                      = "VOC_DURATION";
	public static final String VOC_EDIT                          = "VOC_EDIT";
	public static final String VOC_ENLARGE                       = "VOC_ENLARGE";
	public static final String VOC_ENUM                          = "VOC_ENUM";
	public static final String VOC_EQUIPMENT                     = "VOC_EQUIPMENT";
	public static final String VOC_EQUIPMENTS                    = "VOC_EQUIPMENTS";
	public static final String VOC_EQUIVALENCE                   = "VOC_EQUIVALENCE";
	public static final String VOC_ERROR                         = "VOC_ERROR";
	public static final String VOC_EVENT                         = "VOC_EVENT";
	public static final String VOC_EVENTS                        = "VOC_EVENTS";
	public static final String VOC_EVENTS_MODEL                  = "VOC_EVENTS_MODEL";
	public static final String VOC_EVENTS_MODELS                 = "VOC_EVENTS_MODELS";
	public static final String VOC_EXPORT                        = "VOC_EXPORT";
	public static final String VOC_EXPORURE_TIME                 = "VOC_EXPORURE_TIME";
	public static final String VOC_EXPOSURE                      = "VOC_EXPOSURE";
	public static final String VOC_EXTRACT                       = "VOC_EXTRACT";
	public static final String VOC_FACTOR                        = "VOC_FACTOR";
	public static final String VOC_FALSE                         = "VOC_FALSE";
	public static final String VOC_FAMILY                        = "VOC_FAMILY";
	public static final String VOC_FAMILY_SUB                    = "VOC_FAMILY_SUB";
	public static final String VOC_FIELD                         = "VOC_FIELD";
	public static final String VOC_FIELDS                        = "VOC_FIELDS";
	public static final String VOC_FILE                          = "VOC_FILE";
	public static final String VOC_FILLING                       = "VOC_FILLING";
	public static final String VOC_FILTER                        = "VOC_FILTER";
	/**
	 * VOC_FINE, VOC_FINER and VOC_FINEST are three independent keys, so removing or renaming one
	 * leaves the other two untouched.
	 */
	public static final String VOC_FINE                          = "VOC_FINE";
	public static final String VOC_FINER                         = "VOC_FINER";
	public static final String VOC_FINEST                        = "VOC_FINEST";
	public static final String VOC_FLIGHT_PHASE                  = "VOC_FLIGHT_PHASE";
	public static final String VOC_FLOW                          = "VOC_FLOW";
	public static final String VOC_FLOWS                         = "VOC_FLOWS";
	public static final String VOC_FMEA                          = "VOC_FMEA";
	public static final String VOC_FMEAS                         = "VOC_FMEAS";
	public static final String VOC_FMEA_MODEL                    = "VOC_FMEA_MODEL";
	public static final String VOC_FMEA_MODELS                   = "VOC_FMEA_MODELS";
	public static final String VOC_FOLDER                        = "VOC_FOLDER";
	public static final String VOC_FOLDERS                       = "VOC_FOLDERS";
	public static final String VOC_FONT                          = "VOC_FONT";
	public static final String VOC_FORMAT                        = "VOC_FORMAT";
	public static final String VOC_FRB                           = "VOC_FRB";
	public static final String VOC_FREEZE                        = "VOC_FREEZE";
	/**
	 * VOC_UNFREEZE and VOC_UNFREEZE_SELECTION are distinct entries next to VOC_FREEZE. A screen
	 * showing both freeze and unfreeze actions needs each key present in the resources, because
	 * one is never derived from another.
	 */
	public static final String VOC_UNFREEZE                      = "VOC_UNFREEZE";
	public static final String VOC_UNFREEZE_SELECTION            = "VOC_UNFREEZE_SELECTION";
	public static final String VOC_FUNCTION                      = "VOC_FUNCTION";
	public static final String VOC_GENERAL                       = "VOC_GENERAL";
	public static final String VOC_GENERATE                      = "VOC_GENERATE";
	public static final String VOC_GENERIC                       = "VOC_GENERIC";
	public static final String VOC_GRAPHICS                      = "VOC_GRAPHICS";
	public static final String VOC_GROUP                         = "VOC_GROUP";
	public static final String VOC_GROUPS                        = "VOC_GROUPS";
	public static final String VOC_GSR                           = "VOC_GSR";
	public static final String VOC_HEIGHT                        = "VOC_HEIGHT";
	public static final String VOC_HELP                          = "VOC_HELP";
	public static final String VOC_HORIZONTAL                    = "VOC_HORIZONTAL";
	public static final String VOC_ICON                          = "VOC_ICON";
	public static final String VOC_ICONS                         = "VOC_ICONS";
	public static final String VOC_IDENTIFICATION                = "VOC_IDENTIFICATION";
	public static final String VOC_IMAGES                        = "VOC_IMAGES";
	public static final String VOC_IMPORT                        = "VOC_IMPORT";
	/**
	 * VOC_ONLY_INTERNAL and the VOC_ONLY_INTERNAL_TOOLTIP key below it form a label-and-tooltip
	 * pair. The two are fetched with separate calls, so a translation can supply one without the
	 * other, and each call resolves on its own.
	 */
	public static final String VOC_ONLY_INTERNAL                 = "VOC_ONLY_INTERNAL";
	public static final String VOC_ONLY_INTERNAL_TOOLTIP         = "VOC_ONLY_INTERNAL_TOOLTIP";
	public static final String VOC_INERMEDIATES                  = "VOC_INERMEDIATES";
	public static final String VOC_ROOTS                         = "VOC_ROOTS";
	public static final String VOC_INFLIGHT_TESTED               = "VOC_INFLIGHT_TESTED";
	public static final String VOC_INFO                          = "VOC_INFO";
	public static final String VOC_INFORMATIONS                  = "VOC_INFORMATIONS";
	public static final String VOC_INSPECTED                     = "VOC_INSPECTED";
	public static final String VOC_INTERVAL                      = "VOC_INTERVAL";
	public static final String VOC_ITALIC                        = "VOC_ITALIC";
	public static final String VOC_LAW                           = "VOC_LAW";
	public static final String VOC_LAYER                         = "VOC_LAYER";
	public static final String VOC_LAYERS                        = "VOC_LAYERS";
	/**
	 * Not every key starts with VOC_. LAYERS_ALL_VISIBLE, LAYERS_ALL_INVISIBLE and the MSG_, CMD_,
	 * FRM_ and CONFIG_ keys further down belong to the same catalogue. Code that filters or builds
	 * keys by the VOC_ prefix would skip these.
	 */
	public static final String LAYERS_ALL_VISIBLE                = "LAYERS_ALL_VISIBLE";
	public static final String LAYERS_ALL_INVISIBLE              = "LAYERS_ALL_INVISIBLE";
	public static final String VOC_LEFT                          = "VOC_LEFT";
	public static final String VOC_LEVEL                         = "VOC_LEVEL";
	public static final String VOC_LICENSE                       = "VOC_LICENSE";
	public static final String VOC_LIMIT                         = "VOC_LIMIT";
	public static final String VOC_LINE                          = "VOC_LINE";
	public static final String VOC_LINK                          = "VOC_LINK";
	public static final String VOC_LOAD                          = "VOC_LOAD";
	public static final String VOC_LOCK                          = "VOC_LOCK";
	public static final String VOC_LOCKED                        = "VOC_LOCKED";
	public static final String VOC_LOGIN                         = "VOC_LOGIN";
	public static final String VOC_LOGS                          = "VOC_LOGS";
	public static final String VOC_LOGS_UPDATE                   = "VOC_LOGS_UPDATE";
	/**
	 * VOC_UPDATE is a separate key from VOC_LOGS_UPDATE just above it and from the
	 * VOC_UPDATE_PREF_ keys near the end. Editing the text of one has no effect on the others.
	 */
	public static final String VOC_UPDATE                        = "VOC_UPDATE";
	public static final String VOC_MBSA                          = "VOC_MBSA";
	public static final String VOC_MESSAGE                       = "VOC_MESSAGE";
	public static final String VOC_MESSAGES                      = "VOC_MESSAGES";
	public static final String VOC_MODEL                         = "VOC_MODEL";
	public static final String VOC_MODELS                        = "VOC_MODELS";
	public static final String VOC_MODIFICATION                  = "VOC_MODIFICATION";
	public static final String VOC_MODULE                        = "VOC_MODULE";
	public static final String VOC_MORE                          = "VOC_MORE";
	public static final String VOC_NAME                          = "VOC_NAME";
	public static final String VOC_NO                            = "VOC_NO";
	public static final String VOC_NOINIT                        = "VOC_NOINIT";
	public static final String VOC_NONE                          = "VOC_NONE";
	public static final String VOC_NORMAL                        = "VOC_NORMAL";
	public static final String VOC_NUMBER                        = "VOC_NUMBER";
	public static final String VOC_OK                            = "VOC_OK";
	public static final String VOC_OPEN                          = "VOC_OPEN";
	public static final String VOC_OPERATOR                      = "VOC_OPERATOR";
	public static final String VOC_OPERATORS                     = "VOC_OPERATORS";
	public static final String VOC_OPTIONS                       = "VOC_OPTIONS";
	public static final String VOC_ORDER                         = "VOC_ORDER";
	public static final String VOC_OWNER                         = "VOC_OWNER";
	public static final String VOC_PARAMETER                     = "VOC_PARAMETER";
	public static final String VOC_PARAMETERS                    = "VOC_PARAMETERS";
	public static final String VOC_PASSWORD                      = "VOC_PASSWORD";
	public static final String VOC_PASTE                         = "VOC_PASTE";
	public static final String VOC_PATH                          = "VOC_PATH";
	public static final String VOC_PERIODICITY                   = "VOC_PERIODICITY";
	public static final String VOC_PRECISION                     = "VOC_PRECISION";
	public static final String VOC_PREFERENCES                   = "VOC_PREFERENCES";
	public static final String VOC_PREVIEW                       = "VOC_PREVIEW";
	public static final String VOC_PRINT                         = "VOC_PRINT";
	public static final String VOC_PROBABILITY                   = "VOC_PROBABILITY";
	public static final String VOC_PROJECT                       = "VOC_PROJECT";
	public static final String VOC_PROJECTS                      = "VOC_PROJECTS";
	public static final String VOC_PROPERTIES                    = "VOC_PROPERTIES";
	public static final String VOC_QUIT                          = "VOC_QUIT";
	public static final String VOC_RECONNECT                     = "VOC_RECONNECT";
	public static final String VOC_RECORD                        = "VOC_RECORD";
	public static final String VOC_REDO                          = "VOC_REDO";
	public static final String VOC_REDUCE                        = "VOC_REDUCE";
	public static final String VOC_REFRESH                       = "VOC_REFRESH";
	public static final String VOC_REGENERATE                    = "VOC_REGENERATE";
	public static final String VOC_REMARK                        = "VOC_REMARK";
	public static final String VOC_REMINDER                      = "VOC_REMINDER";
	public static final String VOC_REMOVE                        = "VOC_REMOVE";
	public static final String VOC_RENAME                        = "VOC_RENAME";
	/**
	 * VOC_RENAME_NEW_NAME_DLG is kept apart from VOC_RENAME, so the two texts can differ per
	 * locale while both constants stay in use.
	 */
	public static final String VOC_RENAME_NEW_NAME_DLG           = "VOC_RENAME_NEW_NAME_DLG";
	public static final String VOC_DUPLICATE                     = "VOC_DUPLICATE";
	public static final String VOC_RESIZE                        = "VOC_RESIZE";
	public static final String VOC_RESORE                        = "VOC_RESORE";
	public static final String VOC_RIGHT                         = "VOC_RIGHT";
	public static final String VOC_RIGHTS_ACCESS                 = "VOC_RIGHTS_ACCESS";
	public static final String VOC_RIGHT_NONE                    = "VOC_RIGHT_NONE";
	/**
	 * Each access-right key from VOC_RIGHT_NONE to VOC_RIGHT_READ_WRITE has an _I counterpart,
	 * giving four pairs and eight keys. The pairs are independent, so a new right level following
	 * the same pattern needs both constants and both resource entries.
	 */
	public static final String VOC_RIGHT_NONE_I                  = "VOC_RIGHT_NONE_I";
	public static final String VOC_RIGHT_INTEGRATE_ONLY          = "VOC_RIGHT_INTEGRATE_ONLY";
	public static final String VOC_RIGHT_INTEGRATE_ONLY_I        = "VOC_RIGHT_INTEGRATE_ONLY_I";
	public static final String VOC_RIGHT_READ_ONLY               = "VOC_RIGHT_READ_ONLY";
	public static final String VOC_RIGHT_READ_ONLY_I             = "VOC_RIGHT_READ_ONLY_I";
	public static final String VOC_RIGHT_READ_WRITE              = "VOC_RIGHT_READ_WRITE";
	public static final String VOC_RIGHT_READ_WRITE_I            = "VOC_RIGHT_READ_WRITE_I";
	public static final String VOC_SAVE                          = "VOC_SAVE";
	public static final String VOC_SAVE_AS                       = "VOC_SAVE_AS";
	public static final String VOC_SEARCH                        = "VOC_SEARCH";
	public static final String VOC_SELECT                        = "VOC_SELECT";
	public static final String VOC_SENS                          = "VOC_SENS";
	public static final String VOC_SESSIONS                      = "VOC_SESSIONS";
	public static final String VOC_SIZE                          = "VOC_SIZE";
	public static final String VOC_STATE                         = "VOC_STATE";
	public static final String VOC_STATES                        = "VOC_STATES";
	public static final String VOC_STEPPER                       = "VOC_STEPPER";
	public static final String VOC_STRING                        = "VOC_STRING";
	public static final String VOC_STYLE                         = "VOC_STYLE";
	public static final String VOC_SUBSTANTIATION                = "VOC_SUBSTANTIATION";
	public static final String VOC_SUBSTANTIATIONS               = "VOC_SUBSTANTIATIONS";
	public static final String VOC_SUBTREE                       = "VOC_SUBTREE";
	public static final String VOC_SYNCS                         = "VOC_SYNCS";
	public static final String VOC_SYNTAX                        = "VOC_SYNTAX";
	public static final String VOC_SYSTEM                        = "VOC_SYSTEM";
	public static final String VOC_TIME                          = "VOC_TIME";
	public static final String VOC_TAKEOUT                       = "VOC_TAKEOUT";
	public static final String VOC_THE_MODEL                     = "VOC_THE_MODEL";
	public static final String VOC_TREE                          = "VOC_TREE";
	public static final String VOC_TREES                         = "VOC_TREES";
	public static final String VOC_TRUE                          = "VOC_TRUE";
	public static final String VOC_TRUNCATED                     = "VOC_TRUNCATED";
	public static final String VOC_TYPE                          = "VOC_TYPE";
	public static final String VOC_TYPES                         = "VOC_TYPES";
	public static final String VOC_UNDEVELOPED                   = "VOC_UNDEVELOPED";
	public static final String VOC_UNDO                          = "VOC_UNDO";
	public static final String VOC_UNLOCK                        = "VOC_UNLOCK";
	public static final String VOC_UP                            = "VOC_UP";
	public static final String VOC_USER                          = "VOC_USER";
	public static final String VOC_USERS                         = "VOC_USERS";
	public static final String VOC_USER_LAST                     = "VOC_USER_LAST";
	public static final String VOC_VALIDATE                      = "VOC_VALIDATE";
	public static final String VOC_VALUE                         = "VOC_VALUE";
	public static final String VOC_VERIFICATION                  = "VOC_VERIFICATION";
	public static final String VOC_VERSION                       = "VOC_VERSION";
	public static final String VOC_VERTICAL                      = "VOC_VERTICAL";
	public static final String VOC_VERSION_REFERENCE             = "VOC_VERSION_REFERENCE";
	public static final String VOC_VIEW                          = "VOC_VIEW";
	public static final String VOC_VIEWS                         = "VOC_VIEWS";
	public static final String VOC_WARNING                       = "VOC_WARNING";
	public static final String VOC_WARNINGS                      = "VOC_WARNINGS";
	public static final String VOC_WIDTH                         = "VOC_WIDTH";
	/**
	 * VOC_X and VOC_Y are ordinary keys like the rest. Their text comes from the bundle for the
	 * requested locale and is not built into this class.
	 */
	public static final String VOC_X                             = "VOC_X";
	public static final String VOC_Y                             = "VOC_Y";
	public static final String VOC_YES                           = "VOC_YES";
	public static final String VOC_ZOOM                          = "VOC_ZOOM";
	public static final String VOC_COORDINATES                   = "VOC_COORDINATES";
	public static final String VOC_QUANTITY                      = "VOC_QUANTITY";
	public static final String VOC_OCCURRENCE                    = "VOC_OCCURRENCE";
	public static final String VOC_LOCATION                      = "VOC_LOCATION";
	public static final String VOC_VALUES                        = "VOC_VALUES";
	public static final String VOC_REFERENCE                     = "VOC_REFERENCE";
	public static final String VOC_TOOLS                         = "VOC_TOOLS";
	public static final String VOC_INVERSE                       = "VOC_INVERSE";
	public static final String VOC_LSR_LATENT                    = "VOC_LSR_LATENT";
	public static final String VOC_LSR_EVIDENT                   = "VOC_LSR_EVIDENT";
	public static final String VOC_OKKO                          = "VOC_OKKO";
	public static final String VOC_FIRST                         = "VOC_FIRST";
	public static final String VOC_NEXT                          = "VOC_NEXT";
	public static final String VOC_PREVIOUS                      = "VOC_PREVIOUS";
	public static final String VOC_LAST                          = "VOC_LAST";
	/**
	 * The MSG_ keys can reach the resources through msgFormat as well as getString. Whether their
	 * text expects arguments is decided by the resource entry, so callers must pass values that
	 * match that entry.
	 */
	public static final String MSG_PARSE_INT                     = "MSG_PARSE_INT";
	public static final String MSG_PARSE_FLOAT                   = "MSG_PARSE_FLOAT";
	public static final String MSG_BOUND_FLOAT                   = "MSG_BOUND_FLOAT";
	/**
	 * CMD_MOVE_DOWN and CMD_MOVE_UP are paired keys that use a CMD_ prefix instead of VOC_. They
	 * are looked up exactly like the vocabulary keys through the same bundle.
	 */
	public static final String CMD_MOVE_DOWN                     = "CMD_MOVE_DOWN";
	public static final String CMD_MOVE_UP                       = "CMD_MOVE_UP";
	/**
	 * FRM_COMMENT_OF is another non-VOC key in the same catalogue. Callers that need to insert
	 * values reach it through msgFormat, which hands the arguments on to formatMsg.
	 */
	public static final String FRM_COMMENT_OF                    = "FRM_COMMENT_OF";
	/**
	 * The three update-preference keys, ALWAYS, NEVER and ASK, each come with a _TOOLTIP
	 * companion, six keys in all. A new choice following this layout needs both a label key and a
	 * tooltip key in every translated bundle.
	 */
	public static final String VOC_UPDATE_PREF_ALWAYS            = "VOC_UPDATE_PREF_ALWAYS";
	public static final String VOC_UPDATE_PREF_ALWAYS_TOOLTIP    = "VOC_UPDATE_PREF_ALWAYS_TOOLTIP";
	public static final String VOC_UPDATE_PREF_NEVER             = "VOC_UPDATE_PREF_NEVER";
	public static final String VOC_UPDATE_PREF_NEVER_TOOLTIP     = "VOC_UPDATE_PREF_NEVER_TOOLTIP";
	public static final String VOC_UPDATE_PREF_ASK               = "VOC_UPDATE_PREF_ASK";
	public static final String VOC_UPDATE_PREF_ASK_TOOLTIP       = "VOC_UPDATE_PREF_ASK_TOOLTIP";
	/**
	 * The CONFIG_STD_ keys and the CONFIG_LABEL_ keys that follow share a prefix but are
	 * independent entries. Adding or removing one label does not change how the others are found.
	 */
	public static final String CONFIG_STD_NOTFOUND               = "CONFIG_STD_NOTFOUND";
	public static final String CONFIG_STD_BROKEN                 = "CONFIG_STD_BROKEN";
	public static final String CONFIG_STD_RECONNECT_OK           = "CONFIG_STD_RECONNECT_OK";
	public static final String CONFIG_LABEL_DA                   = "CONFIG_LABEL_DA";
	public static final String CONFIG_LABEL_STD                  = "CONFIG_LABEL_STD";
	public static final String CONFIG_LABEL_READER               = "CONFIG_LABEL_READER";
	public static final String CONFIG_LABEL_DEMO                 = "CONFIG_LABEL_DEMO";
	/**
	 * New keys can be appended after this line. Also add the entry to the base bundle:
	 * ResourceBundle lookups in locales that lack the entry can only fall back through parent
	 * bundles, and the base bundle is the last of them.
	 */
	public static final String CONFIG_LABEL_TIME                 = "CONFIG_LABEL_TIME";

	/**
	 * Constructeur
	 */
	ResMsgVoc()
	{
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralrolin.cecilia.lib.util.ResMsgAbstract#getIDKey()
	 */
	@Override
	protected String getIDKey()
	{
		// Returns the same fixed identifier for every locale and every call, giving the base class
		// a constant value for this catalogue. What the base class does with it is decided in the
		// base class. Changing the string here changes what every caller of getIDKey receives.
		return("cV");
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralrolin.cecilia.lib.util.ResMsgAbstract#createBundle(java.util.Locale)
	 */
	@Override
	protected ResourceBundle createBundle(Locale lgg)
	{
		// ResourceBundle.getBundle resolves the named family for lgg with the standard fallback.
		// For lgg of fr_FR it tries fr_FR, then fr, then the default locale's candidates, and
		// finally the base bundle, linking the found bundles as parents. It throws
		// MissingResourceException when no bundle exists, and NullPointerException when the name
		// or lgg is null. The JDK caches loaded bundles, so later calls for the same name and
		// locale normally return the cached object instead of reading resources again.
		return(ResourceBundle.getBundle(getResourceName(), lgg));
	};

	/**
	 * Instance de la classe singleton
	 */
	private static ResMsgVoc _instance = new ResMsgVoc();

	/**
	 * Accesseur de la classe
	 * @return instance de la classe
	 */
	public static ResMsgAbstract getInstance()
	{
		// Returns the single object created when the class is initialised. No code in this class
		// reassigns _instance, so every call yields the same reference. The declared return type
		// is the base class, so holders of the result see only the inherited API, while the static
		// helpers below reach the same object directly.
		return(_instance);
	}

	/**
	 * Accesseur directe du texte
	 * @param key id du texte
	 * @return texte associe
	 */
	public static String getString(String key)
	{
		// Passes the key to the shared instance's getMsg and returns its result unchanged. Only
		// the key travels on this path, so text that needs values inserted must go through
		// msgFormat. What comes back for a null or unknown key is whatever getMsg returns in that
		// case.
		return(_instance.getMsg(key));
	}

	/**
	 * Accesseur du message formate
	 * @param key id of message
	 * @param arguments List of objects for formatting message
	 * @return message associe
	 */
	public static String msgFormat(String key, Object... arguments)
	{
		// The varargs parameter collects trailing values into an array. For example,
		// msgFormat(key, "a", 3) reaches formatMsg with arguments = {"a", 3}. A call with no extra
		// values passes an empty array, not null. A single Object[] passed as the only extra
		// argument is handed on as the whole argument list instead of being wrapped as one
		// element.
		return(_instance.formatMsg(key, arguments));
	}
}
