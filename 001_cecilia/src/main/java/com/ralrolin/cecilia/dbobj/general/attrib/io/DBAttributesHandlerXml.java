/*
 * Collects attribute values from an attributes element and writes them back in the same XML shape.
 * Each nested attribute element names a folder that must belong to the ATTRIBUTE family. The
 * factory then finds or creates the wrap for that folder, which is cast to DBAttrib and turns the
 * element's value text into a DBAttrib.Value. An element that fails any step gives a warning and
 * is skipped, so getAttributes holds only values that were built.
 */
package com.ralrolin.cecilia.dbobj.general.attrib.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlConstant;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.io.SAXWrapHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DBAttributesHandlerXml extends SAXWrapHandler implements DBObjectXmlConstant {

	public static final String ELT_ATTRIBUTES = "attributes";
	public static final String ELT_ATTRIBUTE = "attribute";

	/**
	 * Supplies the folder DAO and the wraps that carry each attribute's definition.
	 */
	protected CECFactory _daoFactory;
	String _sourceName;
	Collection<DBAttrib.Value> _attributes = null;

	public DBAttributesHandlerXml(DBLogs.DBLogsManager logMng, Locator locator, CECFactory daoFactory, String sourceName) {
		super(logMng, locator);
		_daoFactory = daoFactory;
		_sourceName = sourceName;
		_attributes = new ArrayList<DBAttrib.Value>();
	}

	public Collection<DBAttrib.Value> getAttributes() {
		return _attributes;
	}

	@Override
	public void startAction(String key, Map<String, String> attrs, boolean startAction) throws SAXException {
		if ( startAction ) {
			if ( ! ELT_ATTRIBUTES.equals(key) ) {
				error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_START", ELT_ATTRIBUTES), getLocator()));
			}
		}
		else {
			if ( ELT_ATTRIBUTE.equals(key) ) {
				// A null folder and a folder of another family both give the same warning and skip
				// the element.
				DBFolder dbFolder = readDBFolder(key, attrs, _daoFactory.createFolderDAO(), "ATTRIBUTES", false);
				if (dbFolder==null) {
					warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER_FAMILY", ELT_ATTRIBUTE, DBFolder.Family.ATTRIBUTE), getLocator()));
				}
				else if (dbFolder.getFamily() != DBFolder.Family.ATTRIBUTE) {
					warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER_FAMILY", ELT_ATTRIBUTE, DBFolder.Family.ATTRIBUTE), getLocator()));
				}
				else {
					String value = attrs.get("value");
					DBWrap dbWrap = _daoFactory.findOrCreateWrap(dbFolder);
					if (dbWrap == null) {
						warning(new SAXParseException(ResMsgObj.msgFormat("MSG_ERR_DBMOD_ATTRIBS_XML_READ", dbFolder.getRefPath(), _sourceName), getLocator()));
					}
					else {
						// createInstance gets the raw text, which is null when the element has no
						// value attribute; a null result means no value could be built from it.
						DBAttrib.Value dbValue = ((DBAttrib)dbWrap).createInstance(value);
						if (dbValue==null) {
							// For a folder path a/b and value 12 the message shows 'a/b' = 12.
							String definition = new StringBuilder(128).append("'").append(dbFolder.getRefPath()).append("' = ").append(value).toString();
							warning(new SAXParseException(ResMsgObj.msgFormat("MSG_ERR_DBMOD_ATTRIBS_XML_VALUE", definition, _sourceName), getLocator()));
						}
						else {
							_attributes.add(dbValue);
						}
					}
				}
			}
			else {
				errorElementUnknown(key);
			}
		}
	}

	@Override
	public boolean endAction(String name, Map<String, String> attrs, String txt) throws SAXParseException {
		return ELT_ATTRIBUTES.equals(name);
	}

	/**
	 * Writes nothing for an empty collection, so no empty attributes element appears. Otherwise
	 * each value becomes a self-closing attribute element indented two spaces past indent. It
	 * carries the folder reference and, when the value is not null, a quoted value attribute
	 * passed through appendXML.
	 */
	public static void writeAttributes(Appendable out, Collection<DBAttrib.Value> attributes, String indent) throws IOException {
		if ( attributes.isEmpty()) {
			return;
		}
		out.append(indent).append("<").append(ELT_ATTRIBUTES).append(">\n");
		for(DBAttrib.Value value:attributes)  {
			out.append(indent).append("  ").append("<").append(ELT_ATTRIBUTE);
			DBObjectXmlUtility.writeDBFolder(out, value.getKey().getDBFolder(), null);
			Object val = value.getValue();
			if ( val!=null) {
				DBObjectXmlUtility.appendXML(out.append(" ").append("value").append("='"), value.getValue().toString()).append("'");
			}
			out.append("/>\n");
		}
		out.append(indent).append("</").append(ELT_ATTRIBUTES).append(">\n");
	}
}
