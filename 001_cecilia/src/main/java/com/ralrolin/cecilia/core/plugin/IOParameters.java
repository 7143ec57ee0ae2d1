package com.ralrolin.cecilia.core.plugin;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Node;

/**
 * A IOParameters is used to convert parameters into XML format.<br>
 * A Parameters is used for PluginModel with parameters and for BGroup (the only
 * formats the support parameters in XML).
 * 
 * @stereotype interface
 */

public interface IOParameters {

    /**
     * To write parameters.
     * 
     * @param out the output buffer
     * @param param the parameters
     * @param plugable the plugable manager
     * @throws IOException of anything occurs
     */
    public void writeXML(Writer out, Object param, PluginManager plugable) throws IOException;

    /**
     * To read parameters in xml format.
     * 
     * @param root the root of parameters
     * @param plugable the plugable manager
     * @return the object that be returned to the BGroup (or a PluginParam use
     *         into this object)
     */
    public Object readXML(Node root, PluginManager plugable);
}
