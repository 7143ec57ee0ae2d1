package com.ralrolin.cecilia.plugin.mcs;

import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.PluginManager;
import com.ralrolin.cecilia.lib.util.io.FileUtility;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * MCSDiff parameters IO.
 */
class MCSDiffParametersIO implements IOParameters
{
    /** Plug-in parameter tag key. */
    protected static final String KEY_MCSDIFF_PARAMS = "mcsdiff-treatment";

    /** File1 key. */
    protected static final String KEY_FILE1 = "file1";

    /** File2 key. */
    protected static final String KEY_FILE2 = "file2";

    /** Trace key. */
    protected static final String KEY_TRACE = "trace";

    /** Failure key. */
    protected static final String KEY_FAILURE = "failure";

    /*************************************************************************/

    /**
     * Write XML tag from parameter in XML formatted string.
     * @param out pipe out stream.
     * @param parameters MCSDiffParameters object.
     * @param launcher original plugin manager.
     * @exception IOException for all I/O error
     */
    public void writeXML(Writer out, Object parameters, PluginManager launcher)
                                                                throws IOException
    {
        if (parameters instanceof MCSDiffParameters) {
            MCSDiffParameters mcsdiff = (MCSDiffParameters)parameters;
            out.write("      <");
            out.write(KEY_MCSDIFF_PARAMS);
            out.write(" ");
            // File values are written between double quotes with XML special characters escaped.
            out.write(KEY_FILE1); out.write("=\""); out.write(FileUtility.convertXML(mcsdiff.getSrc1File())); out.write("\"");
            out.write(" ");
            out.write(KEY_FILE2); out.write("=\""); out.write(FileUtility.convertXML(mcsdiff.getSrc2File())); out.write("\"");
            out.write(" ");
            // Booleans are written as "true" or "false", which Boolean.parseBoolean reads back
            // when loading.
            out.write(KEY_TRACE); out.write("=\""); out.write(Boolean.toString(mcsdiff.getTrace())); out.write("\"");
            out.write(" ");
            out.write(KEY_FAILURE); out.write("=\""); out.write(Boolean.toString(mcsdiff.getFailure())); out.write("\"");
            out.write("/>\n");
        } else {
            // Any other parameter type is refused, so the caller gets a failure instead of a
            // missing tag.
            throw new IOException("Unsupported object for MCSDiffParametersIO");
        }
    } // writeXML()


    /**
     * Read XML tag and create MCSDiffParameters object.
     * @param node XML representation for MCSDiffParameters object
     * @param launcher original plugin manager.
     */
    public Object readXML(Node node, PluginManager launcher)
    {
        // Verify the document element
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            // Returning null signals that this node is not an MCSDiff tag and is left for other
            // readers.
            return null;
        }
        Element root = (Element)node;
        if (! root.getNodeName().equals(KEY_MCSDIFF_PARAMS)) {
            return null;
        }

        // Starts from the defaults, so any missing attribute keeps its default value.
        MCSDiffParameters mcsdiff = new MCSDiffParameters();
        Node attr;     // Values from attributes

        // Read file1, file2, trace and failure attributes
        attr = root.getAttributes().getNamedItem(KEY_FILE1);
        if (attr != null) { mcsdiff._src1FileKey = attr.getNodeValue(); }
        attr = root.getAttributes().getNamedItem(KEY_FILE2);
        if (attr != null) { mcsdiff._src2FileKey = attr.getNodeValue(); }
        attr = root.getAttributes().getNamedItem(KEY_TRACE);
        // parseBoolean yields false for anything other than "true", ignoring case. For example,
        // "yes" gives false.
        if (attr != null) { mcsdiff._trace = Boolean.parseBoolean(attr.getNodeValue()); }
        attr = root.getAttributes().getNamedItem(KEY_FAILURE);
        if (attr != null) { mcsdiff._failure = Boolean.parseBoolean(attr.getNodeValue());  }

        return mcsdiff;
    } // readXML()


} // MCSDiffParametersIO
