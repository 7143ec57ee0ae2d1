package com.ralrolin.cecilia.core.plugin;

/** 
 * Communication plugin via model and option.
 */
public interface PluginMTreatment extends PluginModel
{
  /** @return definition tag for this treatment.
   * @param launcher launcher of the step simulation
   */
  public String writeDefine(Plugable launcher, Object model);
  
  /** @return command associated to give process file name.
   * @param launcher launcher of the step simulation
   */
  public String writeCommand(Plugable launcher, Object model);
}
