package com.ralrolin.cecilia.core.plugin;

import com.ralrolin.cecilia.lib.mbsa.Stepper;

import java.io.File;

/** 
 * Communication plugin via model and option.
 */
public interface PluginMCompiler extends PluginModel
{
  /** Compile a file.
   * @param launcher launcher of the compilation
   * @param model other model with Infos adn IModel
   * @param file file to compile
   * @return true if compile successfull.
   */
  public boolean compileFile(Plugable launcher, Object model, File file);

  /**@param launcher launcher of the step simulation
   * @param model other model with Infos adn IModel
   * @param file file to compile
   * @return a Stepper.
   */
  public Stepper createStepper(Plugable launcher, Object model, File file);
}
