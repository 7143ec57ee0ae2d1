package com.ralrolin.cecilia.core.plugin;

/** 
 * Info for all plugin managed in CECILIA.
 * Important information keys:
 * <ul>
 * <li><CODE>Plugable.INFO_PATH</CODE>: 
 *     path to the plugin main file, 
 *     typically a JAR file with the plug-in interface(s) usual attributes.
 * </ul>
 */
public interface Plugable extends PluginManager, PlugableModel
{
  /** Properties for plugin manager */
  public static final String PROP_PLUGIN_PATH = "cecilia.plugin.path";
  /**
   * File name used when PROP_PLUGIN_NAME is not set.
   */
  public static final String PROP_PLUGIN_NAME_DEF = "plugins.xml";
  public static final String PROP_PLUGIN_NAME = "cecilia.plugin.name";

  /** Properties for default plugin manager */
  public static final String PROP_PLUGIN_DEFAULT_DEF = "./defaultplugins.xml";
  /**
   * Property naming the default plugin file; PROP_PLUGIN_DEFAULT_DEF is its fallback.
   */
  public static final String PROP_PLUGIN_DEFAULT = "cecilia.plugin.default";

  /** Info keys */
  public static final String INFO_PLUGABLE_MODEL = "plugable.model";
  /**
   * Info key for the model name, alongside INFO_PLUGABLE_MODEL.
   */
  public static final String INFO_PLUGABLE_MODEL_NAME = "plugable.model.name";

  /** Option keys */
  public static final String OPTION_DEFAULT_PATH = "plugable.option.path";
  /**
   * Option keys read through getOption, for example with PlugableUtility.getStrOpt.
   */
  public static final String OPTION_DEFAULT_DISTRIB = "plugable.option.distrib";

  /**
   * @param key common info keys:
   * <ul>
   * <li>INFO_PATH;
   * <li>INFO_TYPE, value :
   * <ul>
   * <li>INFO_TYPE_MODULE; // that need to be in memory, no new process, no display, ... example: parsers
   * <li>INFO_TYPE_ACTION;
   * <li>INFO_TYPE_TRANSLATE;
   * <li>INFO_TYPE_COMPILER;
   * <li>INFO_TYPE_PANEL;
   * <li>INFO_TYPE_TASK;
   * </ul>
   * <li>specific info keys (starting by INFO_PLUGABLE_) for each INFO_TYPE.
   * </ul>
   * @return value assigned to <CODE>key</CODE> for given plugable.
   */
  public String getInfo(String key);

  /** Default option method for action */
  public String getOption(String key);

  /** Set option method for action.
   */
  public void setOption(String key, String value);

  /** Add a panel to current window plugin.
   * @return true if panel added.
   */
  public boolean addPanel(PlugPanel panel, long uidOwner);

  /** Add this task in a low priority thread.
   * @param task Task to add.
   * @param uidOwner <code>UID</code> of plugable frame that will possess the task.
   * @return true if task added.
   */
  public boolean addTask(PlugTask task, long uidOwner);

  /** Access current preferencies for the plugin.
   * @param plugin selected plugin
   * @return the preferencies for the given plugin
   */
  public PluginWithOptions getPreferencies(String plugin);

  /** Memorize current preferencies for the plugin.
   * @param preferencies preferencies for the given plugin
   */
  public void putPreferencies(PluginWithOptions preferencies);

  /** Access to external ressources of the application.
   * @return external services data of the application.
   */
  public PlugableAppl getAppl();
}
