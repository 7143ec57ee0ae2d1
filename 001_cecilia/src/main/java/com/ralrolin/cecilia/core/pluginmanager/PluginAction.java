/*
 * Holds one plugin model's local overrides (name, icon path, shortcut, tooltip and a parameter
 * object) and moves them to and from a PLUGIN_ACTION XML element. PluginDescriptor.readNode builds
 * each action and calls readNode on it. write emits the same element shape back: the non-empty
 * local attributes, the parameter block from the plugin's IOParameters, and the item descriptors
 * that the manager holds for this action. The name, shortcut and tooltip getters fall back to the
 * plugin's own info whenever the local value is empty, so an empty string here means "use the
 * plugin default".
 */
package com.ralrolin.cecilia.core.pluginmanager;

import com.ralrolin.cecilia.core.plugin.PluginModel;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  A plugin action encapsulate the unique informations
 *  storage with a one plugin model.<BR>
 *  This element is used by many functionality, like
 *  Plugin Menu, Plugin Toolbar, ....<BR>
 *  In this objects, informations of menu/tooltip/icon path
 *  could be a local data for specialize a plugin.<BR>
 *  
 * @see com.ralrolin::cecilia::core::plugin::Plugable
 */
public class PluginAction {
  /**
   * Key of the owning plugin, as PluginDescriptor passes its KEY attribute here.
   */
  private String _pluginKey = null;
  PluginModel _plugin = null;
  Object _parameters = null;
  private String _name = "";
  String _iconPath = "";
  String _shortcut = "";
  String _tooltip = "";
  
  PluginAction(String pluginKey, PluginModel plugin, com.ralrolin.cecilia.core.plugin.PluginManager plugable) {
    _pluginKey = pluginKey;
    _plugin = plugin;
    // Defaults are set only for plugins that take parameters, so _parameters stays null for the
    // others unless setParameters is called.
    if (_plugin.withParameters()) {
      _parameters = _plugin.getDefaultParameters(plugable);
    }
  }
  
  public void readNode(Node node, PluginModel plugin, PluginManager pluginManager) {
    // Read Attributes :
    Node attr = node.getAttributes().getNamedItem("NAME");
    // Each attribute replaces the current value only when present, so a missing attribute keeps
    // the empty default and the getter falls back to the plugin info.
    if (attr != null) _name = attr.getNodeValue();
    attr = node.getAttributes().getNamedItem("ICON_PATH");
    if (attr != null) _iconPath = attr.getNodeValue();
    attr = node.getAttributes().getNamedItem("SHORTCUT");
    if (attr != null) _shortcut = attr.getNodeValue();
    attr = node.getAttributes().getNamedItem("TOOLTIP");
    if (attr != null) _tooltip = attr.getNodeValue();
    // Read Childs :
    String parameterTag = plugin.getInfo("plugin.parameterTag");
    Node child = null;
    NodeList childs = node.getChildNodes();
    for(int i=0; i<childs.getLength(); i++) {
      child = childs.item(i);
      // The parameter tag is matched only for plugins with parameters. If several such children
      // appear, each read overwrites the previous one, so the last wins.
      if (plugin.withParameters() && child.getNodeName().equals(parameterTag)) {
        _parameters = plugin.getIOParameters().readXML(child, pluginManager);
      } else if (child.getNodeName().equals("ATTACHABLE_COMPONENT")) {
        // The descriptor is tied to this action and handed to the manager, which is where
        // writePluginItems later finds it again.
        ItemDescriptor itemDescriptor = new ItemDescriptor(this);
        itemDescriptor.readNode(child);
        pluginManager.loadAttachableComponent(itemDescriptor);
      }
    }
  }
  
  private static String escapeAttr(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&apos;");
  }

  /**
   * Writes a PLUGIN_ACTION element with only the non-empty local attributes. Attribute values are
   * written with XML escaping.
   */
  public void write(BufferedWriter writer, PluginModel plugin, PluginManager pluginManager) throws IOException {
    writer.write("    <PLUGIN_ACTION ");
    if (_name.length()>0) writer.write("NAME=\"" + escapeAttr(_name) + "\" ");
    if (_iconPath.length()>0) writer.write("ICON_PATH=\"" + escapeAttr(_iconPath) + "\" ");
    if (_shortcut.length()>0) writer.write("SHORTCUT=\"" + escapeAttr(_shortcut) + "\" ");
    if (_tooltip.length()>0) writer.write("TOOLTIP=\"" + escapeAttr(_tooltip) + "\" ");
    writer.write(">");
    writer.newLine();
    if (plugin.withParameters()) {
      try {
        // The parameter XML goes to a StringWriter first. If writeXML throws, nothing of the
        // failed block reaches the real writer, and the element is still closed properly.
        StringWriter w = new StringWriter();
        plugin.getIOParameters().writeXML(w, _parameters, pluginManager);
        w.close();
        writer.write("      ");
        writer.write(w.toString());
        writer.newLine();
      } catch(Exception e) { e.printStackTrace(); }
    }
    writePluginItems(writer,pluginManager);
    writer.write("    </PLUGIN_ACTION>");
    writer.newLine();
  }
  
  /**
   * Iterates the descriptors the manager returns for this exact action and lets each one write
   * itself, in list order.
   */
  public void writePluginItems(BufferedWriter writer, PluginManager pluginManager) throws IOException {
    List items = pluginManager.getItemDescriptors(this);
    ItemDescriptor itemDescriptor = null;
    Iterator i = items.iterator();
    while (i.hasNext()) {
      itemDescriptor = (ItemDescriptor)i.next();
      itemDescriptor.write(writer);
    }
  }

  public String getPluginKey() { return _pluginKey; }

  public String getName() { 
    // For example, an empty _name returns the plugin's "plugin.name" info, while a name read from
    // XML wins.
    if (_name.length() != 0) return _name;
    return _plugin.getInfo("plugin.name");
  }
  public void setName(String name) { _name = name; }
  
  public String getShortcut() { 
    if (_shortcut.length() != 0) return _shortcut;
    return _plugin.getInfo("plugin.shortcut");
  }
  public void setShortcut(String shortcut) { _shortcut = (shortcut==null) ? "" : shortcut ; }
  
  public String getTooltip() { 
    if (_tooltip.length() != 0) return _tooltip;
    return _plugin.getInfo("plugin.tooltip");
  }
  public void setTooltip(String tooltip) { _tooltip = (tooltip==null) ? "" : tooltip ; }
  
  public String getIconPath() { return _iconPath; }
  public void setIconPath(String iconPath) { _iconPath = (iconPath==null) ? "" : iconPath ; }
  
  public Object getParameters() { return _parameters; }
  public void setParameters(Object parameters) { _parameters = parameters; }
  
  /**
   * Returns the raw local name, which is empty when none was set, unlike getName.
   */
  public String toString() { return _name; }

}
