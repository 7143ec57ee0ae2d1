package com.ralrolin.cecilia.plugin.mbsa.aralia;

import javax.swing.JComponent;

/** Exception liée à un dialogue.<br>
 * Cette exception demande en paramètre la composante ayant levée l'exception. */
class DialogException extends Exception {
  /**
   * The component to focus when the error is shown; it may be null if the thrower passed none.
   */
  JComponent _src;

  public DialogException(String msg, JComponent src) {
    super(msg);
    _src = src;
  }

  public JComponent getSrc() {
    return _src;
  }

}
