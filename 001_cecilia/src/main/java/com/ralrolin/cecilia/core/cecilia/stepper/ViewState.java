/*
 * State variable of the view tree; when it or its previous step changed it notifies listeners
 * through fireAltaStateUpdate, after updating its change flags if razChange is set.
 */
package com.ralrolin.cecilia.core.cecilia.stepper;

public class ViewState extends ViewVariable {
  public ViewState(int id, String name) {
    super(id, name);
  }

  @Override
  public void refreshChanged(SimStepper stepper, boolean razChange) {
    if (isChanged() || isPreviousChanged()) {
      if (razChange) {
        setPreviousChanged();
        setPreviousChanged(); // Change in next new step
      }
      stepper.fireAltaStateUpdate(this);
    }
  }
}
