package com.ralrolin.cecilia.lib.distrib.xmlutility;

import com.ralrolin.cecilia.lib.distrib.jxtautility.JXTAException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;

import net.jxta.endpoint.MessageElement;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import org.xml.sax.InputSource;

/**
 * Reads the INFO element of a message, written by {@link XMLMessageCreator}: the attributes of its
 * root tag, among them MESSAGETYPE and SENDERID.
 */
public class MessageInfoAnalyser {

	protected Map<String, String> _attributes = new HashMap<String, String>();

	protected String _name;

	/**
	 * @throws JXTAException si l'element n'est pas un XML lisible
	 */
	public MessageInfoAnalyser(MessageElement elt) throws JXTAException {
		try {
			// Any failure, a null element included, becomes a JXTAException of type
			// MALFORMEDMESSAGEELEMENT.
			parse(elt.toString());
		} catch (Exception e) {
			JXTAException ex = new JXTAException(JXTAException.INFO_NOT_VALID);
			ex.setElt(elt);
			ex.setTypeOfError(JXTAException.MALFORMEDMESSAGEELEMENT);
			ex.setCondition(" : " + e.getMessage());
			throw ex;
		}
	}

	/**
	 * For subclasses that parse and handle errors themselves, such as StatAnalyser.
	 */
	protected MessageInfoAnalyser() {
	}

	protected void parse(String xml) throws Exception {
		// Attributes are stored only after the whole text parses, so a failure leaves none.
		Element root = parseRoot(xml);
		_name = root.getTagName();
		NamedNodeMap atts = root.getAttributes();
		// Only the root tag's attributes are read; child elements are ignored.
		for (int i = 0; i < atts.getLength(); i++) {
			Node att = atts.item(i);
			_attributes.put(att.getNodeName(), att.getNodeValue());
		}
	}

	static Element parseRoot(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// A document with a DOCTYPE declaration fails to parse, and entity references are not
		// expanded.
		factory.setExpandEntityReferences(false);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	/**
	 * @return la valeur de l'attribut, ou null s'il est absent
	 */
	public String getAttribut(String name) {
		return _attributes.get(name);
	}

	/**
	 * @return la liste des valeurs d'un attribut separees par des virgules (vide si absent)
	 */
	public List<String> getList(String name) {
		List<String> list = new ArrayList<String>();
		String value = getAttribut(name);
		if (value != null) {
			StringTokenizer st = new StringTokenizer(value, ",");
			while (st.hasMoreTokens()) {
				String item = st.nextToken().trim();
				// Empty items are dropped. Example: "a, ,b" gives [a, b].
				if (!item.equals(""))
					list.add(item);
			}
		}
		return list;
	}

	/** @return le type de message (MESSAGETYPE) */
	public String getType() {
		return getAttribut("MESSAGETYPE");
	}

	/** @return l'identifiant de l'emetteur (SENDERID) */
	public String getSenderID() {
		return getAttribut("SENDERID");
	}

	public String toString() {
		// Example: INFO{MESSAGETYPE=X}; the order of the map is not fixed.
		return _name + _attributes;
	}
}
