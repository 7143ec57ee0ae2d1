/*
 * Gives the Aralia plugin one shared message source: each string constant is a lookup key equal to
 * its own name, and the static getString and msgFormat helpers pass these keys to a single
 * instance that inherits lookup and formatting from ResMsgAbstract. That instance builds its
 * bundle by loading a ResourceBundle, for the requested locale, under the name that
 * getResourceName returns.
 */
package com.ralrolin.cecilia.plugin.mbsa.aralia;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Keys are grouped by use: plugin command and treatment names, dialog texts, global time-list
 * settings, probability and cut-set options, error messages, output formats and XSLT labels.
 */
public class ResAralia extends ResMsgAbstract {
	public static final String PLUG_CMD_ARALIA_NAME="PLUG_CMD_ARALIA_NAME";
	public static final String PLUG_CMD_ARALIA_DESC="PLUG_CMD_ARALIA_DESC";
	public static final String PLUG_TREAT_ARALIA_NAME="PLUG_TREAT_ARALIA_NAME";
	public static final String PLUG_TREAT_ARALIA_DESC="PLUG_TREAT_ARALIA_DESC";

	public static final String DEF_TITLE="DEF_TITLE";
	public static final String ERR_ARALIA_LAUNCH="ERR_ARALIA_LAUNCH";
	public static final String ERR_STEPPER_EXC="ERR_STEPPER_EXC";
	public static final String DLG_CMD_ARALIA_EXEC="DLG_CMD_ARALIA_EXEC";
	public static final String DLG_ARALIA_TITLE="DLG_ARALIA_TITLE";
	public static final String DLG_ARALIA_OPTIONS="DLG_ARALIA_OPTIONS";

	public static final String GLOBAL_TIME_LIST="GLOBAL_TIME_LIST";
	public static final String GLOBAL_ITERATION="GLOBAL_ITERATION";
	public static final String GLOBAL_FROM="GLOBAL_FROM";
	public static final String GLOBAL_TO="GLOBAL_TO";
	public static final String GLOBAL_STEP="GLOBAL_STEP";
	
	public static final String DLG_PROBABILITY="DLG_PROBABILITY";
	public static final String DLG_PROBABILITY_TIME="DLG_PROBABILITY_TIME";
	public static final String DLG_PROBABILITY_TIME_ERROR="DLG_PROBABILITY_TIME_ERROR";
	public static final String DLG_PROBABILITY_LEAVES="DLG_PROBABILITY_LEAVES";
	
	public static final String DLG_CUTS="DLG_CUTS";
	public static final String DLG_CUTS_ALGO="DLG_CUTS_ALGO";
	public static final String DLG_CUTS_ALGO_ZQC="DLG_CUTS_ALGO_ZQC";
	public static final String DLG_CUTS_ALGO_ZPI="DLG_CUTS_ALGO_ZPI";
	public static final String DLG_CUTS_ALGO_PBDD="DLG_CUTS_ALGO_PBDD";
	public static final String DLG_CUTS_TRUNCATED="DLG_CUTS_TRUNCATED";
	public static final String DLG_CUTS_ORDERS="DLG_CUTS_ORDERS";
	public static final String DLG_CUTS_PRODUCTS="DLG_CUTS_PRODUCTS";
	public static final String DLG_CUTS_PRODUCTS_ORDER="DLG_CUTS_PRODUCTS_ORDER";
	public static final String DLG_CUTS_PRODUCTS_PROBA="DLG_CUTS_PRODUCTS_PROBA";
	public static final String DLG_CUTS_PRODUCTS_TIME="DLG_CUTS_PRODUCTS_TIME";

	public static final String DLG_ERR="DLG_ERR";
	public static final String DLG_CUTS_ERR="DLG_CUTS_ERR";
	public static final String DLG_CUTS_ERR_TRUNC="DLG_CUTS_ERR_TRUNC";
	public static final String DLG_CUTS_ERR_TIME="DLG_CUTS_ERR_TIME";
	
	public static final String DLG_FORMAT_LBL="DLG_FORMAT_LBL";
	public static final String DLG_FORMAT_TXT="DLG_FORMAT_TXT";
	public static final String DLG_FORMAT_XML="DLG_FORMAT_XML";
	
	public static final String XSLT_INPUT="XSLT_INPUT";
	public static final String XSLT_OUTPUT="XSLT_OUTPUT";
	public static final String XSLT_PARAMETERS_TITLE="XSLT_PARAMETERS_TITLE";
	
	/**
	 * Package-private, so code outside this package reaches the messages only through the shared
	 * instance below.
	 */
	ResAralia(){}    	
	protected String getIDKey() {
		return "nV";
	}
	/**
	 * ResourceBundle.getBundle throws MissingResourceException when no bundle with this base name
	 * can be found for the locale or its fallbacks.
	 */
	protected ResourceBundle createBundle(Locale lgg) {
		return ResourceBundle.getBundle(getResourceName(), lgg);
	}
	
	/**
	 * Created eagerly when the class loads, so getInstance, getString and msgFormat all use this
	 * one object and never see null.
	 */
	private static ResAralia _instance = new ResAralia();
	public static ResMsgAbstract getInstance() {
		return _instance;
	}
	public static String getString(String key) {
		return _instance.getMsg(key);
	}
	/**
	 * The varargs arguments reach the inherited formatMsg as one array together with the key; a
	 * call with no arguments passes an empty array.
	 */
	public static String msgFormat(String key, Object...arguments) {
		return _instance.formatMsg(key, arguments);
	}

}
