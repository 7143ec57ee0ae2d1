package com.ralrolin.cecilia.core.plugin;

import com.ralrolin.cecilia.lib.mbsa.Stepper;

/** 
 * Creation interface for PluginAction.
 */
public interface PluginMStepper extends PluginModel
{
  /** Creation stepper
   * @param launcher launcher of the step simulation
   * @param model other model with Infos adn IModel
   * @return a Stepper.
   */
  public Stepper createStepper(Plugable launcher, Object model);
}
