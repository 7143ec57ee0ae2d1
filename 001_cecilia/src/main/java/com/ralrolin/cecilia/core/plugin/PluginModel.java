package com.ralrolin.cecilia.core.plugin;

/** 
 * Common configuration properties for simple and composite plugins.
 * This is the interface of an Sub-Object of a PLUGIN modeled in the DATUM system.
 */
public interface PluginModel extends PluginWithOptions
{
  /** specific Info keys */
  public static final String INFO_PLUGIN_TOOLTIP = "plugin.tooltip"; // 
                                                                     // Tool
                                                                     // tip
  public static final String INFO_PLUGIN_SHORTCUT = "plugin.shortcut";

  /**
   * Info key naming the parameter tag of the plugin.
   */
  public static final String INFO_PLUGIN_PARAMETER_TAG = "plugin.parameterTag";

  /**
   * Info key marking a default plugin; shares its string with ICON_PLUGIN_DEFAULT, but the two are
   * read through different methods.
   */
  public static final String INFO_PLUGIN_DEFAULT = "plugin.default";

  /** @return true if parameters for the plugin can be configured. */
  public boolean withParameters();

  /**
   * @return default parameters for plugin
   * @param parentParameters parameters of a parent plugin in depth sequence.
   */
  public Object getDefaultParameters(PluginManager parentParameters);

  /**
   * @param parameters parameters to change
   * @param parentParameters parameters of a parent plugin in depth sequence.
   * @return changed parameters
   */
  public Object changeParameters(PluginManager parentParameters, Object parameters);

  /** @return Input/Output parameters of plugin. */
  public IOParameters getIOParameters();
}
