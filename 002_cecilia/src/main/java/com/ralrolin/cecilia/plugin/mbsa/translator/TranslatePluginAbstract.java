/*
 * Base for the translate plugins: it reports the plugin type, version and parameter tag, supplies
 * default TranslateParameters, and runs the parameter dialog on a copy. Subclasses can override
 * the format list, the default format and what prepareParameters fills in.
 */
package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.AbstractPluginModel;
import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginManager;

import java.util.LinkedHashMap;
import java.util.Map;

/** Plugin to manage translate. */
public abstract class TranslatePluginAbstract extends AbstractPluginModel {

	/** Version */
	protected static final String VERSION = "7.00.0.0";

	/** Constructor. */
	protected TranslatePluginAbstract() {
	}


	@Override
	public String getInfo(String key) { 
		// The parameterTag answer is the element name that TranslateParametersIO writes and
		// expects when reading.
		if (key.equals("type")) {
			return "PluginTranslate";
		}
		else if (key.equals("plugin.version")) {
			return VERSION;
		}
		else if (key.equals("plugin.parameterTag")) {
			return TranslateParametersIO.KEY_TRANSLATOR;
		}
		else {
			return super.getInfo(key);
		}
	}
	@Override
	public boolean withParameters() {
		return false;
	}


	/** All generic formats supported. */
	protected static String[] FRM_ALL_GENERIC =
	{"Extended", "OTools", "DataFlow", "Moca12", "Moca13", "Mec5", "Java1"};

	/** Get all formats supported. */
	protected String [] getAllFormat() {
		return FRM_ALL_GENERIC;
	}

	/** Get the default format supported */
	protected String getDefaultFormat() {
		return  "DataFlow";
	}

	@Override
	public Object getDefaultParameters(PluginManager plugable) {
		// Four options in fixed insertion order: the two verify lists start empty and both flags
		// start as true.
		Map<String,String> opts = new LinkedHashMap<String,String>();
		opts.put("altr.verify.before", "");
		opts.put("altr.verify.after", "");
		opts.put("altr.translate.ccf", "true");
		opts.put("altr.dataflow.verify", "true");
		return new TranslateParameters(getDefaultFormat(), opts);
	}

	@Override
	public Object changeParameters(PluginManager parent, Object parameters) {
		assert(withParameters());
		assert(parameters instanceof TranslateParameters);
		// The dialog edits a copy, so a cancelled dialog returns the original object untouched and
		// a confirmed one returns the copy. The first assertion holds only in subclasses whose
		// withParameters returns true.
		TranslateParameters clone = new TranslateParameters((TranslateParameters) parameters);
		if (clone.change(parent, getAllFormat(), null)) {
			return clone;
		}
		return parameters;
	}

	
	public IOParameters getIOParameters() {
		return TranslateParameters.getIOParameters();
	}

	/** Prepare the parameters */
	protected void prepareParameters(Plugable launcher, TranslateParameters params) {
	}

}
