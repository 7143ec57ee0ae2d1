package com.ralrolin.cecilia.lib.distrib.xmlutility;

import com.ralrolin.cecilia.lib.distrib.log.Loggeur;

import net.jxta.endpoint.MessageElement;

/**
 * Reads a STATRESPONSE element (a server's stock size, engines, current request...). An unreadable
 * element gives no attribute at all.
 */
public class StatAnalyser extends MessageInfoAnalyser {

	public StatAnalyser(MessageElement statElt) {
		super();
		try {
			// On failure nothing is thrown, and getAttribut returns null for every name.
			parse(statElt.toString());
		} catch (Exception e) {
			Loggeur.log(getClass(), Loggeur.ERROR, "Invalid STATRESPONSE " + e.getMessage());
		}
	}
}
