package com.ralrolin.cecilia.dbobj.mbsa.node.gui;

import java.util.Vector;

/**
 * The interface to implement by each kind of editor
 * This interface is used by the class EditorHelper
 */
public interface EditorInterface
{
  /**
   * to get list of object in relation with the last word
   * @param lastWord: the last word to compute
   * @param typedChar: the character typed ('.' or '^')
   * @param list
   * @return the header message
   */
  public String analyseString(String lastWord, char typedChar, Vector list);

  /**
   * to get list of the object in relation with the current location in the editor
   * @param list
   * @return header message
   */
  public String getHelpRoots(Vector list);
}
