/*
 * Base panel for one tab of the component editor. It holds the component being edited, provides
 * empty activation hooks that subclasses override, and checks AltaRica names for the current
 * component.
 */
package com.ralrolin.cecilia.dbobj.mbsa.component.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.mbsa.UtilOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AltaEditPanel extends JPanel {

  protected AltaComponent _currentComponent = null;

  public AltaComponent getAltaComponent() { return _currentComponent; }
  public void setComponent(AltaComponent currentComponent) { _currentComponent = currentComponent; }

  public void toDoWhenActivated() {
  }

  public void toDoWhenDeActivated() {
  }

  public void focusTreatment() {
    requestFocus();
  }
  /**
   * Returns the name unchanged when UtilOcas reports no error message. Otherwise it shows that
   * message in an error dialog and returns null, so callers treat null as a rejected name.
   */
  protected String validateName(String name) {
    String errMsg = UtilOcas.validateNameAltaRica(name, getAltaComponent());
    if (errMsg == null) {
      return name;
    } else {
      JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), errMsg, ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
      return null;
    }
  }
}
