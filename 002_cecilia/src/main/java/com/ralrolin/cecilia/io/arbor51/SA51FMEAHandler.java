/*
 * Rebuilds the FMEA section of an SA 5.1 import as XML text while SAX callbacks arrive, and stores
 * that text as objects. Start and end tags are echoed into a shared buffer, while the FMEA start
 * is written without attributes and IDENTIFICATION is kept in fields and written as an empty
 * element. Closing FMEA_MODEL stores the buffer as a "fmea.model" object under FMEA_MODELS/ID/1
 * and clears it. Closing FMEA stores the rest as a "fmea" object under the system folder with
 * external-reference properties, compressed logs and a link to the model named by MODEL_ID. The
 * first constructor sets only the FMEA_MODELS root and the second only the system folder, so each
 * suits one of those closing tags.
 */
package com.ralrolin.cecilia.io.arbor51;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.dao.DAOObjModel;
import com.ralrolin.cecilia.db.dao.xml.DBObjModelBytes;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/** SAX Handler for IMPORT SA 5.1 FMEA part */
public class SA51FMEAHandler
     extends
        AbstractSA51Handler
{

  /**
   * Cleared after each stored object, so a model stored at FMEA_MODEL is not repeated in the later
   * FMEA text.
   */
  StringBuilder _sb = new StringBuilder();

  public String getString()
  {
    return _sb.toString();
  }

  /**
   * Maps FMEA_ID to FMEA_PATH in document order, and a repeated ID keeps the last path.
   */
  Map<Integer, String> _idToFolder = new LinkedHashMap<>();
  public Map<Integer, String> getIDToFolder(){return _idToFolder;}
  String _name;
  DBFolder _fmeaFolder;
  DBFolder _systemFolder;
  String _dateCreation;
  String _dateUpdate;
  SA51Utils.Pair _fmeaWithVersion;
  String _modelID;

  /**
   * Constructor
   */
  public SA51FMEAHandler(SA51Handler handler)
  {
    super(handler);
    _fmeaFolder = getCeciFactory().createFolderDAO().getRootID("FMEA_MODELS");
    _modelID = null;
  }

   /**
   * Constructor
   */
  public SA51FMEAHandler(SA51Handler handler, DBFolder systemFolder)
  {
    super(handler);
    _systemFolder = systemFolder;
  }



  @Override
  public void startAction(String name, Map<String, String> attrs, boolean startAction)
      throws SAXException
  {
    if ("FMEA".equals(name)) {
      _sb.append("<" + name + ">\n");
      // MODEL_ID is later looked up as FMEA_MODELS/MODEL_ID/1, the path a closing FMEA_MODEL
      // creates from its ID.
      _modelID = getAttribute(attrs, "MODEL_ID");
    } else if ("IDENTIFICATION".equals(name)) {
      _fmeaWithVersion = new SA51Utils.Pair(getAttribute(attrs, "VERSION"), getAttribute(attrs, "NAME"), getAttribute(attrs, "RELEASE"));
      _dateCreation = getAttribute(attrs, "CREATION_DATE");
      _dateUpdate = getAttribute(attrs, "UPDATE_DATE");
    } else {
      if ("FMEA_MODEL".equals(name)) {
        _name = getAttribute(attrs, "ID");
      } else if ("EXTERNAL_REF".equals(name)) {
        // Integer.parseInt throws NumberFormatException when FMEA_ID is missing or not a whole
        // number.
        int idFMEAExtRef = Integer.parseInt(getAttribute(attrs, "FMEA_ID"));
        String pathFMEAExtRef = getAttribute(attrs, "FMEA_PATH");
        _idToFolder.put(idFMEAExtRef, pathFMEAExtRef);
      }
      _sb.append("<" + name);
      // Attributes are written in the map's iteration order, each value escaped for a
      // double-quoted attribute.
      for (String key : attrs.keySet())
        _sb.append(" " + key + "=\"" + escapeAttr(getAttribute(attrs, key)) + "\"");
      _sb.append(">\n");
    }
  }
  @Override
  public boolean endAction(String name, Map<String, String> attrs, String txt)
      throws SAXException
  {
    // IDENTIFICATION wrote nothing at its start, so its end emits the whole element as
    // "<IDENTIFICATION/>".
    if(!name.equals("IDENTIFICATION"))
      _sb.append("</" + name + ">\n");
    else
      _sb.append("<" + name + "/>\n");
    if ("FMEA_MODEL".equals(name)) {
      // The model and version folders are created without looking for existing ones, and the
      // version is always named "1".
      DBFolder dbFolder = createNewFolder(_name, DBFolder.createFlagsModel(DBFolder.Family.FMEA_MODEL, (short) 4, (short) 0), true, _fmeaFolder);
      DBFolder dbFoldVers = createNewFolder("1", DBFolder.createFlagsVersion(DBFolder.Family.FMEA_MODEL, (short) 4, (short) 0), true, dbFolder);
      DBObject obj = new DBObject(dbFoldVers.getID());
      dbFoldVers.setObject(obj);

      byte[] bytes = _sb.toString().getBytes(StandardCharsets.UTF_8);
      _sb.setLength(0);
      DBObjModel dbObjModel = new DBObjModelBytes(bytes);
      dbObjModel.setNature("fmea.model");
      dbObjModel.setFormat("XML");
      dbObjModel.setEncoding("UTF-8");
      obj.addModel(dbObjModel);

      DBLogs logs = new DBLogs();
      logs.addLog(getHandler().getCurrentDate(), getLogin(), DBLogs.DBLevel.FINEST,
                    ResMsgSA51.msgFormat("MSG_LOG_IMPORT_FROM_FILE", getHandler().getFilePathForLog()));
      SA51Utils.addLogsToObj(obj, logs);
      return true;
  }  else if ("FMEA".equals(name)) {
      // An existing FMEA folder is reused, and dates are taken from IDENTIFICATION only when the
      // folder is new.
      DBFolder fmeaFolder = _systemFolder.findChild(_fmeaWithVersion.getName());
      if (fmeaFolder == null) {
        fmeaFolder = createNewFolder(_fmeaWithVersion.getName(),
                                   DBFolder.createFlagsModel(DBFolder.Family.PROJECT, (short) 4, (short) 0),
                                   false, _systemFolder);
        fmeaFolder.setDateCreate(SA51Utils.convertDate(_dateCreation));
        fmeaFolder.setDateModify(SA51Utils.convertDate(_dateUpdate));
      }
      // VERSION "3" and RELEASE "0" give the version folder name "3.0".
      String versionName = new StringBuilder().append(_fmeaWithVersion.getVersion()).append(".").append(_fmeaWithVersion.getRelease()).toString();
      DBFolder versFmeaFolder = fmeaFolder.findChild(versionName);
      if (versFmeaFolder == null) {
          versFmeaFolder = createNewFolder(versionName,
                                            DBFolder.createFlagsVersion(DBFolder.Family.PROJECT, (short) 4, (short) 0),
                                            false, fmeaFolder);
          versFmeaFolder.setDateCreate(fmeaFolder.getDateCreate());
          versFmeaFolder.setDateModify(fmeaFolder.getDateModify());
      }
      else
      {
        // A reused version folder gets a fresh ID, so the new object below is keyed by that ID.
        versFmeaFolder.setID(incrementCounter());
      }

      DBObject obj = new DBObject(versFmeaFolder.getID());
      versFmeaFolder.setObject(obj);

      byte[] bytes = _sb.toString().getBytes(StandardCharsets.UTF_8);
      _sb.setLength(0);

      // external references
      for(int id : _idToFolder.keySet())
        createProperty(obj, id, _idToFolder.get(id), "external.field");

      DBLogs logs = new DBLogs();
      logs.addLog(getHandler().getCurrentDate(), getLogin(), DBLogs.DBLevel.FINEST,
                    ResMsgSA51.msgFormat("MSG_LOG_IMPORT_FROM_FILE", getHandler().getFilePathForLog()));

      DBObjModel dbObjModel = new DBObjModelBytes(bytes);

      dbObjModel.setNature("fmea");
      dbObjModel.setFormat("XML");
      dbObjModel.setEncoding("UTF-8");
      obj.addModel(dbObjModel);

      try {
          StringBuilder sb = new StringBuilder();
          sb.append("<?xml version='1.0'?>\n");
          logs.toXML(sb, "");
          // The logs are written as an XML document and compressed. On IOException the trace is
          // printed and the object is kept without logs.
          byte[] bytesLogs = DAOObjModel.convertToCompressedByte(new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.UTF_8)));
          DBObjModel dbObjLogs = new DBObjModelBytes(bytesLogs);
          dbObjLogs.setNature("logs");
          dbObjLogs.setFormat("XML");
          dbObjLogs.setEncoding("UTF-8");
          obj.addModel(dbObjLogs);
      } catch (IOException e) {
          e.printStackTrace();
      }

      DBFolder versionFolder = SA51Utils.goToChild(getCeciFactory().createFolderDAO().getRootID("FMEA_MODELS"), _modelID, "1");
      // A missing model folder only raises a warning, and the object gets no "fmea.model.id"
      // property.
      if (versionFolder == null) {
        warning(new SAXParseException(ResMsgSA51.getString("MSG_ERR_FMEA_MODEL"), getLocator()));
      } else {
        SA51Utils.createProperty(obj, Long.toString(versionFolder.getID()), "fmea.model.id");
      }

      return true;
    }
    return false;
  }

  /**
   * The property is created with the given key, given the ID and renamed "key.id", so several
   * calls with the same key keep one property each.
   */
  public static void createProperty(DBObject obj, int id, String data, String key)
  {
    // For key "external.field" and id 7, the property is created, read back by key, given ID 7 and
    // re-added as "external.field.7". This frees the plain key for the next call.
    SA51Utils.createProperty(obj, data, key);
    DBObjProperty property = obj.getProperty(key);
    property.setID(id);
    obj.delProperty(property);
    obj.addProperty(property.setName(key + "." + id));
  }

  private static String escapeAttr(String value) {
    if (value == null)
      return null;
    // "&" is replaced first so the entities added by later replacements are not escaped again. For
    // example a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
