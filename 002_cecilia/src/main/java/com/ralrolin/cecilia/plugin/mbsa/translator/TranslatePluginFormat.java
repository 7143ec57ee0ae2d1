package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.Plugable;

/** Translator plugin for a fixed format, without parameters or options. */
public abstract class TranslatePluginFormat extends TranslatePluginGeneric {
	

	@Override
	public boolean withParameters() {
		// Fixed-format plugins expose neither parameters nor options, overriding the generic
		// plugin.
		return false;
	}
	@Override
	public boolean withOption(Plugable plugable) {
		return false;
	}


}
