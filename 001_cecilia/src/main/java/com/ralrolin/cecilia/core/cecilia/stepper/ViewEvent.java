/*
 * Groups the transitions that share one final name; ViewStepper.addTransition adds each one, and
 * callers read them through a read-only view of the same list.
 */
package com.ralrolin.cecilia.core.cecilia.stepper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewEvent {
  String                    _name;
  List<ViewTransition>      _trans;
  List<ViewTransition>      _transView;

  public ViewEvent(String name) {
    _name = name;
    _trans = new ArrayList<ViewTransition>(2);
    // The view wraps the live list, so transitions added later still show up in it.
    _transView = Collections.unmodifiableList(_trans);
  }

  public String getName() {
    return _name;
  }

  public void addTrans(ViewTransition add) {
    _trans.add(add);
  }

  public List<ViewTransition> getTrans() {
    return _transView;
  }

}
