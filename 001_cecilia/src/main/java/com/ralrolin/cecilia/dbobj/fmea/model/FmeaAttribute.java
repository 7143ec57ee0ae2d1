package com.ralrolin.cecilia.dbobj.fmea.model;

/**
 * Objet gérant les données des descripteurs des rubrics
 */
public abstract class FmeaAttribute extends FmeaObject
{
  /**
   * Value type
   */
  public static final int VALUE = 0;
  /**
   * Type codes for attribute values: a plain value or an external reference.
   */
  public static final int EXT_REF = 1;

  /** valeur de l'attribut */
  protected Object _value;

  protected FmeaAttribute() {
  }

  public FmeaAttribute(Object value) {
    _value = value;
  }

  public Object getValue(){
    return _value;
  }

}
