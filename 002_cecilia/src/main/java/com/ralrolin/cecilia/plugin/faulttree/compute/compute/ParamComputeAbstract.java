/*
 * Holds the settings of one fault-tree computation: cut truncation order, memory setting,
 * probability type, mission time, a latent-specific-risk criterion and two post-treatment flags.
 * The constructor seeds them from system properties and fixed defaults. loadFromXML, copy or a
 * dialog then overwrite them: displayDialog pushes them into a panel with copyToCtrl and reads
 * them back with copyFromCtrl only when the dialog reports success. saveToXML writes them out
 * again, and generateComputeScript turns them into script commands. Subclasses supply the type tag
 * that marks and checks the XML, plus the dialog title and panel.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrCriterion;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanNode;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;
import com.ralrolin.cecilia.plugin.faulttree.compute.ParamCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

//=============================================================================
//
// Class: ParamComputeAbstract
//
//=============================================================================
public abstract class ParamComputeAbstract//
                                    implements ParamCompute
{
  /** Logger for this class */
  private static Logger                 _LOG       = Logger.getLogger(ParamComputeAbstract.class.getPackage().getName());

  /**
   * The "Select" flags hold the checked state of the reference options and the "Enable" flags hold
   * whether the panel may change them; copyToCtrl pushes both, but copyFromCtrl reads back only
   * the Select pair.
   */
  boolean                               _bRefComputeSelect;        // state;
  boolean                               _bRefIgnoreSelect;         // state
  boolean                               _bRefComputeEnable;        // option
  boolean                               _bRefIgnoreEnable;        // option
  /**
   * Comes from a system property with a default of 2; loadFromXML stores -1 for an empty or
   * negative "config" attribute.
   */
  Integer                               _memory;
  /**
   * Only handed on to the panel in copyToCtrl; copy, loadFromXML and saveToXML leave it untouched.
   */
  EngineBDDConfig                       _engineBDDConfig;
  /**
   * -1 means no truncation; only values above zero switch getAbstract, getShortAbstract and
   * generateComputeScript to the truncated path.
   */
  Integer                               _limitOrder;
  TypeProbability                       _prType;
  /**
   * Kept apart from _prType so that copyToCtrl can give the panel both the default and the current
   * choice.
   */
  TypeProbability                       _prTypeDefault;
  Double                                _missionTimeSec   = 3600.0;
  /**
   * When non-null, copyToCtrl shows this array instead of _missionTimeSec; the two are not kept in
   * step here.
   */
  Number[]                              _missionTimeSeparated;        // in h, mn, sec
  Boolean                               _bPostTreatmentDormant=false;
  Boolean                               _bPostTreatmentAtRisk=false;
  /**
   * Defaults to 540 seconds, i.e. 0.15 h once divided by 3600 in getSpecificTimeH.
   */
  Double                                _specificTimeSec = 540.0;
  Number[]                              _specificTimeSeparated;
  /**
   * withLSR, getAbstract, equals and savePostTreatmentToXML unbox this value, so setLSR is
   * expected to get a non-null Boolean.
   */
  Boolean                               _LSR=false;

  public boolean withLSR()
  {
    return _LSR;
  }

  public void setLSR(Boolean withLSR)
  {
    _LSR=withLSR;
  }

  /**
   * Read by getAbstract and equals only while _LSR is true; savePostTreatmentToXML writes it
   * whenever _LSR is true, so it must be set by then.
   */
  AttrCriterion                         _LSRAttrCriterion = null;

  /**
   * Read through Integer.getInteger, so an absent or non-numeric property falls back to -1 (no
   * truncation).
   */
  public static final String            PROP_COMPUTE_LIMITORDER =
                                               "cecilia.ft.compute.LimitOrder";
  public static final String            PROP_COMPUTE_MEMORY_CONFIG =
                                               "cecilia.ft.compute.MemoryConfig";
  public AttrCriterion getCriteriumLSR()
  {
    return _LSRAttrCriterion;
  }
         
  public void setCriteriumLSR(AttrCriterion criterion)
  {
	  _LSRAttrCriterion=criterion;
  }                                             

  /**
   * The property values are read again for each new instance, so changing a property affects only
   * objects built afterwards.
   */
  public ParamComputeAbstract()
  {
    _bRefComputeSelect = false;
    _bRefComputeEnable = true;
    _bRefIgnoreSelect = false;
    _bRefIgnoreEnable = true;
    _limitOrder = Integer.getInteger(PROP_COMPUTE_LIMITORDER, -1);
    _memory = Integer.getInteger(PROP_COMPUTE_MEMORY_CONFIG, 2);
    _prType = null;
    _prTypeDefault = null;
    _missionTimeSec = 3600.0;
    _missionTimeSeparated = null;
    _bPostTreatmentDormant=false;
    _bPostTreatmentAtRisk=false;
    _specificTimeSec = 540.0;
    _specificTimeSeparated = null;
    _LSR=false;
  }

  @Override
  public double getMissionTime()
  {
    return _missionTimeSec;
  }

  /**
   * Dropping the separated form makes the next copyToCtrl show this seconds value rather than a
   * stale h/min/s triple.
   */
  public void setMissionTimeSec(Double missionTimeSec)
  {
    _missionTimeSec = missionTimeSec;
    _missionTimeSeparated = null;
  }

  /**
   * _missionTimeSec is not recomputed here; it changes only when copyFromCtrl reads the panel's
   * mission time back.
   */
  public void setMissionTimeSeparated(Number[] missionTime)
  {
    _missionTimeSeparated = missionTime;
  }

  /**
   * Converts seconds to hours, e.g. 5400 s gives 1.5.
   */
  @Override
  public double getMissionTimeH()
  {
    return _missionTimeSec / 3600.0;
  }

  /**
   * Splits by repeated subtraction: 3725.5 s loses 3600 once (1 h), then 60 twice (2 min), leaving
   * 5.5 s, so the result is {1, 2, 5.5}. The first two slots are Integers and the last is a
   * Double. Negative input skips both loops and comes back as {0, 0, input}.
   */
  public static Number[] getSeparatedTimes(double missionTimeInSec)
  {
    Number[] result = new Number[3];
    Integer hours = 0;
    while (missionTimeInSec >= 3600.0)
    {
      missionTimeInSec -= 3600.0;
      hours++;
    }
    result[0] = hours;
    Integer mins = 0;
    while (missionTimeInSec >= 60.0)
    {
      missionTimeInSec -= 60.0;
      mins++;
    }
    result[1] = mins;
    result[2] = missionTimeInSec;
    return result;
  }

  @Override
  public TypeProbability getTypeProbability()
  {
    return _prType;
  }

  public void setTypeProbability(TypeProbability type)
  {
    _prType = type;
  }

  /**
   * Fills _prType only while it is still unset, so a type already set or loaded is kept; the
   * default itself is always stored for the panel.
   */
  public void setDefaultTypeProbability(TypeProbability type)
  {
    if (_prType == null)
      _prType = type;
    _prTypeDefault = type;
  }

  /**
   * Unboxes _limitOrder, so the field must not be null here.
   */
  @Override
  public int getLimitOrder()
  {
    return _limitOrder;
  }

  @Override
  public Integer getMemory()
  {
    return _memory;
  }

  public void setEngineBDDConfig(EngineBDDConfig engineBDDConfig)
  {
    _engineBDDConfig = engineBDDConfig;
  }

  public void setMemory(Integer memory)
  {
    _memory = memory;
  }

  public void setLimitOrder(Integer limitOrder)
  {
    _limitOrder = limitOrder;
  }

  /**
   * value is the checked state and enable tells whether the control may be changed.
   */
  public void setReferenceCompute(boolean value, boolean enable)
  {
    _bRefComputeSelect = value;
    _bRefComputeEnable = enable;
  }
  
  public void setReferenceIgnore(boolean value, boolean enable)
  {
    _bRefIgnoreSelect = value;
    _bRefIgnoreEnable = enable;
  }

  public boolean isReferenceCompute()
  {
    return _bRefComputeSelect;
  }

  /**
   * Returns the checked state of the "ignore" reference option.
   */
  public boolean isPreviousReferenceComputeIgnore()
  {
	 return _bRefIgnoreSelect; 
  }

  public Boolean getPostTreatmentDormant()
  {
    return _bPostTreatmentDormant;
  }

  public void setPostTreatmentDormant(Boolean value)
  {
    _bPostTreatmentDormant = value;
  }

  public Boolean getPostTreatmentAtRisk()
  {
    return _bPostTreatmentAtRisk;
  }

  public void setPostTreatmentAtRisk(Boolean value)
  {
    _bPostTreatmentAtRisk = value;
  }

  public double getSpecificTime()
  {
    return _specificTimeSec;
  }

  public void setSpecificTimeSec(Double specificTimeSec)
  {
    _specificTimeSec = specificTimeSec;
    _specificTimeSeparated = null;
  }

  public void setSpecificTimeSeparated(Number[] specificTime)
  {
    _specificTimeSeparated = specificTime;
  }

  public double getSpecificTimeH()
  {
    return _specificTimeSec / 3600.0;
  }

  /**
   * Builds a multi-line summary from localized labels. It needs _prType to be non-null because it
   * calls getLabel on it. The mission time is shown in hours and only for a type other than NONE.
   * The at-risk line sits inside the dormant test, so it never shows without dormant. Example:
   * limit 4, a non-NONE type and 3600 s give three lines ending in ": 4", ": <label>" and ": 1.0".
   */
  @Override
  public String getAbstract()
  {
    StringBuffer sb = new StringBuffer();
    if (_limitOrder > 0)
    {
      sb.append(ResCompute.getString("DLG_PARAM_MCS_TR"));
      sb.append(" : ").append(_limitOrder).append("\n");
    }
    sb.append(ResCompute.getString("DLG_PARAM_TYPE"));
    sb.append(" : ").append(_prType.getLabel()).append("\n");
    if (_prType != TypeProbability.NONE)
    {
      sb.append(ResCompute.getString("DLG_PARAM_TIME"));
      sb.append(" : ").append(getMissionTimeH()).append("\n");
    }
    if (_LSR && _LSRAttrCriterion != null)
    {
      sb.append(ResCompute.getString("DLG_PARAM_MEL_LSR")).append(" : ");
      sb.append(_LSRAttrCriterion.toString()).append("\n");
    }
    if(_bPostTreatmentDormant)
    {
      sb.append(ResCompute.getString("PTD_TITLE")).append("\n");
      if(_bPostTreatmentAtRisk)
      {
        sb.append(ResCompute.getString("PTF_TITLE"));
        sb.append("(").append(getSpecificTimeH()).append(")\n");
      }
    }
    return sb.toString();
  }

  /**
   * A compact one-line form: the mission time here stays in seconds, and unlike getAbstract the
   * at-risk part is added even when dormant is off. Example: limit 3, a non-NONE type, 3600 s and
   * dormant on give "!3 <type> 3600.0 {Dor}".
   */
  public String getShortAbstract()
  {
    StringBuilder sb = new StringBuilder();
    if (_limitOrder > 0)
    {
      sb.append("!").append(_limitOrder).append(" ");
    }
    sb.append(_prType.toString());
    if (_prType != TypeProbability.NONE)
    {
      sb.append(" ").append(getMissionTime());
    }
    if(_bPostTreatmentDormant)
    {
      sb.append(" {Dor}");
    }
    if(_bPostTreatmentAtRisk)
    {
      sb.append(" {EoF(").append(getSpecificTime()).append(")}");
    }
    return sb.toString();
  }

  /**
   * Compares the truncation order, probability type, mission time, LSR flag, LSR criterion, both
   * post-treatment flags and the specific time; memory, engine config, reference flags, default
   * type and separated times are left out.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    if (obj == this)
    {
      return true;
    }
    if (!(obj instanceof ParamComputeAbstract))
    {
      return false;
    }
    ParamComputeAbstract other = (ParamComputeAbstract) obj;
    if (this._limitOrder == null)
    {
      if (other._limitOrder != null)
      {
        return false;
      }
    }
    else if (!this._limitOrder.equals(other._limitOrder))
    {
      return false;
    }
    if (this._prType == null)
    {
      if (other._prType != null)
      {
        return false;
      }
    }
    else if (!this._prType.equals(other._prType))
    {
      return false;
    }
    if (this._missionTimeSec == null)
    {
      if (other._missionTimeSec != null)
      {
        return false;
      }
    }
    else if (!this._missionTimeSec.equals(other._missionTimeSec))
    {
      return false;
    }
    if (_LSR != other._LSR)
    {
      return false;
    }
    // The criterion is compared only when this object has LSR on and a non-null criterion.
    if(_LSR && _LSRAttrCriterion!=null && !this._LSRAttrCriterion.equals(other._LSRAttrCriterion))
    {
      return false;
    }
    if (this._bPostTreatmentDormant == null)
    {
      if (other._bPostTreatmentDormant != null)
      {
        return false;
      }
    }
    else if (!_bPostTreatmentDormant.equals(other._bPostTreatmentDormant))
    {
      return false;
    }  
    if (this._bPostTreatmentAtRisk == null)
    {
      if (other._bPostTreatmentAtRisk != null)
      {
        return false;
      }
    }
    else if (!_bPostTreatmentAtRisk.equals(other._bPostTreatmentAtRisk))
    {
      return false;
    }  
    if (this._specificTimeSec == null)
    {
      if (other._specificTimeSec != null)
      {
        return false;
      }
    }
    else if (!_specificTimeSec.equals(other._specificTimeSec))
    {
      return false;
    } 
    return true;
  }

  /**
   * Folds the same settings as equals into one int with growing prime multipliers; a null field
   * adds a fixed constant instead of its own hash.
   */
  @Override
  public int hashCode()
  {
    int hashCode = (_limitOrder != null ? _limitOrder.hashCode() : -2);
    hashCode = 5 * hashCode
               + (_missionTimeSec != null ? _missionTimeSec.hashCode() : -1);
    hashCode = 7 * hashCode
               + (_prType != null ? _prType.hashCode() : -1);
    hashCode = 11 * hashCode + (_LSR ? 1 : 0);
    hashCode = 13 * hashCode + (_LSRAttrCriterion != null ? _LSRAttrCriterion
        .hashCode() : 0);
    hashCode = 17 * hashCode + (_bPostTreatmentDormant != null ? _bPostTreatmentDormant.hashCode() : 0);
    hashCode = 19 * hashCode + (_bPostTreatmentAtRisk != null ? _bPostTreatmentAtRisk.hashCode() : 0);
    hashCode = 23 * hashCode
               + (_specificTimeSec != null ? _specificTimeSec.hashCode() : -1);
    return hashCode;
  }

  /**
   * The truncation orders must match (null-safe). When the given parameters use the BDD type, the
   * data must also be the same and every setting must be equal. Otherwise a matching order is
   * enough: two sets both truncated at 5 with different mission times pass when the given type is
   * not BDD.
   */
  public boolean isCompatible(ParamComputeAbstract parameters, boolean sameData)
  {
    if (!Objects.equals(parameters._limitOrder, this._limitOrder))
    {
      return false;
    }
    if (parameters.getTypeProbability() == TypeProbability.BDD //
    )
    {
      return sameData && parameters.equals(this);
    }
    return true;
  }

  /**
   * Copies the computation settings only; reference flags, engine config, default type and
   * separated times stay as they were.
   */
  public void copy(ParamComputeAbstract src)
  {
    _memory = src._memory;
    _limitOrder = src._limitOrder;
    _missionTimeSec = src._missionTimeSec;
    _prType = src._prType;
    // If the source has LSR on but no criterion, this object keeps whatever criterion it had
    // before.
    if (src._LSR!=null)
    {
      _LSR=src._LSR;
    	if (src.getCriteriumLSR()!=null)
	      _LSRAttrCriterion = new AttrCriterion(src.getCriteriumLSR());
    }
    _bPostTreatmentDormant=src._bPostTreatmentDormant;
    _bPostTreatmentAtRisk=src._bPostTreatmentAtRisk;
    _specificTimeSec=src._specificTimeSec;
  }

  /**
   * The tag written to the "type" attribute by saveToXML and matched case-insensitively by
   * loadFromXML.
   */
  protected abstract String getTypeCompute();
  
  /**
   * Writes an ftc.parameters element with "cuts" and "pr" children, then the post-treatment
   * children. appendPrAttribute is added as raw text inside the pr tag, so it must bring its own
   * leading space and quoting. The memory setting is not written, though loadFromXML accepts a
   * "memory" child.
   */
  public void saveToXML(Appendable output, String indent,String appendPrAttribute) //
  	throws IOException
  {
    output.append(indent).append("<ftc.parameters").append(" type='")
    .append(getTypeCompute()).append("'").append(">\n");
    output.append(indent).append("  <cuts");
      // Integer.toString unboxes _limitOrder; the default -1 is written as truncated='-1', which
      // loadFromXML reads back as -1.
      output.append(" truncated='").append(Integer.toString(_limitOrder)).append("'");
    output.append("/>\n");
    output.append(indent).append("  <pr");
    output.append(" mission-time='").append(_missionTimeSec.toString()).append("'");
    output.append(" type='").append(_prType.toString()).append("'");
    if (appendPrAttribute!=null)
      output.append(appendPrAttribute);
    output.append("/>\n");
    savePostTreatmentToXML(output, indent,appendPrAttribute);
    output.append(indent).append("</ftc.parameters>\n");
  }

  /**
   * The element names "latent-specific-risk" and "post-traitment", and the names "dormant" and
   * "at-risk", must match those tested in loadFromXML.
   */
  protected void savePostTreatmentToXML(Appendable output, String indent,String appendPrAttribute) //
    throws IOException
  {
    if(_LSR)
    {
      output.append(indent).append("  <latent-specific-risk");
      // Needs a non-null criterion whenever _LSR is true.
      _LSRAttrCriterion.saveToXML(output);
      output.append("/>\n");    
    }
    if(_bPostTreatmentDormant)
    {
      output.append(indent).append("  <post-traitment");
      output.append(" name='").append("dormant").append("'");
      output.append(" value='true'");
      output.append("/>\n");
    }
    if(_bPostTreatmentAtRisk)
    {
      output.append(indent).append("  <post-traitment");
      output.append(" name='").append("at-risk").append("'");
      output.append(" value='true'");
      output.append(" mission-time='").append(_specificTimeSec.toString()).append("'");
      output.append("/>\n");
    }
  }

  /**
   * Accepts either root name, then checks the type tag. It walks only direct children and skips
   * any other node, text included. Settings with no child element keep their current values, and
   * LSR and both post-treatment flags are only ever set to true here, never cleared.
   */
  public void loadFromXML(Element xmlElt) //
                                 throws SAXException, IOException
  {
    if (!(xmlElt.getNodeName().equals("ftc.parameters")
          || xmlElt.getNodeName().equals("compute-parameters")))
            throw new SAXException();
    String type = xmlElt.getAttribute("type");
    if (!type.equalsIgnoreCase(getTypeCompute()))
    {
      throw new SAXException("No '" + getTypeCompute() + "' parameters");
    }
    String memoryValue ;
    String truncated;
    String missionTime;
    String prTypeName;
    NodeList childs = xmlElt.getChildNodes();
    for (int i = 0; i < childs.getLength(); i++)
    {
      Node xmlChild = childs.item(i);
      String xmlChildName = xmlChild.getNodeName();
      if (xmlChildName.equals("memory"))
      {
        memoryValue = ((Element)xmlChild).getAttribute("config");
        // An empty attribute, as getAttribute returns when it is absent, means the default -1; a
        // negative number is also normalized to -1.
        if (memoryValue.isEmpty())
          _memory=-1;
        else
        {
          try
          {
            _memory = Integer.parseInt(memoryValue);
          }
          catch (NumberFormatException nfe)
          {
            throw new SAXException(nfe);
          }
          if (_memory<0)
            _memory=-1;
        }
      }
      else if (xmlChildName.equals("cuts"))
      {
        truncated = ((Element)xmlChild).getAttribute("truncated");
        // Same rule as memory: empty or negative becomes -1, and a non-numeric value becomes a
        // SAXException.
        if (truncated.isEmpty())
          _limitOrder=-1;
        else
        {
          try
          {
            _limitOrder = Integer.parseInt(truncated);
          }
          catch (NumberFormatException nfe)
          {
            throw new SAXException(nfe);
          }
          if (_limitOrder<0)
            _limitOrder=-1;
        }
      }
      else if (xmlChildName.equals("pr"))
      {
        // A missing mission-time yields an empty string, which parseDouble rejects, so it surfaces
        // as a SAXException.
        missionTime = ((Element)xmlChild).getAttribute("mission-time");
        try
        {
          _missionTimeSec=Double.parseDouble(missionTime);
        }
        catch (NumberFormatException nfe)
        {
          throw new SAXException(nfe);
        }
        prTypeName = ((Element)xmlChild).getAttribute("type");
        try
        {
          // valueOf needs the exact constant name, so the "type" attribute must match it character
          // for character.
          _prType=TypeProbability.valueOf(prTypeName);
        }
        catch (IllegalArgumentException e)
        {
          throw new SAXException("Unknown type '"+prTypeName+"'", e);
        }
      }
      else if (xmlChildName.equals("latent-specific-risk"))
      {
        _LSRAttrCriterion = AttrCriterion.loadFromXML((Element)xmlChild);
        _LSR=true;
      }
      else if (xmlChildName.equals("post-traitment"))
      {
        String name = ((Element)xmlChild).getAttribute("name");
        String value = ((Element)xmlChild).getAttribute("value");
        // Elements whose value is not "true" (case-insensitive) are skipped without error; the
        // name is checked only after that test.
        if (!name.isEmpty() && !value.isEmpty() && Boolean.parseBoolean(value))
          if(name.equalsIgnoreCase("dormant"))
          {
            _bPostTreatmentDormant=true;
          }
          else if(name.equalsIgnoreCase("at-risk"))
          {
            _bPostTreatmentAtRisk=true;
            missionTime = ((Element)xmlChild).getAttribute("mission-time");
            try
            {
              _specificTimeSec=Double.parseDouble(missionTime);
            }
            catch (NumberFormatException nfe)
            {
              throw new SAXException(nfe);
            }
          }
          else
          {
            throw new SAXException("Unknown 'name' attribute for element 'post-traitment'");
          }
      }
    }
  }

  /**
   * Created on first use and then shared by every instance and later call.
   */
  private static DocumentBuilderFactory _dbf     = null;

  /**
   * Accepts either an "ftc" root with exactly one ftc.parameters child or an ftc.parameters root;
   * any other root is an IOException. Other exceptions, such as SAXException, are logged and
   * rethrown as an IOException holding the class name and message ("<null>" when there is none).
   */
  public void loadFromXML(InputStream inputStream)//
                                        throws IOException
  {
    if (_dbf == null)
    {
      _dbf = DocumentBuilderFactory.newInstance();
      _dbf.setValidating(false);
      _dbf.setIgnoringComments(true);
      _dbf.setIgnoringElementContentWhitespace(true);
      _dbf.setCoalescing(false);
      // Entity references are expanded, but the features below turn off external general and
      // parameter entities and external DTD loading. If a feature cannot be set, the failure is
      // only logged and the factory is used anyway.
      _dbf.setExpandEntityReferences(true);
      // Do not resolve external entities or external DTDs
      try
      {
        _dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        _dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        _dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      }
      catch (ParserConfigurationException pce)
      {
        _LOG.log(Level.WARNING, "Cannot configure XML parser features", pce);
      }
      _dbf.setXIncludeAware(false);
    }
    try
    {
      DocumentBuilder db = _dbf.newDocumentBuilder();
      // Parse file
      Document doc = db.parse(inputStream);
      Element root = doc.getDocumentElement();
      if (root.getNodeName().equals("ftc"))
      {
        NodeList childs = root.getChildNodes();
        Element xmlParam = null;
        for (int i = 0; i < childs.getLength(); i++)
        {
          Node xmlChild = childs.item(i);
          String xmlChildName = xmlChild.getNodeName();
          if (xmlChildName.equals("ftc.parameters")
              && xmlChild instanceof Element)
          {
            // A second ftc.parameters child is rejected rather than letting the last one win.
            if (xmlParam != null)
            {
              throw new SAXException("Only one element 'ftc.parameters'");
            }
            xmlParam = (Element) xmlChild;
          }
        }
        if (xmlParam !=null)
        {
          loadFromXML(xmlParam);
          return;
        }
        throw new SAXException("Must have one element 'ftc.parameters'");
      }
      if (root.getNodeName().equals("ftc.parameters"))
      {
        loadFromXML(root);
      }
      else
      {
        throw new IOException(ResMsgCore.msgFormat("FILE_ERROR_OPEN_XML_ROOT",
                                                   "ftc"));
      }
    }
    catch (IOException ioe)
    {
      throw ioe;
    }
    catch (Exception e)
    {
      _LOG.log(Level.WARNING, "Exception during read file parameters", e);
      StringBuffer sb = new StringBuffer(32);
      sb.append(e.getClass().getName());
      sb.append(" : ");
      String mess = e.getMessage();
      if (mess == null)
      {
        sb.append("<null>");
      }
      else
      {
        sb.append(mess);
      }
      throw new IOException(sb.toString());
    }
  }

  /**
   * Pushes every setting into the panel and prefers the separated h/min/s forms when they are set.
   * updateCtrls is called last, once every value is in place.
   */
  public void copyToCtrl(DlgPanelComputeStd panel)
  {
    panel.setEngineBDDConfig(_engineBDDConfig);
    panel.setMemory(_memory);
    panel.setLimitOrder(_limitOrder);
    panel.setTypeProbability(_prTypeDefault, _prType);
    if (_missionTimeSeparated == null)
    {
      panel.setMissionTime(_missionTimeSec);
    }
    else
    {
      panel.setMissionTimeSeparated(_missionTimeSeparated);
    }
    panel.setPostTreatmentDormant(_bPostTreatmentDormant);
    panel.setPostTreatmentAtRisk(_bPostTreatmentAtRisk);
    if (_specificTimeSeparated == null)
    {
      panel.setSpecificTime(_specificTimeSec);
    }
    else
    {
      panel.setSpecificTimeSeparated(_specificTimeSeparated);
    }
    panel.setRefCompute(_bRefComputeSelect, _bRefComputeEnable);
    panel.setRefIgnore(_bRefIgnoreSelect, _bRefIgnoreEnable);
    panel.configureLSR(_LSR,_LSRAttrCriterion);
    panel.updateCtrls();
  }

  /**
   * A null from the panel leaves the matching field unchanged. The reference Select flags are
   * always read back, but the Enable flags and separated times are not.
   */
  public void copyFromCtrl(DlgPanelComputeStd panel)
  {
    if (panel.getMemory() != null)
    {
      _memory = panel.getMemory();
    }
    Integer order = panel.getLimitOrder();
    // Zero is ignored as well as null: with a current order of 4, a panel value of 0 keeps 4 while
    // -1 replaces it.
    if (order != null && order != 0)
    {
      _limitOrder = panel.getLimitOrder();
    }
    if (panel.getTypeProbability() != null)
    {
      _prType = panel.getTypeProbability();
    }
    if (panel.getMissionTime() != null)
    {
      _missionTimeSec = panel.getMissionTime();
    }
    if(panel.isPostTreatmentDormant()!= null)
    {
      _bPostTreatmentDormant=panel.isPostTreatmentDormant();
    }
    if(panel.isPostTreatmentAtRisk()!= null)
    {
      _bPostTreatmentAtRisk=panel.isPostTreatmentAtRisk();
    }
    if (panel.getSpecificTime() != null)
    {
      _specificTimeSec = panel.getSpecificTime();
    }
    _bRefComputeSelect = panel.isRefCompute();
    _bRefIgnoreSelect = panel.isRefComputeIgnore();
    // Turning LSR off drops the criterion, while turning it on with no criterion in the panel
    // keeps the old one.
    if (panel.isWithLSR()!=null)
    {
      _LSR=panel.isWithLSR();
      if (_LSR && panel.getLSRAttributeCriterium()!=null)
      {
        _LSRAttrCriterion=panel.getLSRAttributeCriterium();
      }
      else if (!_LSR)
      {
        _LSRAttrCriterion=null;
      }      
    }
  }

  /**
   * Subclasses build the panel that copyToCtrl and copyFromCtrl work on.
   */
  public abstract DlgPanelComputeStd createPanel(BooleanStore store, Plugable plugable);

  protected abstract String getTitle();

  //=============================================================================
  //
  // Class: DlgParametersCompute
  //
  //=============================================================================
  static class DlgParametersCompute
        extends JDialogCecilia
  {

    /**
     * The panel fills the centre of the dialog and the button panel goes at the bottom; the
     * dialog's parameter check is left to the panel.
     */
    DlgPanelComputeStd _options;

    DlgParametersCompute(Window owner, String title, DlgPanelComputeStd options)
    {
      super(owner, title, true);
      _options = options;
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(_options, BorderLayout.CENTER);
      getContentPane().add(createButPanel(true), BorderLayout.SOUTH);
      init();
    }

    @Override
    protected boolean verifyParameters()
    {
      return _options.verifyParameters();
    }

  }

  /**
   * The panel gets the store's attributes and is created before copyToCtrl fills it. Only when
   * getResult reports true are the edits copied back and true returned; otherwise this object is
   * unchanged.
   */
  public boolean displayDialog(BooleanStore store, Plugable plugable)
  {
    DlgPanelComputeStd panel = createPanel(store, plugable);
    panel.configureAttrs(store.getAttributes());
    panel.create();
    copyToCtrl(panel);
    
    Window owner = plugable.getWindow();
    DlgParametersCompute dlg = new DlgParametersCompute(owner, getTitle(), panel);
    dlg.pack();
    dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(owner));
    dlg.setVisible(true);
    if (dlg.getResult())
    {
      copyFromCtrl(panel);
      return true;
    }
    return false;
  }

  /**
   * Emits script commands for the root node's engine name in one of three cases. With a result
   * path, a non-negative mission time and a type other than NONE, it adds a probability command.
   * Otherwise it only builds the truncated or the full diagram. Each case ends with a display of
   * good-ZQC products to pathResult.
   */
  @Override
  public void generateComputeScript(Appendable output, BooleanNode rootNode, //
                                    boolean forAralia, //
                                    String pathResult, //
                                    Iterator<BooleanNode> iterNodes) //
                                                      throws IOException
  {
    String root = rootNode.getEngineName();
    if (pathResult != null && _missionTimeSec >= 0 && _prType!=TypeProbability.NONE)
    {
      // Example: limit 3, BDD type, forAralia false and root R give "compute PBDD truncated 3 to
      // pseudo-BDD R", then the ZQC line, then "compute back from good-ZQC to good-BDD R", then
      // "compute Pr from good-BDD R" redirected to the quoted path.
      if (_limitOrder > 0)
      {
        if (forAralia)
      	  output.append("option set clear-useless-computations on;\n");
        output.append("compute ").append(forAralia ? "p-BDD" : "PBDD") //
              .append(" truncated ").append(Integer.toString(_limitOrder)) //
              .append(" to pseudo-BDD ").append(root).append(";\n");
        output.append("compute ZQC from pseudo-BDD to good-ZQC ").append(root).append(";\n");
        // The BDD type takes its probability from good-BDD, so on the truncated path the ZQC
        // result is first brought back into good-BDD.
        if (_prType == TypeProbability.BDD)
        {
          output.append("compute back from good-ZQC to good-BDD ").append(root).append(";\n");
          output.append("compute Pr from good-BDD ").append(root).append(" > \"");
        }
        else
        {
          output.append("compute Pr from good-ZQC ").append(root).append(" > \"");
        }
      }
      else
      {
        output.append("compute BDD to good-BDD ").append(root).append(";\n");
        output.append("compute ZQC from good-BDD to good-ZQC ").append(root).append(";\n");
        if (_prType == TypeProbability.BDD)
        {
          output.append("compute Pr from good-BDD ").append(root).append(" > \"");
        }
        else
        {
          output.append("compute Pr from good-ZQC ").append(root).append(" > \"");
        }
      }
      output.append(pathResult);
      output.append("\";\n");
    }
    else if (_limitOrder > 0)
    {
      if (forAralia)
        output.append("option set clear-useless-computations on;\n");
      output.append("compute ").append(forAralia ? "p-BDD" : "PBDD") //
            .append(" truncated ").append(Integer.toString(_limitOrder)) //
            .append(" to pseudo-BDD ").append(root).append(";\n");
      output.append("compute ZQC from pseudo-BDD to good-ZQC ").append(root).append(";\n");
    }
    else
    {
      output.append("compute BDD to good-BDD ").append(root).append(";\n");
      output.append("compute ZQC from good-BDD to good-ZQC ").append(root).append(";\n");
    }
    // Runs in all three cases and uses ">>" where the probability line uses ">".
    output.append("display products good-ZQC ").append(root).append(" >> \"");
    output.append(pathResult);
    output.append("\";\n");
  }

}
// EOF
