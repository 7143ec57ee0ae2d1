package com.ralrolin.cecilia.dbobj.fmea.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/** 
 * Classe de notification de changement sur un objet
 */
public class ChangeNotifier implements ChangeListener
{
  /**
   * Listeners are kept in insertion order and may be registered twice, in which case they are
   * notified twice.
   */
  protected Collection<ChangeListener> _listeners = new ArrayList<ChangeListener>(); // Listeners du changement d'une valeur
  private Object _owner; // Owner de ChangeNotifier
  private boolean _changed = false;

  /**
   * Constructeur
   * @param owner : objet owner
   */
  public ChangeNotifier(Object owner) {
    _owner = owner;
  }

  /**
   * Ajout d'un changeListener
   * @param listener : changeListener
   */
  public void addChangeListener(ChangeListener listener) {
    _listeners.add(listener);
  }

  /**
   * Suppression d'un changeListener
   * @param listener : changeListener
   */
  public void removeChangeListener(ChangeListener listener) {
    _listeners.remove(listener);
  }

  /**
   * Notification du changement
   */
  public void notifyListeners() {
    // Listeners always receive the owner, never the object that reported the change, so a chain of
    // notifiers reports each level's own owner upward.
    Iterator<ChangeListener> i = _listeners.iterator();
    while(i.hasNext()) {
      i.next().changed(_owner);
        }
  }

  /**
   * Notification et gestion du changement
   */
  public void changed() {
    _changed = true;
    notifyListeners();
  }

  /**
   * Notification et gestion du changement
   * @param changedObject : objet notifi√© du changement
   */
  public void changed(Object changedObject) {
    _changed = true;
    notifyListeners();
  }

  public boolean isOwnerChanged() {
    return _changed;
  }

  /**
   * Resetting to false is how callers acknowledge a change; notifications do not depend on this
   * flag.
   */
  public void setChanged(boolean changed) {
    _changed = changed;
  }

}
