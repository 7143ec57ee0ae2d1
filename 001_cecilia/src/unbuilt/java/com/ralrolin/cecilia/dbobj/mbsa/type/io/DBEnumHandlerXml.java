/*
 * Gathers enumeration values from SAX events. The root element must be cec.type.enum, and each
 * nested enum.field adds its value attribute in document order, with an optional color attribute
 * recorded per value. Callers read getEnums and getMapEnumerateToColor once endAction reports that
 * the root has closed.
 */
package com.ralrolin.cecilia.dbobj.mbsa.type.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlConstant;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.io.SAXLogHandler;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/*
 * SAX handler for enumerate type import
 */
public class DBEnumHandlerXml extends SAXLogHandler implements DBObjectXmlConstant {
    public static final String ELT_CEC_TYPE_ENUM     = "cec.type.enum";

    /**
     * Only enum.field is handled below, so an enum.color element is reported as unknown.
     */
    public static final String ELT_TYPE_ENUM_VALUE   = "enum.field";
    public static final String ELT_TYPE_COLOR_VALUE  = "enum.color";
    
    /**
     * Construction
     * @param locator      the locator
     * @param logMng       the log manager
     */
    public DBEnumHandlerXml(DBLogs.DBLogsManager logMng, Locator locator) {
        super(logMng);
        if (locator != null) {
            setLocator(locator);
        }
        // Both collections are created here, so the getters never return null.
        _enums = new ArrayList<String>();
        _mapEnumToColor = new LinkedHashMap<String,Color>();
    }
    
    List<String> _enums;
    
    /**
     * Get the values of the enumerate
     * @return values
     */
    public List<String> getEnums() {
        return _enums;
    }

    /**
     * Insertion-ordered, so colors follow the order in which values appear.
     */
    Map<String,Color> _mapEnumToColor;
    
    /**
     * Get the colors of the enumerates
     * @return map containing for each enumerate value the color
     */
    public Map<String,Color> getMapEnumerateToColor() {
        return _mapEnumToColor;
    }

    @Override
    public void startAction(String key, Map<String,String> attrs, boolean startAction) throws SAXException {
        if (startAction) {
            if (!ELT_CEC_TYPE_ENUM.equals(key)) 
                error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_START",ELT_CEC_TYPE_ENUM),getLocator()));

        } else {
            if (ELT_TYPE_ENUM_VALUE.equals(key)) {
                String name = attrs.get("value");
                if (name == null || name.isEmpty()) {
                    error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO",key,"value"),getLocator()));
                }
                // A duplicate value only produces a warning and keeps the first occurrence.
                if (_enums.contains(name)) {
                    warning(new SAXParseException(ResMsgOcas.msgFormat("MSG_XML_TYPE_ENUM_VALUE_ALREADY",name),getLocator()));
                } else {
                   _enums.add(name); 
                }
                
                // Color attribute? 
                String colorStr = attrs.get("color");
                // The color is stored even for a duplicate, so the last color given for a value
                // wins: two enum.field elements with value A and colors c1 then c2 leave A mapped
                // to c2.
                if (colorStr != null) {
                    _mapEnumToColor.put(name, DBObjectXmlUtility.readColor(colorStr));
                }
                
            } else {
                // Any other nested element is reported as unknown.
                errorElementUnknown(key);
            }
        }

    }

    @Override
    public boolean endAction(String name, Map<String,String> attrs, String txt) throws SAXParseException {
        // True only when the root element closes.
        return ELT_CEC_TYPE_ENUM.equals(name);
    }
}
