/*
 * Parses an XML color file into an AltaColor, one SAX element at a time. The root alta.colors
 * element creates the AltaColor, and each alta.colors.type element reads a type through the
 * inherited readType. If the AltaColor accepts that type, the element opens the type's color map,
 * and each alta.colors.case inside it maps one type value to a decoded color. The fields
 * _currentType and _currentMap carry the open type between startAction and endAction calls, and
 * getColors hands back the result once parsing is done.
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

public class DBAltaColorHandlerXml extends DBAltaTypeHandlerXml {
  /** XML Tag. */
  public static final String ELT_ALTA_COLORS = "alta.colors";
  /** XML Tag. */
  public static final String ELT_ALTA_TYPE = "alta.colors.type";
  /** XML Tag. */
  public static final String ELT_ALTA_CASE = "alta.colors.case";
  /** AltaColor */
  AltaColor _altaColor = null;
  /**
   * Color map of the type element being read; null outside a type element or when the type was
   * rejected, which sends later case elements to errorElementUnknown.
   */
  AltaColor.ColorMap _currentMap;
  AltaType _currentType;

  /**
   * Constructor.
   * @param logMngCtx For log
   * @param loc Extracted from DefaultHandler
   * @param daoFactory For data base access
   */
  protected DBAltaColorHandlerXml(DBLogs.DBLogsManager logMngCtx, Locator loc, CECFactory daoFactory) {
    super(logMngCtx, loc, daoFactory);
  }

  /**
   * Return the node read.
   * @return AltaColor
   */
  public AltaColor getColors() {
    return _altaColor;
  }

  @Override
  public void startAction(String uri, Map<String, String> attr, boolean first) throws SAXException {
    if (first) {
      if (!ELT_ALTA_COLORS.equals(uri)) {
        error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_START", ELT_ALTA_COLORS),
            getLocator()));
      }

      // Create color file
      _altaColor = new AltaColor();
    }
    else
      if ((_currentMap == null) && ELT_ALTA_TYPE.equals(uri)) {
        // Read the type
        _currentType = readType(uri, attr);
        // A rejected type only warns and leaves _currentMap null, so its case children are
        // reported as unknown elements instead of being stored.
        if (_altaColor.isValidType(_currentType)) {
          // Register for this type
          _currentMap = _altaColor.findOrCreateColorMap(_currentType);

        }
        else {
          warning(new SAXParseException(ResMsgOcas.msgFormat(
              "MSG_XML_COLOR_TYPE_UNCOMPATIBLE", _currentType), getLocator()));
        }

      }
      else
        // Read one color
        if ((_currentMap != null) && ELT_ALTA_CASE.equals(uri)) {
          // Read the field
          Color col = null;

          // Value
          String valName = attr.get("value");
          if ((valName == null) || valName.isEmpty()) {
            error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", uri, "value"),
                getLocator()));
          }
          // A value the type does not know is only a warning; the color is still stored under that
          // name.
          if (!_currentType.valueExist(valName)) {
            warning(new SAXParseException(ResMsgOcas.msgFormat("MSG_XML_COLOR_BADVALUE", valName,
                _currentType), getLocator()));
          }
          final String attName = "color";
          String colVal = attr.get(attName);
          if ((colVal == null) || colVal.isEmpty()) {
            error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", uri, attName),
                getLocator()));
          }
          // Decode the color
          try {
            // A string that readColor rejects by throwing leaves col null, so a thrown error and a
            // null result are both reported by the one warning below.
            col = DBObjectXmlUtility.readColor(colVal);
          }
          catch (IllegalArgumentException iae) {
          }
          if (col == null) {
            warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", uri,
                attName, colVal), getLocator()));
          }
          // Stores only when both attributes yielded something; a missing value or an undecodable
          // color skips the entry.
          if (valName != null && col != null) {
            _currentMap.putColor(valName, col);
          }

        }
        else {
          // Send error
          errorElementUnknown(uri);

        }

  }

  @Override
  public boolean endAction(String uri, Map<String, String> attr, String value) throws SAXParseException {
    // Only the closing tag of an open type resets the state so the next type element is accepted;
    // true is returned solely for the closing root tag.
    if ((_currentMap != null) && ELT_ALTA_TYPE.equals(uri)) {
      // finalize
      _currentType = null;
      _currentMap = null;
      return false;
    }
    else
      if (ELT_ALTA_COLORS.equals(uri)) {
        return true;
      }

    return false;
  }

}
