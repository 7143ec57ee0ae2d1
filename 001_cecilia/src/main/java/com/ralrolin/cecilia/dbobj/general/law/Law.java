/*
 * Models one law instance: an id into a LawManager's definitions, an ordered list of parameters
 * sized from that definition, and an optional modifier law that is itself a Law. Most operations
 * visit the modifier first and then each parameter in index order, so nested laws are walked depth
 * first. These operations are verify, XML export, relation gathering, parameter collection, update
 * and the dependency check. The manager supplies the definition used by verify, toXML, toString
 * and the default-value fallback in update.
 */
package com.ralrolin.cecilia.dbobj.general.law;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.lib.util.format.DoubleFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class Law
  implements Cloneable
{
  /**
   * Key of this law's definition in the manager; with -1 the parameter list starts empty.
   */
  protected int _id;

  /**
   * One slot per parameter of the definition, in definition order; slots stay null until
   * setParamAt fills them.
   */
  protected ArrayList<Param> _params;

  /**
   * Optional law applied on top of this one; null when absent, and handled before the parameters
   * in every traversal.
   */
  protected Law _modifier;

  protected LawManager _manager;

  /**
   * Cached unmodifiable view of _params, built on first request.
   */
  protected List<Param> _readOnlyViewParams;

  public Law()
  {
    this(-1, null);
  }

  /**
   * Pre-fills one null per defined parameter so setParamAt can use set(index) rather than add;
   * e.g. a definition with three parameters gives [null, null, null].
   */
  public Law(int id, LawManager mng)
  {
   _id     = id;
   _manager = mng;
   _modifier = null;

   _params = new ArrayList<Param>();

   if (_manager != null && _id != -1)
   {
     int nbr = _manager.getLaw(_id).size();
     for (int i=0; i < nbr; i++)
       _params.add(null);
   }
  }

  /**
   * Deep copy: the copy's slots are sized from the same id and manager, then each parameter and
   * the modifier are copied through their own getCopy.
   */
  public Law getCopy()
  {
    Law copy = new Law(_id,_manager);
    for (int i=0; i < _params.size(); i++)
      copy._params.set(i, _params.get(i).getCopy());

    if (_modifier != null)
      copy._modifier = _modifier.getCopy();

    return copy;
  }

  public void setManager(LawManager mng)
  {
    _manager = mng;
  }

  public LawManager getManager()
  {
    return _manager;
  }

  public int getID()
  {
    return _id;
  }

  public int getNbrParam()
  {
    return _params.size();
  }

  public Param getParamAt(int idx)
  {
    return _params.get(idx);
  }

  public void setParamAt(int idx, Param par)
  {
    _params.set(idx, par);
  }

  /**
   * The view wraps the same list, so later setParamAt calls show through it while callers cannot
   * change it.
   */
  public List<Param> getReadOnlyParameters()
  {
    if (_readOnlyViewParams == null)
      _readOnlyViewParams = Collections.unmodifiableList(_params);

    return _readOnlyViewParams;
  }

  public void setModifierLaw(Law modif)
  {
    _modifier = modif;
  }

  public Law getModifierLaw()
  {
    return _modifier;
  }

  /**
   * The manager is not compared, so two laws with the same id and equal parameters from different
   * managers are equal.
   */
  public boolean equals(Object otherObject)
  {
   if (this == otherObject) return true;

   if (otherObject == null) return false;

   if (getClass() != otherObject.getClass()) return false;

   Law other = (Law) otherObject;
   if ( getID() != other.getID() ) return false;

   if (getNbrParam() != other.getNbrParam()) return false;

   for (int i=0; i < getNbrParam(); i++)
   {
     if (!getParamAt(i).equals(other.getParamAt(i)))
       return false;
   }

   if (_modifier != null)
   {
     if (other._modifier == null)
       return false;

     if (!_modifier.equals(other._modifier)) return false;
   }
   else if (other._modifier != null)
     return false;

   return true;
  }

  /**
   * Fails if no manager is set, the id is unknown to it, or the parameter count differs from the
   * definition. Otherwise it verifies each parameter, then the modifier, and the first
   * LawException thrown propagates.
   */
  public void verify(DAOFactory daoFactory)
    throws LawException
  {
    if (_manager==null)
      throw new LawException(ResLaw.getString("MSG_ERR_MANAGER"));

    LawManager.LawData lawData = _manager.getLaw(_id);
    if (lawData==null)
      throw new LawException(ResLaw.getString("MSG_ERR_MANAGER"));

    int nbrParam = lawData.size();
    if (nbrParam != getNbrParam())
      throw new LawException(ResLaw.getString("MSG_ERR_WRONG_NUMBER_OF_PARAMS"));

    for (int i=0; i < nbrParam; i++)
      getParamAt(i).verify(daoFactory);

    if (_modifier!=null)
      _modifier.verify(daoFactory);
  }

  public String toString()
  {
    return LawFormat.DEFAULT.format(this, DoubleFormat.getJavaInstance());
  }

  /**
   * The type attribute is the definition's XML export name, and the modifier is nested as a
   * law.modifier element before the parameters. Each level adds two spaces of indent, so a top
   * call with indent "" writes its children at "  ".
   */
  public void toXML(String        xmlElement,
                    Appendable 	  out,
                    String        indent,
                    boolean       withID)
    throws IOException
  {
    out.append(indent)
       .append("<")
       .append(xmlElement);
    out.append(" ")
       .append("type")
       .append("='")
       .append(_manager.getLaw(_id).getExportXML())
       .append("'");
    out.append(">\n");

    String subIndent = indent + "  ";
    if (_modifier!=null)
      _modifier.toXML("law.modifier", out, subIndent, withID);

    for (int i=0; i < getNbrParam(); i++)
      getParamAt(i).toXML(out, subIndent, withID);

    out.append(indent)
       .append("</")
       .append(xmlElement)
       .append(">\n");
  }

   public void addRelation(DBFolder dbSrcFolder, String typeSrcRelation, Set<DBRelation> relations)
   {
     if (_modifier != null)
       _modifier.addRelation(dbSrcFolder, typeSrcRelation, relations);

     for (int i=0; i < getNbrParam(); i++)
       getParamAt(i).addRelation(dbSrcFolder, typeSrcRelation, relations);
   }

   /**
    * Adds every parameter the selector accepts, starting with those reached through the modifier;
    * being a Set, result holds equal parameters once.
    */
   public void recupParams(Set<Param> result, FctParamSelect fctSelect)
   {
     if (_modifier != null)
       _modifier.recupParams(result, fctSelect);

     for (int i=0; i < getNbrParam(); i++)
       getParamAt(i).recupParams(result, fctSelect);
   }

   /**
    * Updates in place and returns this: the modifier is replaced by its updated form, and each
    * parameter by its update result.
    */
   public Law update(CECFactory         cecFactory,
                     DBLogs.DBLogsManager   logMng,
                     String             name )
   {
     if (_modifier != null)
       _modifier = _modifier.update(cecFactory, logMng, name);

     for (int i=0; i < getNbrParam(); i++)
     {
       Param param = getParamAt(i).update(cecFactory, logMng, name);
       // A parameter whose update yields null is replaced by a plain value of the same type,
       // holding the definition's default for that index.
       if (param == null)
       {
         double defValue = _manager.getLaw(getID()).get(i).getDefaultValue();
         param = new ParamValue(getParamAt(i).getType(), defValue);
       }
       setParamAt(i, param);
     }

     return this;
   }

   /**
    * True as soon as the modifier or any parameter reports a dependency; the base Param reports
    * none.
    */
   public boolean withDepends()
   {
     if (_modifier != null && _modifier.withDepends())
       return true;

     for (int i=0; i < getNbrParam(); i++)
       if (getParamAt(i).withDepends())
         return true;

     return false;
   }
}
