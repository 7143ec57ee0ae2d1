/*
 * Flow variable of the view tree, sorted below transitions and states, whose domain lookup uses a
 * negative index.
 */
package com.ralrolin.cecilia.core.cecilia.stepper;

public class ViewFlow extends ViewVariable {
    public ViewFlow(int id, String name) {
        super(id, name);
    }

    public int getDepth() {
        return -3;
    }

    @Override
    protected int getIdxForDomain() {
        // The negated id lets ViewRoot.getViewDomain tell flows from states: flow 3 gives -3,
        // which is resolved with getDomainOfFlow(3).
        return -getId();
    }

    @Override
    public void refreshChanged(SimStepper stepper, boolean razChange) {
        if (isChanged() || isPreviousChanged()) {
            if (razChange) {
                setPreviousChanged();
                setPreviousChanged();
            }
            stepper.fireAltaFlowUpdate(this);
        }
    }
}
