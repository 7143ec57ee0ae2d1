package com.ralrolin.cecilia.core.plugin;

import javax.swing.Icon;

/** 
 * Common configuration properties for simple and composite plugins.
 * This is the interface of an Sub-Object of a PLUGIN modeled in the DATUM system.
 * 
 * Important information keys:
 * <ul>
 * <li><CODE>PLUGIN_VERSION</CODE>: internal version number of the plugin;
 * <li><CODE>PLUGIN_KEY</CODE>: path to the plugin main file, 
 *     typically a JAR file with the plug-in interface(s) usual attributes.
 * </ul>
 *
 * Similarities with DATUM nomenclature:
 * <ul>
 * <li>DATUM AMT_DATUM: equvalent to information; 
 *   so operation are need for such object in PluginManagers and Plugs; 
 * <li>DATUM AMT_PROCESS, AMT_TREATMENT: equvalent to Launcher;
 *   that means it's able to receive information to do an operation for giving inputs and outputs;
 * <li>DATUM AMT_RESSOURCE: equvalent to Model;
 *   that means it's able to open or save information in order to be treated by Launcher;
 *   => so option management is for this type of object; 
 * <li>DATUM AMT_RULE: equvalent to Parameter;
 *   that means it's able to do amodification to information simply (ex: automatic analyze for a file).
 *   => so panel GUI management is also used;
 * </ul>
 */
public interface PluginWithOptions extends Plug
{
  /** Specifici Info keys */
  public static final String INFO_PLUGIN_KEY = "plugin.key";

  // plugin key of the father in the plugin definition
  public static final String INFO_PLUGIN_PATH_KEY = "plugin.key.path";

  /**
   * Info key giving the plugin description text.
   */
  public static final String INFO_PLUGIN_DESC = "plugin.description";

  /**
   * Info key giving the title shown for the plugin.
   */
  public static final String INFO_PLUGIN_TITLE = "plugin.title";

    /**
   * @param key common info keys:
   * <ul>
   * <li>PLUGIN_KEY;
   * <li>PLUGIN_PATH_KEY;
   * <li>PLUGIN_DESC;
   * <li>PLUGIN_TITLE;
   * <li>see {@link PlugModel#getInfo(String)}.
   * </ul>
   * @return value assigned to <CODE>key</CODE> for given plugin.
   */
  public String getInfo(String key);

  /** @return IconButton associated to given key. */
  public Icon getIcon(String key);

  /** Initial configuration of options. */

  /** @return true if option config panel is available */
  public boolean withOption(Plugable launcher);

  /** @return default panel for options: Plug value */
  public PlugPanel displayOption(Plugable launcher);

  /** Request initiate panel values from the option values of the action */
  public void refreshOptions(Plugable launcher);

  /** Confirm validation: but do not change option of the action. */
  public boolean validOptions(Plugable launcher);

  /** @return true if plugin is hidden from reader (lecteur) */
  public default boolean isInvisibleIfReader()
  {
    // By default the plugin is visible to readers; override to return true to hide it.
    return false;
  }

  /** Icon keys for PluginModel */
  /** custum default icon for plugin */
  public static final String ICON_PLUGIN_DEFAULT = "plugin.default";

  /** logo of the plugin */
  public static final String ICON_PLUGIN_LOGO = "plugin.logo";

}
