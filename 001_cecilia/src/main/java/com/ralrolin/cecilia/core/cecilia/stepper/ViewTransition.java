/*
 * Transition node of the view tree that keeps a description and a validity value, where -1 means
 * not valid. setValid passes +1 or -1 to changeNbrValid only when the value crosses between valid
 * and not valid.
 */
package com.ralrolin.cecilia.core.cecilia.stepper;

public class ViewTransition extends ViewData implements Comparable {
  private String _desc;
  /**
   * A value of 0 or more counts as valid; it starts at -1.
   */
  private double _validTrigger;

  public ViewTransition(int id, String name, String desc) {
    super(id, name);
    _desc = desc;
    _validTrigger = -1.0;
  }

  public String getDesc() {
    return _desc;
  }

  @Override
  public String toString() {
    return (getName() + " : " + _desc);
  }

  public boolean isValid() {
    return (_validTrigger >= 0.0);
  }

  public double getValid() {
    return _validTrigger;
  }

  public void setValid(double v) {
    if (_validTrigger == v) {
      return;
    }
    int incValid = 0;
    // Only a crossing moves the count: -1 to 0.5 gives +1, 0.5 to -1 gives -1, and 0.5 to 2.0
    // gives none.
    if (v >= 0.0 && _validTrigger < 0.0) {
      incValid = 1;
    } else if (v < 0.0 && _validTrigger >= 0.0) {
      incValid = -1;
    }
    _validTrigger = v;
    if (incValid != 0) {
      changeNbrValid(incValid);
    }
  }

  @Override
  public int getDepth() {
    return -1;
  }

  @Override
  public boolean isFolder() {
    return false;
  }

  @Override
  public int compareTo(Object o) {
    ViewTransition other = (ViewTransition) o;
    // The order compares the strings "path.name", so transitions sort by full dotted name; any
    // other type of argument fails the cast.
    String path = getPath() + "." + getName();
    String oPath = other.getPath() + "." + other.getName();
    return path.compareTo(oPath);
  }

  @Override
  public void refreshChanged(SimStepper stepper, boolean razChange) {
    // Listeners hear of the transition while it is changed or was changed in the previous step.
    if (isChanged() || isPreviousChanged()) {
      if (razChange) {
        setPreviousChanged();
        setPreviousChanged(); // Change in next new step
      }
      stepper.fireAltaTransitionUpdate(this);
    }
  }
}
