package com.ralrolin.cecilia.lib.distrib.xmlutility;

import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the XML text of a message element: each entity is one tag whose attributes come from a
 * map (escaped) and whose optional text is the content of the tag.
 */
public class XMLMessageCreator {

	private StringBuffer _xml = new StringBuffer(256);

	/**
	 * Rajoute une entite &lt;name att="value" ...&gt;text&lt;/name&gt;
	 * @param name nom de l'entite
	 * @param attMap attributs (les valeurs nulles sont ignorees)
	 * @param text contenu de l'entite, ou null pour une entite vide
	 */
	public void addEntity(String name, Map<String, String> attMap, String text) {
		// Entities are appended one after another with no enclosing root; the call order is the
		// text order.
		_xml.append('<').append(name);
		if (attMap != null) {
			// sorted so that the same map always gives the same text
			for (Map.Entry<String, String> att : new TreeMap<String, String>(attMap).entrySet()) {
				if (att.getValue() == null)
					continue;
				_xml.append(' ').append(att.getKey()).append("=\"")
						.append(XMLEscape.toXML(att.getValue())).append('"');
			}
		}
		// A null text gives a self-closed tag; an empty text gives an open and close pair.
		// Example: name INFO with {B=2, A=1} and null text gives <INFO A="1" B="2"/>.
		if (text == null) {
			_xml.append("/>");
		} else {
			_xml.append('>').append(XMLEscape.toXML(text)).append("</").append(name).append('>');
		}
	}

	public String toString() {
		return _xml.toString();
	}
}
