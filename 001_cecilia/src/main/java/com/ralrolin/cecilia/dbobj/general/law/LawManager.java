/*
 * Keeps a registry of law definitions for one named manager. Each LawData is a list of ParamData
 * whose order fixes parameter indexes in Law instances, while parameter definitions sit in their
 * own map by id. Laws are held both in a list, giving definition order for getLaws and name
 * searches, and in a map by id for lookups. Lookups of unknown ids log at info level and return
 * null rather than throw. Subclasses supply evaluate, and a manager can be linked to separate
 * managers for parameter and modifier laws.
 */
package com.ralrolin.cecilia.dbobj.general.law;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public abstract class LawManager
{
  private static final Logger _LOG = Logger.getLogger(LawManager.class.getPackage().getName());

	public static final int NOTDATA = -1;
	public static final int NODEFAULT = -2;
	public static final String BADPARAM = "mauvais parametre";

  protected String _name;

  /**
   * Definition order; defineLaw keeps it in step with _mapLaws by dropping a replaced entry from
   * the list.
   */
  protected List<LawData> _lstLaws;
  protected Map<Integer, LawData> _mapLaws;

  /**
   * Parameter definitions registered by defineParam, keyed by id.
   */
  protected Map<Integer, ParamData> _mapParams;

  protected LawManager _parameterManager;
  protected LawManager _modifierManager;

  /**
   * Id that createLaw uses when called with -1; starts at -1, meaning none is set.
   */
  protected int _defaultLaw;

  public LawManager (final String name)
  {
    _name = name;
    _lstLaws = new ArrayList<LawData>();
    _mapLaws = new HashMap<Integer, LawData>();
    _mapParams = new HashMap<Integer, ParamData>();
    _parameterManager = null;
    _modifierManager = null;
    _defaultLaw = -1;
  }

  public void setParameterManager(LawManager mng)
  {
    _parameterManager = mng;
  }

  public LawManager getParameterManager()
  {
    return _parameterManager;
  }

  public void setModifierManager(LawManager mng)
  {
    _modifierManager = mng;
  }

  public LawManager getModifierManager()
  {
    return _modifierManager;
  }

  /**
   * Default number rendering through String.valueOf; e.g. 2.5 gives "2.5".
   */
  public String format(double value)
  {
  	return String.valueOf(value);
  }

  public String getID()
  {
    return _name;
  }

  public Collection<LawData> getDataLaws()
  {
    return _lstLaws;
  }

  /**
   * Both compatibility checks default to false, so a subclass must override them to accept any
   * law.
   */
  public boolean isInspectedCompatible(Law law)
  {
    return false;
  }

  public boolean isConstanteCompatible(Law law)
  {
    return false;
  }


  /**
   * Inner, non-static class: each instance needs an enclosing manager, and outside this package
   * instances come from defineParam.
   */
  public class ParamData
  {
    int _idParam;

    String _label;

    String _tooltip;

    TypeParam _type;

    double _default;

    /**
     * Optional flag; false unless setOpt is called.
     */
    boolean _opt;

    ParamData(int id, String lbl, String tlt, TypeParam idType, double def)
    {
      _idParam   = id;
      _label     = lbl;
      _tooltip   = tlt;
      _type      = idType;
      _default   = def;
      _opt       = false;
    }

    public int getID() { return _idParam; }

    public String getLabel() { return _label; }

    public String getTooltip() { return _tooltip; }

    public TypeParam getType() { return _type; }

    public double getDefaultValue() { return _default; }

    public boolean isOpt() { return _opt; }

    /**
     * Returns this so the call can be chained onto defineParam.
     */
    public ParamData setOpt(boolean value)
    { _opt = value;  return this; }
  }

  /**
   * A second definition with the same id replaces the first in the map, and the clash is only
   * logged.
   */
  public ParamData defineParam(int id, String lbl, String tt, TypeParam type, double def)
  {
  	ParamData result = new ParamData(id, lbl, tt, type, def);
    if (_mapParams.put(id, result) != null)
    	_LOG.info("Il y a deja un parametre avec l'ID '"+id+"' dans le gestionnaire "+_name);
  	return result;
  }

  /**
   * Appends param to the law's list, so call order sets parameter indexes. An unknown parameter id
   * is logged but still added, while an unknown law id returns false and adds nothing.
   */
  public boolean addParam(int idLaw, ParamData param)
  {
    LawData law = getLaw(idLaw);

    if (_mapParams.get(param.getID())==null)
      _LOG.info("Utilisation d'une definition de parametre inconnu dans le gestionnaire "+_name);

    if (law == null)
      return false;

    law.add(param);
		return true;
  }

  public ParamData getParam(int id)
  {
    ParamData param = _mapParams.get(id);
		if (param == null)
			_LOG.info("Recherche d'un parametre avec un ID '"+id+"' inconnu dans le gestionnaire "+_name);

    return param;
  }

  /**
   * Static, so it can be built without a manager; the list holds the law's parameter definitions
   * in index order.
   */
  public static class LawData extends ArrayList<ParamData>
  {
    int _idLaw;

    String _label;

    String _tooltip;

    String _dagExport;

    /**
     * Set when another law accepts the same DAG export name or alias.
     */
    boolean _dagExportConflict;

    String _xmlExport;

    int _version;

    /**
     * Alternative DAG names accepted by acceptExportName; addAliasDag stores each one once.
     */
    List<String> _aliasDagExport;

    public LawData(int id, String lbl, String tooltip, String dagExport, String xmlExport, int version)
    {
      _idLaw     = id;
      _label     = lbl;
      _tooltip   = tooltip;
      _dagExport = dagExport;
      _xmlExport = xmlExport;
      _version   = version;

      _aliasDagExport = new ArrayList<String>(3);
    }

    public int getID()               { return _idLaw; }

    public String getLabel()         { return _label; }

    public String getTooltip()       { return _tooltip; }

    public String getExportDag()     { return _dagExport; }

    public boolean isConflictExportDag() { return _dagExportConflict; }

    public String getExportXML()     { return _xmlExport; }

    public int getVersion()          {return _version; }

    public void addAliasDag(String export)
    {
      if (!_aliasDagExport.contains(export))
        _aliasDagExport.add(export);
    }

    /**
     * Matches the primary DAG name or any alias, case-sensitively.
     */
    public boolean acceptExportName(String export)
    {
      if (export.equals(_dagExport))
        return true;

      if (!_aliasDagExport.isEmpty())
        if (_aliasDagExport.contains(export))
          return true;

      return false;
    }
  }

  public LawData getLaw(int id)
  {
    LawData law = _mapLaws.get(id);
    if (law == null)
      _LOG.info("Recherche d'une loi avec un ID '"+id+"' inconnu dans le gestionnaire "+_name);

    return law;
  }

  /**
   * The name clash is searched before the new law is added, so the search cannot match the new
   * entry itself; a clash on the XML export is only logged.
   */
  public LawData defineLaw(int id, String lbl, String tt, int version, String dagExport, String xmlExport)
  {
    LawData conflictLaw = findIdLawFromExport(dagExport);

    if (findIdLawFromXMLExport(xmlExport)!=null)
      _LOG.info("Il y a deja une loi avec l'export XML '"+xmlExport+"' dans le gestionnaire "+_name);

    LawData result = new LawData(id, lbl, tt, dagExport, xmlExport, version);
    _lstLaws.add(result);

    // A repeated id replaces the map entry, and the old object is removed from the list by
    // identity. List and map then keep one entry per id, with the new one at the end of the list.
    LawData old = _mapLaws.put(id, result);
    if (old != null)
    {
      _LOG.info("Il y a deja une loi avec l'ID '"+id+"' dans le gestionnaire "+_name);
      for (int i = 0; i < _lstLaws.size(); i++)
        if (_lstLaws.get(i) == old)
        {
          _lstLaws.remove(i);
          break;
        }
    }

    // Both laws sharing the DAG name are flagged.
    if (conflictLaw != null)
    {
      conflictLaw._dagExportConflict = true;
      result._dagExportConflict = true;
    }

    return result;
  }

  /**
   * Returns false for an unknown law. Otherwise it adds the alias, and if some law, this one
   * included, already accepts that name, both that law and this one are flagged as conflicting.
   */
  public boolean addLawDagExportAlias(int idLaw, String dagExport)
  {
    LawData result = getLaw(idLaw);
    if (result==null)
      return false;

    LawData conflictLaw = findIdLawFromExport(dagExport);

    result.addAliasDag(dagExport);

    if (conflictLaw != null)
    {
      conflictLaw._dagExportConflict = true;
      result._dagExportConflict = true;
    }

    return true;
  }

  public int getNbrLaw()
  {
    return _lstLaws.size();
  }

  public int[] getLaws()
  {
    int[] result = new int[_lstLaws.size()];
    for(int i = 0; i < _lstLaws.size(); i++)
      result[i] = _lstLaws.get(i)._idLaw;
    return result;
  }

  /**
   * Returns the first match in definition order, so under a conflict the earliest defined law
   * wins; null when nothing matches.
   */
  public LawData findIdLawFromExport(String export)
  {
    Iterator<LawData> it = _lstLaws.iterator();
    while (it.hasNext())
    {
    	LawData lawData = it.next();
      if (lawData.acceptExportName(export))
        return lawData;
    }

    return null;
  }

  public LawData findIdLawFromXMLExport(String export)
  {
    Iterator<LawData> it = _lstLaws.iterator();
    while (it.hasNext())
    {
    	LawData lawData = it.next();
      if (export.equals(lawData._xmlExport))
        return lawData;
    }

    return null;
  }

  /**
   * -1 selects the default law, and the asserts run only when assertions are enabled. Builds a Law
   * with one parameter per definition entry, in order, and returns null if createParam yields null
   * for any entry.
   */
  public Law createLaw(int idLaw)
  {
    if (idLaw ==-1)
      idLaw = _defaultLaw;

    assert idLaw != -1;

    LawData datalaw = getLaw(idLaw);
    assert datalaw != null: "No law ("+idLaw+")";

   	Law create = new Law(idLaw,this);

    for (int i=0; i < datalaw.size(); i++)
    {
      Param par = createParam(datalaw.get(i));
     	if (par == null)
     		return null;

      create.setParamAt(i,par);
    }

    return create;
  }

  /**
   * Default parameter factory: a plain value of the definition's type and default, which a
   * subclass can override.
   */
  public Param createParam(ParamData data)
  {
    return new ParamValue(data._type, data._default);
  }

  public Param createParam(TypeParam type)
  {
    return new ParamValue(type, type.getDefaultValue());
  }

  /**
   * Numeric evaluation is left to each concrete manager.
   */
  public abstract double evaluate(Param param);

  public abstract double evaluate(Law law, double value);
}
