/*
 * Reads and writes one PLUGIN element identified by its KEY attribute. readNode asks the manager
 * to load the model for that key, then creates a PluginAction for each PLUGIN_ACTION child and
 * registers it with the manager. write asks the manager for the actions stored under the same key
 * and lets each one write itself, so the key must match what the manager registered.
 */
package com.ralrolin.cecilia.core.pluginmanager;

import com.ralrolin.cecilia.core.plugin.PluginModel;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * If is a temporary object used by PluginManager
 * for load or save informations.
 * 
 *  
 * @see com.ralrolin::cecilia::core::plugin::Plugable
 */
public class PluginDescriptor {
  
  String _key;
  String _path;

  public PluginDescriptor() { }
  
  public PluginDescriptor(String key, String name, String path) {
    _key = key;
    _path = path;
  }
  
  public PluginModel readNode(Node node, PluginManager pluginManager) {
    // Read Attributes :
    NamedNodeMap attributes = node.getAttributes();
    // A PLUGIN element without KEY makes getNamedItem return null, and this line then throws.
    _key = attributes.getNamedItem("KEY").getNodeValue();
    PluginModel plugin = pluginManager.loadPluginModelClass(_key);
    // When the model cannot be loaded, this returns before any child is read, so that plugin's
    // actions are skipped and _path stays unset.
    if (plugin == null) return null;
    _path = pluginManager.getJarPathOfClass(_key);
    // Parcours Childs :
    Node child = null;
    NodeList childs = node.getChildNodes();
    for(int i=0; i<childs.getLength(); i++) {
      child = childs.item(i);
      if (child.getNodeName().equals("PLUGIN_ACTION")) {
        // Each action gets the same key and model, so the manager can later group the actions by
        // _key.
        PluginAction action = new PluginAction(_key, plugin, pluginManager);
        action.readNode(child, plugin, pluginManager);
        pluginManager.loadPluginAction(action);
      }
    }
    return plugin;
  }
  
  public void write(BufferedWriter writer, PluginModel plugin, PluginManager pluginManager) throws IOException {
    writer.write("  <PLUGIN ");
    writer.write("KEY=\"" + getKey() + "\" ");
    List actions = pluginManager.getPluginActions(_key);
    // With no registered actions the element is self-closed as <PLUGIN KEY="..." />.
    if (actions == null || actions.size() == 0) {
      writer.write("/>");
    } else {
      writer.write(">");
      writer.newLine();
      Iterator i = actions.iterator();
      while (i.hasNext()) {
        PluginAction action = (PluginAction)i.next();
        action.write(writer, plugin, pluginManager);
      }
      writer.write("  </PLUGIN>");
    }
    writer.newLine();
  }
  
  public String getKey() { return _key; }
  public String getPath() { return _path; }

}
