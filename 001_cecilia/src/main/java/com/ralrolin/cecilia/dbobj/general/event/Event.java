package com.ralrolin.cecilia.dbobj.general.event;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.attrib.io.DBAttributesHandlerXml;
import com.ralrolin.cecilia.dbobj.general.law.FctParamSelect;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamValue;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareUtils;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * General definition of distributable events.
 * <p/>
 * <ul>
 * <li> If a model law (FRB) is set, the law of the event is the law of this DBModelLaw.
 * <li> Else the event has its own occurrence law.
 * </ul>
 * An event can also carry an inspected or inflight tested modifier (DELAY parameter)
 * and attribute values.
 */
public abstract class Event
{
	// ----------
	// Constants:
	// ----------
	
	/** Period value used simulate a infinite period. */
	public static final float MAX_PERIODICITY_VAUE = 987654340.0f;
	
	/**
	 * Type of deterministic distributed event.
	 * Specify the distributed event inspected by an Inspection Interval.
	 * The interval is a delay parameter.
	 * @see #PROP_EVENT_MODIFIER_TYPE
	 */
	public static final String EVENT_MODIFIER_INSPECTED = "inspected";
	
	/**
	 * Type of deterministic distributed event.
	 * Specify the distributed event as inflight tested.
	 * The value is a delay parameter.
	 * @see #PROP_EVENT_MODIFIER_TYPE
	 */
	public static final String EVENT_MODIFIER_EXPOSED = "exposed";
	
	
	/**
	 * Type of deterministic distributed event.
	 * It can have two values {@link #EVENT_MODIFIER_INSPECTED} or {@link #EVENT_MODIFIER_EXPOSED}.
	 * In both cases, the object must be a parameter DELAY.
	 * If not defined, the type is {@link #EVENT_MODIFIER_INSPECTED}.
	 * @see #PROP_EVENT_MODIFIER_VALUE
	 */
	public static final String PROP_EVENT_MODIFIER_TYPE = "cecilia.event.DistribModifierType";
	
	
	/**
	 * Value of deterministic modifier of distribute event.
	 * For the inspected type, it is {@link #MAX_PERIODICITY_VAUE} if property is not defined.
	 * @see #PROP_EVENT_MODIFIER_TYPE
	 */
	public static final String PROP_EVENT_MODIFIER_VALUE = "cecilia.event.DistribModifierValue";
	
	
	/**
	 * System property name; no code in this class reads it.
	 */
	public static final String PROP_EVENT_ATTRIBUTE_WRITE51 = "cecilia.event.WriteAttributeCecilia51";
	
	
	// ------
	// Fields:
	// ------

	/** Java logger. */
	private static Logger _LOG = Logger.getLogger(Event.class.getPackage().getName());
	
	/** Own occurrence law of event. Used by getLaw() only if no model law is set. */
	private Law _law = null;
	
	/** Inspected modifier of this event. */
	private Param _inspected = null;
	
	/** Inflight tested modifier of this event. */
	private Param _inflight_tested = null;
	
	/** Model law (FRB) giving the law of this event, if not null. */
	private DBModelLaw _dbModelLaw = null;
	
	/** Attribute values of event, keyed by attribute. */
	private Map<DBAttrib,DBAttrib.Value> _attributes = new LinkedHashMap<DBAttrib, DBAttrib.Value>();  
	
	/** Used only the first time when default attribute is not recognized. */
	private static boolean __LOG_FFT1398_ATTR_UNKNOWN = true;
	
	/**
	 * Seeds a new event from JVM system properties: one default attribute value and, by default,
	 * an inspected DELAY modifier of MAX_PERIODICITY_VAUE. Read again on every call; nothing is
	 * cached except the one-shot warning flag.
	 */
	public void initialise(CeciliaAppl appl)
	{
		// Default Attribute:
		String defaultAttribute = System.getProperty("cecilia.attribute.DefaultName");
		if(defaultAttribute != null)
		{
			defaultAttribute = defaultAttribute.trim();
			if(defaultAttribute.length() != 0)
			{
				DBAttrib dbAttrib = null;
				DBFolder dbFolder = appl.getDAOFactory().createFolderDAO().findFolder("ATTRIBUTES", defaultAttribute);
				if(dbFolder != null)
				{
					DBWrap dbWrap = appl.getDAOFactory().findOrCreateWrap(dbFolder);
					if(dbWrap != null)
					{
						dbAttrib = (DBAttrib) dbWrap;
					}
				}
				
				if(dbAttrib == null)
				{
					// The flag is static and shared by both warnings, so only the first problem of
					// either kind is logged for the whole JVM; later events fail silently.
					if(__LOG_FFT1398_ATTR_UNKNOWN)
					{
						_LOG.warning("Default attribute '"+defaultAttribute+"' is unknown in current database.");
						__LOG_FFT1398_ATTR_UNKNOWN = false;
					}
				}
				else
				{
					String defaultValue = System.getProperty("cecilia.attribute.DefaultValue");
					if(defaultValue != null)
					{
						defaultValue = defaultValue.trim();
						if(defaultValue.length() != 0)
						{
							DBAttrib.Value dbValue = dbAttrib.createInstance(defaultValue);
							if(dbValue == null)
							{
								if(__LOG_FFT1398_ATTR_UNKNOWN)
								{
									_LOG.warning("Default value '"+defaultValue+"' is no compatible with default attribute '"+defaultAttribute+"'.");
									__LOG_FFT1398_ATTR_UNKNOWN = false;
								}
							}
							else
							{
								addAttribute(dbValue);
							}
						}
					}
				}
			}
		}
		
		// Deterministic distributed event.
		String defaultModifier = System.getProperty(PROP_EVENT_MODIFIER_TYPE, EVENT_MODIFIER_INSPECTED);
		// getProperty with a default never returns null here, so this test always passes.
		if(defaultModifier != null) // Always not null
		{
			defaultModifier = defaultModifier.trim();
			if(EVENT_MODIFIER_INSPECTED.equalsIgnoreCase(defaultModifier))
			{
				double value = Double.NaN;
				try
				{
					// With no value property, the text is Float.toString(987654340.0f), which
					// parses back to the same float value as a double, giving an effectively
					// infinite inspection interval.
					String defaultValue = System.getProperty(PROP_EVENT_MODIFIER_VALUE, Float.toString(MAX_PERIODICITY_VAUE));
					// A value that does not parse leaves NaN, and NaN means no modifier is set.
					value = Double.parseDouble(defaultValue);
				}
				catch(Exception ex)
				{
				}
				
				if(!Double.isNaN(value))
				{
					// setInspected refuses the modifier if a law is already set and not
					// inspection-compatible; its return value is not checked here.
					setInspected(new ParamValue(TypeParam.DELAY, value));
				}
			}
			else if(EVENT_MODIFIER_EXPOSED.equalsIgnoreCase(defaultModifier))
			{
				double value = Double.NaN;
				try
				{
					// Unlike the inspected case there is no default value: a missing property
					// makes parseDouble throw, so no inflight tested modifier is set.
					String defaultValue = System.getProperty(PROP_EVENT_MODIFIER_VALUE);
					value = Double.parseDouble(defaultValue);
				}
				catch(Exception ex)
				{
				}
				
				if(!Double.isNaN(value))
				{
					setInflightTested(new ParamValue(TypeParam.DELAY, value));
				}
			}
		}
	}
	
	/** Get the label of event. */
	abstract public String getLabel();
	abstract public void setLabel(String label);
	
	/** 
	 * Allow initialising an event with the content of another.
	 * @param src 	event to copy in this event.
	 */
	protected void copy(Event src)
	{
		// The model law must be set before the occurrence law and the modifiers. Clearing a model
		// law with setModelLaw(null) copies its law into _law, and the setters that follow
		// overwrite that copy.
		DBModelLaw modelLaw = src.getModelLaw();
		if(modelLaw != null)
		{ 
			setModelLaw(src.getModelLaw());
		}
		else
		{
			setModelLaw(null);
			setOccurrence(null);
		}
		
		// Laws and modifiers are deep-copied through getCopy, but attribute values are reused as
		// given by setAttributes.
		if(src.getOccurrence() != null) setOccurrence(src.getOccurrence().getCopy());  
		else setOccurrence(null);
		
		if(src.getInspected() != null) setInspected(src.getInspected().getCopy());
		else setInspected(null);
		
		if(src.getInflightTested() != null) setInflightTested(src.getInflightTested().getCopy());
		else setInflightTested(null);
		
		setAttributes(src.getAttributes());
	}

	/** Get the own occurrence law of event. */
	public Law getOccurrence() { return _law; }

	/** Set the occurrence law of event.
	 *  @return false if the law is not compatible with inspection and an inspected or inflight tested modifier was removed.  
	 */
	public boolean setOccurrence(Law law) 
	{ 
		// Assigned before the compatibility check, so an incompatible law is always stored. Only a
		// modifier is dropped, never the law.
		_law = law;
		
		if(_law == null) return true;
		
		// At most one modifier is removed per call. When both are set, only the inspected one is
		// cleared, and false is returned at once.
		if(law.getManager().isInspectedCompatible(law)) return true;
		
		if(isInspected())
		{
			_inspected = null;
			return false;
		}
		
		if(isInflightTested())
		{
			_inflight_tested = null;
			return false;
		}
		
		return true; 
	}
	
	/** Get the inspected modifier of event. */
	public Param getInspected() { return _inspected; }
	
	/** Test if an inspected modifier is declared on event. */
	public boolean isInspected() { return _inspected != null; }

	/** 
	 * Set the inspected modifier of event.
	 *  @return false if the law of event is not compatible with inspection.
	 */
	public boolean setInspected(Param value) 
	{ 
		if(value != null)
		{ 
			// Checks the effective law from getLaw, so a model law takes precedence over the own
			// law. A null value is always accepted, which clears the modifier.
			Law law = getLaw();
			if(law != null && !law.getManager().isInspectedCompatible(law)) return false;
		}
		
		_inspected = value; 
		
		return true;
	}
	
	/** Get the inflight tested modifier of event. */
	public Param getInflightTested() { return _inflight_tested; }
	
	/** Test if an inflight tested modifier is declared on event. */
	public boolean isInflightTested() { return _inflight_tested != null; }

	/** 
	 * Set the inflight tested modifier of event. 
	 *  @return false if the law of event is not compatible with inspection.
	 */
	public boolean setInflightTested(Param value) 
	{ 
		if(value != null)
		{ 
			Law law = getLaw();
			if(law != null && !law.getManager().isInspectedCompatible(law)) return false;
		}
		
		_inflight_tested = value; 
		
		return true;
	}
	
	/** Get the FRB model law of this event. */
	public DBModelLaw getModelLaw() { return _dbModelLaw; }
	
	/** 
	 * Set the FRB model law of this event. 
	 * When the model law is removed, a copy of its law becomes the own occurrence law.
	 * @return false if the new model law is not compatible with inspection and a modifier was removed.
	 */
	public boolean setModelLaw(DBModelLaw dbModelLaw) 
	{ 
		// Removing a model law keeps its law as a static copy in _law, so the event still has a
		// law. Setting a new model law leaves _law as it is but hidden by getLaw.
		if((dbModelLaw == null) && (_dbModelLaw != null))
		{
			_law = _dbModelLaw.getLaw().getCopy();
		}
		
		_dbModelLaw = dbModelLaw;
		
		if(_dbModelLaw != null)
		{
			Law law = _dbModelLaw.getLaw();
			// Same rule as setOccurrence: an incompatible model law clears at most one modifier,
			// the inspected one first.
			if(law.getManager().isInspectedCompatible(law)) return true;
			
			if(isInspected())
			{
				_inspected = null;
				return false;
			}
			
			if(isInflightTested())
			{
				_inflight_tested = null;
				return false;
			}
		}
		
		return true;
	}

	/** Recover all parameters of occurrence law, inspected law, inflight tested law of this object. */
	public Set<Param> recupParams(Set<Param> result,FctParamSelect fctSelect)
	{ 
		// Uses the effective law, so an own _law hidden by a model law adds no parameters.
		Law law = getLaw();
		if(law != null) law.recupParams(result,fctSelect);
		if(_inspected != null) _inspected.recupParams(result,fctSelect);
		if(_inflight_tested != null) _inflight_tested.recupParams(result,fctSelect);
		
		return result;
	}
	
	/** Get the law of the model law if set, else the own occurrence law. */
	public Law getLaw()
	{ 
		DBModelLaw dbModelLaw = getModelLaw();
		if(dbModelLaw != null)
		{
			return dbModelLaw.getLaw();
		}
		
		return _law;
	}

	/**
	 * Provide attributes of event.
	 * It is empty if event has no attribute. 
	 * @see #setAttributes(Collection)
	 */
	public Collection<DBAttrib.Value> getAttributes() { return _attributes.values(); }

		
	/** 
	 * Replace the attributes of event.
	 * @see #getAttributes()
	 */
	public void setAttributes(Collection<DBAttrib.Value> attributes) 
	{
		// Values with equal keys collapse, so the last one in the collection wins. A null
		// collection throws NullPointerException.
		_attributes.clear();

		for(DBAttrib.Value value : attributes)
		{
			_attributes.put(value.getKey(), value);
		}
	}
	
	/** 
	 * Get instance of attribute if event has a value for this attribute. 
	 * Returns NULL if event has no value for this attribute.
	 */
	public DBAttrib.Value getAttribute(DBAttrib dbAttrib) 
	{
		if(dbAttrib == null) throw new NullPointerException();
		return _attributes.get(dbAttrib);
	}
	
	/** 
	 * Add an attribute of event.
	 * Automatic replace the old attribute instance by the passed one.
	 */
	public void addAttribute(DBAttrib.Value dbAttrValue) 
	{
		if(dbAttrValue == null) throw new NullPointerException();
		_attributes.put(dbAttrValue.getKey(), dbAttrValue);
	}
	
	/** Delete an attribute of event. */
	public void delAttribute(DBAttrib.Value dbAttrValue) 
	{
		if(dbAttrValue == null) throw new NullPointerException();
		_attributes.remove(dbAttrValue.getKey());
	}
	
	/** Returns the number of attribute defined on event. */
	public int getAttributeCount() { return _attributes.size(); }
	
	/** Delete all attributes declared on event. */
	public void removeAllAttributes()
	{
		// Same effect as clear(); the size test only skips a no-op call.
		if(_attributes.size() != 0) _attributes.clear();
	}
	
	/** Clear occurrence law, inspected and inflight tested modifiers and attributes. */
	public void clearProperties()
	{
		// The model law is kept, so getLaw may still return a law after this.
		_law            = null;
		_inspected      = null;
		_inflight_tested = null;
		
		if(_attributes.size() != 0) _attributes.clear();
	}
	
	/** Compare properties of two events: inspected, inflight tested, occurrence law and attributes. */
	public boolean compareProperties(Event event) 
	{
		if(event == null) throw new NullPointerException();
		
		if(!compareInspected(event)) return false;
		
		if(!compareInflightTested(event)) return false;
		
		// Compares only the own occurrence law, not the model law, so two events with different
		// model laws can still compare equal.
		if(!compareOccurence(event)) return false;
		
		// Equal size plus every key of this event found in the other means both hold the same key
		// set.
		if(_attributes.size() != event.getAttributeCount()) return false;
		
		for(DBAttrib keyAttrib : _attributes.keySet())
		{
			DBAttrib.Value otherValue = event.getAttribute(keyAttrib);
			if(otherValue == null) return false;
			// Values are compared with compareTo, where 0 means equal, and not with equals.
			if(otherValue.compareTo(_attributes.get(keyAttrib)) != 0) return false;
		}
		
		return true;
	}
	
	/** Compare the occurence law of two events. */
	public boolean compareOccurence(Event event)
	{
		Law otherLaw = event.getOccurrence();
	    if(_law == null)
		{
	    	return otherLaw == null;
		}
	    else if (otherLaw == null)
	    {
	    	// Reached only when _law is not null, so this always returns false.
	    	return _law == null;	
	    }
	    return _law.equals(otherLaw);
	}

	/** Compare the inspected law of two events. */
	public boolean compareInspected(Event event) 
	{
        Param otherParam = event.getInspected();
        if(_inspected == null)
        {
            return otherParam == null;
        }
        else if (otherParam == null)
        {
            // Always false here, since _inspected is not null on this branch.
            return _inspected == null;
        }
		return _inspected.equals(otherParam); 
	}
	
	/** Compare the inflight tested law of two events. */
	public boolean compareInflightTested(Event event) 
	{
		Param otherParam = event.getInflightTested();
	    if(_inflight_tested == null)
		{
	    	return otherParam == null;
		}
	    else if (otherParam == null)
	    {
	    	// Always false here, since _inflight_tested is not null on this branch.
	    	return _inflight_tested == null;
	    }
	    return _inflight_tested.equals(otherParam);
	}
	
	/** 
	 * Get the display of attributes, separated by "; ".
	 * When no attribute, the String is empty.
	 */
	public String getAttributesAsDisplayedString()
	{
		StringBuilder buf = new StringBuilder();
		
		Iterator<DBAttrib.Value> iterAttrib = _attributes.values().iterator();
		while(iterAttrib.hasNext())
		{
			DBAttrib.Value dbValue = iterAttrib.next();
			dbValue.appendDisplay(buf);
			
			if(iterAttrib.hasNext())
			{
				buf.append("; ");
			}
		}
		
		return buf.toString();
	}
	
	/**
	 * Writes the child elements of an event in this order: label, frb, law, inspected, inflight,
	 * attributes. Each nested level adds two spaces of indentation. The own law is written even
	 * when a model law also exists.
	 */
	protected void toXML_Content(Appendable out, String indent0, String comment, boolean withID) throws IOException
	{
		String indent1 = indent0 + "  ";
		String indent2 = indent1 + "  ";
		
		// The comment text is written under a label element, escaped through appendXML.
		if((comment != null) && !comment.isEmpty())
		{
			out.append(indent1).append("<").append("label").append(">");
			DBObjectXmlUtility.appendXML(out, comment);
			out.append("</").append("label").append(">\n"); 
		}
		
		if((_dbModelLaw != null) && (_dbModelLaw.getDBFolder() != null))
		{
			out.append(indent1);
			DBObjectXmlUtility.writeDBFolder(out, _dbModelLaw.getDBFolder(), "frb");
		}
		
		if(_law != null)
		{
			_law.toXML("law", out, indent1, withID);
		}
		
		if(_inspected != null)
		{
			out.append(indent1).append("<").append("inspected").append(">\n");
			
			_inspected.toXML(out, indent2, withID);
			
			out.append(indent1).append("</").append("inspected").append(">\n");
		}

		if(_inflight_tested != null)
		{
			out.append(indent1).append("<").append("inflight").append(">\n");
			
			_inflight_tested.toXML(out, indent2, withID);
			
			out.append(indent1).append("</").append("inflight").append(">\n");
		}
		
		if( ! _attributes.isEmpty())
		{
			DBAttributesHandlerXml.writeAttributes(out, 
			                                        _attributes.values(), 
			                                        indent1);
		}
	}
	
	/** 
	 * Add the relations of this event: model law, laws, parameters and attributes.
	 */
	public void addRelation(DBFolder dbSrcFolder,String typeSrcRelation,Set<DBRelation> relations)
	{
		// A model law without a database folder has no relation target, so it is skipped here just
		// as in toXML_Content.
		if((_dbModelLaw != null) && (_dbModelLaw.getDBFolder() != null))
		{
			relations.add(new DBRelation(dbSrcFolder,typeSrcRelation,_dbModelLaw.getDBFolder(),"LAW_MODEL"));
		}
		
		if(_law != null)
		{
			_law.addRelation(dbSrcFolder,typeSrcRelation,relations);
		}
		
		if(_inspected != null)
		{
			_inspected.addRelation(dbSrcFolder,typeSrcRelation,relations);		
		}

		if(_inflight_tested != null)
		{
			_inflight_tested.addRelation(dbSrcFolder,typeSrcRelation,relations);
		}
		
		for(DBAttrib.Value attribValue:getAttributes())
		{
			relations.add(new DBRelation(dbSrcFolder,typeSrcRelation,attribValue.getKey().getDBFolder(),"ATTRIBUTE"));
		}
	}
	
	/** 
	 * Update the model law, occurrence law, modifiers and attribute values of event.
	 * If the model law is not found anymore, a copy of its law becomes the own occurrence law.
	 * Modifiers that are not of type DELAY are replaced by their evaluated value.
	 * @param cecFactory	global resource accessor
	 * @param logMng		receives the update logs
	 * @param name			used for log, name of event
	 */
	public void update(CECFactory cecFactory,DBLogs.DBLogsManager logMng,String name)
	{
		if((_dbModelLaw != null) && (_dbModelLaw.getDBFolder() != null))
		{
			// Looks the model law up again in the current database. A null result means it no
			// longer exists.
			DBWrap dbWrap = DBWrap.createOrFind(cecFactory, _dbModelLaw.getDBFolder(), logMng, DBModelLaw.class);
			if(dbWrap == null) 
			{
				// Takes a copy of the stale model law's law before the reference is dropped, so
				// the event keeps the same law.
				_law = _dbModelLaw.getLaw().getCopy(); // Copy: it is static copy.
			}
			// Assigned even when dbWrap is null, which clears the model law. This must come after
			// the copy above.
			_dbModelLaw = (DBModelLaw) dbWrap;
		}

		if(_law != null)
		{
			// Runs after the model-law step, so a law copied in just before is also updated.
			_law = _law.update(cecFactory, logMng, name);
		}
		
		if(_inspected != null) 
		{
			Param param = _inspected.update(cecFactory, logMng, name);
			// A modifier must be of type DELAY. Any other type is logged, then replaced by a DELAY
			// value equal to the evaluated old parameter. For example, a parameter that evaluates
			// to 100 becomes DELAY 100.
			if((param != null) && (param.getType() != TypeParam.DELAY))
			{
				logMng.addLog(DBLogs.DBLevel.WARNING, name+" - "+ResMsgCore.msgFormat("PAR_ERR_TYPE_MODIFIER_FRM",
						ResMsgVoc.getString("VOC_INSPECTED"), 
						TypeParam.DELAY.getLabel(), 
						param.toString()));
				param = new ParamValue(TypeParam.DELAY, cecFactory.getLawManager().evaluate(_inspected)); 
			}
			
			// A null result from update removes the inspected modifier.
			_inspected = param;
		}

		if(_inflight_tested != null)
		{
			Param param = _inflight_tested.update(cecFactory, logMng, name);
			if((param != null) && (param.getType() != TypeParam.DELAY))
			{
				logMng.addLog(DBLogs.DBLevel.WARNING, name+" - "+ResMsgCore.msgFormat("PAR_ERR_TYPE_MODIFIER_FRM",
						            ResMsgVoc.getString("VOC_INFLIGHT_TESTED"), 
						            TypeParam.DELAY.getLabel(), 
						            param.toString()));
                param = new ParamValue(TypeParam.DELAY, cecFactory.getLawManager().evaluate(_inflight_tested)); 
			}
			// A null result from update removes the inflight tested modifier.
			_inflight_tested = param;
		}
		
		Collection<DBAttrib.Value> updateAttrib = getAttributes();
		if( ! updateAttrib.isEmpty())
		{
			// The live values view is read here before setAttributes clears the map. This is sound
			// only if DBAttrib.update returns a separate collection.
			updateAttrib = DBAttrib.update(updateAttrib, cecFactory, logMng, name);
			setAttributes(updateAttrib);
		}
	}
	
	/**
	 * Provide a very easy comparison string. It is used
	 * to display comparison on compare wizard.
	 */
	public String getAbstract()
	{
		// Order of parts: model law reference, effective law, inspected, inflight tested, then the
		// attributes. The attribute text is appended without a label.
		StringBuilder sb = new StringBuilder();
		
		if(getModelLaw() != null)
		{
			sb.append(CompareUtils.getTextForCompare(ResMsgVoc.getString("VOC_FRB"), getModelLaw().getRefPath()));
		}
		
		if(getLaw() != null)
		{
			sb.append(CompareUtils.getTextForCompare(ResMsgVoc.getString("VOC_LAW"), getLaw().toString()));	
		}
		
		if(isInspected())
		{
			sb.append(CompareUtils.getTextForCompare(ResMsgVoc.getString("VOC_INSPECTED"), getInspected().getFieldsCompare()));
		}
		
		if(isInflightTested())
		{
			sb.append(CompareUtils.getTextForCompare(ResMsgVoc.getString("VOC_INFLIGHT_TESTED"), getInflightTested().getFieldsCompare()));
		}
		
		sb.append(getAttributesAsDisplayedString());
		
		return sb.toString();
	}
}
