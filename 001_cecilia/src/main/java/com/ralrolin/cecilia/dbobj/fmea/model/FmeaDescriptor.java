/*
 * Holds an identifier, a model identifier, a description and an integer status, with plain getters
 * and setters and a copying constructor. Status starts at 0, which equals OK.
 */
package com.ralrolin.cecilia.dbobj.fmea.model;

public class FmeaDescriptor
{
  public static final String NAME = "name";//$NON-NLS-1$
  public static final String MODEL = "model";//$NON-NLS-1$
  public static final String DESCRIPTION = "desc";//$NON-NLS-1$

  private Identifier _ident;
  private Identifier _modelIdent;
  private String _description;

  /**
   * Status codes for getStatus and setStatus; setStatus stores any int without checking it against
   * these values.
   */
  public final static int OK = 0;
  public final static int ERROR = 1;
  public final static int DOES_NOT_EXIST = 2;
  public final static int OPEN = 3;
  public final static int LOCKED = 4;
  public final static int FROZEN = 5;

  private int _status = 0;

  /**
   * Description starts as an empty string rather than null, while both identifiers stay null until
   * set.
   */
  public FmeaDescriptor()
  {
    _description = ""; //$NON-NLS-1$
  }

  public FmeaDescriptor(Identifier ident)
  {
    _ident = ident;
    _description = ""; //$NON-NLS-1$
  }

  /**
   * Unlike the other constructors, the description is taken as given and may be null.
   */
  public FmeaDescriptor(Identifier ident, String description, Identifier modelIdent)
  {
    _ident = ident;
    _modelIdent = modelIdent;
    _description = description;
  }

  /**
   * Copies field references, so the source and the copy share the same Identifier objects; status
   * is copied too.
   */
  public FmeaDescriptor(FmeaDescriptor src)
  {
    _ident = src._ident;
    _modelIdent = src._modelIdent;
    _description = src._description;
    _status = src._status;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String description)
  {
    _description = description;
  }

  public Identifier getIdent()
  {
    return _ident;
  }

  public void setIdent(Identifier ident)
  {
    _ident = ident;
  }

  public Identifier getModelIdent()
  {
    return _modelIdent;
  }

  public void setModelIdent(Identifier modelIdent)
  {
    _modelIdent = modelIdent;
  }

  public int getStatus()
  {
    return _status;
  }

  public void setStatus(int status)
  {
    _status = status;
  }
}
