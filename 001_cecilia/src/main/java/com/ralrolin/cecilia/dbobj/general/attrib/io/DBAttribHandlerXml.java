/*
 * Reads one attribute definition from SAX events: the root cec.attribute element gives the
 * attribute type. When that type is ENUM, each nested attribute.enum element adds one distinct
 * name to a list. startAction checks each element as it opens and reports problems through the
 * inherited error and warning calls with the current locator. getType and getEnums give the result
 * once endAction sees the root element close.
 */
package com.ralrolin.cecilia.dbobj.general.attrib.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlConstant;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrType;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.io.SAXLogHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DBAttribHandlerXml extends SAXLogHandler implements DBObjectXmlConstant {

	public static final String ELT_CEC_ATTRIBUTE = "cec.attribute";
	public static final String ELT_ATTRIBUTE_ENUM = "attribute.enum";

	/**
	 * Set from the root element's type attribute each time startAction opens a root element.
	 */
	AttrType _type;
	/**
	 * Non-null only while _type is ENUM; holds the enum names in document order, each name once.
	 */
	List<String> _enums;

	public DBAttribHandlerXml(DBLogs.DBLogsManager logMng, Locator locator) {
		super(logMng);
		if (locator!=null) {
			setLocator(locator);
		}
	}

	public AttrType getType() {
		return _type;
	}
	public List<String> getEnums() {
		return _enums;
	}

	@Override
	public void startAction(String key, Map<String, String> attrs, boolean startAction) throws SAXException {
		if ( startAction ) {
			if ( ! ELT_CEC_ATTRIBUTE.equals(key) ) {
				error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_START", ELT_CEC_ATTRIBUTE), getLocator()));
			}
			String type = attrs.get("type");
			if (type==null || type.isEmpty()) {
				error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", ELT_CEC_ATTRIBUTE, "type"), getLocator()));
			}
			// The text is upper-cased before lookup, so 'enum' and 'Enum' both select ENUM; a null
			// result is reported as a format error.
			_type = valueOfEnum(AttrType.class, type.toUpperCase());
			if ( _type == null ) {
				error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", ELT_CEC_ATTRIBUTE, "type", type), getLocator()));
			}

			// A fresh list per root element keeps names from an earlier definition out of this
			// one.
			if ( _type==AttrType.ENUM)
				_enums = new ArrayList<String>();
			else _enums = null;
		}
		else {
			if ( ELT_ATTRIBUTE_ENUM.equals(key) ) {
				if ( _type!=AttrType.ENUM) {
					warning(new SAXParseException(ResMsgObj.msgFormat("MSG_ERR_DBMOD_ATTRIB_XML_ENUM_ERR", ELT_ATTRIBUTE_ENUM), getLocator()));
				}
				else {
					String name = attrs.get("name");
					if (name==null || name.isEmpty()) {
						error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", ELT_ATTRIBUTE_ENUM, "name"), getLocator()));
					}
					// A repeated name only raises a warning, and the first occurrence keeps its
					// place.
					if (_enums.contains(name)) {
						warning(new SAXParseException(ResMsgObj.msgFormat("MSG_ERR_DBMOD_ATTRIB_XML_ENUM_CONTAIN", name), getLocator()));
					}
					else {
						_enums.add(name);
					}
				}
			}
			else {
				error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ELEMENT_UNKNOWN", key, getClass().getName()), getLocator()));
			}
		}
	}

	@Override
	public boolean endAction(String name, Map<String, String> attrs, String txt) throws SAXParseException {
		return ELT_CEC_ATTRIBUTE.equals(name);
	}

}
