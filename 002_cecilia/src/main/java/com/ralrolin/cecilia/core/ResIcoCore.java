/*
 * Serves the core module's icons through one instance of this ResIcoAbstract subclass, built once
 * in a static initializer so it exists as soon as the class is loaded. The String constants are
 * lookup keys whose values repeat their own names. The static getImageIcon methods pass a key to
 * the inherited getIcon of that instance. The subclass supplies two hooks: getIDKey returns the
 * identifier "Ic", and createBundle loads a ResourceBundle named by the inherited getResourceName
 * for the requested locale. The constructor is protected, so outside the package and subclasses
 * the instance can only be reached through getInstance or the static helpers.
 */
package com.ralrolin.cecilia.core;

import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
Bundle of icons.
<p>
<u>Note</u>:
<ul>
<li>The icons are managed centrally here. The images are declared in the description file (*.properties)
of the internationalized object (IO) and which is used here to have the list of available images at this time.</li>
<li>The file declaring the images is composed of elements separated by commas (all spaces around a comma
are ignored).</li>
</ul>
 */
public class ResIcoCore extends ResIcoAbstract {

	/**
	 * Each value is exactly its constant name, so the constant and the literal "LIVRE" reach the
	 * same lookup. Renaming a constant without changing its value leaves the key that is looked up
	 * unchanged.
	 */
	public static final String LIVRE = "LIVRE";
	public static final String PALETTE = "PALETTE";
	
	/**
	 * ACCESS_NO starts a group of four ACCESS_ keys sharing one prefix: NO, INTEGRATE, READ and
	 * WRITE.
	 */
	public static final String ACCESS_NO = "ACCESS_NO";

	public static final String ACCESS_INTEGRATE = "ACCESS_INTEGRATE";
	public static final String ACCESS_READ = "ACCESS_READ";
	public static final String ACCESS_WRITE = "ACCESS_WRITE";
	/**
	 * The BUT_ keys are not all contiguous. BUT_PRINT, BUT_PREVIEW, BUT_REDO and BUT_DISPLAY_UP
	 * appear further down, so searching by prefix is needed to find every button key.
	 */
	public static final String BUT_UNDO = "BUT_UNDO";
	public static final String BUT_ADD = "BUT_ADD";
	public static final String BUT_COPY = "BUT_COPY";
	public static final String BUT_CUT = "BUT_CUT";
	public static final String BUT_DECLASSIFIED = "BUT_DECLASSIFIED";
	public static final String BUT_DEL = "BUT_DEL";
	public static final String BUT_DOWN = "BUT_DOWN";
	public static final String BUT_EDIT = "BUT_EDIT";
	public static final String BUT_LEFT = "BUT_LEFT";
	public static final String BUT_LOAD = "BUT_LOAD";
	public static final String BUT_PASTE = "BUT_PASTE";
	public static final String BUT_QUIT = "BUT_QUIT";
	public static final String BUT_REFRESH = "BUT_REFRESH";
	public static final String BUT_RIGHT = "BUT_RIGHT";
	public static final String BUT_SAVE = "BUT_SAVE";
	public static final String BUT_SEARCH = "BUT_SEARCH";
	public static final String BUT_UP = "BUT_UP";
	public static final String BUT_DISPLAY_DOWN = "BUT_DISPLAY_DOWN";
	public static final String BUT_CLOSE = "BUT_CLOSE";
	public static final String BUT_FREEZE = "BUT_FREEZE";
	public static final String BUT_DISPLAY_ELSEWHERE = "BUT_DISPLAY_ELSEWHERE";
	public static final String BUT_ZOOM_MINUS = "BUT_ZOOM_MINUS";
	public static final String BUT_ZOOM_PLUS = "BUT_ZOOM_PLUS";
	public static final String BUT_SELECT_ALL = "BUT_SELECT_ALL";
	public static final String BUT_VALIDATE = "BUT_VALIDATE";
	public static final String BUT_CHGLIST = "BUT_CHGLIST";
	/**
	 * FOLDER_ATTRIBUTE_ opens a six-key pattern repeated for ATTRIBUTE, CCF, COMPONENT, DSF, ENUM,
	 * EQUIPMENT, EVENT, FMEA, LINK, MODEL, OPERATOR, PARAMETER, TREE and BEQ. Each family is a
	 * base ending in an underscore plus the suffixes I, V, VF, VFL and VL. Because values equal
	 * names, FOLDER_CCF_ + "VF" gives the same string as FOLDER_CCF_VF.
	 */
	public static final String FOLDER_ATTRIBUTE_ = "FOLDER_ATTRIBUTE_";
	public static final String FOLDER_ATTRIBUTE_I = "FOLDER_ATTRIBUTE_I";
	public static final String FOLDER_ATTRIBUTE_V = "FOLDER_ATTRIBUTE_V";
	public static final String FOLDER_ATTRIBUTE_VF = "FOLDER_ATTRIBUTE_VF";
	public static final String FOLDER_ATTRIBUTE_VFL = "FOLDER_ATTRIBUTE_VFL";
	public static final String FOLDER_ATTRIBUTE_VL = "FOLDER_ATTRIBUTE_VL";
	public static final String FOLDER_CCF_ = "FOLDER_CCF_";
	public static final String FOLDER_CCF_I = "FOLDER_CCF_I";
	public static final String FOLDER_CCF_V = "FOLDER_CCF_V";
	public static final String FOLDER_CCF_VF = "FOLDER_CCF_VF";
	public static final String FOLDER_CCF_VFL = "FOLDER_CCF_VFL";
	public static final String FOLDER_CCF_VL = "FOLDER_CCF_VL";
	public static final String FOLDER_COMPONENT_ = "FOLDER_COMPONENT_";
	public static final String FOLDER_COMPONENT_I = "FOLDER_COMPONENT_I";
	public static final String FOLDER_COMPONENT_V = "FOLDER_COMPONENT_V";
	public static final String FOLDER_COMPONENT_VF = "FOLDER_COMPONENT_VF";
	public static final String FOLDER_COMPONENT_VFL = "FOLDER_COMPONENT_VFL";
	public static final String FOLDER_COMPONENT_VL = "FOLDER_COMPONENT_VL";
	/**
	 * The two default folder keys differ only in their final letter, C or O, and do not follow the
	 * underscore-suffix pattern of the families.
	 */
	public static final String FOLDER_DEFAULT_C = "FOLDER_DEFAULT_C";
	public static final String FOLDER_DEFAULT_O = "FOLDER_DEFAULT_O";
	/**
	 * FOLDER_DSFS, FOLDER_FMEAS, FOLDER_MODELS, FOLDER_TREES and FOLDER_BEQS are plural keys
	 * distinct from their families: FOLDER_DSFS is not FOLDER_DSF_ plus a suffix, and adding a
	 * suffix to it yields no constant here.
	 */
	public static final String FOLDER_DSFS = "FOLDER_DSFS";
	public static final String FOLDER_DSF_ = "FOLDER_DSF_";
	public static final String FOLDER_DSF_I = "FOLDER_DSF_I";
	public static final String FOLDER_DSF_V = "FOLDER_DSF_V";
	public static final String FOLDER_DSF_VF = "FOLDER_DSF_VF";
	public static final String FOLDER_DSF_VFL = "FOLDER_DSF_VFL";
	public static final String FOLDER_DSF_VL = "FOLDER_DSF_VL";
	public static final String FOLDER_ENUM_ = "FOLDER_ENUM_";
	public static final String FOLDER_ENUM_I = "FOLDER_ENUM_I";
	public static final String FOLDER_ENUM_V = "FOLDER_ENUM_V";
	public static final String FOLDER_ENUM_VF = "FOLDER_ENUM_VF";
	public static final String FOLDER_ENUM_VFL = "FOLDER_ENUM_VFL";
	public static final String FOLDER_ENUM_VL = "FOLDER_ENUM_VL";
	public static final String FOLDER_EQUIPMENT_ = "FOLDER_EQUIPMENT_";
	public static final String FOLDER_EQUIPMENT_I = "FOLDER_EQUIPMENT_I";
	public static final String FOLDER_EQUIPMENT_V = "FOLDER_EQUIPMENT_V";
	public static final String FOLDER_EQUIPMENT_VF = "FOLDER_EQUIPMENT_VF";
	public static final String FOLDER_EQUIPMENT_VFL = "FOLDER_EQUIPMENT_VFL";
	public static final String FOLDER_EQUIPMENT_VL = "FOLDER_EQUIPMENT_VL";
	public static final String FOLDER_EVENT_ = "FOLDER_EVENT_";
	public static final String FOLDER_EVENT_I = "FOLDER_EVENT_I";
	public static final String FOLDER_EVENT_V = "FOLDER_EVENT_V";
	public static final String FOLDER_EVENT_VF = "FOLDER_EVENT_VF";
	public static final String FOLDER_EVENT_VFL = "FOLDER_EVENT_VFL";
	public static final String FOLDER_EVENT_VL = "FOLDER_EVENT_VL";
	/**
	 * FOLDER_GATE_, FOLDER_GRAPH_, FOLDER_AUTHOR_, FOLDER_JUSTIFICATION_ and FOLDER_APPLICATION_
	 * exist only as the underscore base. Appending a suffix such as "V" to any of them builds a
	 * string with no matching constant in this class.
	 */
	public static final String FOLDER_GATE_ = "FOLDER_GATE_";
	public static final String FOLDER_FMEAS = "FOLDER_FMEAS";
	public static final String FOLDER_FMEA_ = "FOLDER_FMEA_";
	public static final String FOLDER_FMEA_I = "FOLDER_FMEA_I";
	public static final String FOLDER_FMEA_V = "FOLDER_FMEA_V";
	public static final String FOLDER_FMEA_VF = "FOLDER_FMEA_VF";
	public static final String FOLDER_FMEA_VFL = "FOLDER_FMEA_VFL";
	public static final String FOLDER_FMEA_VL = "FOLDER_FMEA_VL";
	public static final String FOLDER_GRAPH_ = "FOLDER_GRAPH_";
	public static final String FOLDER_IMAG = "FOLDER_IMAG";
	public static final String FOLDER_IMAG_V = "FOLDER_IMAG_V";
	public static final String FOLDER_IMAG_VF = "FOLDER_IMAG_VF";
	public static final String FOLDER_IMAG_VFL = "FOLDER_IMAG_VFL";
	public static final String FOLDER_IMAG_VL = "FOLDER_IMAG_VL";
	public static final String FOLDER_AUTHOR_ = "FOLDER_AUTHOR_";
	public static final String FOLDER_JUSTIFICATION_ = "FOLDER_JUSTIFICATION_";
	public static final String FOLDER_APPLICATION_ = "FOLDER_APPLICATION_";
	public static final String FOLDER_LINK_ = "FOLDER_LINK_";
	public static final String FOLDER_LINK_I = "FOLDER_LINK_I";
	public static final String FOLDER_LINK_V = "FOLDER_LINK_V";
	public static final String FOLDER_LINK_VF = "FOLDER_LINK_VF";
	public static final String FOLDER_LINK_VFL = "FOLDER_LINK_VFL";
	public static final String FOLDER_LINK_VL = "FOLDER_LINK_VL";
	public static final String FOLDER_MODELS = "FOLDER_MODELS";
	public static final String FOLDER_MODEL_ = "FOLDER_MODEL_";
	public static final String FOLDER_MODEL_I = "FOLDER_MODEL_I";
	public static final String FOLDER_MODEL_V = "FOLDER_MODEL_V";
	public static final String FOLDER_MODEL_VF = "FOLDER_MODEL_VF";
	public static final String FOLDER_MODEL_VFL = "FOLDER_MODEL_VFL";
	public static final String FOLDER_MODEL_VL = "FOLDER_MODEL_VL";
	public static final String FOLDER_OPERATOR_ = "FOLDER_OPERATOR_";
	public static final String FOLDER_OPERATOR_I = "FOLDER_OPERATOR_I";
	public static final String FOLDER_OPERATOR_V = "FOLDER_OPERATOR_V";
	public static final String FOLDER_OPERATOR_VF = "FOLDER_OPERATOR_VF";
	public static final String FOLDER_OPERATOR_VFL = "FOLDER_OPERATOR_VFL";
	public static final String FOLDER_OPERATOR_VL = "FOLDER_OPERATOR_VL";
	public static final String FOLDER_PARAMETER_ = "FOLDER_PARAMETER_";
	public static final String FOLDER_PARAMETER_I = "FOLDER_PARAMETER_I";
	public static final String FOLDER_PARAMETER_V = "FOLDER_PARAMETER_V";
	public static final String FOLDER_PARAMETER_VF = "FOLDER_PARAMETER_VF";
	public static final String FOLDER_PARAMETER_VFL = "FOLDER_PARAMETER_VFL";
	public static final String FOLDER_PARAMETER_VL = "FOLDER_PARAMETER_VL";
	public static final String FOLDER_TREES = "FOLDER_TREES";
	public static final String FOLDER_TREE_ = "FOLDER_TREE_";
	public static final String FOLDER_TREE_I = "FOLDER_TREE_I";
	public static final String FOLDER_TREE_V = "FOLDER_TREE_V";
	public static final String FOLDER_TREE_VF = "FOLDER_TREE_VF";
	public static final String FOLDER_TREE_VFL = "FOLDER_TREE_VFL";
	public static final String FOLDER_TREE_VL = "FOLDER_TREE_VL";
	public static final String FOLDER_BEQS = "FOLDER_BEQS";
	public static final String FOLDER_BEQ_ = "FOLDER_BEQ_";
	public static final String FOLDER_BEQ_I = "FOLDER_BEQ_I";
	public static final String FOLDER_BEQ_V = "FOLDER_BEQ_V";
	public static final String FOLDER_BEQ_VF = "FOLDER_BEQ_VF";
	public static final String FOLDER_BEQ_VFL = "FOLDER_BEQ_VFL";
	public static final String FOLDER_BEQ_VL = "FOLDER_BEQ_VL";
	/**
	 * FOLDER_ERROR stands alone and has no suffix variants.
	 */
	public static final String FOLDER_ERROR = "FOLDER_ERROR";
	public static final String BUT_PRINT = "BUT_PRINT";
	public static final String BUT_PREVIEW = "BUT_PREVIEW";
	public static final String LOCAL = "LOCAL";
	public static final String LOGS_WARNING = "LOGS_WARNING";
	public static final String MENU_DOWN = "MENU_DOWN";
	/**
	 * The four MSG_ keys are ERROR, INFO, QUESTION and WARNING.
	 */
	public static final String MSG_ERROR = "MSG_ERROR";
	public static final String MSG_INFO = "MSG_INFO";
	public static final String MSG_QUESTION = "MSG_QUESTION";
	public static final String MSG_WARNING = "MSG_WARNING";
	public static final String PACKAGE = "PACKAGE";
	public static final String BUT_REDO = "BUT_REDO";
	public static final String BUT_DISPLAY_UP = "BUT_DISPLAY_UP";
	public static final String RENOMER_PI = "RENOMER_PI";
	public static final String SES_ADMIN = "SES_ADMIN";
	public static final String SES_CONNECT = "SES_CONNECT";
	public static final String SES_USER = "SES_USER";
	public static final String UNSELECT_PI = "UNSELECT_PI";// icone d'une @PI non selectable dans une arborescence d'attributs PI
	public static final String VIDE_PI = "VIDE_PI";
	public static final String BUT_MAIN_FOLDER = "BUT_MAIN_FOLDER";// Bouton racine Operator
	public static final String IE_IMPORT = "IE_IMPORT";
	public static final String IE_EXPORT = "IE_EXPORT";
	public static final String IE_BOTH = "IE_BOTH";
	/**
	 * The six FOLDER_FILE_ keys end in the file extensions DOC, JPG, PDF, TXT, XLS and PPT. They
	 * form their own group, separate from the suffix families above.
	 */
	public static final String FOLDER_FILE_DOC = "FOLDER_FILE_DOC";
	public static final String FOLDER_FILE_JPG = "FOLDER_FILE_JPG";
	public static final String FOLDER_FILE_PDF = "FOLDER_FILE_PDF";
	public static final String FOLDER_FILE_TXT = "FOLDER_FILE_TXT";
	public static final String FOLDER_FILE_XLS = "FOLDER_FILE_XLS";
	public static final String FOLDER_FILE_PPT = "FOLDER_FILE_PPT";
	
	/**
	 * Ten TASK_ keys follow. SUSPEND_H and RESUME_LOW are separate entries from SUSPEND and
	 * RESUME, so each needs its own image declared.
	 */
	public static final String TASK_INIT = "TASK_INIT";
	public static final String TASK_START = "TASK_START";
	public static final String TASK_SUSPEND = "TASK_SUSPEND";
	public static final String TASK_SUSPEND_H = "TASK_SUSPEND_H";
	public static final String TASK_STOP = "TASK_STOP";
	public static final String TASK_STOPPED = "TASK_STOPPED";
	public static final String TASK_RESUME = "TASK_RESUME";
	public static final String TASK_RESUME_LOW = "TASK_RESUME_LOW";
	public static final String TASK_CLEAR = "TASK_CLEAR";
	public static final String TASK_ICON = "TASK_ICON";
	
	/**
	 * The MBSA_ keys come in two groups of four. STATE, FLOW, FLOW_INPUT and FLOW_OUTPUT come
	 * first; EVENT, SYNC, FIELD and VALUE follow after the blank line.
	 */
	public static final String MBSA_STATE = "MBSA_STATE";
	public static final String MBSA_FLOW = "MBSA_FLOW";
	public static final String MBSA_FLOW_INPUT = "MBSA_FLOW_INPUT";
	public static final String MBSA_FLOW_OUTPUT = "MBSA_FLOW_OUTPUT";
	
	public static final String MBSA_EVENT ="MBSA_EVENT";
	public static final String MBSA_SYNC ="MBSA_SYNC";
	public static final String MBSA_FIELD ="MBSA_FIELD";
	public static final String MBSA_VALUE ="MBSA_VALUE";
	/**
	 * The plugin, preference and comparison keys are the last constants. A new key added here must
	 * still be declared in the bundle's image list to have an image.
	 */
	public static final String PLUGIN_MANAGER = "PLUGIN_MANAGER";
	public static final String PLUGIN_DEFAULT = "PLUGIN_DEFAULT";
	public static final String PREF_OPTIONS = "PREF_OPTIONS";
	public static final String COMPARISON_FRAME ="COMPARISON_FRAME";

	/** Used for the singleton instance of this class. */
	protected ResIcoCore() { super(); }
	/** Hook: key identifying this icon bundle. */
	@Override
	protected String getIDKey() { return "Ic"; }
	/** Hook for creating the bundle. */
	@Override
	protected ResourceBundle createBundle(Locale lgg) { return ResourceBundle.getBundle(getResourceName(), lgg); }

	/** Unique instance of this class. */
	private static ResIcoCore _instance = new ResIcoCore();

	/** Get the unique instance. */
	public static ResIcoAbstract getInstance() { return _instance; }

	/** Accesses the icon from the given key, at the default icon size. */
	public static ImageIcon getImageIcon(String key) {
		// The size comes from the inherited getIconSize, which is called on every call. Whatever
		// default it returns at that moment is used, and nothing is cached in this class.
		return _instance.getIcon(key, getIconSize());
	}
	/**
	 * This overload takes an explicit size in place of the default one. The key and size go
	 * unchanged to getIcon, and no check of either is made here.
	 */
	public static ImageIcon getImageIcon(String key, int size) {
		// Uses the static field directly instead of getInstance(), which returns the same object
		// typed as ResIcoAbstract.
		return _instance.getIcon(key, size);
	}
}
