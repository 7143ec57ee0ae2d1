/*
 * Collects a link type definition from SAX events. The start call for the root element checks its
 * name and maps its type attribute to a DBRecord.LinkType. Each nested link.field element becomes
 * a DBRecordField keyed by name, kept in document order. endAction reports completion only when
 * the root element closes, after which callers read getType and getFields.
 */
package com.ralrolin.cecilia.dbobj.mbsa.type.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBAltaNodeHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecordField;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * SAX handler for link type import
 */
public class DBLinkHandlerXml extends DBAltaNodeHandlerXml {
    /**
     * Element and attribute names recognised in the link type document.
     */
    public static final String ELT_CEC_TYPE_LINK = "cec.type.link";

    public static final String ELT_TYPE_LINK_FIELD = "link.field";

    public static final String ATT_DIRECTION       = "direction";

    public static final String ATT_CROSS           = "cross";

    public static final String ATT_LINK_DISPLAY    = "LinkDisplay";

    /**
     * Construction
     * @param manager    the log manager
     * @param locator    the locator
     * @param cecFactory the factory
     */
    public DBLinkHandlerXml(DBLogs.DBLogsManager manager, Locator locator, CECFactory cecFactory) {
        super(manager, locator, cecFactory);
    }

    /** The link type. */
    DBRecord.LinkType _type;

    /**
     * Get the link type
     * @return link type
     */
    public DBRecord.LinkType getType() {
        // Null until the root element is parsed, or when its type attribute matches no link type.
        return _type;
    }

    /** Fields. */
    Map<String,DBRecordField> _mapFields = new LinkedHashMap<String,DBRecordField>();

    /**
     * Get the fields
     * @return fields array
     */
    public Collection<DBRecordField> getFields() {
        // A view of the map in insertion order, so it reflects fields added later during parsing.
        return _mapFields.values();
    }

    /** The field to display in the comment. */
    DBRecordField _linkToDisplay;

    @Override
    public void startAction(String key, Map<String,String> attrs, boolean startAction) throws SAXException {
        if (startAction) {
            if (!ELT_CEC_TYPE_LINK.equals(key))
                error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_START",ELT_CEC_TYPE_LINK),getLocator()));

            String type = attrs.get("type");
            if (type == null || type.isEmpty())
                error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO",key,"type"),getLocator()));
            // The attribute is upper-cased before lookup, so matching ignores case; a null result
            // is reported as a format error.
            _type = valueOfEnum(DBRecord.LinkType.class,type.toUpperCase());
            if (_type == null) {
                error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT",key,"type",type),getLocator()));
            }
        } else {
            if (ELT_TYPE_LINK_FIELD.equals(key)) {
                String name = attrs.get("name");
                if (name == null || name.isEmpty()) {
                    // Thrown directly, so a field without a name stops the parse however the log
                    // handler treats errors.
                    throw new SAXParseException("La balise 'link.field' n'a pas d'attribut 'name'", getLocator());
                }
                // For a duplicate name only a warning is logged; the first definition is kept and
                // the later element is ignored entirely.
                if (_mapFields.containsKey(name)) {
                    warning(new SAXParseException(ResMsgOcas.msgFormat("MSG_XML_TYPE_LINK_FIELD_ALREADY",name),getLocator()));
                } else {
                	AltaType typeField = readType(key, attrs);

                	String direction = attrs.get(ATT_DIRECTION);
                	String cross     = attrs.get(ATT_CROSS);
                	String isLinkToDisplay = attrs.get(ATT_LINK_DISPLAY);
                	DBRecordField.Direction direct = null;
                	
                	// Attribut direction.
                	if (direction != null && !direction.isEmpty()) {
                		// An unrecognised direction only produces a warning; the field is still
                		// created without a direction being set.
                		direct = valueOfEnum(DBRecordField.Direction.class,direction.toUpperCase());
                		if (direct == null) {
                			warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT",key,ATT_DIRECTION,direction),getLocator()));
                		}
                	}
                	// enum id.
                	long id = -1;
                	// The id ends as -1 when absent, -2 when unparsable, or else the parsed value:
                	// "abc" gives -2 and "-5" gives -5, both warned; "-1" passes silently; only
                	// values of 0 and above, such as "7", are applied to the field.
                	String attr = attrs.get("id");
                	if(attr != null && !attr.isEmpty()){
                	    id = -2;
                	    try {
                	        id = Long.parseLong(attr);
                	    } catch (NumberFormatException e) {
                	        // id reste a -2.
                	    }
                	    if (id < -1) {
                          warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT",key,"id",attr),getLocator()));
                        }
                	}
                	
                    // Le champ.
                    DBRecordField altaField = new DBRecordField(name,typeField);
                    if (direct != null)
                    	altaField.setDirection(direct);
                    if(cross != null && !cross.isEmpty())
                    	altaField.setCrossField(cross);
                    // parseBoolean accepts only "true", ignoring case, so any other text leaves
                    // the flag unset.
                    if(isLinkToDisplay != null && Boolean.parseBoolean(isLinkToDisplay))
                        altaField.setLinkToDisplay(true);
                    if(id>=0)
                        altaField.setID(id);
                    // Stored only after all optional attributes are applied, keyed by name for the
                    // duplicate check above.
                    _mapFields.put(name,altaField);
                }
            } else {
                // Any other nested element is reported as unknown.
                errorElementUnknown(key);
            }
        }
    }

    @Override
    public boolean endAction(String name, Map<String,String> attrs, String txt) throws SAXParseException {
        // True only when the root element closes, marking the end of the link definition.
        return ELT_CEC_TYPE_LINK.equals(name);
    }
}
