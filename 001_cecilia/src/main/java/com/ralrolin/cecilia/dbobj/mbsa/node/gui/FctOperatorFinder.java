package com.ralrolin.cecilia.dbobj.mbsa.node.gui;

/**
 * Tells whether a name can be read as a function operator.
 */
public interface FctOperatorFinder
{
  /**
   * search if the name can be a fct
   *
   * @param name
   * @return return true if the name can be a fct
   */
  public boolean isKnowOperator(String name);
}
