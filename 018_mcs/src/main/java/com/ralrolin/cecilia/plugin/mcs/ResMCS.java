/*
 * Message catalog of the cut sets treatments: callers pass one of the key constants to getString
 * or msgFormat. Both delegate to one static instance, whose bundle is loaded per locale through
 * ResourceBundle.
 */
package com.ralrolin.cecilia.plugin.mcs;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * Message catalog of the minimal cut sets treatments, reached through one static instance.
 */
public class ResMCS extends ResMsgAbstract
{
	/**
	 * Each key's value is its own name, so a constant can be used directly as the bundle key.
	 */
	public static final String TREAT_MCS2DAG_NAME		= "TREAT_MCS2DAG_NAME";
	public static final String TREAT_MCS2DAG_DESC		= "TREAT_MCS2DAG_DESC";
	public static final String TREAT_DIFF_NAME			= "TREAT_DIFF_NAME";
	public static final String TREAT_DIFF_DESC			= "TREAT_DIFF_DESC";
	public static final String PLUG_CMD_MCS2DAG_NAME	= "PLUG_CMD_MCS2DAG_NAME";
	public static final String PLUG_CMD_MCSDIFF_NAME	= "PLUG_CMD_MCSDIFF_NAME";
	public static final String DLG_MCS2DAG_OPTIONS		= "DLG_MCS2DAG_OPTIONS";
	public static final String DLG_MCS2DAG_OPT_SIZE		= "DLG_MCS2DAG_OPT_SIZE";
	public static final String DLG_MCS2DAG_OPT_SEP		= "DLG_MCS2DAG_OPT_SEP";
	public static final String DLG_MCS2DAG_SIZE_ERROR	= "DLG_MCS2DAG_SIZE_ERROR";
	public static final String DLG_MCS2DAG_SEP_ERROR	= "DLG_MCS2DAG_SEP_ERROR";
	public static final String DLG_MCS2DAG_FILES		= "DLG_MCS2DAG_FILES";
	public static final String DLG_MCS2DAG_INPUT		= "DLG_MCS2DAG_INPUT";
	public static final String DLG_MCS2DAG_OUTPUT		= "DLG_MCS2DAG_OUTPUT";
	public static final String DLG_MCSDIFF_FILES		= "DLG_MCSDIFF_FILES";
	public static final String DLG_MCSDIFF_FILE1		= "DLG_MCSDIFF_FILE1";
	public static final String DLG_MCSDIFF_FILE2		= "DLG_MCSDIFF_FILE2";
	public static final String DLG_MCSDIFF_TRACE		= "DLG_MCSDIFF_TRACE";
	public static final String DLG_MCSDIFF_FAILURE		= "DLG_MCSDIFF_FAILURE";
	public static final String DLG_ERR_EMPTY_FILE		= "DLG_ERR_EMPTY_FILE";

	/**
	 * Logger named after the package, so it can be shared by any class in this package.
	 */
	static Logger LOG = Logger.getLogger(ResMCS.class.getPackage().getName());

	/**
	 * Package-private, so outside this package only the static helpers and getInstance reach the
	 * catalog.
	 */
	ResMCS()
	{
		// singleton
	}

	@Override
	protected String getIDKey()	{return "pM";}

	/**
	 * ResourceBundle.getBundle falls back through parent locales to the base bundle and throws
	 * MissingResourceException when none exists.
	 */
	@Override
	protected ResourceBundle createBundle(Locale lgg)	{return ResourceBundle.getBundle(getResourceName(), lgg);}

	/**
	 * Created at class initialization, so getString and msgFormat work from their first call
	 * without any setup.
	 */
	private static ResMCS _instance = new ResMCS();
	public static ResMsgAbstract getInstance() { return _instance; }
	public static String getString(String key) { return _instance.getMsg(key); }
	/**
	 * The arguments are passed unchanged to formatMsg, which fills them into the message found for
	 * the key.
	 */
	public static String msgFormat(String key, Object... arguments) { return _instance.formatMsg(key, arguments); }
}
