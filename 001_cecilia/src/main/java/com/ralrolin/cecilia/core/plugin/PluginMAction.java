package com.ralrolin.cecilia.core.plugin;

/** 
 * Creation interface for PluginAction.
 */
public interface PluginMAction extends PluginModel
{
  /**
   * getInfo key whose value is one of the sub-type values below.
   */
  public static final String INFO_SUB_TYPE = "sub-type";

  public static final String INFO_SUB_TYPE_SYNTAX = "PluginActionSyntax";

  /**
   * Sub-type for control actions, as opposed to syntax actions.
   */
  public static final String INFO_SUB_TYPE_CONTROL = "PluginActionControl";

  /** Creation  action
   * @param launcher launcher of the action
   * @param model any model with Info
   */
  public void createSession(Plugable launcher, Object model);
}
