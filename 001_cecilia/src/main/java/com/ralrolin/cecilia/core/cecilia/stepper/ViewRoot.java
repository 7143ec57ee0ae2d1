/*
 * Top folder of the view tree, named main, which also caches the value domains of variables and
 * reaches the connected Stepper through its ViewStepper.
 */
package com.ralrolin.cecilia.core.cecilia.stepper;

import com.ralrolin.cecilia.lib.mbsa.Stepper;

import java.util.HashMap;

public class ViewRoot extends ViewFolder {
  ViewStepper                           _stepper;
  boolean                               _withDomain;
  HashMap<Integer, ViewDomain>          _domains;

  public ViewRoot(ViewStepper stepper) {
    super("main");
    _stepper = stepper;
    _domains = new HashMap<Integer, ViewDomain>();
    _withDomain = false;
  }

  public boolean withDomain() {
    return _withDomain;
  }

  public void setWithDomain(boolean value) {
    _withDomain = value;
  }

  public Stepper getStepper() {
    // Null until ViewStepper.open has set the connection.
    return _stepper._connect;
  }

  public ViewDomain getViewDomain(int idx) {
    // Returns null unless domains are enabled here and the stepper supports them.
    if (!_withDomain) {
      return null;
    }
    if (!getStepper().withDomain()) {
      return null;
    }
    // The key keeps its sign, so state 2 and flow 2 (key -2) get separate entries; each domain is
    // built once and reused.
    ViewDomain dom = _domains.get(idx);
    if (dom == null) {
      int id = 0;
      if (idx < 0) {
        id = getStepper().getDomainOfFlow(-idx);
      } else {
        id = getStepper().getDomainOfState(idx);
      }
      dom = new ViewDomain(id, this);
      _domains.put(idx, dom);
    }
    return dom;
  }

}
