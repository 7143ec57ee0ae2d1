package com.ralrolin.cecilia.core.plugin;

/** 
 * Dependance between PlugXX
 */
public interface PlugDepListener
{
  /** 
   * Ask to close all PlugPanel and Task related to model.
   */
  public void closeModel(Object model);
}
