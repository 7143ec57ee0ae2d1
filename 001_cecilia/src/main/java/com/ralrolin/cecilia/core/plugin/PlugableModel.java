package com.ralrolin.cecilia.core.plugin;

/** 
 * One model inherited from calling Plugin.
 * This capacity allows comminication inside the Plugin desktop.
 */
public interface PlugableModel extends PlugModel
{
  /**
   * @param key the data INTERNAL access name
   * @return Datum, else null
   */
  public InfoDatum getDatum(String key);

  /** 
   * @param datum data saved.
   * @param srcPlugable Plugin leading to that data model.
   */
  public void setDatum(InfoDatum datum, Plugable srcPlugable);
}
