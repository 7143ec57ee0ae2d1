/*
 * Names the XML elements an event handler recognizes for an event's law, inspection and in-flight
 * parameters, and model folder reference.
 */
package com.ralrolin.cecilia.dbobj.general.event.io;

import com.ralrolin.cecilia.dbobj.general.DBObjectXmlConstant;

/**
 * Extends the shared object constants so implementers get both sets of element names.
 */
public interface EventConstantXml extends DBObjectXmlConstant {

  /**
   * "inflight"
   */
  public static final String ELT_INFLIGHT    = "inflight";
  /**
   * "inspected"
   */
  public static final String ELT_INSPECTED   = "inspected";
  /**
   * "law"
   */
  public static final String ELT_LAW         = "law";
  /**
   * "frb"
   */
  public static final String ELT_FRB         = "frb";
}
