/*
 * Holds a fixed list of reserved words and answers membership queries through a set built once
 * from that list.
 */
package com.ralrolin.cecilia.dbobj.mbsa.node.gui;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AltaReservedWord
{
  static String[] reservedWords =
  {
      "const", "domain", 
      "bool", "integer", "symbol", 
      "node", "edon", "flow", "state", "local",
      "event", "priority",  "sub", "trans", "assert",
      "sync", "extern",	"or", "and", "imply", "true", "false", "not","card", "ite",
      "if", "then",	"else",	"initial_state", 
      "func", "cnuf",	"in", "out", "typdef", "fedpyt", "unnamed",
      "equipment", "graphic", "init", "law", "link", "knil",
      "min", "max", "case", 
      "float", "int",
      "inverse", "private", "term", "attribute", "parameter", "remark"
  };
  
  /**
   * Built once at class load for constant-time lookups; later changes to the array returned by
   * getReservedWords are not seen here.
   */
  static Set<String> __setReservedWords = new HashSet<String>(Arrays.asList(reservedWords));

  
  public static String[] getReservedWords()
  {
    return reservedWords;
  }

  public static boolean isReservedWord(String word)
  {
    // Exact, case-sensitive match; null yields false.
    return __setReservedWords.contains(word);
  }
  
}
