/*
 * Base type for a law parameter: it holds a TypeParam and leaves the value, copying, verification
 * and XML output to subclasses. Equality needs the same class, an equal or both-null type, and
 * equal values from getValue. The hooks Law calls while traversing default to doing nothing
 * (addRelation), keeping this parameter when selected (recupParams), returning itself (update) and
 * reporting no dependency (withDepends).
 */
package com.ralrolin.cecilia.dbobj.general.law;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.lib.util.format.DoubleFormat;

import java.io.IOException;
import java.util.Set;

public abstract class Param
{
  protected TypeParam _type;

  protected Param()
  {
    this(null);
  }

  protected Param(TypeParam type)
  {
    _type = type;
  }

  public void setType(TypeParam type)
  {
    _type = type;
  }

  public TypeParam getType()
  {
    return _type;
  }

  public boolean equals(Object otherObject)
 {
  if (this == otherObject) return true;

  if (otherObject == null) return false;

  if (getClass() != otherObject.getClass()) return false;

  Param other = (Param)otherObject;

  if (getType() == null)
  {
    if (other.getType() != null) return false;
  }
  else if (other.getType() == null)
    return false;
  else if (!getType().equals(other.getType())) return false;

  if (!getValue().equals(other.getValue())) return false;

  return true;
 }

  public String toString()
  {
    return LawFormat.DEFAULT.format(this, DoubleFormat.getJavaInstance());
  }


  public abstract void verify(DAOFactory daoFactory)
    throws LawException;

  public abstract Object getValue();

  public abstract Param getCopy();

  public abstract void toXML(Appendable out, String indent, boolean withID)
    throws IOException;

  public void addRelation(DBFolder dbSrcFolder, String typeSrcRelation, Set<DBRelation> relations)
  { }

  /**
   * Leaf behaviour: only this parameter itself is offered to the selector.
   */
  public void recupParams(Set<Param> result, FctParamSelect fctSelect)
  {
    if (fctSelect.select(this))
      result.add(this);
  }

  /**
   * Returning this keeps the parameter; Law.update replaces a null result with the definition's
   * default.
   */
  public Param update(CECFactory        cecFactory,
                      DBLogs.DBLogsManager  logMng,
                      String            name )
  {
    return this;
  }

  public boolean withDepends()
  { return false; }

  public abstract String getFieldsCompare();
}
