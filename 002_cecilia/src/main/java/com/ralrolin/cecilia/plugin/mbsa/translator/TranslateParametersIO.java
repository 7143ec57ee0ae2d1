/*
 * Writes TranslateParameters as a translator element with a format attribute and one param child
 * per option, and reads such an element back into a new TranslateParameters. Keys and values pass
 * through DefaultIOParameters.toXML on the way out and fromXML on the way in.
 */
package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.DefaultIOParameters;
import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.PluginManager;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Input/output for plugin translate parameters.
 *
 */
class TranslateParametersIO	implements IOParameters {

	protected static final String KEY_TRANSLATOR = "translator";
	protected static final String KEY_FORMAT = "format";

	protected static final String KEY_PARAMS = "param";



	public void writeXML(Writer out, Object parameters, PluginManager launcher) throws IOException {
		if (parameters instanceof TranslateParameters) {
			TranslateParameters trans = (TranslateParameters) parameters;

			out.write("<");
			out.write(KEY_TRANSLATOR);
			out.write(" ");

			out.write(KEY_FORMAT);
			out.write("=\"");
			out.write(trans._format);

			// An empty option map gives a self-closing element, e.g. <translator
			// format="DataFlow"/>; otherwise each option becomes <param key=".." value=".." />
			// inside the element, in the map's iteration order.
			if (trans._opts.size()==0) {
				out.write("\"/>");
			}
			else {
				out.write("\">");

				Map<String,String> opts = trans.getOpts();
				Iterator<Map.Entry<String, String>> itr = opts.entrySet().iterator();
				while(itr.hasNext()){
					Map.Entry<String,String> entry = itr.next();

					out.write("<");
					out.write(KEY_PARAMS);
					out.write(" key=\"");
					// The '&' of toXML's escapes is escaped again, so the XML parser leaves them
					// for fromXML in readXML.
					out.write(DefaultIOParameters.toXML(entry.getKey()).replace("&", "&amp;"));
					out.write("\" value=\"");
					out.write(DefaultIOParameters.toXML(entry.getValue()).replace("&", "&amp;"));
					out.write("\" />");
				}
				out.write("</");
				out.write(KEY_TRANSLATOR);
				out.write(">");
			}
		}
		else {
			throw new IOException("Unsupported object for "+getClass().getSimpleName());
		}
	}

	public Object readXML(Node node, PluginManager launcher) {
		// Null is returned for a non-element node, an element not named translator, or one without
		// a format attribute.
		if (node.getNodeType() != Node.ELEMENT_NODE) {
			return null;
		}
		Element root = (Element) node;
		if (!root.getNodeName().equals(KEY_TRANSLATOR)) {
			return null;
		}
		Node frm = root.getAttributes().getNamedItem(KEY_FORMAT);
		if (frm == null) {
			return null;
		}

		// getElementsByTagName finds param elements at any depth in document order; the
		// LinkedHashMap keeps that order, and a repeated key keeps its last value.
		NodeList list = root.getElementsByTagName(KEY_PARAMS);
		Map<String,String> params = new LinkedHashMap<String,String>();

		for (int i=0; i<list.getLength(); i++) {
			Element param = (Element) list.item(i);

			Node key = param.getAttributes().getNamedItem("key");
			Node val = param.getAttributes().getNamedItem("value");

			params.put(DefaultIOParameters.fromXML(key.getNodeValue()), 
					DefaultIOParameters.fromXML(val.getNodeValue()));
		}

		return new TranslateParameters(frm.getNodeValue(), params);
	}

}
