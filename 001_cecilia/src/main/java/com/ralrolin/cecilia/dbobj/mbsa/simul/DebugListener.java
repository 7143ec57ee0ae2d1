package com.ralrolin.cecilia.dbobj.mbsa.simul;

import com.ralrolin.cecilia.core.cecilia.stepper.ViewListener;

/**
 * Listener of the simulation (debug) steps: the simulation actions register as such with the
 * centralized stepper to follow the model, transitions, states, flows and other changes.
 */
public interface DebugListener extends ViewListener {
}
