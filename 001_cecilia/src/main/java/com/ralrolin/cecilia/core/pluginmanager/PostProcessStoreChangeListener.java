package com.ralrolin.cecilia.core.pluginmanager;

/**
 * The plugin interface for all event of change on PostProcessStore
 * 
 *  
 */
interface PostProcessStoreChangeListener {
  
  /**
   * Called when the contents of the given store have changed.
   */
  void changePostProcessStore(PostProcessStore pps);
  
}
