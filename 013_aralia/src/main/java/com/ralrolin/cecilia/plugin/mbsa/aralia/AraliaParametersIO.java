/*
 * Converts an AraliaParameters to an XML element with input and output attributes and one child
 * element per option, and builds one back from such an element. writeXML turns the options into
 * name/value pairs through AraliaOptions.saveParameters. readXML collects child name/value pairs
 * into a map and passes it to AraliaOptions.loadParameters. The key constants serve both
 * directions, so renaming one stops files already written from loading their values.
 */
package com.ralrolin.cecilia.plugin.mbsa.aralia;

import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.PluginManager;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** 
 * IO for AraliaParameters
 *
 <pre><code>
    &lt;aralia-treatment input="%{file}" output="%{path}/%{name}.xml"&gt;
       &lt;parameter name="..." value="..."/&gt;
           ....
    &lt;/aralia-treatment&gt;
 *
 </code></pre>
 */

class AraliaParametersIO implements IOParameters {
    // Keys
    protected static final String KEY_ARALIA_PARAMS = "aralia-treatment";
    protected static final String KEY_INPUT         = "input";
    protected static final String KEY_OUTPUT        = "output";
    //
    protected static final String KEY_PARAM         = "parameter";
    protected static final String KEY_NAME          = "name";
    protected static final String KEY_VALUE         = "value";
    // logger
    private static final Logger __logger            = Logger.getLogger(AraliaParametersIO.class.getPackage().getName());

    /** escape the characters which are not allowed inside a double-quoted XML attribute */
    private static String escapeAttr(String value) {
        if (value == null) return null;
        // The ampersand is replaced first so the entities added by later replacements are not
        // escaped again: "a<b" gives "a&lt;b", not "a&amp;lt;b". Single quotes stay as they are,
        // since every attribute written here is double-quoted.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /* (non-Javadoc)
     * @see com.ralrolin.cecilia.core.plugin.IOParameters#writeXML(java.io.Writer, java.lang.Object, com.ralrolin.cecilia.core.plugin.PluginManager)
     */
    public void writeXML(Writer out, Object parameters, PluginManager launcher) throws IOException {
        // The type check comes before any write, so an unsupported object leaves the writer
        // untouched before the IOException is thrown.
        if (parameters instanceof AraliaParameters) {
            AraliaParameters aralia = (AraliaParameters) parameters;
            out.write("      <");
            out.write(KEY_ARALIA_PARAMS);
            out.write(" ");
            out.write(KEY_INPUT);
            out.write("=\"");
            out.write(escapeAttr(aralia.getInput()));
            out.write("\"");
            out.write(" ");
            out.write(KEY_OUTPUT);
            out.write("=\"");
            out.write(escapeAttr(aralia.getOutput()));
            out.write("\"");
            out.write(">\n");

            // A LinkedHashMap keeps the insertion order of saveParameters, so the parameter
            // children always come out in the same order.
            Map<String, String> params      = new LinkedHashMap<String, String>();
            aralia.getAraliaOptions().saveParameters(params);
            for(Map.Entry<String, String> param : params.entrySet()) {
                out.write("        <");
                out.write(KEY_PARAM);
                out.write(" ");
                out.write(KEY_NAME);
                out.write("=\"");
                out.write(escapeAttr(param.getKey()));
                out.write("\"");
                out.write(" ");
                out.write(KEY_VALUE);
                out.write("=\"");
                out.write(escapeAttr(param.getValue()));
                out.write("\"");
                out.write("/>\n");
            }
            out.write("      </");
            out.write(KEY_ARALIA_PARAMS);
            out.write(">\n");
        } else {
            throw new IOException("Unsupported object for AraliaParametersIO");
        }
    }

    /* (non-Javadoc)
     * @see com.ralrolin.cecilia.core.plugin.IOParameters#readXML(org.w3c.dom.Node, com.ralrolin.cecilia.core.plugin.PluginManager)
     */
    public Object readXML(Node node, PluginManager launcher) {
        // Returns null instead of throwing when the node is not an element or has another name, so
        // the caller can tell that the node does not belong to this reader.
        if (node.getNodeType() != Node.ELEMENT_NODE) return null;

        Element     root  = (Element) node;
        if (!root.getNodeName().equals(KEY_ARALIA_PARAMS)) return null;

        // Starts from a default instance, so a missing input or output attribute keeps "%{file}"
        // or "%{path}/%{name}.xml".
        AraliaParameters res                  = new AraliaParameters();
        Map<String, String>     params  = new LinkedHashMap<String, String>();

        Node        attr                  = root.getAttributes().getNamedItem(KEY_INPUT);
        if (attr != null)
            res._inputKey      = attr.getNodeValue();
        attr                    = root.getAttributes().getNamedItem(KEY_OUTPUT);
        if (attr != null)
            res._outputKey     = attr.getNodeValue();

        String      childName;
        String key;
        for(Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Whitespace text between children is skipped, and child elements with any name other
            // than "parameter" are ignored without a warning.
            if (child.getNodeType() != Node.ELEMENT_NODE) continue; // could be text content
            childName             = child.getNodeName();
            if (childName.equals(KEY_PARAM)) {
                attr            = child.getAttributes().getNamedItem(KEY_NAME);
                if (attr == null || attr.getNodeValue().length() == 0) {
                    __logger.warning("Parsing error : 'parameter' without 'name' attribute");
                    continue;
                }

                key   = attr.getNodeValue();
                attr            = child.getAttributes().getNamedItem(KEY_VALUE);
                // An empty value is dropped along with a missing one, and the option then keeps
                // its default. If a name appears twice, the later value overwrites the earlier one
                // in the map.
                if (attr == null || attr.getNodeValue().length() == 0) {
                    __logger.warning("Parsing error : 'parameter' without 'value' attribute");
                    continue;
                }
                params.put(key, attr.getNodeValue());
            }
        }
        // All pairs are collected before this single call, so options the XML does not mention
        // keep the defaults of the new instance.
        res.getAraliaOptions().loadParameters(params);

        return res;
    }

}
