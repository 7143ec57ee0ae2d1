package com.ralrolin.cecilia.core.plugin;

import java.awt.Window;
import java.util.List;

/** 
 * Interface of the plugin manager.
 */
public interface PluginManager extends Plug
{
  /** Specific Info key */

  /** Value of the default stepper. */
  public static final String INFO_PLUGINM_DEFAULT_STEPPER = "pluginmanager.stepper.default";

  /**
   * @return main window of the application.
   */
  public Window getWindow();

  /** @return plugins matching given key. */
  @SuppressWarnings("rawtypes")
  public List getPlugins(String filterKey);

  /** Identify a plugin from given key. */
  public PluginModel getPlugin(String pluginkey);
}
