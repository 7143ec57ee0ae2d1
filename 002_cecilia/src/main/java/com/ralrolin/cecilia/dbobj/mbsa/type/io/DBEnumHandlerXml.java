/*
 * Collects the values of an enumeration type from SAX parsing callbacks. On start the root element
 * is checked. Each enum.field child adds its value attribute to an ordered list and, when it has a
 * color attribute, records the parsed color in an insertion-ordered map. Problems are reported
 * through the inherited error and warning methods, and callers read both results through the
 * getters once parsing ends.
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

/**
 * This class handles the reading of an enumeration type in XML format. It extends SAXLogHandler and implements DBObjectXmlConstant
 */
public class DBEnumHandlerXml extends SAXLogHandler implements DBObjectXmlConstant {

    public static final String ELT_CEC_TYPE_ENUM = "cec.type.enum";
    // enum
    public static final String ELT_TYPE_ENUM_VALUE = "enum.field";
    public static final String ELT_TYPE_COLOR_VALUE = "enum.color";

    /**
     * Holds the values in the order they were first met; a repeated value is kept once.
     */
    List<String> _enums;
    /**
     * A LinkedHashMap keeps each value at the position where it was first put, and a repeated
     * value overwrites its color in place.
     */
    Map<String, Color> _mapEnumToColor;

    public DBEnumHandlerXml(DBLogs.DBLogsManager logMng, Locator locator) {
        super(logMng);
        if (locator != null) {
            setLocator(locator);
        }
        _enums = new ArrayList<>();
        _mapEnumToColor = new LinkedHashMap<>();
    }

    public List<String> getEnums() {
        return _enums;
    }

    public Map<String, Color> getMapEnumerateToColor() {
        return _mapEnumToColor;
    }

    @Override
    public void startAction(String key, Map<String, String> attrs,
                            boolean startAction) throws SAXException {
        // The flag is true for the element that opens the handler, which must be the enum root;
        // child elements arrive with it false.
        if (startAction) {
            if (!ELT_CEC_TYPE_ENUM.equals(key)) {
                // is not what we expected
                error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_START", ELT_CEC_TYPE_ENUM),
                        getLocator()));
            }
        } else { // Child element of ELT_CEC_TYPE_ENUM
            if (ELT_TYPE_ENUM_VALUE.equals(key)) {
                String name = attrs.get("value");
                if (name == null || name.isEmpty()) {
                    error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", key, "value"),
                            getLocator()));
                }
                // Add an enum only if it is not already in the list
                if (_enums.contains(name)) {
                    // A duplicate only raises a warning, so parsing goes on, and the color step
                    // below still runs for it.
                    warning(new SAXParseException(ResMsgOcas.msgFormat("MSG_XML_TYPE_ENUM_VALUE_ALREADY", name),
                            getLocator()));
                } else {
                    _enums.add(name);
                }
                // Color
                String colorStr = attrs.get("color");
                if (colorStr != null) {
                    // A color string that readColor rejects leaves null here, so the value is
                    // still entered in the map, but with no color.
                    Color color = null;
                    try {
                        color = DBObjectXmlUtility.readColor(colorStr);
                    } catch (IllegalArgumentException e) {
                    }
                    _mapEnumToColor.put(name, color);
                }
            } else {
                errorElementUnknown(key);
            }
        }
    }

    @Override
    public boolean endAction(String name, Map<String, String> attrs,
                             String txt) throws SAXParseException {
        // Returns true only for the root's closing element, for example true for cec.type.enum and
        // false for enum.field.
        return ELT_CEC_TYPE_ENUM.equals(name);
    }
}
