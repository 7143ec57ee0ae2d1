/*
 * Editor panel that also supports zooming. It keeps the application's top window and a
 * ZoomDecorator built on this panel, and its activation hooks forward to the decorator after the
 * base hooks.
 */
package com.ralrolin.cecilia.dbobj.mbsa.component.gui;

import com.ralrolin.cecilia.dbobj.general.ihm.IPanelWithZoom;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;

import javax.swing.JScrollPane;

public abstract class AltaEditWithZoomPanel extends AltaEditPanel implements IPanelWithZoom {
  public CeciliaGUI _gui;
  /**
   * Not assigned here; a subclass must set it, and until then getScrollView returns null.
   */
  protected JScrollPane _scrollView;
  protected ZoomDecorator _zoomDecorator;
  
  public AltaEditWithZoomPanel(CeciliaAppl appl) {
    _gui = appl.getTopWindow();
    _zoomDecorator = new ZoomDecorator(this);
  }
  
  public CeciliaGUI getGUI() {
    return _gui;
  }
  public JScrollPane getScrollView() {
    return _scrollView;
  }

  public void toDoWhenActivated() {
    super.toDoWhenActivated();
    _zoomDecorator.toDoWhenActivated();
  }

  public void toDoWhenDeActivated() {
    super.toDoWhenDeActivated();
    _zoomDecorator.toDoWhenDeActivated();
  }
}
