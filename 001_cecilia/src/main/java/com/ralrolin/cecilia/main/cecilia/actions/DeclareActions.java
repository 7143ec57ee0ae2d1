/*
 * Holds the string keys under which every menu and toolbar action is registered, plus the registry
 * that maps each key to its CeciliaAction. Feature classes such as CriticityActions, EglActions
 * and FolderActions call putAction from their make methods, and other code looks actions up again
 * with getAction. Every action enters the registry disabled. setInitialEnabledActions then enables
 * a fixed set of them, so it must run only after all the make calls that register those keys.
 * Registering a key twice keeps the newer action and logs a warning.
 */
package com.ralrolin.cecilia.main.cecilia.actions;

import com.ralrolin.cecilia.core.swing.CeciliaAction;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class DeclareActions {
	
	/**
	 * The map compares these string values, not the constant names, so two constants with the same
	 * value would share one slot; keep each value distinct when adding keys.
	 */
	public static final String CLOSE = "CLOSE";
	public static final String SAVE = "SAVE";
	public static final String FREEZE="FREEZE";
	/**
	 * Of these import keys, setInitialEnabledActions enables XML6, ARBOR51, OCAS51 and FTPLUS;
	 * DAGDEF, ARB and CAFTA are not touched there, so they keep the disabled state putAction gave
	 * them until some other call enables them.
	 */
	public static final String IMPORT_XML6="IMPORT_XML6"; 
	public static final String IMPORT_ARBOR51 = "IMPORT_ARBOR51";
	public static final String IMPORT_OCAS51 = "IMPORT_OCAS51";
	public static final String IMPORT_DAGDEF = "IMPORT_DAGDEF";
	public static final String IMPORT_ARB = "IMPORT_ARB";
	public static final String IMPORT_FTPLUS = "IMPORT_FTPLUS";
	public static final String IMPORT_CAFTA = "IMPORT_CAFTA";
	
	/**
	 * EXPORT, PAGE_FORMAT and QUIT are enabled at start; PRINT, PRINT_PREVIEW and EXPORT_ADD are
	 * left disabled by setInitialEnabledActions.
	 */
	public static final String EXPORT = "EXPORT";
	public static final String EXPORT_ADD = "EXPORT_ADD";
	public static final String PRINT = "PRINT";
	public static final String PRINT_PREVIEW = "PRINT_PREVIEW";
	public static final String PAGE_FORMAT = "PAGE_FORMAT";
	public static final String QUIT = "QUIT";	
		
	public static final String UNDO = "UNDO";
	public static final String REDO = "REDO";
	public static final String DELETE = "DELETE";
	public static final String CUT = "CUT";
	public static final String COPY = "COPY";
	public static final String PASTE = "PASTE";
	public static final String PROPERTY = "PROPERTY";
	public static final String SELECTALL = "SELECTALL";
	public static final String SEARCH = "SEARCH";

	public static final String PROJECT_CREATE_PROJECT = "PROJECT_CREATE_PROJECT";
	public static final String PROJECT_CREATE_SYSTEM = "PROJECT_CREATE_SYSTEM";
	public static final String PROJECT_CREATE_MODEL = "PROJECT_CREATE_MODEL";
	public static final String PROJECT_CREATE_TREE = "PROJECT_CREATE_TREE";
	public static final String PROJECT_CREATE_DSF = "PROJECT_CREATE_DSF";
	public static final String PROJECT_CREATE_FMEA = "PROJECT_CREATE_FMEA";
	public static final String FOLDER_CREATE_ROOT = "FOLDER_CREATE_ROOT";
	public static final String FOLDER_CREATE = "FOLDER_CREATE";
	public static final String FOLDER_DELETE = "FOLDER_DELETE";
	public static final String FOLDER_RENAME = "FOLDER_RENAME";
	public static final String FOLDER_EDIT = "FOLDER_EDIT";
	public static final String FOLDER_DUPLICATE = "FOLDER_DUPLICATE";
	public static final String FOLDER_CUT = "FOLDER_CUT";
	public static final String FOLDER_COPY = "FOLDER_COPY";
	public static final String FOLDER_PASTE = "FOLDER_PASTE";
	public static final String FOLDER_ADD = "FOLDER_ADD";
	public static final String FOLDER_SEARCH = "FOLDER_SEARCH";
	
	/**
	 * None of the OCAS, zoom or simulation keys below is enabled by setInitialEnabledActions, so
	 * whichever code registers them must also enable them.
	 */
	public static final String OCAS_COMPIL = "OCAS_COMPIL";
	public static final String OCAS_DOWN = "OCAS_DOWN";
	public static final String OCAS_DOWN_OTHER = "OCAS_DOWN_OTHER";
	public static final String OCAS_UP = "OCAS_UP";
	
	public static final String OCAS_VIEW_ALIGN_LEFT = "OCAS_VIEW_ALIGN_LEFT";
	public static final String OCAS_VIEW_ALIGN_RIGHT = "OCAS_VIEW_ALIGN_RIGHT";
	public static final String OCAS_VIEW_ALIGN_TOP = "OCAS_VIEW_ALIGN_TOP";
	public static final String OCAS_VIEW_ALIGN_BOTTOM = "OCAS_VIEW_ALIGN_BOTTOM";
	public static final String OCAS_VIEW_ALIGN_VERTICAL = "OCAS_VIEW_ALIGN_VERTICAL";
	public static final String OCAS_VIEW_ALIGN_HORIZONTAL = "OCAS_VIEW_ALIGN_HORIZONTAL";
	public static final String OCAS_VIEW_ALIGN_CENTER = "OCAS_VIEW_ALIGN_CENTER";
	public static final String OCAS_VIEW_DISTRIB_HORIZONTALLY = "OCAS_VIEW_DISTRIB_HORIZONTALLY";
	public static final String OCAS_VIEW_DISTRIB_VERTICALLY = "OCAS_VIEW_DISTRIB_VERTICALLY";
	
	public static final String OCAS_VIEW_LINK_DIRECT = "OCAS_VIEW_LINK_DIRECT";
	public static final String OCAS_VIEW_LINK_HORIZONTAL = "OCAS_VIEW_LINK_HORIZONTAL";
	public static final String OCAS_VIEW_LINK_VERTICAL = "OCAS_VIEW_LINK_VERTICAL";
	public static final String OCAS_VIEW_LINK_BOTTOM_RIGHT = "OCAS_VIEW_LINK_BOTTOM_RIGHT";
	public static final String OCAS_VIEW_LINK_BOTTOM_LEFT = "OCAS_VIEW_LINK_BOTTOM_LEFT";
	public static final String OCAS_VIEW_LINK_TOP_RIGHT = "OCAS_VIEW_LINK_TOP_RIGHT";
	public static final String OCAS_VIEW_LINK_TOP_LEFT = "OCAS_VIEW_LINK_TOP_LEFT";
	public static final String OCAS_VIEW_LINK_BODY_FILL = "OCAS_VIEW_LINK_BODY_FILL";
	public static final String OCAS_VIEW_LINK_BODY_PIPE = "OCAS_VIEW_LINK_BODY_PIPE";
	public static final String OCAS_VIEW_LINK_ARROW_DEL = "OCAS_VIEW_LINK_ARROW_DEL";
	public static final String OCAS_VIEW_LINK_ARROW_ADD = "OCAS_VIEW_LINK_ARROW_ADD";
	
	public static final String OCAS_VIEW_MIRROR_HORIZONTAL = "OCAS_VIEW_MIRROR_HORIZONTAL";
	public static final String OCAS_VIEW_MIRROR_VERTICAL = "OCAS_VIEW_MIRROR_VERTICAL";
	
	public static final String OCAS_VIEW_MIRROR_ROTATE  = "OCAS_VIEW_MIRROR_ROTATE";
	public static final String OCAS_VIEW_CREATE_EQUIP_FROM_SELECTION = "OCAS_VIEW_CREATE_EQUIP_FROM_SELECTION";
	
	public static final String OCAS_VIEW_LOCK_LOCK = "OCAS_VIEW_LOCK_LOCK";
	public static final String OCAS_VIEW_LOCK_UNLOCK = "OCAS_VIEW_LOCK_UNLOCK";
	
	public static final String OCAS_VIEW_GROUP_ASSOCIATE = "OCAS_VIEW_GROUP_ASSOCIATE";
	public static final String OCAS_VIEW_GROUP_DISSOCIATE = "OCAS_VIEW_GROUP_DISSOCIATE";
	
	public static final String OCAS_VIEW_ORDER_FIRST = "OCAS_VIEW_ORDER_FIRST";
	public static final String OCAS_VIEW_ORDER_LAST = "OCAS_VIEW_ORDER_LAST";
	
	public static final String ZOOM_DEC = "ZOOM_DEC";
	public static final String ZOOM_INC = "ZOOM_INC";
	public static final String ZOOM_EDITOR = "ZOOM_EDITOR";
	
	public static final String SIMUL_GO_START = "SIMUL_GO_START";
	public static final String SIMUL_GO_CHOICE = "SIMUL_GO_CHOICE";
	public static final String SIMUL_GO_INIT = "SIMUL_GO_INIT";
	public static final String SIMUL_GO_BACK = "SIMUL_GO_BACK";
	public static final String SIMUL_GO_FORW = "SIMUL_GO_FORW";
	public static final String SIMUL_GO_NEXT = "SIMUL_GO_NEXT";
	public static final String SIMUL_GO_STOP = "SIMUL_GO_STOP";
	public static final String SIMUL_GO_SAVE = "SIMUL_GO_SAVE";
	public static final String SIMUL_GO_EVENT = "SIMUL_GO_EVENT";
	public static final String SIMUL_GO_STATE = "SIMUL_GO_STATE";
	public static final String SIMUL_GO_INFO = "SIMUL_GO_INFO";
	public static final String SIMUL_GO_DEBUG = "SIMUL_GO_DEBUG";
	
	public static final String REFRESH = "REFRESH";
	
	public static final String HELP = "HELP";
	public static final String ABOUT = "ABOUT";
	
	/**
	 * The stored key is "DB_VERIFY", not the constant's name, so a lookup by the literal
	 * "DB_VERIFICATION" would find nothing.
	 */
	public static final String DB_VERIFICATION = "DB_VERIFY";

	public static final String REORGANIZE_CASCADE = "REORGANIZE_CASCADE";
	/**
	 * The stored value is "REORGANIZE_MOSAICs", with a trailing lowercase s; a lookup must use
	 * this constant, not a typed literal.
	 */
	public static final String REORGANIZE_MOSAIC = "REORGANIZE_MOSAICs";
	
	public static final String ICON_LIBRARY = "ICON_LIBRARY";
	public static final String PLUGIN_MANAGER = "PLUGIN_MANAGER";
	public static final String TASK_MANAGER = "TASK_MANAGER";
	public static final String DISTRIB_MANAGER = "DISTRIB_MANAGER";
	public static final String PREFERENCIES = "PREFERENCIES";
	
	public static final String ARBOR_EXPORT = "ARBOR_EXPORT";
	public static final String ARBOR_PREVIEW = "ARBOR_PREVIEW";
	public static final String ARBOR_OPTION_DRAGDROP = "ARBOR_OPTION_DRAGDROP";
	
	/**
	 * Registered by CriticityActions.make and enabled at start by setInitialEnabledActions.
	 */
	public static final String CRITICITY_GLOBAL_LIST = "CRITICITY_GLOBAL_LIST";
	
	/**
	 * Registered by EglActions.make; all three are enabled at start by setInitialEnabledActions.
	 */
	public static final String EGL_GENERATE = "EGL_GENERATE";
	public static final String EGL_REGENERATE = "EGL_REGENERATE";
	public static final String EGL_EXTRACT = "EGL_EXTRACT";
	
	/**
	 * Named after the package, not the class; in this class it is used only to warn about a
	 * duplicate key in putAction.
	 */
	private static Logger _LOG = Logger.getLogger(DeclareActions.class.getPackage().getName());
	/**
	 * One action per key; a later putAction with the same key replaces the earlier entry.
	 */
	Map<String, CeciliaAction> _actions = new HashMap<String, CeciliaAction>();
	
	/**
	 * Returns null for a key that was never registered, and callers in this class chain setEnabled
	 * on the result without a check.
	 */
	public CeciliaAction getAction(String key){
		return _actions.get(key);
	}
	
	/**
	 * The action is stored and then disabled in the same call, so no registered action starts
	 * enabled, whatever state it was built with.
	 */
	public void putAction(String key, CeciliaAction action){
		// HashMap.put returns the value previously stored under the key. For example, registering
		// SAVE once returns null and logs nothing; registering SAVE again returns the first
		// action, logs the key and drops that first action from the map.
		if (_actions.put(key, action)!=null) {
			_LOG.warning("Une action ayant la cle a deja ete referencee : "+key);
		}
		action.setEnabled(false);
	}
	
	/**
	 * Enables exactly twenty actions. Each key must already have been registered through
	 * putAction; otherwise getAction returns null here and setEnabled throws NullPointerException,
	 * so this call has to follow every make call that registers these keys.
	 */
	public void setInitialEnabledActions(boolean reader) {
		getAction(IMPORT_XML6).setEnabled(true);
		getAction(IMPORT_ARBOR51).setEnabled(true);
		getAction(IMPORT_OCAS51).setEnabled(true);
		getAction(IMPORT_FTPLUS).setEnabled(true);
		getAction(EXPORT).setEnabled(true);
		getAction(PAGE_FORMAT).setEnabled(true);
		getAction(QUIT).setEnabled(true);		
		getAction(ICON_LIBRARY).setEnabled(true);
		getAction(FOLDER_SEARCH).setEnabled(true);
		getAction(CRITICITY_GLOBAL_LIST).setEnabled(true);
		getAction(EGL_GENERATE).setEnabled(true);
		getAction(EGL_REGENERATE).setEnabled(true);
		getAction(EGL_EXTRACT).setEnabled(true);
		getAction(TASK_MANAGER).setEnabled(true);
		getAction(PLUGIN_MANAGER).setEnabled(true);
		getAction(PREFERENCIES).setEnabled(true);
		getAction(ABOUT).setEnabled(true);
		getAction(DB_VERIFICATION).setEnabled(true);
		getAction(REORGANIZE_CASCADE).setEnabled(true);
		getAction(REORGANIZE_MOSAIC).setEnabled(true);
	}
	
}
