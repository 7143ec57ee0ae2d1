/*
 * Swing file filter whose subclasses must name a default extension; it can also carry an optional
 * accessory component, which stays null until set.
 */
package com.ralrolin.cecilia.plugin.mbsa.viewer;

import javax.swing.JComponent;
import javax.swing.filechooser.FileFilter;

public abstract class DefaultFileFilter extends FileFilter {
  JComponent _accessory = null;
  
  /**
   * Appended as is to a chosen path that this filter rejects, so it should include any separator
   * it needs.
   */
  public abstract String getDefaultExtension();
  
  public JComponent getDefaultAccessory(){
    return _accessory;
  }
  public void setDefaultAccessory(JComponent accessory){
    _accessory = accessory;
  }
  }
