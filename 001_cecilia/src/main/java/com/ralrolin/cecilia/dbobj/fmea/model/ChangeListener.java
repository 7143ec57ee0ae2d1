package com.ralrolin.cecilia.dbobj.fmea.model;

/** 
 * Interface g√©rant le changement de valeur d'un objet
 */
public interface ChangeListener
{
  /**
   * The argument is the object whose value changed, as passed by the notifier.
   */
  public void changed(Object changedObject);
}
