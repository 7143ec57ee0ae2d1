package com.ralrolin.cecilia.core.plugin;

/** 
 * Common configuration properties for simple and composite plugins.
 */
public interface Plug
{
  /** PLUGIN representation for the DATUM system */
  public final static String PLUG_KEY = Plug.class.getName();
  
  /** Common Info keys */
  public static final String INFO_VERSION = "plugin.version";
  /**
   * Key under which getInfo returns the plugin name.
   */
  public static final String INFO_NAME = "plugin.name";
  /**
   * Holds the path to the plugin main file, as described for Plugable.
   */
  public static final String INFO_PATH = "plugable.path";
  public static final String INFO_LICENCE = "licence";
  /**
   * getInfo with this key gives one of the INFO_TYPE_ values below.
   */
  public static final String INFO_TYPE = "type";

  /** values for INFO_TYPE key */
  public static final String INFO_TYPE_MODULE = "Module";

  /**
   * These values are compared as exact strings, so renaming one breaks plugins that report the old
   * value.
   */
  public static final String INFO_TYPE_ACTION = "PluginAction";

  public static final String INFO_TYPE_TRANSLATE = "PluginTranslate";

  public static final String INFO_TYPE_STEPPER = "PluginStepper";

  public static final String INFO_TYPE_COMPILER = "PluginCompiler";

  public static final String INFO_TYPE_TREATMENT = "PluginTreatment";

  /**
   * Unlike the other type values, the process, panel and task values use the "Plug" prefix.
   */
  public static final String INFO_TYPE_PROCESS = "PlugProcess";

  public static final String INFO_TYPE_PANEL = "PlugPanel";

  public static final String INFO_TYPE_TASK = "PlugTask";

  /**
   * @param key common info keys:
   * <ul>
   * <li>INFO_VERSION;
   * <li>INFO_NAME;
   * <li>INFO_PATH;
   * <li>INFO_LICENCE;
   * <li>INFO_TYPE, for values: 
   * INFO_TYPE_MODULE, INFO_TYPE_ACTION, INFO_TYPE_PANEL, INFO_TYPE_TASK;
   * <li>specific info keys for each INFO_TYPE.
   * </ul>
   * @return value assigned to <CODE>key</CODE> for given plugin.
   */
  public String getInfo(String key);
}
