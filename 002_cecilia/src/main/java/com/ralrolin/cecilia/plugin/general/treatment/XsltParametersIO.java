package com.ralrolin.cecilia.plugin.general.treatment;

import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.PluginManager;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes XSLT treatment parameters as XML
 */
class XsltParametersIO
    implements IOParameters
{

  // --------------------------------------------------------------------------
  // DEFINES
  //

  // root node to write xml definition for serialization
  protected static final String KEY_XSLT_PARAMS = "xslt-treatment";
  // keys
  protected static final String KEY_INPUT = "input";
  protected static final String KEY_OUTPUT = "output";
  protected static final String KEY_STYLE = "style";

  // xslt parameters
  protected static final String KEY_PARAM = "parameter";
  protected static final String KEY_OUTPROP = "output-property";
  protected static final String KEY_NAME = "name";
  protected static final String KEY_VALUE = "value";

  // --------------------------------------------------------------------------
  // LOGGING
  //

  // logger named after the package
  private static final Logger __logger = Logger.getLogger(
      XsltParametersIO.class.getPackage().getName());

  // --------------------------------------------------------------------------
  // SERIALIZATION
  //

  /**
   * Escapes a text to be written as an XML attribute value
   * 
   * @param value
   * @return the escaped text, null if value is null
   */
  private static String escapeAttribute(String value)
  {
    // Null passes through unchanged. Writer.write(null) then throws, so any field written must be
    // non-null.
    if (value == null)
      return null;
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      switch (c)
      {
        // '&' gets its own case, so existing entities are escaped again. For example, "&lt;"
        // becomes "&amp;lt;", and the text reads back as the original after parsing. Single quotes
        // are left alone because values are always written inside double quotes.
        case '&':
          sb.append("&amp;");
          break;
        case '<':
          sb.append("&lt;");
          break;
        case '>':
          sb.append("&gt;");
          break;
        case '"':
          sb.append("&quot;");
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Write implicit plugin (parameters)
   * 
   * @param out
   * @param parameters
   * @param launcher
   */
  public void writeXML(Writer out, Object parameters, PluginManager launcher)
      throws IOException
  {
    // Entries are written in map order, which LinkedHashMap keeps as insertion order. Reading back
    // restores the same order.
    if (parameters instanceof XsltParameters)
    {
      XsltParameters xslt = (XsltParameters) parameters;
      // Information node
      out.write("      <");
      out.write(KEY_XSLT_PARAMS);

      out.write(" ");
      out.write(KEY_INPUT);
      out.write("=\"");
      out.write(escapeAttribute(xslt.getInput()));
      out.write("\"");

      out.write(" ");
      out.write(KEY_OUTPUT);
      out.write("=\"");
      out.write(escapeAttribute(xslt.getOutput()));
      out.write("\"");

      out.write(" ");
      out.write(KEY_STYLE);
      out.write("=\"");
      out.write(escapeAttribute(xslt.getStyle()));
      out.write("\"");

      out.write(">\n");

      // write xslt parameters
      for (Map.Entry<String, String> param : xslt.getParameters().entrySet())
      {
        out.write("        <");
        out.write(KEY_PARAM);
        out.write(" ");
        out.write(KEY_NAME);
        out.write("=\"");
        out.write(escapeAttribute(param.getKey()));
        out.write("\"");

        out.write(" ");
        out.write(KEY_VALUE);
        out.write("=\"");
        out.write(escapeAttribute(param.getValue()));
        out.write("\"");
        out.write("/>\n");
      }

      // write xslt output properties
      for (Map.Entry<String, String> param : xslt.getOutputProperties().entrySet())
      {
        out.write("        <");
        out.write(KEY_OUTPROP);
        out.write(" ");
        out.write(KEY_NAME);
        out.write("=\"");
        out.write(escapeAttribute(param.getKey()));
        out.write("\"");

        out.write(" ");
        out.write(KEY_VALUE);
        out.write("=\"");
        out.write(escapeAttribute(param.getValue()));
        out.write("\"");
        out.write("/>\n");
      }

      out.write("      </");
      out.write(KEY_XSLT_PARAMS);
      out.write(">\n");
      return;
    }
    // Any other object type is reported as an IOException instead of writing nothing.
    throw new IOException("Unsupported object for XsltParametersIO");
  }

  /**
   * Creates parameters from a node, null if the node is not an xslt treatment.
   * 
   * @param node
   * @param launcher
   * @return the parameters read from the node
   */
  public Object readXML(Node node, PluginManager launcher) 
  {
    // Returns null for any node that is not an <xslt-treatment> element, so the caller can try
    // other readers.
    if (node.getNodeType() != Node.ELEMENT_NODE)
        return null;
      
    Element root = (Element) node;  
    if (!root.getNodeName().equals(XsltParametersIO.KEY_XSLT_PARAMS))
        return null;
    
    // default parameters
    XsltParameters res = new XsltParameters();

    // reading attributes
    Node attr ;
    // input
    attr = root.getAttributes().getNamedItem(XsltParametersIO.KEY_INPUT);
    // Missing attributes keep the constructor defaults. A missing style becomes an empty string,
    // which VerifyData later rejects.
    if (attr != null)
      res._inputKey = attr.getNodeValue();
    // output
    attr = root.getAttributes().getNamedItem(XsltParametersIO.KEY_OUTPUT);
    if (attr != null)
      res._outputKey = attr.getNodeValue();
    // style
    attr = root.getAttributes().getNamedItem(XsltParametersIO.KEY_STYLE);
    if (attr != null)
      res._xsltStyle = attr.getNodeValue();

    // reading children
    for (Node child=root.getFirstChild(); child != null;child=child.getNextSibling())
    {
      String childName;
      if (child.getNodeType() == Node.ELEMENT_NODE)
      {
        childName = child.getNodeName();
        if (childName.equals(XsltParametersIO.KEY_PARAM))
        {
          // get name
          attr = child.getAttributes().getNamedItem(XsltParametersIO.KEY_NAME);
          // An entry with an empty name or empty value is dropped with only a warning. An empty
          // value saved by writeXML is therefore lost on reload. For a repeated name, the last
          // value wins.
          if (attr != null && attr.getNodeValue().length() != 0)
          {
            String key =  attr.getNodeValue();
            
            // get value
            attr = child.getAttributes().getNamedItem(XsltParametersIO.KEY_VALUE);
            if (attr != null && attr.getNodeValue().length() != 0)
              res._xsltParameters.put(key, attr.getNodeValue());
            else
              __logger.warning("Parsing error : 'parameter' without 'value' attribute");
          }
          else
            __logger.warning("Parsing error : 'parameter' without 'name' attribute");
        }
        else if (childName.equals(XsltParametersIO.KEY_OUTPROP))
        {
          // get name
          attr = child.getAttributes().getNamedItem(XsltParametersIO.KEY_NAME);
          if (attr != null && attr.getNodeValue().length() != 0)
          {
            String key =  attr.getNodeValue();

            // get value
            attr = child.getAttributes().getNamedItem(XsltParametersIO.KEY_VALUE);
            if (attr != null && attr.getNodeValue().length() != 0)
              res._xsltOutProperties.put(key, attr.getNodeValue());
            else
              __logger.warning("Parsing error : 'output-propertie' without 'value' attribute");
          }
          else
            __logger.warning("Parsing error : 'output-propertie' without 'name' attribute");
        }
      }
    }
    return res;
  }
}
