/*
 * Builds and holds the view model of a connected Stepper and tells registered listeners about
 * changes. open connects, moves the stepper to its initial state and runs initPostOpen, which
 * reads every transition, state and flow by 1-based id, files each into the folder tree by its
 * dotted path, indexes them by final name and sorts the tree. Transitions with the same final name
 * are grouped into one ViewEvent. close drops the tree, the indexes and the connection.
 */
package com.ralrolin.cecilia.core.cecilia.stepper;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.mbsa.StepperException;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;

public class ViewStepper {
  // Logger of the project
  private static Logger _LOG = Logger.getLogger(ViewStepper.class.getPackage().getName());

  // Variables and events indexed by their final name
  private Map<String, ViewVariable> _variables;
  /**
   * Keyed by final name; a later entry with the same name replaces the earlier one.
   */
  private Map<String, ViewEvent>    _events;
  protected ViewRoot _root;

  public ViewVariable getVariable(String name) {
    return _variables.get(name);
  }

  public ViewEvent getEvent(String name) {
    return _events.get(name);
  }

  // Listener management
  private EventListenerList _listeners      = new EventListenerList();
  
  // Component responsible for lengthy operations
  protected Component _parentComponent;

  public ViewRoot getRoot() {
  	return _root; 
  }
  
  protected void addTransition(ViewTransition tr) {
    // The transition's path becomes nested folders, created on demand, and the transition is added
    // to the last of them.
    ViewFolder node = getRoot().createPath(tr.getPath());
    if (node == null) {
      System.out.println("createPath("+tr.getPath()+") return null");
    } else {
      node.addChild(tr);
    }
    // Validity is only read when the stepper supports simulation; if the read fails the trace is
    // printed and validity is set to 0.0.
    if (_connect.withSimul()) {
      try {
        tr.setValid(_connect.isValidTransition(tr.getId()));
      } catch (StepperException e) {
        e.printStackTrace();
        tr.setValid(0.0);
      }
    }
    // event creation
    String name = tr.getFinalName();
    // The first transition with a name creates its event; later ones with the same name join it.
    ViewEvent evt = _events.get(name);
    if (evt == null) {
      evt = new ViewEvent(name);
      _events.put(name, evt);
    }
    evt.addTrans(tr);
  }

  /**
   * Adds the state to the tree and reads its numeric and string values; states and flows share one
   * index map, so a flow whose final name matches a state replaces it there.
   */
  protected void addState(ViewVariable var) {
    ViewFolder node = getRoot().createPath(var.getPath());
    node.addChild(var);
    // setDValue marks the variable changed when the value read differs from the one it holds.
    var.setDValue(_connect.getValueOfState(var.getId()));
    var.setSValue(_connect.getValueStringOfState(var.getId()));

    // variable creation for hash
    _variables.put(var.getFinalName(), var);
  }

  protected void addFlow(ViewVariable var) {
    ViewFolder node = getRoot().createPath(var.getPath());
    node.addChild(var);
    var.setDValue(_connect.getValueOfFlow(var.getId()));
    var.setSValue(_connect.getValueStringOfFlow(var.getId()));

    // variable creation for hash
    _variables.put(var.getFinalName(), var);
  }

  public void setParentComponent(Component c){
    _parentComponent = c;
  }

  public ViewStepper() {
    _root = new ViewRoot(this);
    // Depth 3 keeps the root above the folders, which use 1 and 2.
    _root.setDepth(3); // higher than Transition, Variable and Enum.

    _variables = new HashMap<String, ViewVariable>();
    _events = new HashMap<String, ViewEvent>();
  }

  /**
   * Set by open and cleared by close; most calls on the connection assume open has run.
   */
  protected Stepper _connect = null;

  public boolean isConnected() {
    return _connect != null;
  }

  //
  // Open a stepper and load it.
  // close must be call to free memory
  //
  public void open(Stepper stepper) throws StepperException {
    // A fresh root is built so nothing from an earlier model stays in the tree.
    _root = new ViewRoot(this);
    _root.setDepth(3);
    _connect = stepper;
    if (changeOption()) {
      // A failure of goInitialState is held back so that initPostOpen still runs; the first
      // exception met is thrown once both steps are done.
      StepperException exc = null;
      try {
        _connect.goInitialState();
      } catch(StepperException e) {
        exc = e;
      }
      try {
        initPostOpen();
      } catch(Exception e) {
        e.printStackTrace();
        if (exc == null) {
          // Other exceptions are wrapped in a StepperException carrying their message.
          if (e instanceof StepperException) {
            exc = (StepperException) e;
          } else {
            exc = new StepperException(e.getMessage());
          }
        }
      }
      if (exc != null) {
        throw (exc);
      }
      return;
    }
    // Reached only when changeOption returns false, which this class never does.
    throw (new StepperException(ResMsgCore.getString("SIM_ERR_OPTIONS")));
  }

  public boolean changeOption() {
    return true;
  }

  /**
   * The root is rebuilt without a ViewStepper, and both name indexes are emptied.
   */
  public void close() {
    _root = new ViewRoot(null);
    _root.setDepth(3);
    _variables.clear();
    _events.clear();
    _connect = null;
  }

  //
  // called after open to set internal structure (state list, enum list)
  protected void initPostOpen() throws StepperException {
    // Transitions come first, then states, then flows, each with ids from 1 to the count the
    // stepper reports.
    int nbr = _connect.getNbrTransition();
    int i;
    for (i = 1; i <= nbr; i++) {
      String name = _connect.getNameOfTransition(i);
      String desc = _connect.getDescOfTransition(i);
      addTransition(new ViewTransition(i, name, desc));
    }
    nbr = _connect.getNbrState();
    for (i = 1; i <= nbr; i++) {
      String name = _connect.getNameOfState(i);
      addState(new ViewState(i, name));
    }
    nbr = _connect.getNbrFlow();
    // Any exception while adding flows is logged with the failing id and rethrown as a
    // StepperException.
    try {
      for (i = 1; i <= nbr; i++) {
        String name = _connect.getNameOfFlow(i);
        addFlow(new ViewFlow(i, name));
      }
    } catch (Exception e) {
      _LOG.log(Level.SEVERE, "Exception during addFlow for ID = " + i, e);
      throw (new StepperException(ResMsgCore.msgFormat("MSG_INTERNAL_ERROR", e.getMessage())));
    }

    // Sorting runs once, after every node has been added.
    _root.sortChild();

    // Runs without notification and without resetting change flags; in this class the call does
    // nothing.
    updateData(false, false);

    // Notify listeners that the model changed
    fireAltaModelChanged();
  }

  /**
   * The filter is a dotted path from the root, such as "a.b.x"; an empty filter returns the root.
   */
  public ViewData findViewData(String filter) {
    if (_root == null) {
      return null;
    }
    return _root.getData(filter, false);
  }

  protected void updateData(boolean notify, boolean razChange) throws StepperException {
  }

  // Return loop as an i18n string
  public String getCurrentLoop() {
    // "???" is shown when no stepper is connected.
    String param = "???";
    if (_connect != null) {
      param = Integer.toString(_connect.getCurrentCycle());
    }
    return (ResMsgCore.msgFormat("PAN_STEP_CYCLE", param));
  }

  // Return time as an i18n string
  public String getCurrentTime() {
    String param = "???";
    if (_connect != null) {
      param = Double.toString(_connect.getCurrentTime());
    }
    return (ResMsgCore.msgFormat("PAN_STEP_TIME", param));
  }

  
  // Listener management
  /**
   * Add a listener for the domaine change notification, and all alta changes.
   * 
   * @param l
   *            listener
   */
  public void addAltaListener(ViewListener l) {
    _listeners.add(ViewListener.class, l);
  }

  /**
   * Remove a listener, and stop notification.
   * 
   * @param l
   *            listener
   */
  public void removeAltaListener(ViewListener l) {
    _listeners.remove(ViewListener.class, l);
  }

  /**
   * EventListenerList keeps pairs of class and listener, so index i+1 holds a listener; walking
   * from the end notifies the most recently added first. The other fire methods work the same way.
   */
  protected void fireAltaModelChanged() {
    Object[] alllistener = _listeners.getListenerList();
    for (int i = alllistener.length - 2; i >= 0; i -= 2) {
      ((ViewListener) alllistener[i + 1]).altaModelChanged(this);
    }
  }

  protected void fireAltaTransitionUpdate(ViewTransition tr) {
    Object[] alllistener = _listeners.getListenerList();
    for (int i = alllistener.length - 2; i >= 0; i -= 2) {
      ((ViewListener) alllistener[i + 1]).altaTransitionUpdate(tr);
    }
  }

  protected void fireAltaStateUpdate(ViewVariable state) {
    Object[] alllistener = _listeners.getListenerList();
    for (int i = alllistener.length - 2; i >= 0; i -= 2) {
      ((ViewListener) alllistener[i + 1]).altaStateUpdate(state);
    }
  }

  protected void fireAltaFlowUpdate(ViewVariable flow) {
    Object[] alllistener = _listeners.getListenerList();
    for (int i = alllistener.length - 2; i >= 0; i -= 2) {
      ((ViewListener) alllistener[i + 1]).altaFlowUpdate(flow);
    }
  }

  protected void fireAltaOtherUpdate(int type, Object data) {
    Object[] alllistener = _listeners.getListenerList();
    for (int i = alllistener.length - 2; i >= 0; i -= 2) {
      ((ViewListener) alllistener[i + 1]).altaOtherUpdate(type, data);
    }
  }
}
