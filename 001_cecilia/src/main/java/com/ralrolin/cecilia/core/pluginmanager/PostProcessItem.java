/*
 * One TREATMENT entry of a post-process: it pairs a treatment plugin with a display name and the
 * plugin's parameter object. load resolves the ID attribute to a plugin through the manager and
 * reads its parameters. save writes NAME, the plugin key as ID, and the parameters back out.
 * PostProcess calls these for each of its items and uses getPlugin and getParam to build its
 * function definition.
 */
package com.ralrolin.cecilia.core.pluginmanager;

import com.ralrolin.cecilia.core.plugin.PluginMTreatment;
import com.ralrolin.cecilia.core.plugin.PluginModel;

import java.io.BufferedWriter;
import java.io.IOException;

import org.w3c.dom.Node;

/**
 * A postProcess item is one line in the command postProcess
 * This item contain the Plugin definition in the main cecilia document file
 * 
 * 
 */
class PostProcessItem {
  
  PluginMTreatment _plugin;
  String      _name;
  Object      _params;
  
  PostProcessItem() { }
  
  /**
   * Used for items created in code. Parameters are defaulted only for plugins that take them, and
   * _name stays null until setName is called.
   */
  PostProcessItem(PluginMTreatment plugin, com.ralrolin.cecilia.core.plugin.PluginManager manager) {
    _plugin = plugin;
    if (_plugin.withParameters()) {
      _params = plugin.getDefaultParameters(manager);
    }
  }
  
  String getPluginName() { return _plugin.getInfo("plugin.name"); }
  
  String getPluginKey() { return _plugin.getInfo("plugin.key"); }
  
  PluginMTreatment getPlugin() { return _plugin; }
  
  String getName() { return _name; }
  
  void setName(String value) { _name = value; }
  
  Object getParam() { return _params; }
  
  void setParam(Object value) { _params = value; }
  
  /**
   * Returns false, after logging, when NAME or ID is missing, when the ID names no known plugin or
   * a non-treatment plugin, or when a parameter block reads as null. PostProcess.load then leaves
   * the item out.
   */
  boolean load(Node data, com.ralrolin.cecilia.core.plugin.PluginManager manager) {
    // Read Attributes :
    Node attr = data.getAttributes().getNamedItem(PostProcessStore.XML_ATT_NAME);
    if (attr == null) {
      PostProcessStore.__logger.severe("TREATMENT without NAME attribute");
      return false;
    }
    _name = attr.getNodeValue();
    attr = data.getAttributes().getNamedItem(PostProcessStore.XML_ATT_ID);
    if (attr == null) {
      PostProcessStore.__logger.severe("TREATMENT without ID attribute");
      return false;
    }
    // Loaded PluginModel :
    PluginModel tmp = manager.getPlugin(attr.getNodeValue());
    if (tmp == null) {
      PostProcessStore.__logger.severe("PluginModel '" + attr.getNodeValue() + "' is unknow");
      return false;
    }
    if (!(tmp instanceof PluginMTreatment)) {
      PostProcessStore.__logger.severe("PluginModel '" + attr.getNodeValue()
          + "' is not PluginMTreatment");
      return false;
    }
    _plugin = (PluginMTreatment) tmp;
    // Searching the parameters : the last parameters decl. is take by default
    if (_plugin.withParameters()) {
      Node child = data.getFirstChild();
      // Every matching element child is read in turn, so a later parameter block overwrites an
      // earlier one. A single null read rejects the whole item.
      while (child != null) {
        if (child.getNodeType() == Node.ELEMENT_NODE
            && child.getNodeName().equals(
                _plugin.getInfo("plugin.parameterTag"))) {
          _params = _plugin.getIOParameters().readXML(child, manager);
          if (_params == null) {
            PostProcessStore.__logger.severe("Error during read parameter of PluginModel '"
                + getPluginKey() + "'");
            return false;
          }
        }
        child = child.getNextSibling();
      }
      // When no child carried the parameter tag, the plugin defaults are used instead of failing
      // the load.
      if (_params == null) {
        PostProcessStore.__logger.warning("No parameter for PluginModel '" + getPluginKey()
            + "' : use default parameter");
        _params = _plugin.getDefaultParameters(manager);
      }
    }
    return true;
  }
  
  private static String escapeXmlAttr(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  void save(BufferedWriter out, com.ralrolin.cecilia.core.plugin.PluginManager manager) throws IOException {
    out.write("    <");
    out.write(PostProcessStore.XML_TAG_POST_PROCESS_ITEM);
    out.write(" ");
    out.write(PostProcessStore.XML_ATT_NAME);
    out.write("=\"");
    out.write(escapeXmlAttr(_name));
    out.write("\"");
    out.write(" ");
    out.write(PostProcessStore.XML_ATT_ID);
    out.write("=\"");
    out.write(getPluginKey());
    out.write("\"");
    // _params is null for plugins without parameters, so such items are written as a self-closing
    // TREATMENT element.
    if (_params == null) out.write("/>");
    else {
      out.write(">");
      out.newLine();
      // The parameter XML is written straight into the output between the start and end tags, so
      // its layout is up to the plugin's writeXML.
      _plugin.getIOParameters().writeXML(out, _params, manager);
      out.write("    </");
      out.write(PostProcessStore.XML_TAG_POST_PROCESS_ITEM);
      out.write(">");
    }
    out.newLine();
  }
  
}
