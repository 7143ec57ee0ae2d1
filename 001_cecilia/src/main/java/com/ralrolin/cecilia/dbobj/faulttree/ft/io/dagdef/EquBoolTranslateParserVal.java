package com.ralrolin.cecilia.dbobj.faulttree.ft.io.dagdef;

/**
 * A translation table to transform a yacc semantic table to a java table
 */
public class EquBoolTranslateParserVal
{
 /**
  * Only the field matching the constructor used is set; the others keep their default value (0,
  * 0.0 or null).
  */
 public int ival;
 public double dval;
 public String sval;
 public Object obj;

 /**
  *  ctor empty
  */
 public EquBoolTranslateParserVal()
 {
 }

 /**
  * ctor with the member value
  * @param val value for member ival
  */
 public EquBoolTranslateParserVal(int val)
 {
  ival = val;
 }

 /**
  * ctor with the member value
  * @param val value for member dval
  */
 public EquBoolTranslateParserVal(double val)
 {
  dval = val;
 }

 /**
  * ctor with the member value
  * @param val value for member sval
  */
 public EquBoolTranslateParserVal(String val)
 {
  sval = val;
 }

 /**
  * ctor with the member value
  * @param val value for member obj
  */
 public EquBoolTranslateParserVal(Object val)
 {
  obj = val;
 }

}
