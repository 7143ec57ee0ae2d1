package com.ralrolin.cecilia.core.pluginmanager;

/**
 * The plugin interface for all event of change on PostProcess
 * 
 * 
 */
interface PostProcessChangeListener {
  /**
   * Called when the given PostProcess has changed.
   */
  void changePostProcess(PostProcess pp);
}
