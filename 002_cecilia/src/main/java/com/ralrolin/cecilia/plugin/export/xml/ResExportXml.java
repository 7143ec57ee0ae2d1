/*
 * Singleton message source for the XML export plugin: the constants name message keys, and the
 * static getString and msgFormat forward to the single instance. That instance is created in the
 * static initialiser. Its createBundle loads a ResourceBundle named by getResourceName for the
 * requested locale.
 */
package com.ralrolin.cecilia.plugin.export.xml;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

public class ResExportXml extends ResMsgAbstract {

	// Affiche
	public static final String PLUG_EXPORT_XML_NAME = "PLUG_EXPORT_XML_NAME";
	public static final String PLUG_EXPORT_XML_DESC = "PLUG_EXPORT_XML_DESC";

	// Erreur
	public static final String ERR_DEPEND_PLUGIN = "ERR_DEPEND_PLUGIN";

	// Options
	public static final String PROCESS_SELECT = "PROCESS_SELECT";

	// Constructeur (singleton)
	ResExportXml() {
	}

	protected String getIDKey() {
		return "pX";
	}

	protected ResourceBundle createBundle(Locale lgg) {
		return ResourceBundle.getBundle(getResourceName(), lgg);
	}

	private static ResExportXml _instance;

	static {
		// Built when the class loads, so the static accessors always have an instance.
		_instance = new ResExportXml();
	}

	public static ResMsgAbstract getInstance() {
		return _instance;
	}

	// --- Partage du singleton
	public static String getString(String key) {
		return _instance.getMsg(key);
	}

	public static String msgFormat(String key, Object... arguments) {
		return _instance.formatMsg(key, arguments);
	}
}
