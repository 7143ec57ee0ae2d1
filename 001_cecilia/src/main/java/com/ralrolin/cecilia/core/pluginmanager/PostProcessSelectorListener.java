package com.ralrolin.cecilia.core.pluginmanager;

/**
 * The plugin interface for all event of change on a
 * selection of a PostProcess
 * 
 *  
 */
interface PostProcessSelectorListener {
  
  /**
   * Called when the given PostProcess becomes the selected one.
   */
  void selectPostProcess(PostProcess pp);
  
}
