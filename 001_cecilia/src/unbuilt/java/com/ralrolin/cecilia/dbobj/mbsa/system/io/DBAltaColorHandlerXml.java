/*
 * Reads an alta.colors XML element into an AltaColor, building one ColorMap per alta.colors.type
 * child and one colour per nested alta.colors.case. The opening call creates the AltaColor. A type
 * element resolves its type and, if AltaColor accepts it, opens that type's ColorMap, which the
 * case elements then fill with value/colour pairs. endAction closes the current type, and it
 * returns true only on the closing alta.colors, so the parent can take the result through
 * getColors.
 */
package com.ralrolin.cecilia.dbobj.mbsa.system.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBAltaTypeHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaColor;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;

import java.awt.Color;
import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Gestion des couleurs du système sous format XMl
 */
public class DBAltaColorHandlerXml extends DBAltaTypeHandlerXml
{
    /** XMl: marqueur des couleurs */
    public static final String ELT_ALTA_COLORS = "alta.colors";
    /** XMl: marqueur d'un type */
    public static final String ELT_ALTA_TYPE   = "alta.colors.type";
    /** XMl: marqueur pour les valeurs */
    public static final String ELT_ALTA_CASE   = "alta.colors.case";

    AltaColor _altaColor = null;

    protected DBAltaColorHandlerXml(DBLogs.DBLogsManager manager, Locator locator, CECFactory cecFactory)
    {
        super(manager, locator, cecFactory);
    }

    /**
     * Recuperation de la liste des couleurs apres lecture
     * @return Liste de couleur
     */
    public AltaColor getColors()
    {
        return _altaColor;
    }

    /**
     * These are set together when a valid type element opens and cleared together when it closes;
     * a non-null _currentMap is what allows case elements.
     */
    AltaColor.ColorMap _currentMap;
    AltaType _currentType;

    @Override
    public void startAction(String key, Map<String, String> attrs, boolean startAction) throws SAXException
    {
        if (startAction)
        {
            if (!ELT_ALTA_COLORS.equals(key))
                error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_START", ELT_ALTA_COLORS), getLocator()));
            _altaColor = new AltaColor();
        }
        else if ((_currentMap == null) && ELT_ALTA_TYPE.equals(key))
        {
            _currentType = readType(key, attrs);
            // An incompatible type only warns and leaves _currentMap null, so its case children
            // reach errorElementUnknown.
            if (_altaColor.isValidType(_currentType))
                _currentMap = _altaColor.findOrCreateColorMap(_currentType);
            else
                warning(new SAXParseException(ResMsgOcas.msgFormat("MSG_XML_COLOR_TYPE_UNCOMPATIBLE", _currentType),
                        getLocator()));
        }
        else
            if ((_currentMap != null) && ELT_ALTA_CASE.equals(key))
            {
                String value = attrs.get("value");
                if ((value == null) || value.isEmpty())
                    error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", key, "value"), getLocator()));
                // A value the type does not define only warns, and it is still stored if its
                // colour parses.
                if (!_currentType.valueExist(value))
                    warning(new SAXParseException(ResMsgOcas.msgFormat("MSG_XML_COLOR_BADVALUE", value, _currentType), getLocator()));

                // Lecture de la couleur
                Color color = null;
                String attr = attrs.get("color");
                if ((attr == null) || attr.isEmpty())
                    error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", key, "color"), getLocator()));
                // readColor returning null means the colour string could not be read; that case
                // warns and stores nothing.
                color = DBObjectXmlUtility.readColor(attr);
                if (color == null)
                    warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", key,
                        "color", attr), getLocator()));

                // Stockage dans la map
                if ((value != null) && (color != null))
                    _currentMap.putColor(value, color);
            }
            else
                errorElementUnknown(key);
    }

    @Override
    public boolean endAction(String key, Map<String, String> attrs, String txt) throws SAXParseException
    {
        // A type element whose type was rejected never set _currentMap, so its closing skips this
        // branch and returns false below.
        if ((_currentMap != null) && ELT_ALTA_TYPE.equals(key))
        {
            _currentType = null;
            _currentMap = null;
            return false;
        }
        // True only for the closing alta.colors, which tells the parent to collect the result
        // through getColors.
        return ELT_ALTA_COLORS.equals(key);
    }
}
