package com.ralrolin.cecilia.core.plugin;

/** 
 * Communication plugin via model and option.
 */
public interface PluginMProcess extends PluginModel
{
  /** @return true if criterium applicable.
   * @param criterium Java expression including the public variables of the plugin.
   */
  public boolean withCriterium(String criterium);

  /** @return definition tag for this process.
   * @param launcher launcher of the step simulation
   */
  public String writeDefine(Plugable launcher);

  /** @return command associated to give process file name.
   * @param launcher launcher of the step simulation
   * @param ptool Tool used in process.
   * @param fileName Name of the current model file.
   * */
  public String writeCommand(Plugable launcher, String ptool, String fileName);
}
