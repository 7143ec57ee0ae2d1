/*
 * Gives static access to the remote-computation client's localized messages through one shared
 * instance. That instance's bundle is loaded by ResourceBundle for the requested locale, under the
 * name the base class supplies.
 */
package com.ralrolin.cecilia.crc.client;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Messages du client du serveur d'ordonnancement des calculs distants.
 */
public class ResSheduler extends ResMsgAbstract {

	ResSheduler() {
		super();
	}

	@Override
	protected String getIDKey() {
		return "xS";
	}

	@Override
	protected ResourceBundle createBundle(Locale locale) {
		return ResourceBundle.getBundle(getResourceName(), locale);
	}

	/** Instance unique */
	private static ResSheduler _instance = new ResSheduler();

	/**
	 * Returned as the base type, so callers use only the base class's API.
	 */
	public static ResMsgAbstract getInstance() {
		return _instance;
	}

	public static String getString(final String key) {
		return _instance.getMsg(key);
	}

	public static String msgFormat(final String key, final Object... arguments) {
		return _instance.formatMsg(key, arguments);
	}
}
