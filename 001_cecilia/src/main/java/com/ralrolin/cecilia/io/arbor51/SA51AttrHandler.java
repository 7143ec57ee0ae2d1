/*
 * Turns SAX events for attribute definitions into versioned attribute folders and stored objects.
 * startAction on an ATTRIBUTE element records its name and version, trimmed comment and freeze
 * flag, and type elements inside it set the type and, for enumerations, collect values in a shared
 * list. endAction on ATTRIBUTE reuses or creates the name folder under the Default attribute
 * folder, adds a version folder, builds the object with its model and logs, stores it through the
 * DAO and registers it with the linker. Per-attribute state lives in fields between those two
 * calls, so type elements must come between an attribute's start and end.
 */
package com.ralrolin.cecilia.io.arbor51;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.dao.DAOObject;
import com.ralrolin.cecilia.db.dao.xml.DBObjModelBytes;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrType;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parser to read attributs.
 */
public class SA51AttrHandler extends AbstractSA51Handler implements SA51Constant {

  /** Current type .*/
  private AttrType _attrType;
  
  /** Current Comments. */
  private String _comments;
  
  /** Current freeze. */
  private boolean _freeze;
  
  /** Current attribute & version. */
  private SA51Utils.Pair _attributeWithVersion;
 
  /** Folder attribute actual.*/
  private DBFolder _attrFolder;

  /** DAO.*/
  private DAOObject _dao;

  /**
   * Parser to read attributes.
   * @param handler Bundle handler.
   */
  public SA51AttrHandler(final SA51Handler handler) {
    super(handler);
    // Finds the Default folder under the ATTRIBUTES root; when it is absent, a new one is created
    // with both dates set to the fixed last-update date.
    _attrFolder = getCeciFactory().createFolderDAO().getRootID("ATTRIBUTES").findChild("Default");
    if (_attrFolder == null) {
      _attrFolder = createNewFolder("Default", DBFolder.createFlagsFolder(DBFolder.Family.ATTRIBUTE, (short) 0, (short) 0), true, getCeciFactory().createFolderDAO().getRootID("ATTRIBUTES"));
    }
    _dao = getCeciFactory().createObjectDAO();
  }
  
  /**
   * Enumeration values gathered across the type elements of the current attribute; emptied once an
   * ENUM attribute has been stored.
   */
  private List<String> _argEnum = new ArrayList<String>();
  

  @Override
  public void startAction(final String name, final Map<String, String> attrs, final boolean startAction) throws SAXException {
    if ("ATTRIBUTE".equals(name)) {
      // A NAME that createVarWithVer cannot split yields null, and error() then logs and throws,
      // ending the parse.
      _attributeWithVersion = SA51Utils.createVarWithVer(getAttribute(attrs, "NAME"));
      if (_attributeWithVersion == null) {
        error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", name, "NAME", getAttribute(attrs, "NAME")), getLocator()));
      }
      _comments = getValidDesc(getAttribute(attrs, "COMMENT"));
      // parseBoolean returns false for a missing FREEZE or for any text other than "true",
      // ignoring case.
      _freeze = Boolean.parseBoolean(getAttribute(attrs, "FREEZE"));
    }
    if (ATTR_TYPES.containsKey(name)) {
      _attrType = ATTR_TYPES.get(name);
      // Each ENUMERATION element adds its VALUE, which is null if the element has no VALUE.
      if (_attrType.equals(AttrType.ENUM)) {
        _argEnum.add(getAttribute(attrs, "VALUE"));
      }
    }
  }

  @Override
  public boolean endAction(final String name, final Map<String, String> attrs, final String txt) throws SAXException {
    if ("ATTRIBUTE".equals(name)) {
      if (_attributeWithVersion == null) {
        return false;
      }
      // An existing name folder is reused, so the name is validated only when a new folder has to
      // be created.
      DBFolder folderAttr = _attrFolder.findChild(_attributeWithVersion.getName());
      if (folderAttr == null) {
        final String attributeName = getValidName(_attributeWithVersion.getName(), DBFolder.Family.ATTRIBUTE, name, "NAME");
        folderAttr = createNewFolder(attributeName, DBFolder.createFlagsModel(DBFolder.Family.ATTRIBUTE, (short) 0, (short) 0), true, _attrFolder);
      }

      // The comment goes on the version folder only when it is non-empty.
      final DBFolder folderVers = createNewFolder(_attributeWithVersion.getVersion(), DBFolder.createFlagsVersion(DBFolder.Family.ATTRIBUTE, (short) 0, (short) 0), true, _comments != null && !_comments.isEmpty() ? _comments : null, folderAttr);

      final DBAttrib dbAttr = new DBAttrib(folderVers);
      dbAttr.setType(_attrType);

      if (_attrType.equals(AttrType.ENUM)) {
        dbAttr.setEnums(_argEnum);
      }

      // Entries the handler's own logs return for level FINEST are copied first, then the default
      // import-from-file entry is appended.
      for (DBLogs.Log log : getLogs().getLogs(DBLogs.DBLevel.FINEST)) {
        dbAttr.getLogs().addLog(log);
      }
      addDefaultLog(dbAttr);

      final DBObject obj = new DBObject(folderVers.getID()).setFolder(folderVers);
      // The bin flag is 2 for a frozen attribute and 0 otherwise.
      obj.setBinFlag(_freeze ? 2 : 0);
      folderVers.setObject(obj);
      // Two byte models are added in order: the attribute model, then its logs.
      final DBObjModel dbObjModel = dbAttr.writeDBObjModel(false);
      obj.addModel(new DBObjModelBytes(dbObjModel));
      final DBObjModel dbObjLogs = dbAttr.writeDBObjLogs(false);
      obj.addModel(new DBObjModelBytes(dbObjLogs));
      _dao.putWrap(obj, dbAttr.getCopy());
      if (_attrType.equals(AttrType.ENUM)) {
        _argEnum.clear();
      }

      // The linker key joins name and version with no separator, so name "Size" with version "2"
      // gives "Size2".
      getLinker().addNewObject(_attributeWithVersion.getName() + _attributeWithVersion.getVersion(), SA51Handler.TypeObject.ATTRIBUTE, folderVers);
      return false;

    } else if ("ATTRIBUTE_LIST".equals(name)) {
      // Only the closing ATTRIBUTE_LIST returns true.
      return true;
    }
    return false;
  }
  
  /** MAp of Attributes types */
  public static Map<String, AttrType> ATTR_TYPES = new LinkedHashMap<String, AttrType>();
  static {
    // LinkedHashMap keeps the type tags in insertion order when iterated.
    ATTR_TYPES.put("ALIAS", AttrType.ALIAS);
    ATTR_TYPES.put("ENUMERATION", AttrType.ENUM);
    ATTR_TYPES.put("STRING", AttrType.STRING);
    ATTR_TYPES.put("NUMBER", AttrType.NUMBER);
  }

}
