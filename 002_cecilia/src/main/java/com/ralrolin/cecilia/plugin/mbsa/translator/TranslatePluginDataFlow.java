/*
 * Translate plugin fixed to the DataFlow format, with its own name, description and icon; every
 * other key goes to the parent classes.
 */
package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;

import javax.swing.Icon;

/** Translator for the dataflow format. */
public class TranslatePluginDataFlow extends TranslatePluginFormat {


	public String getInfo(String key) { 
		if (key.equals("plugin.name")) {
			return ResTrans.getString("PLUG_TRANS_DATAFLOW_NAME");
		}
		else if (key.equals("plugin.description")) {
			return ResTrans.getString("PLUG_TRANS_DATAFLOW_DESC");
		}
		else {
			return super.getInfo(key);
		}
	}

	@Override
	public Icon getIcon(String key) {
		if (key.equals("plugin.default")) {
			return ResIcoAbstract.getIconRes(this.getClass().getResource("A1-04.svg"));
		}
		else {
			return super.getIcon(key);
		}
	}

	@Override
	protected void prepareParameters(Plugable launcher, TranslateParameters params) {
		// The inherited step fills the options from the launcher and already sets DataFlow; the
		// format is set again here so this plugin stays on DataFlow.
		super.prepareParameters(launcher, params);
		params.setFormat("DataFlow");
	}

}
