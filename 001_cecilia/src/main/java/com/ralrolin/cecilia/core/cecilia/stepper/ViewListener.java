package com.ralrolin.cecilia.core.cecilia.stepper;

import java.util.EventListener;

/**
 * Event listener for Alta view model.
 */
public interface ViewListener extends EventListener {

  /** Type for ViewListener::altaOtherUpdate, Update the time field */
  public final static int TIME   = 1;
  /** Type for ViewListener::altaOtherUpdate, Update the loop field */
  public final static int LOOP   = 2;
  /** Type for ViewListener::altaOtherUpdate, Update an histogram */
  public final static int HISTO  = 3; // parameter: which is the histogram
  /** Type for ViewListener::altaOtherUpdate, Call at the end of an IHM change */
  public final static int ENDCHG = 4; // parameter: ignored
  /** Type for ViewListener::altaOtherUpdate, Node selection changed */
  public final static int SELECT = 5; // parameter : selected node

  /**
   * Alta data model changed.
   * 
   * @param e
   *            view stepper
   */
  void altaModelChanged(ViewStepper e);

  /**
   * Alta transition changed, validity or trigger count.
   * 
   * @param tr
   *            transition
   */
  void altaTransitionUpdate(ViewTransition tr);

  /**
   * Alta state changed to new value.
   * 
   * @param state
   *            state
   */
  void altaStateUpdate(ViewVariable state);

  /**
   * Alta flow changed to new value.
   * 
   * @param flow
   *            flow
   */
  void altaFlowUpdate(ViewVariable flow);

  /**
   * Application specific update.
   * 
   * @param type
   *            type of update, see ViewListener.TIME, LOOP, ...
   * @param data
   *            data of update
   */
  void altaOtherUpdate(int type, Object data);
}
