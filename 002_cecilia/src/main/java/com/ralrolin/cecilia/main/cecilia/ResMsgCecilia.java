package com.ralrolin.cecilia.main.cecilia;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Messages propres a la couche ihm de Cecilia.
 * 
 */
public class ResMsgCecilia extends ResMsgAbstract {

	/**
	 * Pour menu Avion : titre de la plage de la liste
	 */
	public static final String TITLE_CECILIA = "TITLE_CECILIA";
	/**
	 * Pour menu Avion : menu import d'un projet Arbor5.1
	 */
	public static final String MENU_IMPORT_ARBOR51 = "MENU_IMPORT_ARBOR51";

	/**
	 * Pour menu Avion : menu import d'un projet xml Arbor6
	 */
	public static final String MENU_IMPORT_XML6 = "MENU_IMPORT_XML6";

	/**
	 * Pour menu Avion : menu import d'un projet Ocas5.1
	 */
	public static final String MENU_IMPORT_OCAS51 = "MENU_IMPORT_OCAS51";

	/**
	 * Pour menu Avion : menu import d'un projet Dag V5
	 */
	public static final String MENU_IMPORT_DAG = "MENU_IMPORT_DAG";

	/**
	 * Pour menu Avion : menu import d'un projet ARB V5
	 */
	public static final String MENU_IMPORT_ARB = "MENU_IMPORT_ARB";

	/**
	 * Pour menu Avion : menu import d'un projet depuis le FTP
	 */
	public static final String MENU_IMPORT_FTP = "MENU_IMPORT_FTP";

	/**
	 * Pour menu Avion : menu import d'un projet depuis le Cafta
	 */
	public static final String MENU_IMPORT_CAFTA = "MENU_IMPORT_CAFTA";

	/**
	 * Pour menu Avion : label pour le couper
	 */
	public static final String ACTION_FOLDER_CUT = "ACTION_FOLDER_CUT";

	/**
	 * Pour menu Avion : label pour le copier
	 */
	public static final String ACTION_FOLDER_COPY = "ACTION_FOLDER_COPY";

	/**
	 * Pour menu Avion : label pour le coller
	 */
	public static final String ACTION_FOLDER_PASTE = "ACTION_FOLDER_PASTE";

	/**
	 * Pour menu Avion : label pour la fenetre de recherche du Cecilia.
	 */
	public static final String ACTION_FOLDER_SEARCH = "ACTION_FOLDER_SEARCH";

	/**
	 * Pour les confirmations de fermeture
	 */
	public static final String MSG_APP_CONFIRM_QUIT = "MSG_APP_CONFIRM_QUIT";

	/**
	 * Pour menu Avion : A propos de cecilia
	 */
	public static final String ACTION_ABOUT_MENU = "ACTION_ABOUT_MENU";

	/**
	 * dlg de recherche
	 */
	public static final String DLG_ACTION_SEARCH_TITLE = "DLG_ACTION_SEARCH_TITLE";

	/**
	 * dlg d'actino de recherche label modele courant
	 */
	public static final String DLG_ACTION_SEARCH_CURRENT_MODELE = "DLG_ACTION_SEARCH_CURRENT_MODELE";

	/**
	 * dlg d'actino de recherche label filtre
	 */
	public static final String DLG_ACTION_SEARCH_FILTER = "DLG_ACTION_SEARCH_FILTER";

	/**
	 * dlg actino de recherche label filtre sensible à la case
	 */
	public static final String DLG_ACTION_SEARCH_CASE_SENSITIVE = "DLG_ACTION_SEARCH_CASE_SENSITIVE";

	/**
	 * dlg actino de recherche label locate
	 */
	public static final String DLG_ACTION_SEARCH_LOCATE = "DLG_ACTION_SEARCH_LOCATE";

	/**
	 * dlg actino de recherche label Open
	 */
	public static final String DLG_ACTION_SEARCH_OPEN = "DLG_ACTION_SEARCH_OPEN";

	/**
	 * dlg actino de recherche label Close
	 */
	public static final String DLG_ACTION_SEARCH_CLOSE = "DLG_ACTION_SEARCH_CLOSE";

	/**
	 * dlg actino de recherche label Search in
	 */
	public static final String DLG_ACTION_SEARCH_SEARCH_IN = "DLG_ACTION_SEARCH_SEARCH_IN";

	/**
	 * dlg actino de recherche label Models
	 */
	public static final String DLG_ACTION_SEARCH_MODELS = "DLG_ACTION_SEARCH_MODELS";

	/**
	 * dlg actino de recherche label Components
	 */
	public static final String DLG_ACTION_SEARCH_COMPONENTS = "DLG_ACTION_SEARCH_COMPONENTS";

	/**
	 * dlg actino de recherche erreur regex
	 */
	public static final String DLG_ACTION_SEARCH_ERR_REGEX = "DLG_ACTION_SEARCH_ERR_REGEX";

	/**
	 * dlg actino de recherche erreur '<composant> is not visible in current calculation'
	 */
	public static final String DLG_ACTION_SEARCH_COMPOSANT_ON_NOT_VISIBLE_CALC = "DLG_ACTION_SEARCH_COMPOSANT_ON_NOT_VISIBLE_CALC";

	/**
	 * Titre de l'onglet de prefs specifique a la fenetre de travail
	 */
	public static final String PREFS_DESK_TITLE = "PREFS_DESK_TITLE";

	/**
	 * description de l'onglet de prefs specifique a la fenetre de travail
	 */
	public static final String PREFS_DESK_DESC = "PREFS_DESK_DESC";

	/**
	 * intitule des prefs du champs couleur fond des filles de fenetre de travail R
	 */
	public static final String PREFS_DESK_COLOR_R = "PREFS_DESK_COLOR_R";

	/**
	 * intitule des prefs du champs couleur fond des filles de fenetre de travail G
	 */
	public static final String PREFS_DESK_COLOR_G = "PREFS_DESK_COLOR_G";

	/**
	 * intitule des prefs du champs couleur fond des filles de fenetre de travail B
	 */
	public static final String PREFS_DESK_COLOR_B = "PREFS_DESK_COLOR_B";

	/**
	 * intitule des prefs de l'image de fond des filles de fenetre de travail
	 */
	public static final String PREFS_DESK_IMAG = "PREFS_DESK_IMAG";

	/**
	 * intitule des prefs de la facon d'affichage de l'image de fond des filles de fenetre de travail
	 */
	public static final String PREFS_DESK_PATTERN = "PREFS_DESK_PATTERN";

	/**
	 * bouton de selection de couleur
	 */
	public static final String PREFS_DESK_COLOR = "PREFS_DESK_COLOR";

	/**
	 * bouton de menu des fonds d'ecran
	 */
	public static final String PREFS_DESK_BACKGROUND = "PREFS_DESK_BACKGROUND";

	/**
	 * titre du menu des fonds d'ecran (pierre)
	 */
	public static final String PREFS_DESK_BG_GRANIT = "PREFS_DESK_BG_GRANIT";

	/**
	 * titre du menu des fonds d'ecran (goutte)
	 */
	public static final String PREFS_DESK_BG_GOUTTES = "PREFS_DESK_BG_GOUTTES";

	/**
	 * titre du menu des fonds d'ecran (cuir)
	 */
	public static final String PREFS_DESK_BG_CUIR = "PREFS_DESK_BG_CUIR";

	/**
	 * titre du menu des fonds d'ecran (crepi)
	 */
	public static final String PREFS_DESK_BG_CREPI = "PREFS_DESK_BG_CREPI";

	/**
	 * titre du menu des fonds d'ecran (nuage_1)
	 */
	public static final String PREFS_DESK_BG_NUAGE1 = "PREFS_DESK_BG_NUAGE1";

	/**
	 * titre du menu des fonds d'ecran (nuage_2)
	 */
	public static final String PREFS_DESK_BG_NUAGE2 = "PREFS_DESK_BG_NUAGE2";

	/**
	 * titre du menu des fonds d'ecran (bleu)
	 */
	public static final String PREFS_DESK_BG_BLEU = "PREFS_DESK_BG_BLEU";

	/**
	 * titre du menu des fonds d'ecran (marbre)
	 */
	public static final String PREFS_DESK_BG_MARBRE = "PREFS_DESK_BG_MARBRE";

	/**
	 * message d'erreur d'enregistrement des prefs
	 */
	public static final String MSG_PREFERENCIES_ERR_SAVE = "MSG_PREFERENCIES_ERR_SAVE";

	/**
	 * Message envoye dans le cas de l'inexistence d'un fichier de plugin.
	 */
	public static final String MSG_PLUGABLE_ERR_DONT_EXIST = "MSG_PLUGABLE_ERR_DONT_EXIST";

	/**
	 * Message envoye dans le cas de la non compatibilite d'un fichier contenant un plugin.
	 */
	public static final String MSG_PLUGABLE_ERR_UNCOMPATIBLE_FILE = "MSG_PLUGABLE_ERR_UNCOMPATIBLE_FILE";

	/**
	 * Message envoye dans le cas de l'utilisation d'un plugin non compatible pour la version du modele fiabilite.
	 */
	public static final String MSG_PLUGABLE_ERR_UNCOMPATIBLE_PLUGINS = "MSG_PLUGABLE_ERR_UNCOMPATIBLE_PLUGINS";

	/**
	 * Message envoye dans le cas de l'inexistence d'un dossier.
	 */
	public static final String ERR_FTBATCH_FOLDER_UNKNOWN = "ERR_FTBATCH_FOLDER_UNKNOWN";

	/**
	 * Message envoye dans le cas ou le pid n'est pas un dossier.
	 */
	public static final String ERR_FTBATCH_FOLDER_ISNOT_FT = "ERR_FTBATCH_FOLDER_ISNOT_FT";

	/**
	 * Message envoye dans le cas d'access en ecriture demandes et impossible au dossier.
	 */
	public static final String ERR_FTBATCH_FOLDER_ACCESS = "ERR_FTBATCH_FOLDER_ACCESS";

	/**
	 * Message d'erreur dans le cas de l'edition du dossier.
	 */
	public static final String ERR_FTBATCH_FOLDER_EDITED = "ERR_FTBATCH_FOLDER_EDITED";

	/**
	 * Message d'erreur dans le cas du lockage du dossier.
	 */
	public static final String ERR_FTBATCH_FOLDER_LOCKED = "ERR_FTBATCH_FOLDER_LOCKED";

	/**
	 * Message d'erreur dans le cas ou on ne peut acceder au contenu du dossier.
	 */
	public static final String ERR_FTBATCH_FOLDER_UNREAD = "ERR_FTBATCH_FOLDER_UNREAD";

	/**
	 * Message d'erreur dans le cas ou l'objet VesEquation n'existe pas.
	 */
	public static final String ERR_FTBATCH_EQUATION_UNINSTANCE = "ERR_FTBATCH_EQUATION_UNINSTANCE";

	/**
	 * Message d'erreur dans le cas ou la variable est inconnue.
	 */
	public static final String ERR_FTBATCH_VAR_UNKNOWN = "ERR_FTBATCH_VAR_UNKNOWN";

	/**
	 * Message d'erreur dans le cas ou la variable a le leaf a true.
	 */
	public static final String ERR_FTBATCH_VAR_LEAF = "ERR_FTBATCH_VAR_LEAF";

	/**
	 * Message d'erreur dans le cas ou la variable est une exposee.
	 */
	public static final String ERR_FTBATCH_VAR_EXTERNAL = "ERR_FTBATCH_VAR_EXTERNAL";

	/**
	 * Message d'erreur dans le cas ou la configuration est inconnue.
	 */
	public static final String ERR_FTBATCH_CONFIG_UNKNOWN = "ERR_FTBATCH_CONFIG_UNKNOWN";

	/**
	 * Label du menu Reorganize
	 */
	public static final String MENU_REORGANIZE = "MENU_REORGANIZE";

	/**
	 * Tooltip du menu Reorganize
	 */
	public static final String MENU_REORGANIZE_TOOLTIP = "MENU_REORGANIZE_TOOLTIP";

	/**
	 * Label du menu Cascade
	 */
	public static final String MENU_CASCADE = "MENU_CASCADE";

	/**
	 * Label du menu Mosaic
	 */
	public static final String MENU_MOSAIC = "MENU_MOSAIC";

	/**
	 * libellé "Select at least two subsystems ot two integrated models to mosaic windows"
	 */
	public static final String ERR_MOSAIC_NOT_ENOUGH_ELEMENTS = "ERR_MOSAIC_NOT_ENOUGH_ELEMENTS";

	/**
	 * libellé "Too many windows to tile"
	 */
	public static final String ERR_MOSAIC_TOO_MANY_ELEMENTS = "ERR_MOSAIC_TOO_MANY_ELEMENTS";

	/**
	 * Text of the menu
	 */
	public static final String MENU_DB_VERIFICATION = "MENU_DB_VERIFICATION";

	/**
	 * Tooltip text of the menu
	 */
	public static final String MENU_DB_VERIFICATION_TOOLTIP = "MENU_DB_VERIFICATION_TOOLTIP";

	/**
	 * Message when there is no found error
	 */
	public static final String MENU_DB_VERIFICATION_NO_ERROR = "MENU_DB_VERIFICATION_NO_ERROR";

	/**
	 * Module Menu - Left
	 */
	public static final String MENU_LEFT = "MENU_LEFT";

	/**
	 * module menu: Align
	 */
	public static final String KEY_0691 = "KEY_0691";

	/**
	 * module menu: Distribution
	 */
	public static final String KEY_0692 = "KEY_0692";

	/**
	 * Name of the 'Add to export' menu
	 */
	public static final String MENU_ADD_TO_EXPORT = "MENU_ADD_TO_EXPORT";

	/**
	 * Name of 'Bottom' alignment menu
	 */
	public static final String MENU_BOTTOM = "MENU_BOTTOM";

	/**
	 * Name of the center menu
	 */
	public static final String MENU_CENTER_2 = "MENU_CENTER_2";

	/**
	 * Name of the create menu
	 */
	public static final String MENU_CREATE = "MENU_CREATE";

	/**
	 * Name of the menu down
	 */
	public static final String MENU_DOWN = "MENU_DOWN";

	/**
	 * Name of the menu 'Down in other view'
	 */
	public static final String MENU_DOWN_IN_OTHER_VIEW = "MENU_DOWN_IN_OTHER_VIEW";

	/**
	 * name of the help menu
	 */
	public static final String MENU_HELP = "MENU_HELP";

	/**
	 * name of the menu of image
	 */
	public static final String MENU_IMAGE = "MENU_IMAGE";

	/**
	 * name of the menu import
	 */
	public static final String MENU_IMPORT = "MENU_IMPORT";

	/**
	 * name of the horizontal mirror menu
	 */
	public static final String MENU_MIRROR_HORIZONTAL = "MENU_MIRROR_HORIZONTAL";

	/**
	 * Name of the vertical mirror menu
	 */
	public static final String MENU_MIRROR_VERTICAL = "MENU_MIRROR_VERTICAL";

	/**
	 * Name of the menu 'Plug-in manager'
	 */
	public static final String MENU_PLUGIN_MANAGER = "MENU_PLUGIN_MANAGER";

	/**
	 * Name of the menu preferencies
	 */
	public static final String MENU_PREFERENCE = "MENU_PREFERENCE";

	/**
	 * Name of the 'Right' menu
	 */
	public static final String MENU_RIGHT = "MENU_RIGHT";

	/**
	 * Name of the rotate menu
	 */
	public static final String MENU_ROTATE = "MENU_ROTATE";

	/**
	 * name of the menu select all
	 */
	public static final String MENU_SELECT_ALL = "MENU_SELECT_ALL";

	/**
	 * name of the menus menu simul <br>
	 * ==intitule du menu "Navigation"==
	 */
	public static final String MENU_SIMUL = "MENU_SIMUL";

	/**
	 * Name of the 'Task manager' menu
	 */
	public static final String MENU_TASK_MANAGER = "MENU_TASK_MANAGER";

	/**
	 * Name of the distribution menu
	 */
	public static final String MENU_DISTRIB = "MENU_DISTRIB";

	/**
	 * Name of the menu to the top
	 */
	public static final String MENU_TOP = "MENU_TOP";

	/**
	 * Name of the menu N1 Up
	 */
	public static final String MENU_UP = "MENU_UP";

	/**
	 * name of the menu zoom available view <br>
	 * cle de la ligne 'Define ...'
	 */
	public static final String VIEW_ZOOM_DEFINE = "VIEW_ZOOM_DEFINE";

	/**
	 * search dialog <br>
	 * cle pour la recherche de modeles ou composants
	 */
	public static final String GUI_SEARCH_MODEL_OR_COMPONENT = "GUI_SEARCH_MODEL_OR_COMPONENT";

	/**
	 * title of service go to background
	 */
	public static final String MENU_GO_BACKGROUND = "MENU_GO_BACKGROUND";

	/**
	 * title of service go to foreground
	 */
	public static final String MENU_GO_FOREGROUND = "MENU_GO_FOREGROUND";

	/**
	 * Option - link type 'Direct link'
	 */
	public static final String OPT_LINK_DIRECT = "OPT_LINK_DIRECT";

	/**
	 * Option - link type 'Vertical'
	 */
	public static final String OPT_LINK_VERTICAL = "OPT_LINK_VERTICAL";

	/**
	 * Option - link type 'Horizontal'
	 */
	public static final String OPT_LINK_HORIZONTAL = "OPT_LINK_HORIZONTAL";

	/**
	 * Option - link type 'Right angle with the source first'
	 */
	public static final String OPT_LINK_RIGHT_ANGLE_1 = "OPT_LINK_RIGHT_ANGLE_1";

	/**
	 * Option - link type 'Right angle with the target first'
	 */
	public static final String OPT_LINK_RIGHT_ANGLE_2 = "OPT_LINK_RIGHT_ANGLE_2";

	/**
	 * Option - link type 'Right angle with the source first halted'
	 */
	public static final String OPT_LINK_RIGHT_ANGLE_3 = "OPT_LINK_RIGHT_ANGLE_3";

	/**
	 * Option - link type 'Right angle with the target first halted'
	 */
	public static final String OPT_LINK_RIGHT_ANGLE_4 = "OPT_LINK_RIGHT_ANGLE_4";

	/**
	 * Option - style of links 'Solid'
	 */
	public static final String OPT_LINK_BODY_FILL = "OPT_LINK_BODY_FILL";

	/**
	 * Option - style of links 'Pipe'
	 */
	public static final String OPT_LINK_BODY_PIPE = "OPT_LINK_BODY_PIPE";

	/**
	 * Title bloc of option: Legende
	 */
	public static final String OPT_PLUGIN_LEGEND = "OPT_PLUGIN_LEGEND";

	/**
	 * Titre du bloc d'option title d'une fenetre cecilia
	 */
	public static final String OPT_PLUGIN_TITLE = "OPT_PLUGIN_TITLE";

	/**
	 * Option - Toolbar section 'Align'
	 */
	public static final String OPT_TOOLBAR_ALIGN = "OPT_TOOLBAR_ALIGN";

	/**
	 * Option - Toolbar section 'Edition'
	 */
	public static final String OPT_TOOLBAR_EDITION = "OPT_TOOLBAR_EDITION";

	/**
	 * Option - Toolbar section 'Form'
	 */
	public static final String OPT_TOOLBAR_FORM = "OPT_TOOLBAR_FORM";

	/**
	 * Option - Toolbar section 'Link'
	 */
	public static final String OPT_TOOLBAR_LINK = "OPT_TOOLBAR_LINK";

	/**
	 * Option - Toolbar section 'Navigate'
	 */
	public static final String OPT_TOOLBAR_NAVIGATE = "OPT_TOOLBAR_NAVIGATE";

	/**
	 * Option - Toolbar section 'Simulation'
	 */
	public static final String OPT_TOOLBAR_SIMUL = "OPT_TOOLBAR_SIMUL";

	/**
	 * Option - Toolbar section 'Standard'
	 */
	public static final String OPT_TOOLBAR_STANDARD = "OPT_TOOLBAR_STANDARD";

	/**
	 * Bloc d'option Menu --> Option pour les infos bulles
	 */
	public static final String OPT_MENU_TOOLTIP = "OPT_MENU_TOOLTIP";

	/**
	 * Bloc d'option Menu --> Option des menus et toolbar.
	 */
	public static final String OPT_MENU_SAVE = "OPT_MENU_SAVE";

	/**
	 * Bloc d'option Menu --> Sous-titre
	 */
	public static final String OPT_MENU_LOAD = "OPT_MENU_LOAD";

	/**
	 * Bloc d'option Menu --> Bouton de remise a zero
	 */
	public static final String OPT_MENU_CLEAR = "OPT_MENU_CLEAR";

	/**
	 * error when try to write the prefs of a plugin
	 */
	public static final String PLUGIN_ERROR_WRITE = "PLUGIN_ERROR_WRITE";

	/**
	 * Plugin manager commande menu<br>
	 * ==intitule du menu "gestionnaire de plugins"==
	 */
	public static final String PLUGIN_MANAGER = "PLUGIN_MANAGER";

	/**
	 * message pour la page de mise en page d'impression
	 */
	public static final String PRINT_PAGE_SETUP = "PRINT_PAGE_SETUP";

	/**
	 * Message CONFIG_ERR_DEMO.
	 */
	public static final String CONFIG_ERR_DEMO = "CONFIG_ERR_DEMO";

	/**
	 * Message CONFIG_ERR_READER.
	 */
	public static final String CONFIG_ERR_READER = "CONFIG_ERR_READER";

	/**
	 * constructeur par défaut avec visibilite limitee au package
	 */
	ResMsgCecilia() {
		// The constructor is package-private, so code outside this package must go through
		// getInstance() or the static helpers. Other classes in the same package can still create
		// extra instances.
		super();
	}

	/**
	 * Supplies this catalogue's identifier to the base class. Each subclass of ResMsgAbstract
	 * returns its own literal here.
	 */
	@Override
	protected String getIDKey() {
		// The identifier returned here is a fixed literal, so every call yields the same value.
		// Changing it changes whatever the base class keys on this identifier, so keep it stable.
		return "xC";
	}

	/**
	 * Builds the bundle for one locale. The base class decides when to call this and with which
	 * locale.
	 */
	@Override
	protected ResourceBundle createBundle(Locale locale) {
		// ResourceBundle.getBundle searches the standard fallback chain for the requested locale,
		// then the default locale, then the base bundle. If no bundle with this name exists, it
		// throws MissingResourceException instead of returning null. Its cache keeps repeated
		// calls for the same name and locale cheap.
		return ResourceBundle.getBundle(getResourceName(), locale);
	}

	/**
	 * Instance statique du resource bundle
	 */
	private static ResMsgCecilia _instance = new ResMsgCecilia();

	/**
	 * Renvoi de l'instance courante
	 * 
	 * @return ResMsgCecilia instance courrante
	 */
	public static ResMsgAbstract getInstance() {
		// Returns the single instance created when the class is initialised, so it is never null.
		// The declared type is the abstract base, so callers only see the ResMsgAbstract API. The
		// static field is not final, which means code in this class could reassign it.
		return _instance;
	}

	/**
	 * Retourne la chaine qui correspond a la cle.
	 * 
	 * @param key
	 *            Clef recherchee
	 * @return La chaine correspondant a la cle key.
	 */
	public static String getString(final String key) {
		// Delegates to the shared instance, so every caller sees the same bundle and lookup rules.
		// The key should be one of the constants declared above; each constant's value equals its
		// own name, for example MENU_HELP is "MENU_HELP". What is returned for a missing or null
		// key depends entirely on getMsg in the base class.
		return _instance.getMsg(key);
	}

	/**
	 * Renvoie la chaine representant le message key construit avec les arguments.
	 * 
	 * @param key
	 *            La clef recherchee dans le resource bundle
	 * @param arguments
	 *            Les arguments
	 * @return Le message construit
	 */
	public static String msgFormat(final String key, final Object... arguments) {
		// Varargs: calling msgFormat(key) with no arguments passes an empty array, not null, so
		// formatting still runs. Arguments fill the placeholders of the message in order, with the
		// first argument going to the first placeholder. Passing an explicit null array is handled
		// by formatMsg, not here.
		return _instance.formatMsg(key, arguments);
	}

}
