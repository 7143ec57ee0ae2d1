/*
 * Predicate for picking parameters out of a law tree; the nested variant keeps only FMEA
 * parameters.
 */
package com.ralrolin.cecilia.dbobj.general.law;

public interface FctParamSelect
{
  public boolean select(Param param);

  class FctParamFMEA
    implements FctParamSelect
  {

    public boolean select(Param param)
    {
      return (param instanceof ParamFMEA);
    }
  }
}
