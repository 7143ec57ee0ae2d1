/*
 * Checked exception raised when a law or one of its parameters fails verification.
 */
package com.ralrolin.cecilia.dbobj.general.law;

public class LawException
  extends Exception
{
  public LawException()
  {
    super();
  }

  public LawException(java.lang.String s)
  {
    super(s);
  }

}
