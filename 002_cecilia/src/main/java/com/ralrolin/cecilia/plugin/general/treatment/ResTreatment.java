/*
 * Gives this package localized messages through one shared instance of a ResMsgAbstract subclass.
 * The constants are message keys whose values equal their own names, and callers pass them, or
 * identical literals, to the static getString and msgFormat. Those forward to the inherited getMsg
 * and formatMsg of the single instance, whose bundle is loaded by createBundle using the name from
 * getResourceName and the requested locale.
 */
package com.ralrolin.cecilia.plugin.general.treatment;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

public class ResTreatment extends ResMsgAbstract
{
	 // ------------------------------------------------------------ Catalog
	
	public static final String TREAT_XSLT_NAME		= "TREAT_XSLT_NAME";
	public static final String TREAT_XSLT_DESC		= "TREAT_XSLT_DESC";
	public static final String TREAT_EXEC_NAME		= "TREAT_EXEC_NAME";
	public static final String TREAT_EXEC_DESC		= "TREAT_EXEC_DESC";
	public static final String TREAT_OPEN_NAME		= "TREAT_OPEN_NAME";
	public static final String TREAT_OPEN_DESC		= "TREAT_OPEN_DESC";
	
	public static final String DLG_DEFVALUE			= "DLG_DEFVALUE";
	public static final String GLOBAL_MODIFY		= "GLOBAL_MODIFY";
	public static final String DLG_PARAMS_SHELL_TITLE		= "DLG_PARAMS_SHELL_TITLE";
	public static final String DLG_PARAMS_SHELL_EXE_TITLE	= "DLG_PARAMS_SHELL_EXE_TITLE";
	public static final String DLG_PARAMS_SHELL_EXE_BIN		= "DLG_PARAMS_SHELL_EXE_BIN";
	public static final String DLG_PARAMS_SHELL_EXE_PATH	= "DLG_PARAMS_SHELL_EXE_PATH";
	public static final String DLG_PARAMS_SHELL_EXE_ARGS	= "DLG_PARAMS_SHELL_EXE_ARGS";
	public static final String DLG_PARAMS_SHELL_EXE_JNI		= "DLG_PARAMS_SHELL_EXE_JNI";
	public static final String PRV_SHELL_ERR_BIN	= "PRV_SHELL_ERR_BIN";
	public static final String PRV_SHELL_ERR_ARGS	= "PRV_SHELL_ERR_ARGS";
	public static final String PRV_SHELL_ERR_DIR	= "PRV_SHELL_ERR_DIR";
	
	public static final String XSLT_FACTORY					= "XSLT_FACTORY";
	public static final String XSLT_ATTRIBUTES				= "XSLT_ATTRIBUTES";
	public static final String XSLT_FACTORY_DEFAULT			= "XSLT_FACTORY_DEFAULT";
	public static final String XSLT_FACTORY_SPECIFIC		= "XSLT_FACTORY_SPECIFIC";
	public static final String XSLT_FACTORY_EXPLAIN			= "XSLT_FACTORY_EXPLAIN";
	public static final String XSLT_FACTORY_NAME_ERROR		= "XSLT_FACTORY_NAME_ERROR";
	public static final String XSLT_INPUT					= "XSLT_INPUT";
	public static final String XSLT_OUTPUT					= "XSLT_OUTPUT";
	public static final String XSLT_STYLE_TITLE				= "XSLT_STYLE_TITLE";
	public static final String XSLT_STYLE_ERROR				= "XSLT_STYLE_ERROR";
	public static final String XSLT_STYLE_PATH				= "XSLT_STYLE_PATH";
	public static final String XSLT_STYLE_PARAMETERS		= "XSLT_STYLE_PARAMETERS";
	public static final String XSLT_STYLE_OUTPUTPROPERTIES	= "XSLT_STYLE_OUTPUTPROPERTIES";
	public static final String XSLT_PARAMETERS_TITLE		= "XSLT_PARAMETERS_TITLE";

	public static final String DESKTOP_LBL_OPEN		= "DESKTOP_LBL_OPEN";
	public static final String DESKTOP_LBL_PRINT	= "DESKTOP_LBL_PRINT";
	public static final String DESKTOP_LBL_WEB		= "DESKTOP_LBL_WEB";
	public static final String DESKTOP_LBL_MAIL		= "DESKTOP_LBL_MAIL";
	public static final String DESKTOP_INPUT_OPEN	= "DESKTOP_INPUT_OPEN";
	public static final String DESKTOP_INPUT_PRINT	= "DESKTOP_INPUT_PRINT";
	public static final String DESKTOP_INPUT_WEB	= "DESKTOP_INPUT_WEB";
	public static final String DESKTOP_INPUT_MAIL	= "DESKTOP_INPUT_MAIL";
	
	/**
	 * Keys used by MapStringToStringPanel.verifyData, formatted with the offending key as the only
	 * argument.
	 */
	public static final String PANEL_MSTS_VAL_ERROR	= "PANEL_MSTS_VAL_ERROR";
	public static final String PANEL_MSTS_KEY_ERROR	= "PANEL_MSTS_KEY_ERROR";
	
	 // ------------------------------------------------------------ Singleton

	ResTreatment()
	{
		// singleton
	}

    /* (non-Javadoc)
     * @see com.ralrolin.cecilia.lib.util.ResMsgAbstract#getIDKey()
     */
    @Override
    protected String getIDKey()	{return "pT";}
    
    /* (non-Javadoc)
     * @see com.ralrolin.cecilia.lib.util.ResMsgAbstract#createBundle(java.util.Locale)
     */
    @Override
    protected ResourceBundle createBundle(Locale lgg)
    {
		// ResourceBundle.getBundle falls back through less specific locales to the base bundle and
		// throws MissingResourceException when none is found.
		return ResourceBundle.getBundle(getResourceName(), lgg);
    }
	
	/**
	 * Created eagerly when the class is initialised, so the static accessors work without any
	 * setup call.
	 */
	private static ResTreatment _instance = new ResTreatment();

	public static ResMsgAbstract getInstance()
	{
		return _instance;
	}

	/**
	 * Fetch locale string for key KEY (internationalization)
	 */
    public static String getString(String key)
    {
		// Static shortcut so callers need not fetch the instance first.
		return _instance.getMsg(key);
	}

	/**
	 * Fetch locale formatted string for key KEY (internationalization)
	 */
    public static String msgFormat(String key, Object ... arguments)
    {
		// The arguments are forwarded unchanged to formatMsg.
		return _instance.formatMsg(key, arguments);
	}
}
