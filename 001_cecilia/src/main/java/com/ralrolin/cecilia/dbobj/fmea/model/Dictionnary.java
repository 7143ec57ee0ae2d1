/*
 * Contract for a named dictionary of keys to Double values that can be edited, asked for the key
 * matching a threshold, serialized, and watched through its change notifier.
 */
package com.ralrolin.cecilia.dbobj.fmea.model;

import java.util.Iterator;
import java.util.Set;

/**
 * Interface managing Dictionnary
 */
public interface Dictionnary extends FmeaSerializable 
{

  public String getName();
  public String getDescriptionKey();
  public String getThreshold(Object value);
  public Iterator getKeys();
  public Set getEntries();
  public Object getValue(Object key);
  public int getCount();
  public void clear();
  public void put(Object key, Double value);
  public void remove(Object key);

  /*
   * ChangeListener methods
   */
  public ChangeNotifier getChangeNotifier();

}
