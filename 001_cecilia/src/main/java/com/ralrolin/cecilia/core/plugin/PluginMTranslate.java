package com.ralrolin.cecilia.core.plugin;

/** 
 * Communication plugin via model and option.
 */
public interface PluginMTranslate extends PluginModel
{
  /**@param launcher launcher of the step simulation
   * @param model other model with Infos adn IModel
   * @return a Translator.
   */
  public Translator createTranslator(Plugable launcher, Object model);
}
