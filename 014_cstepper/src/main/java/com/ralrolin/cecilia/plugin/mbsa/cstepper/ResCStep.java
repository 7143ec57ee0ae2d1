/*
 * Looks up the stepper plugins' messages by key through one instance made when the class loads;
 * the static getters delegate to it for plain and formatted text. Bundles load per locale under
 * the name that the inherited getResourceName gives.
 */
package com.ralrolin.cecilia.plugin.mbsa.cstepper;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * Message catalog of the inference stepper plugins, reached through one static instance.
 */
public class ResCStep extends ResMsgAbstract
{
	/**
	 * Message keys; each value is the constant's own name.
	 */
	public static final String DEF_TITLE			= "DEF_TITLE";
	public static final String ERR_PLUG_TRANSLATE	= "ERR_PLUG_TRANSLATE";
	public static final String ERR_TRANSLATOR		= "ERR_TRANSLATOR";
	public static final String ERR_DEPEND_STEPPER	= "ERR_DEPEND_STEPPER";

	/**
	 * Package-private, so this package's classes share a logger named after the package.
	 */
	static Logger LOG = Logger.getLogger(ResCStep.class.getPackage().getName());

	ResCStep()
	{
		// singleton
	}

	@Override
	protected String getIDKey()	{return "pC";}

	@Override
	protected ResourceBundle createBundle(Locale lgg)	{return ResourceBundle.getBundle(getResourceName(), lgg);}

	private static ResCStep _instance = new ResCStep();
	public static ResMsgAbstract getInstance() { return _instance; }
	public static String getString(String key) { return _instance.getMsg(key); }
	public static String msgFormat(String key, Object... arguments) { return _instance.formatMsg(key, arguments); }
}
