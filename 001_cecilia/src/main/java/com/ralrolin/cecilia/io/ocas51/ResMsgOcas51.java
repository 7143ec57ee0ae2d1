/*
 * Gives the OCAS 5.1 import code its localized messages through one shared ResMsgAbstract
 * instance. The static helpers pass a key, and any format arguments, to that instance. Each MSG_
 * constant is a key whose value is its own name. Bundles come from createBundle, using the
 * resource name from the base class and the requested locale.
 */
package com.ralrolin.cecilia.io.ocas51;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

public class ResMsgOcas51 extends ResMsgAbstract {

	/**
	 * Package-private, so code outside this package reaches messages only through getInstance or
	 * the static helpers.
	 */
	ResMsgOcas51() {
	}

	@Override
	protected String getIDKey() { return "iO"; }

	@Override
	protected ResourceBundle createBundle(Locale lgg) {
		// ResourceBundle.getBundle falls back to less specific locales and then the base bundle,
		// and throws MissingResourceException if none exists.
		return ResourceBundle.getBundle(getResourceName(), lgg);
	}

	/**
	 * Created once when the class loads, so the static helpers work on first call without any
	 * setup.
	 */
	private static ResMsgOcas51 _instance = new ResMsgOcas51();

	public static ResMsgAbstract getInstance() {
		return _instance;
	}
	
	public static String getString(String key) {
		return _instance.getMsg(key);
	}
	
	/**
	 * The key and arguments go to formatMsg unchanged, and that method decides how the
	 * placeholders are filled.
	 */
	public static String msgFormat(String key, Object... arguments) {
		return _instance.formatMsg(key, arguments);
	}

	// Constantes de messages.

	public static final String MSG_LOG_IMPORT_FROM_FILE = "MSG_LOG_IMPORT_FROM_FILE";
	
	public static final String MSG_WARNING_COMMENT_TOO_LONG = "MSG_WARNING_COMMENT_TOO_LONG";
	
	public static final String MSG_LOG_COMMENT_TOO_LONG = "MSG_LOG_COMMENT_TOO_LONG";
	
	public static final String MSG_ERROR_FORMAT_ATTRPARAM = "MSG_ERROR_FORMAT_ATTRPARAM";
	
	public static final String MSG_ERROR_EMPTY_EXPORT = "MSG_ERROR_EMPTY_EXPORT";
	
	public static final String MSG_ATTRIBUTE = "MSG_ATTRIBUTE";
	
	public static final String MSG_PARAMETER = "MSG_PARAMETER";

	public static final String MSG_ERROR_REQUIRED_ATTR_MISSING = "MSG_ERROR_REQUIRED_ATTR_MISSING";

	public static final String MSG_WARNING_NO_ICON_FOUND = "MSG_WARNING_NO_ICON_FOUND";
	
	public static final String MSG_WARNING_BTP_CREATED = "MSG_WARNING_BTP_CREATED";

	public static final String MSG_WARNING_UNKNOWN_LAW = "MSG_WARNING_UNKNOWN_LAW";
	
	public static final String MSG_WARNING_UNKNOWN_TYPE_REPLACED = "MSG_WARNING_UNKNOWN_TYPE_REPLACED";
	public static final String MSG_WARNING_UNKNOWN_TYPE = "MSG_WARNING_UNKNOWN_TYPE";
	public static final String MSG_WARNING_LAST_VERSION_TYPE = "MSG_WARNING_LAST_VERSION_TYPE";

	
	public static final String MSG_WARNING_UNKNOWN_OPERATOR = "MSG_WARNING_UNKNOWN_OPERATOR";
	
	public static final String MSG_WARNING_UNKNOWN_ATTRIBUTE = "MSG_WARNING_UNKNOWN_ATTRIBUTE";

	public static final String MSG_WARNING_UNKNOWN_NODE = "MSG_WARNING_UNKNOWN_NODE";
	
	public static final String MSG_WARNING_DISPLAY_LINE = "MSG_WARNING_DISPLAY_LINE";
	
	public static final String MSG_WARNING_LINK = "MSG_WARNING_LINK";
	
	public static final String MSG_WARNING_NULL_LINK = "MSG_WARNING_NULL_LINK";

	public static final String MSG_WARNING_WRONG_VALUE_ATTRIBUTE = "MSG_WARNING_WRONG_VALUE_ATTRIBUTE";
	
	public static final String MSG_WARNING_NO_FIELD_FOUND = "MSG_WARNING_NO_FIELD_FOUND";
}
