package com.ralrolin.cecilia.plugin.mcs;

import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.PluginManager;
import com.ralrolin.cecilia.lib.util.io.FileUtility;

import java.io.IOException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * MCS2Dag parameters IO.
 */
class MCS2DagParametersIO implements IOParameters
{
    /** Plug-in parameter tag key. */
    protected static final String KEY_MCS2DAG_PARAMS = "mcs2dag-treatment";

    /** Input key. */
    protected static final String KEY_INPUT = "input";

    /** Output key. */
    protected static final String KEY_OUTPUT = "output";

    /** Size key. */
    protected static final String KEY_SIZE = "size";

    /** Separator key. */
    protected static final String KEY_SEP = "separator";

    /*************************************************************************/
    /** Logger. */
    private static final Logger  __logger = Logger.getLogger(MCS2DagParametersIO.class.getPackage().getName());

    /*************************************************************************/

    /**
     * Write XML tag from parameter in XML formatted string.
     * @param out pipe out stream.
     * @param parameters MCS2DagParameters object.
     * @param launcher original plugin manager.
     * @exception IOException for all I/O error
     */
    public void writeXML(Writer out, Object parameters, PluginManager launcher)
                                                                throws IOException
    {
        if (parameters instanceof MCS2DagParameters) {
            MCS2DagParameters mcs2dag = (MCS2DagParameters)parameters;
            // Values are written between double quotes. Input and output values are escaped so
            // that a quote, '<' or '&' keeps the XML well formed.
            out.write("      <");
            out.write(KEY_MCS2DAG_PARAMS);
            out.write(" ");
            out.write(KEY_INPUT); out.write("=\""); out.write(FileUtility.convertXML(mcs2dag.getInput())); out.write("\"");
            out.write(" ");
            out.write(KEY_OUTPUT); out.write("=\""); out.write(FileUtility.convertXML(mcs2dag.getOutput())); out.write("\"");
            out.write(" ");
            out.write(KEY_SIZE); out.write("=\""); out.write(Integer.toString(mcs2dag.getSize())); out.write("\"");
            out.write(" ");
            // The separator char is passed to Writer.write(int), so it is written as that single
            // character.
            out.write(KEY_SEP); out.write("=\""); out.write(mcs2dag.getSeparator()); out.write("\"");
            out.write("/>\n");
        } else {
            // Any other parameter type is refused, so the caller gets a failure instead of a
            // missing tag.
            throw new IOException("Unsupported object for MCS2DagParametersIO");
        }
    } // writeXML()


    /**
     * Read XML tag and create MCS2DagParameters object.
     * @param node XML representation for MCS2DagParameters object
     * @param launcher original plugin manager.
     */
    public Object readXML(Node node, PluginManager launcher)
    {
        // Verify the document element
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            // Returning null signals that this node is not an MCS2Dag tag and is left for other
            // readers.
            return null;
        }
        Element root = (Element)node;
        if (! root.getNodeName().equals(KEY_MCS2DAG_PARAMS)) {
            return null;
        }

        // Starts from the default parameters, so any missing or invalid attribute keeps its
        // default value.
        MCS2DagParameters mcs2dag = new MCS2DagParameters();
        Node attr;     // Values from attributes

        // Read input, output, size and separator attributes
        attr = root.getAttributes().getNamedItem(KEY_INPUT);
        if (attr != null) { mcs2dag._inputKey = attr.getNodeValue(); }
        attr = root.getAttributes().getNamedItem(KEY_OUTPUT);
        if (attr != null) { mcs2dag._outputKey = attr.getNodeValue(); }
        attr = root.getAttributes().getNamedItem(KEY_SIZE);
        if (attr != null) {
            try {
                // A non-numeric size is only logged, and the default group size remains.
                mcs2dag._groupSize = Integer.parseInt(attr.getNodeValue());
            } catch(NumberFormatException e) {
                __logger.log(Level.WARNING, "NumberFormatException for size (" + attr.getNodeValue() + ") attribute", e);
            }
        }
        attr = root.getAttributes().getNamedItem(KEY_SEP);
        if (attr != null) {
            String value = attr.getNodeValue();
            // An empty or multi-character separator is ignored with a warning. No check against
            // GOOD_CARSET is made here.
            if (value.length() == 1) {
                mcs2dag._separator = value.charAt(0);
            } else {
                __logger.log(Level.WARNING, "'separator' attribute must be a string size 1");
            }
        }

        return mcs2dag;
    } // readXML()


} // MCS2DagParametersIO
