/*
 * Holds one entity of an entity definition: its typed attribute values, keyed by attribute
 * definition key, and its relations to other entities. Text values come in through
 * importAttributeValue or setAttributeValue, are converted according to the attribute definition's
 * type, are wrapped in an FmeaValueAttribute and are stored by setAttribute, which moves change
 * listeners and fires _changeNotifier. The constructor either takes a new name from the definition
 * or reserves the number behind an imported name, and release hands that number back. writeXML and
 * toXML serialize the entity as ENTITY, ATTRIBUTE_VALUE and EXTERNAL_REF elements, and update
 * refreshes external reference values from the tables they point to.
 */
package com.ralrolin.cecilia.dbobj.fmea.model;

import com.ralrolin.cecilia.core.Util;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.fmea.DBTableFMEA;
import com.ralrolin.cecilia.dbobj.fmea.io.FmeaBufferedWriter;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

public class FmeaEntity extends FmeaObject implements FmeaSerializable
{
	/**
	 * Locale tag used for numeric imports when the system property below is not set.
	 */
	private static final String PROP_FMEA_NUMBER_LOCALE_DEF = "fr";
	
	/**
	 * System property naming the locale that importAttributeValue uses to parse numbers.
	 */
	public static final String PROP_FMEA_NUMBER_LOCALE = "cecilia.fmea.ImportTextFormatNumberLocale";

	// pour le moment, on utilise referenceID comme clŽ
	private Integer referenceID = null;
	private FmeaEntityDefinition definition = null;
	private Map<String, FmeaAttribute> attributes = new HashMap<String, FmeaAttribute>(); // key on attribute def
	private Map relations = new HashMap(); // key on entity definition, map : key on reference id, value on entity

	/**
	 * Only stored and returned in the code shown here.
	 */
	private FmeaEntity relationOrigin = null;


	//----------------------------------------------------------------------
	// constructor
	//----------------------------------------------------------------------

	public FmeaEntity (FmeaEntityDefinition entityDef, String name)
	{
		// Set once; addRelation and removeRelation use it as the key of the inner relation map.
		referenceID = hashCode();

		// Must be assigned before the naming logic below, which calls the definition in both
		// branches and again in setName.
		definition = entityDef;

		if(name == null)
		{
			// creation d'un nom unique
			name = definition.getNewEntityName();
		}
		else
		{
			// cas de l'import, on reserve le numero associe au nom
			definition.reserveIDFromNameIfNeeded(name);
		}
		// on affecte le nom
		setName(name);
		
	}

	/**
	 * Reads the locale property on every call, so it can be changed between imports; with the
	 * default "fr", the text "12,5" for a Double attribute is stored as 12.5.
	 */
	public boolean importAttributeValue(String key, String value)
	{
		boolean state = true;
		Locale locale = Locale.getDefault();
	    String prop = System.getProperty(PROP_FMEA_NUMBER_LOCALE, PROP_FMEA_NUMBER_LOCALE_DEF);
	    try {
	    // If building the locale throws, nothing is stored and false is returned.
	    locale = new Locale(prop);
	    } catch(Exception e) {state = false;}
	    if(state == false)
	    	return false;
	    else
	    	return setAttributeValue(key, value, locale);
	}
	
	/**
	 * Uses the JVM default locale, so the same text can parse differently here than through
	 * importAttributeValue.
	 */
	public boolean setAttributeValue(String key, String value) {
		return setAttributeValue(key,value,Locale.getDefault());
	}

	/**
	 * Returns false for an unknown key or a failed conversion; in the failed-conversion case the
	 * attribute is still written, with a null value.
	 */
	public boolean setAttributeValue(String key, String value, Locale locale) {
		if (locale == null)
	    {
	      throw new IllegalArgumentException("The parameter 'locale' can not be null.");
	    }
		FmeaAttributeDefinition attrDef = getDefinition().getAttributeDefinition(key);
		if (attrDef == null)
			attrDef = getDefinition().getAttributeDefinitionWithName(key);
		if (attrDef == null)
			return false;
		boolean state = true;
		Object object = null;
		try {
			// An unknown key is retried as an attribute name; if both lookups fail, the method
			// has already returned false above.
			if (attrDef.getType() instanceof FmeaAttributeDefinition.Reference) {
				object = value;
			} else if (attrDef.getType() instanceof FmeaAttributeDefinition.String) {
				object = value;
			} else if (attrDef.getType() instanceof FmeaAttributeDefinition.Double) {
				// The ParsePosition detects a partial parse: with locale "fr", "12,5kg" stops at
				// index 4 of 6, so the value becomes null and false is returned.
				NumberFormat nf = NumberFormat.getInstance(locale);
		        nf.setParseIntegerOnly(false); 
		        java.text.ParsePosition pos = new ParsePosition(0);
		        object = nf.parse(value, pos);
		        // An empty string leaves the index at 0, which equals the length, so a null value
		        // is stored and the result stays true.
		        if (pos.getIndex() < value.length()) {
		        	object = null;
		        	state = false;
		        } else if (object instanceof Long) {
		        	// Whole numbers parse as Long, so "12" becomes Double 12.0 and Double
		        	// attributes always hold a Double.
		        	object = java.lang.Double.valueOf(object.toString());
		        }
			} else if (attrDef.getType() instanceof FmeaAttributeDefinition.Integer) {
				// Integer parsing ignores the locale; "12.5" or "" throws NumberFormatException
				// and is caught below.
				object = java.lang.Integer.valueOf(value);
			} else if (attrDef.getType() instanceof FmeaAttributeDefinition.Enumeration) {
				object = value;
			} else {
				// Any other type is reported as a failure, but a null value is still stored at the
				// end.
				state = false;
			}
		} 
		catch (NumberFormatException e) {
			state = false;
		}
		// Stores under the definition's key, so a value found by attribute name is saved under the
		// key, not under the name passed in.
		setAttributeValue(attrDef.getKey(),object);
		return state;
	}

	//----------------------------------------------------------------------
	// utilitaire
	//----------------------------------------------------------------------

	public void print()
	{
		// Debug dump to standard output.
		String entityName = getName();
		System.out.println(">> name: " + entityName);
		System.out.print(">> attributes: ");
		System.out.println(attributes);
		System.out.print(">> relationships: ");
		System.out.println(relations);
	}

	public void release()
	{
		// Call when discarding the entity so the number reserved for its name can be reused.
		definition.releaseIDFromNameIfNeeded(getName());
	}

	/**
	 * For example, definition "D" and entity "E1" give "D.E1".
	 */
	public static String FormatGlobalName(String definitionName, String entityName)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(definitionName);
		builder.append('.');
		builder.append(entityName);
		
		return builder.toString();
	}

	//----------------------------------------------------------------------
	// modification
	//----------------------------------------------------------------------
    
	public void setAttributeValue(String key, Object value)
	{
		// Goes through setAttribute, so listener wiring and the change notification happen here
		// too.
		setAttribute(key, new FmeaValueAttribute(value));
	}

	public void removeAttribute(String key)
	{
		// The change notification fires even when the key was absent.
		attributes.remove(key);
		//FmeaObjectEntryChangedAction
		_changeNotifier.changed(this);
	}

	public void addRelation (FmeaEntity entity)
	{
		// Relations are grouped by the related entity's definition key, then sorted by reference
		// ID in a TreeMap.
		Map entities = (Map) relations.get(entity.getDefinition().getKey());
		if(entities == null)
		{
			// The assignment inside put both creates the group and keeps it in a local for the put
			// that follows.
			relations.put(entity.getDefinition().getKey(), entities = new TreeMap());
		}
		// Adding the same entity twice just replaces its entry.
		entities.put(entity.getReferenceID() ,entity);
	}

	public void removeRelation(FmeaEntity entity)
	{
		Map entities = (Map) relations.get(entity.getDefinition().getKey());
		if(entities != null)
		{
			entities.remove(entity.getReferenceID());
			// An emptied group is dropped so that no empty group stays in relations after
			// removals.
			if(entities.isEmpty())
			{
				relations.remove(entity.getDefinition().getKey());
			}
		}
	}

	public void removeRelations()
	{
		// Replaces the map instead of clearing it, so a map returned earlier by getRelations keeps
		// its old contents.
		relations = new HashMap();
	}

	public void setRelationOrigin(FmeaEntity entity)
	{
		relationOrigin = entity;
	}

	public FmeaEntity getRelationOrigin()
	{
		return relationOrigin;
	}
	//----------------------------------------------------------------------
	// access
	//----------------------------------------------------------------------

	public FmeaEntityDefinition getDefinition()
	{
		return definition;
	}


	public FmeaAttribute getAttribute(String key)
	{
		return attributes.get(key);
	}

	public void setAttribute(String key, FmeaAttribute attribute)
	{
		// The replaced attribute's listener is detached first so its later changes no longer reach
		// this entity; the new one is then attached and the notifier fires.
		FmeaAttribute oldAttribute = attributes.put(key, attribute);
		if(oldAttribute != null)
		{
			oldAttribute.getChangeNotifier().removeChangeListener(_changeNotifier);
		}
		attribute.getChangeNotifier().addChangeListener(_changeNotifier);
		//FmeaObjectEntryChangedAction
		_changeNotifier.changed(this);
	}

	public Object getAttributeValue(String key)
	{
		FmeaAttribute att = getAttribute(key);
		// Returns null both for a missing attribute and for an attribute whose value is null.
		return att == null ? null : att.getValue();
	}

	public Iterator<Map.Entry<String, FmeaAttribute>> getAttributeIterator()
	{
		// Iterates the live entry set; removing through it skips the change notification that
		// removeAttribute sends.
		return attributes.entrySet().iterator();
	}

	public Map getRelations()
	{
		// Returns the live map, not a copy.
		return relations;
	}

	public void setName(String name)
	{
		//FmeaObjectEntryChangedAction
		_internalAttributes.put("NAME", name);
		// Because the name is also an attribute under the definition's key, renaming fires a
		// change notification through setAttribute.
		setAttributeValue(definition.getKey(), name);
	}

	public Integer getReferenceID()
	{
		return referenceID;
	}

	public String getGlobalName()
	{
		return FormatGlobalName(definition.getKey(), getName());
	}
	
	public Object readXML(Element node) {
		return null;
	}

	public void writeXML(FmeaBufferedWriter w) throws IOException
    {
        w.write("<ENTITY");
        w.write(" NAME=\"");
        w.write(Util.formatStringForXml(getName()));
        w.write("\" DEFINITION=\"");
        w.write(getDefinition().getKey());
        w.writeln("\">");
        // Nested elements are indented by the writer's tab count, which is restored after the
        // attributes.
        w.incTabCount();

        // HashMap iteration order is unspecified, so attribute order in the output can differ
        // between runs.
        for (Iterator itr = attributes.keySet().iterator(); itr.hasNext();)
        {
        	String key = (String) itr.next();
        	FmeaAttribute attribute = attributes.get(key);

            // A null value is written as an empty string, so it reads back the same as "".
            String value = attribute.getValue() == null ? "" : attribute.getValue().toString();
            w.write("<ATTRIBUTE_VALUE ");
            w.write("NAME=\"" + key + "\" ");
            w.writeln("VALUE=\"" + Util.formatStringForXml(value) + "\">");
            if (attribute instanceof FmeaExternalRefAttribute) {
            	FmeaExternalRefAttribute att = (FmeaExternalRefAttribute)attribute;
            	Iterator<ExternalFmeaReference> references = att.getExternalReferences().iterator();
            	while (references.hasNext()) {
            		ExternalFmeaReference ref = references.next();
            		w.write("<EXTERNAL_REF ");
            		w.write("FMEA_ID=\"" + ref.getDBFolder().getID() + "\" ");
            		w.write("FMEA_PATH=\"" + Util.formatStringForXml(ref.getDBFolder().getRefPath()) + "\" ");
            		w.write("FMEA_ENTITY_ID=\"" + Util.formatStringForXml(ref.getFmeaEntId()) + "\" ");
            		w.write("FMEA_ENTITY_NAME=\"" + Util.formatStringForXml(ref.getFmeaEntName()) + "\" ");
            		w.write("FMEA_ENTITY_VALUE=\"" + Util.formatStringForXml(ref.getFmeaEntValue()) + "\" ");
            		w.write("FMEA_ATTRIBUTE_ID=\"" + Util.formatStringForXml(ref.getFmeaAttId()) + "\" ");
            		w.write("FMEA_ATTRIBUTE_NAME=\"" + Util.formatStringForXml(ref.getFmeaAttName()) + "\" ");
            		w.write("FMEA_ATTRIBUTE_VALUE=\"" + ref.getFmeaAttValue() + "\">");
            		w.writeln();
            		for (int i=0; i<ref.getcolumnCount(); i++) {
            			w.write("<EXT_REF_COLUMN ");
                		w.write("ID=\"" + Util.formatStringForXml(ref.getColumnKey(i)) + "\" ");
                		w.write("NAME=\"" + Util.formatStringForXml(ref.getColumnName(i)) + "\" ");
                		w.write("VALUE=\"" + Util.formatStringForXml(ref.getColumnValue(i)) + "\">");
                		w.write("</EXT_REF_COLUMN>");
                		w.writeln();
            		}
            		w.write("</EXTERNAL_REF>");
            		w.writeln();
            	}

            }
            w.writeln("</ATTRIBUTE_VALUE>");
        }

        w.decTabCount();
        w.writeln("</ENTITY>");
    }
	
	 /**
	  * Each nesting level adds two spaces after indent; with indent "  ", ATTRIBUTE_VALUE lines
	  * start with four spaces and EXTERNAL_REF lines with six.
	  */
	 public void toXML(Appendable out, String indent) throws IOException
   {
       out.append(indent).append("<ENTITY");

       DBObjectXmlUtility.appendXML(out.append(" NAME=\""), getName()).append("\"");
       DBObjectXmlUtility.appendXML(out.append(" DEFINITION=\""), getDefinition().getKey()).append("\"");
       out.append(">\n");

       for (Iterator itr = attributes.keySet().iterator(); itr.hasNext();)
       {
           String key = (String) itr.next();
           FmeaAttribute attribute = attributes.get(key);
           String value = attribute.getValue() == null ? "" : attribute.getValue().toString();
           out.append(indent).append("  <ATTRIBUTE_VALUE");
           DBObjectXmlUtility.appendXML(out.append(" NAME=\""), key).append("\"");
           DBObjectXmlUtility.appendXML(out.append(" VALUE=\""), value).append("\"");
           
           // Only external reference attributes get child elements; every other attribute is
           // written as a self-closing element.
           if(attribute instanceof FmeaExternalRefAttribute)
           {
        	   out.append(">\n");
        	   FmeaExternalRefAttribute att = (FmeaExternalRefAttribute)attribute;
           	Iterator<ExternalFmeaReference> references = att.getExternalReferences().iterator();
           	while (references.hasNext()) {
           		ExternalFmeaReference ref = references.next();
           		
           		out.append(indent).append("    <EXTERNAL_REF");
           		out.append(" FMEA_ID=\"" + ref.getDBFolder().getID() + "\"");
           		out.append(" FMEA_PATH=\"" + Util.formatStringForXml(ref.getDBFolder().getRefPath()) + "\"");
           		out.append(" FMEA_ENTITY_ID=\"" + Util.formatStringForXml(ref.getFmeaEntId()) + "\"");
           		out.append(" FMEA_ENTITY_NAME=\"" + Util.formatStringForXml(ref.getFmeaEntName()) + "\"");
           		out.append(" FMEA_ENTITY_VALUE=\"" + Util.formatStringForXml(ref.getFmeaEntValue()) + "\"");
           		out.append(" FMEA_ATTRIBUTE_ID=\"" + Util.formatStringForXml(ref.getFmeaAttId()) + "\"");
           		out.append(" FMEA_ATTRIBUTE_NAME=\"" + Util.formatStringForXml(ref.getFmeaAttName()) + "\"");
           		out.append(" FMEA_ATTRIBUTE_VALUE=\"" + ref.getFmeaAttValue() + "\"");
           		
           		// A reference without columns is closed at once, keeping the output free of empty
           		// elements.
           		if (ref.getcolumnCount() > 0)
           		{
           			out.append(">\n");
           			for (int i=0; i<ref.getcolumnCount(); i++) {
           				out.append(indent).append("      <EXT_REF_COLUMN");
           				out.append(" ID=\"" + Util.formatStringForXml(ref.getColumnKey(i)) + "\"");
           				out.append(" NAME=\"" + Util.formatStringForXml(ref.getColumnName(i)) + "\"");
           				out.append(" VALUE=\"" + Util.formatStringForXml(ref.getColumnValue(i)) + "\"/>\n");
           			}
           			out.append(indent).append("    </EXTERNAL_REF>\n");
           		}
           		else
           		{
           			out.append("/>\n");
           		}
           	}
           	out.append(indent).append("  </ATTRIBUTE_VALUE>\n");
           }
           else
           {
        	   out.append("/>\n");
           }
           
       }

       out.append(indent).append("</ENTITY>\n");
   }
	 
	 /**
	  * Returns true if the stored value of at least one external reference changed.
	  */
	 public boolean update(CECFactory daoFactory, DBLogs.DBLogsManager logMng) {
		 boolean result = false;

		 for (Iterator itr = attributes.keySet().iterator(); itr.hasNext();)
	        {
	        	String key = (String) itr.next();
	        	FmeaAttribute attribute = attributes.get(key);
	        	if (attribute instanceof FmeaExternalRefAttribute) {
	            	FmeaExternalRefAttribute att = (FmeaExternalRefAttribute)attribute;
	            	Collection<ExternalFmeaReference> xFmeaRefs = att.getExternalReferences();
	            	Iterator<ExternalFmeaReference> references = xFmeaRefs.iterator();
	            	boolean change = false;
	            	while (references.hasNext()) {
	            		ExternalFmeaReference ref = references.next();
	            		Object curValue = ref.getFmeaAttValue();
	            		// NaN marks an unresolved link: no folder, no wrap for it, or no value
	            		// found in the referenced table.
	            		double refValue = Double.NaN;
	            		DBWrap dbWrap;
	            		if (ref.getDBFolder() != null) {
	            			dbWrap = daoFactory.findOrCreateWrap(ref.getDBFolder());
				            if(dbWrap != null) {
				            	// The cast assumes that any wrap found for the folder is a
				            	// DBTableFMEA.
				            	DBTableFMEA fmeaTable = (DBTableFMEA)dbWrap;
				            	Double updateValue = fmeaTable.getFMEA().getValueOf(ref.getFmeaEntId(), ref.getFmeaEntName(), ref.getFmeaEntValue(), ref.getFmeaAttId(), ref.getFmeaAttName());
				            	if(updateValue != null)
			            			refValue = updateValue.doubleValue();  		
				            }
	            		}
		            	// An unresolved link is logged as a warning and its value reset to 0.0,
		            	// but this does not count as a change.
		            	if (Double.isNaN(refValue)) {
	            			logMng.addLog(DBLogs.DBLevel.WARNING, "Le lien FMEA n'est plus valide.");
	            			ref.setFmeaAttValue(0.0);
	            		} else if ((curValue != null) && !curValue.equals(refValue)) {
	            			change = true;
		            		ref.setFmeaAttValue(refValue);
		            	}
	            	}
	            	if (change) {
	            		// The references were changed in place, and the same collection is set
	            		// back on the attribute.
	            		att.setExternalReferences(xFmeaRefs);
	            		result = true;
	            	}
	        	}
	        }
		 
		 return result;
	 }
}
