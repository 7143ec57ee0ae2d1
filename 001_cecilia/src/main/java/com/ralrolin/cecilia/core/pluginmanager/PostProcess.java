package com.ralrolin.cecilia.core.pluginmanager;

import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMProcess;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.swing.Icon;

import org.w3c.dom.Node;

/**
 * A PostProcess is a list of plugin which together
 * for realize a treatment on one or many cecilia files.
 * 
 */
class PostProcess implements PluginMProcess {
  
  /**
   * _filter and _remark are never null after construction; an empty string means none.
   */
  String  _name, _remark, _filter;
  List<PostProcessItem>  _items;
  
  PostProcess() {
    _items = new ArrayList<PostProcessItem>();
    _filter = "";
    _remark = "";
  }
  
  /**
   * The name is not checked against PATTERN_NAME here, unlike in setName.
   */
  public PostProcess(String name) {
    this();
    _name = name;
    _filter = "";
    _remark = "";
  }
  
  /**
   * Returns false only when the NAME attribute is missing. A badly formed FILTER is logged and the
   * previous filter is kept. Items that fail to load are skipped.
   */
  boolean load(Node data, com.ralrolin.cecilia.core.plugin.PluginManager manager) {
    // Read Attributes :
    Node attr = data.getAttributes().getNamedItem(PostProcessStore.XML_ATT_NAME);
    if (attr == null) {
      PostProcessStore.__logger.severe("POST_PROCESS without NAME attribute");
      return false;
    }
    _name = attr.getNodeValue();
    attr = data.getAttributes().getNamedItem(PostProcessStore.XML_ATT_REMARK);
    if (attr != null) _remark = attr.getNodeValue();
    attr = data.getAttributes().getNamedItem(PostProcessStore.XML_ATT_FILTER);
    if ((attr != null) && !setFilter(attr.getNodeValue())) {
      PostProcessStore.__logger.warning("FILTER attribute for POST_PROCESS element error format ");
    }
    // Search treatment childs :
    Node child = data.getFirstChild();
    while (child != null) {
      // Only TREATMENT element children count; text and comment nodes are skipped.
      if (child.getNodeType() == Node.ELEMENT_NODE &&
          child.getNodeName().equals(PostProcessStore.XML_TAG_POST_PROCESS_ITEM)) {
        PostProcessItem pp = new PostProcessItem();
        if (pp.load(child, manager)) add(pp);
      }
      child = child.getNextSibling();
    }
    return true;
  }
  
  void save(BufferedWriter out, com.ralrolin.cecilia.core.plugin.PluginManager manager) throws IOException {
    out.write("  <");
    out.write(PostProcessStore.XML_TAG_POST_PROCESS);
    out.write(" ");
    out.write(PostProcessStore.XML_ATT_NAME);
    out.write("=\"");
    // The name and filter are written without escaping; only the remark goes through
    // formatStringForXml.
    out.write(_name);
    out.write("\"");
    if (_filter.length() > 0) {
      out.write(" ");
      out.write(PostProcessStore.XML_ATT_FILTER);
      out.write("=\"");
      out.write(_filter);
      out.write("\"");
    }
    if (_remark.length() > 0) {
      out.write(" ");
      out.write(PostProcessStore.XML_ATT_REMARK);
      out.write("=\"");
      out.write(com.ralrolin.cecilia.core.Util.formatStringForXml(_remark));
      out.write("\"");
    }
    int size = _items.size();
    // A process with no items is written as a self-closing element.
    if (size > 0) {
      out.write(">");
      out.newLine();
      for(int i=0; i<size; i++) get(i).save(out, manager);
      out.write("  </");
      out.write(PostProcessStore.XML_TAG_POST_PROCESS);
      out.write(">");
    } else out.write("/>");
    out.newLine();
  }
  
  /* ****************************************************************
   *  POST FUNCTIONS HERE
   *****************************************************************/
  static final Pattern  PATTERN_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9\\-\\_/]*");
  
  String getName() { return _name; }
  
  boolean setName(String val) {
    if (!PATTERN_NAME.matcher(val).matches()) return false;
    _name = val;
    return true;
  }
  
  String getRemark() { return _remark; }
  
  void setRemark(String val) { _remark = val; }
  
  String getFilter() { return _filter; }
  
  /**
   * The filter is a ';'-separated list of names, each one matching PATTERN_NAME. For example "xml;
   * txt" is accepted and stored trimmed as "xml; txt", while "1x" is rejected. An empty filter is
   * accepted.
   */
  boolean setFilter(String filter) {
    filter = filter.trim();
    StringTokenizer st = new StringTokenizer(filter, ";");
    while (st.hasMoreTokens()) {
      String token = st.nextToken().trim();
      // On any bad token, the current filter stays unchanged.
      if (!PATTERN_NAME.matcher(token).matches()) return false;
    }
    _filter = filter;
    return true;
  }
  
  public String toString() { return _name; }
  
  /* ****************************************************************
   *  POST ITEMS FUNCTIONS HERE
   *****************************************************************/
  int size() { return _items.size(); }
  
  PostProcessItem get(int index) { return _items.get(index); }
  
  void set(int index, PostProcessItem item) { _items.set(index, item); }
  
  int indexOf(PostProcessItem obj) { return _items.indexOf(obj); }
  
  void add(PostProcessItem obj) { _items.add(obj); }
  
  void add(int idx, PostProcessItem obj) { _items.add(idx, obj); }
  
  PostProcessItem remove(int index) { return _items.remove(index); }
  
  
  /**
   * Return true if the filter string is define in this PostProcess
   */
  public boolean withCriterium(String filter) {
    // An empty process never matches. An empty filter matches every criterion. Otherwise a token
    // must match, ignoring case, so "XML" matches the filter "xml;txt".
    if (_items.size() == 0) return false;
    if (_filter.trim().length() == 0) return true;
    StringTokenizer st = new StringTokenizer(_filter, ";");
    while (st.hasMoreTokens()) {
      String token = st.nextToken().trim();
      if (filter.equalsIgnoreCase(token)) return true;
    }
    return false;
  }
  
  /* ****************************************************************
   *  INTERFACE PluginMProcess HERE
   *****************************************************************/
  /**
   * Return the function code for the use of PostProcess.
   * This function code is used on the plugin writeDefine() function which 
   * take in parameter the function _name of the POST_PROCESS instance.
   *  
   * The define follow this format
   *  <function id='NAME'>
   *    <local name='rfile'/>
   *    <local name='log.path'/>
   *    <block>
   *      <set name='file' global='false'> <finfo file='%{rfile}' pattern='%F'/> </set>
   *      <set name='path' global='false'> <finfo file='%{rfile}' pattern='%P'/> </set>
   *      <set name='name' global='false'> <finfo file='%{rfile}' pattern='%n'/> </set>
   *      <set name='ext' global='false'> <finfo file='%{rfile}' pattern='%e'/> </set>
   *      <set name='log.format' global='false'> <get property='log.format' defvalue='txt'/> </set>
   *    
   *      <1st plugin call>
   *      <2nd plugin call>
   *      <3rd plugin call>
   *      ....
   *    </block>
   *  </function>
   */
  public String writeDefine(Plugable launcher) {
    StringBuffer sb = new StringBuffer(128);
    sb.append("  <function id='").append(getName()).append("'>\n");
    sb.append("    <local name='rfile'/>\n");
    sb.append("    <local name='log.path'/>\n");
    sb.append("    <block>\n");
    sb.append("      <set name='file' global='false'> <finfo file='%{rfile}' pattern='%F'/> </set>\n");
    sb.append("      <set name='path' global='false'> <finfo file='%{rfile}' pattern='%P'/> </set>\n");
    sb.append("      <set name='name' global='false'> <finfo file='%{rfile}' pattern='%n'/> </set>\n");
    sb.append("      <set name='ext' global='false'> <finfo file='%{rfile}' pattern='%e'/> </set>\n");
    sb.append("      <set name='log.format' global='false'> <get property='log.format' defvalue='txt'/> </set>\n");
    sb.append("    \n");
    // Add all the plugins commands
    int i, size = _items.size();
    for(i=0; i<size; i++) {
      // Item plugins are called in list order, so the order of the items is the order of the calls
      // in the block. Null or empty results are left out.
      String append = get(i).getPlugin().writeDefine(launcher, get(i).getParam());
      if (append != null && append.length() > 0) sb.append(append).append("\n");
    }
    sb.append("    \n");
    sb.append("    </block>\n");
    sb.append("  </function>\n");
    return sb.toString();
  }
  
  /**
   * Return the command code for call this PostProcess definition.
   * Need use the fonction definition describe in the define function.
   */
  public String writeCommand(Plugable launcher, String filePath, String logPath) {
    StringBuffer sb = new StringBuffer(128);
    sb.append("  <callfunct ref='").append(getName()).append("'>\n");
    // Backslashes become '/', so "C:\a\b.x" becomes "C:/a/b.x". Quotes and other markup characters
    // in the path are written as XML entities.
    sb.append("    <value value='").append(escapeAttr(filePath.replace('\\', '/'))).append("'/>\n");
    sb.append("    <value value='").append(escapeAttr(logPath.replace('\\', '/'))).append("'/>\n");
    sb.append("  </callfunct>\n");
    return sb.toString();
  }
  
  private static String escapeAttr(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("'", "&apos;").replace("\"", "&quot;");
  }
  
  /**
   * Return true if the plugin have options.
   * This method is used for test the XXXXMenuItem.setEnabled(XXX) value.
   */
  public boolean withOption(Plugable plugable) { return false; }

  /**
   * Display the option panel of the current plugin. This method
   * must be create the PlugPanel, and fill his display or impact when a actionXXX
   * method is call.
   */
  public PlugPanel displayOption(Plugable launcher) { return null; }

  /**
   * Update all the graphic components for the current plugin process
   * with the launcher.getSelectedTreeNode()
   */
  public void refreshOptions(Plugable launcher) { }

  /**
   * Return true if he data is valid on option/commmand.
   * This test can be with the button : OK buttons.
   */
  public boolean validOptions(Plugable launcher) { return false; }

  /**
   * Return true if the plugin must be show a panel for change the options,
   * and use a classical PlugPanel for the option.
   */
  public boolean withParameters() { return false; }

  /**
   * Show the panel for set the parameters for this plugin.
   * The parameters are used for update plugin behavior.
   * Not provided with a cecilia document reference, the edited data
   * is considerate as a global informations, like menu locations.
   */
  public Object changeParameters(com.ralrolin.cecilia.core.plugin.PluginManager parent, Object parameters) { return null; }

  /**
   * Create the default parameters for this plugin.
   * The parameters are used for update plugin behavior.
   * Not provided with a cecilia document reference, the edited data
   * is considerate as a global informations, like menu locations.
   */
  public Object getDefaultParameters(com.ralrolin.cecilia.core.plugin.PluginManager plugable) { return null; }

  /**
   * Return the XML wrapper for this plugin parameters.
   * The XML wrapper must be serialize the PlugParameters for the plugin.
   * It's create via new [YOUR_PACKAGE].[YOUR_PluginName]Parameters().
   * @return an interface for read and write a plugin parameters.
   */
  public IOParameters getIOParameters() { return null; }

  /**
   * Provided a Icon for menu/toolbar bar c<BR>
   * Reference |PluginsProperties.ICON_IMAGE_CHARGE           |<BR>
   * Reference |PluginsProperties.ICON_IMAGE_SAVE             |<BR>
   * Reference |PluginsProperties.ICON_IMAGE_PRINT            |<BR>
   * Reference |PluginsProperties.ICON_IMAGE_IMPORT           |<BR>
   * Reference |PluginsProperties.ICON_IMAGE_EXPORT           |<BR>
   * Reference |PluginsProperties.ICON_IMAGE_REFRESH          |<BR>
   * Reference |PluginsProperties.ICON_IMAGE_VALID            |<BR>
   * Reference |PluginsProperties.ICON_IMAGE_OPTIONS          |<BR>
   * Reference |PluginsProperties.ICON_IMAGE_PLUGINS          |<BR>
   * Reference |PluginsProperties.ICON_IMAGE_LEFT             |<BR>
   * Reference |PluginsProperties.ICON_IMAGE_RIGHT            |<BR>
   * Reference |PluginsProperties.ICON_IMAGE_DELETE           |<BR>
   * Reference |PluginsProperties.ICON_IMAGE_CREATE           |<BR>
   * Reference |PluginsProperties.ICON_IMAGE_CLOSE            |<BR>
   * 
   * @param key is the key of the icon.
   * @return the icon picture (all icon must be belong PluginsProperties).<BR>
   *         'null' if the icon not exist in PluginsProperties.
   */
  public Icon getIcon(String key) { return null; }

  /**
   * Return a static information for the current plugin.
   * If the key is not found, return null.
   * Key reference | PluginsProperties.INFO_NAME
   * Key reference | PluginsProperties.INFO_KEY
   * Key reference | PluginsProperties.INFO_SHORTCUT
   * Key reference | PluginsProperties.INFO_TOOLTIP
   * Key reference | PluginsProperties.INFO_DESCRIPTION
   * Key reference | PluginsProperties.INFO_PARAMETER_TAG
   * Key reference | PluginsProperties.INFO_TYPE
   * Key reference | PluginsProperties.INFO_VERSION
   * @param key is the key of the info.
   */
  public String getInfo(String key) {
    // The key "plugin.key" is the store class name plus "." plus the process name, which is the
    // form PostProcessStore.getPlugin expects.
    if (key.equals("plugin.name")) return getName();
    if (key.equals("plugin.description") || key.equals("plugin.tooltip"))
      return getRemark();
    if (key.equals("type")) return "PlugProcess";
    if (key.equals("plugin.key")) return PostProcessStore.class.getName()+"."+getName();
    if (key.equals("plugin.version")) return "1.01";
    return null;
   }
}
