/*
 * Supplies the localized strings of the RTF export plugin through one instance created when the
 * class loads. Static getString and msgFormat delegate to the inherited ResMsgAbstract lookup on
 * that instance, which obtains its ResourceBundle through createBundle.
 */
package com.ralrolin.cecilia.plugin.export.rtf;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

/** 
 * Messages and resources for the plugins.
 */
public class ResExportRtf extends ResMsgAbstract {
	// Message keys
	// - Plugin
	public static final String PLUG_EXPORT_RTF_NAME		= "PLUG_EXPORT_RTF_NAME";
	public static final String PLUG_EXPORT_RTF_DESC		= "PLUG_EXPORT_RTF_DESC";	

	ResExportRtf() { }

	protected String getIDKey() { return ("pR"); }
	
  	/**
  	 * The bundle base name comes from the inherited getResourceName, and the locale is the one
  	 * passed in.
  	 */
  	protected ResourceBundle createBundle(Locale lgg) {
  		return (ResourceBundle.getBundle(getResourceName(), lgg));
	}	

	private static ResExportRtf _instance = new ResExportRtf();
	public  static ResMsgAbstract getInstance() { return (_instance); }
  	
	public static String getString(String key) {
  		return (_instance.getMsg(key));
  	}
	
	public static String msgFormat(String key, Object...arguments) {
  		return (_instance.formatMsg(key, arguments));
    }
}
