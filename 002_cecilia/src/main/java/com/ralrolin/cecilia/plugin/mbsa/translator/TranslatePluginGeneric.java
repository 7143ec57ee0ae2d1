/*
 * Translate plugin with parameters and an options panel. displayOption creates one
 * TranslateOptions panel on first use and re-prepares it for the launcher on each call, while
 * refreshOptions updates it only once it exists. createTranslator turns the given parameters into
 * a TranslateParameters and wraps it in a TranslateGeneric.
 */
package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMTranslate;
import com.ralrolin.cecilia.core.plugin.Translator;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;

/** Generic translator plugin. */
public class TranslatePluginGeneric extends TranslatePluginAbstract implements PluginMTranslate {

	TranslateOptions _opts;

	public boolean withParameters() {
		return true;
	}

	@Override
	public boolean withOption(Plugable plugable) {
		return true;
	}

	@Override
	public PlugPanel displayOption(Plugable launcher) {
		if( _opts == null) {
			_opts = new TranslateOptions(this);
		}
		_opts.prepareWith(launcher);
		return _opts;
	}


	@Override
	public void refreshOptions(Plugable launcher) {
		if( _opts != null) {
			_opts.prepareWith(launcher);
		}
	}



	@Override
	public String getInfo(String key) { 
		if (key.equals("plugin.name")) {
			return ResTrans.getString("PLUG_TRANS_GENERIC_NAME");
		}
		else if (key.equals("plugin.description")) {
			return ResTrans.getString("PLUG_TRANS_GENERIC_DESC");
		}
		else {
			return super.getInfo(key);
		}
	}

	@Override
	public Icon getIcon(String key) {
		if (key.equals("plugin.default")) {
			return ResIcoAbstract.getIconRes(this.getClass().getResource("A1-06.svg"));
		}
		else {
			return super.getIcon(key);
		}
	}

	
	@Override
	public Translator createTranslator(Plugable launcher, Object params) {
		TranslateParameters tparams = null;
		// Null or a Map start from the defaults, refreshed from the launcher by prepareParameters.
		// A Map's String-to-String entries then override or add options and other entries are
		// skipped, e.g. {"altr.translate.ccf"="false", 3="x"} sets ccf to false and ignores the
		// second entry. A TranslateParameters is used as given, and any other type yields null.
		if(params == null) {
			tparams =(TranslateParameters)getDefaultParameters(launcher);
			prepareParameters(launcher, tparams);
		}
		else if (params instanceof Map) {
			tparams = (TranslateParameters) getDefaultParameters(launcher);
			prepareParameters(launcher, tparams);
			Iterator itr = ((Map)params).entrySet().iterator();
			while(itr.hasNext()) {
				Map.Entry entry = (Map.Entry) itr.next();

				if ((entry.getKey() instanceof String) && (entry.getValue() instanceof String)) {
					tparams.addOpt((String) entry.getKey(), (String) entry.getValue());
				}
			}

		}
		else if (params instanceof TranslateParameters) {
			tparams = (TranslateParameters) params;
		}
		if (tparams != null) {
			return new TranslateGeneric(launcher, this, tparams);
		}
		else {
			return null;
		}
	}

	@Override
	protected void prepareParameters(Plugable launcher, TranslateParameters params) {
		// Overwrites the format and all four default options from the launcher's settings through
		// TranslateOptions. In the LinkedHashMap built by getDefaultParameters, existing keys keep
		// their place and only get new values.
		params.setFormat("DataFlow");
		params.addOpt("altr.translate.ccf", Boolean.toString(TranslateOptions.withTranslateCCF(launcher)));
		params.addOpt("altr.dataflow.verify", Boolean.toString(TranslateOptions.withDataFlowVerify(launcher)));
		params.addOpt("altr.verify.before", TranslateOptions.listVerifyBefore(launcher, 2));
		params.addOpt("altr.verify.after", TranslateOptions.listVerifyAfter(launcher, 2));
	}

}
