/*
 * One entry of a simulation history: either a state variable set to a string value or a fired
 * transition, plus a flag marking the step that comes next.
 */
package com.ralrolin.cecilia.core.cecilia.stepper;

public class ViewStep {
  ViewVariable    _stateVar;
  String          _stateVal;
  ViewTransition  _trans;
  boolean         _isNext; // flag of next step in the history

  public ViewStep(ViewVariable var, String val) {
    _stateVar = var;
    _stateVal = val;
    _trans = null;
    _isNext = false;
  }

  public ViewStep(ViewTransition tr) {
    _stateVar = null;
    _stateVal = null;
    _trans = tr;
    _isNext = false;
  }

  public boolean isNext() {
    return _isNext;
  }

  void setNextFlag(boolean value) {
    _isNext = value;
  }

  public String toString() {
    // A non-null transition decides the kind; a state step prints the variable's final name and
    // its new value.
    if(_trans != null) {
      return "Tr : "+_trans.getFinalName();
    }
    return "St : "+_stateVar.getFinalName()+" <= "+_stateVal;

  }

  public ViewTransition getTransition() {
    return _trans;
  }
}
