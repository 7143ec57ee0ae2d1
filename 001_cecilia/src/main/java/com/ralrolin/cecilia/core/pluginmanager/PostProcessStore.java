/*
 * Keeps every post-process definition in two views: an ordered list for index access and save
 * order, and a map from name to process for lookup. add and remove update both views together, and
 * add refuses a second process with a name already present. Each process is exposed as a plugin
 * key made of this class's name, a dot and the process name; getKeyPlugins and getPlugin convert
 * between the two forms. load replaces all contents from POST_PROCESS elements, and save writes
 * them back in list order.
 */
package com.ralrolin.cecilia.core.pluginmanager;

import com.ralrolin.cecilia.core.plugin.PluginMProcess;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The store of all the PostProcess definitions, indexed by name.
 * 
 */
public class PostProcessStore {
  
  // List of all cst XML define
  static final String XML_TAG_POST_PROCESS      = "POST_PROCESS";
  /**
   * Element name used for each PostProcessItem inside a POST_PROCESS element.
   */
  static final String XML_TAG_POST_PROCESS_ITEM = "TREATMENT";
  static final String XML_ATT_NAME             = "NAME";
  static final String XML_ATT_FILTER           = "FILTER";
  static final String XML_ATT_REMARK           = "REMARK";
  static final String XML_ATT_ID               = "ID";
  
  /**
   * Shared with PostProcess and PostProcessItem, which log their load errors here.
   */
  static final Logger __logger = Logger.getLogger(PostProcessStore.class.getPackage().getName());
  
  List<PostProcess>                       _data;
  Map<String, PostProcess>                _names;
  
  public PostProcessStore() {
    _data = new ArrayList<PostProcess>();
    _names = new HashMap<String, PostProcess>();
  }
  
  /* ****************************************************************
   *  MAIN FUNCTIONS HERE
   *****************************************************************/
  List<String> getKeyPlugins() {
    int size = _data.size();
    List<String> result = new ArrayList<String>(size + 1);
    for (int i = 0; i < size; i++) {
    	// For a process named "Export" this gives
    	// "com.ralrolin.cecilia.core.pluginmanager.PostProcessStore.Export", the same form
    	// PostProcess.getInfo returns for "plugin.key".
    	result.add(getClass().getName() + "." +  get(i).getName());
    }
    return result;
  }
  
  PluginMProcess getPlugin(String key) {
    String prefix = getClass().getName() + ".";
    // Strips the class-name prefix and looks up the rest by name. Keys belonging to other plugins,
    // and unknown names, both yield null.
    if (key.startsWith(prefix)) return get(key.substring(prefix.length()));
    return null;
  }
  
  void load(NodeList childs, com.ralrolin.cecilia.core.plugin.PluginManager manager) {
    // Clearing first makes load replace rather than merge. Elements that fail PostProcess.load are
    // dropped, and for duplicate names add keeps the first one and logs a warning.
    _data.clear();
    _names.clear();
    for (int i = 0; i < childs.getLength(); i++) {
      Node child = childs.item(i);
      if (child.getNodeName().equals(PostProcessStore.XML_TAG_POST_PROCESS)) {
        PostProcess pp = new PostProcess();
        if (pp.load(child, manager)) add(pp);
      }
    }
  }
  
  void save(BufferedWriter out, com.ralrolin.cecilia.core.plugin.PluginManager manager) throws IOException {
    int size = _data.size();
    for (int i = 0; i < size; i++) {
      get(i).save(out, manager);
    }
  }
  
  /**
   * Collects the names of processes whose withCriterium accepts the criterium. A process with no
   * items never matches, and an empty filter matches any criterium.
   */
  List<String> getFilterPostProcessList(String criterium) {
    List<String> result = new ArrayList<String>(_data.size());
    for (PostProcess pp : _data) {
      if (pp.withCriterium(criterium)) result.add(pp.getName());
    }
    return result;
  }
  
  /* ****************************************************************
   *  POST PROCESS FUNCTIONS HERE
   *****************************************************************/
  int size() {
    return _data.size();
  }
  
  PostProcess get(int index) {
    return _data.get(index);
  }
  
  PostProcess get(String name) {
    return _names.get(name);
  }
  
  int indexOf(PostProcess obj) {
    return _data.indexOf(obj);
  }
  
  void add(PostProcess obj) {
    add(_data.size(), obj);
  }
  
  void add(int idx, PostProcess obj) {
    // A duplicate name only logs and returns, so the caller gets no error; the list and the map
    // stay the same size.
    if (_names.containsKey(obj.getName())) {
      __logger.warning("Already contain a PostProcess naming " + obj.getName());
      return;
    }
    _data.add(idx, obj);
    _names.put(obj.getName(), obj);
  }
  
  PostProcess remove(int index) {
    PostProcess result = _data.remove(index);
    _names.remove(result.getName());
    return result;
  }
  
  /**
   * Matches by identity (==), not equals, and returns the removed index or -1. The map entry is
   * found by scanning for the same instance rather than by name.
   */
  int remove(PostProcess pp) {
    int result = -1, i = 0;
    Iterator<PostProcess> iLst = _data.iterator();
    while (iLst.hasNext() && result == -1) {
      if (iLst.next() == pp) {
        iLst.remove();
        result = i;
      }
      i++;
    }
    if (result != -1) {
      Iterator<Map.Entry<String, PostProcess>> iter = _names.entrySet().iterator();
      while (iter.hasNext()) {
        if (iter.next().getValue() == pp) {
          iter.remove();
          break;
        }
      }
    }
    return result;
  }
  
  PostProcess createNewProcess() {
    // Picks the first free name. With "Default" and "Default0" taken, the loop tries "Default0"
    // next, then returns "Default1". The new process is not added to the store; the caller must
    // call add.
    int cpt = 0;
    String name = "Default";
    while (_names.containsKey(name))
      name = "Default" + cpt++;
    return new PostProcess(name);
  }
  
  public void clear() {
    _data.clear();
    _names.clear();
  }
  
}
