/*
 * Copies the XML of an FMEA_MODEL or FMEA section into a buffer. When the section closes, the
 * buffer is stored as an XML model on a new DBObject in the folder tree. The first constructor
 * places models under the FMEA_MODELS root, in a folder named by ID with a version folder "1". The
 * second places an FMEA under the given system folder, in a folder named by IDENTIFICATION's NAME
 * with a VERSION.RELEASE version folder. For an FMEA, EXTERNAL_REF tags become properties, and
 * MODEL_ID is resolved to the model's version folder, whose ID is recorded. endAction returns true
 * only at those two closing tags, which ends the delegation from SA51Handler.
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

public class SA51FMEAHandler
extends AbstractSA51Handler {
    /**
     * Holds the XML text of the current section; it is emptied each time a model is stored.
     */
    StringBuilder                   _sb = new StringBuilder();
    String                          _name;
    DBFolder                        _fmeaFolder;
    DBFolder                        _systemFolder;
    String                          _dateCreation;
    String                          _dateUpdate;
    SA51Utils.Pair _fmeaWithVersion;
    
    public String getString() {
        return _sb.toString();
    }

    public Map<Integer, String> getIDToFolder() { return _idToFolder; }
    /**
     * A LinkedHashMap keeps FMEA_IDs in first-seen order, so properties are created in document
     * order; a repeated FMEA_ID replaces the path but keeps its first position.
     */
    Map<Integer, String> _idToFolder = new LinkedHashMap<Integer,String>();
    
    String _modelID;

    public SA51FMEAHandler(SA51Handler handler) {
        super(handler);
        _fmeaFolder = getCeciFactory().createFolderDAO().getRootID("FMEA_MODELS");
        _modelID    = null; // set later from the MODEL_ID attribute
    }

    public SA51FMEAHandler(SA51Handler handler, DBFolder systemFolder) {
        super(handler);
        // On this path _fmeaFolder stays null; only the FMEA branch of searchMatchingTag runs
        // here.
        _systemFolder = systemFolder;
    }


    /**
     *  Copies the tags into the buffer.
     *  <li>FMEA (MODEL_ID) : written without its attributes</li>
     *  <li>IDENTIFICATION (VERSION, NAME, RELEASE, CREATION_DATE, UPDATE_DATE) : kept apart, not written here</li>
     */
    @Override
    public void startAction(String name, Map<String, String> attrs, boolean startAction) throws SAXException {
        if ("FMEA".equals(name)) {
            // MODEL_ID is kept in a field rather than written, so the stored FMEA element has no
            // attributes.
            _sb.append(new StringBuilder().append('<').append(name).append('>').append('\n').toString());
            _modelID = getAttribute(attrs, "MODEL_ID");
        }
        else if ("IDENTIFICATION".equals(name)) {
            // IDENTIFICATION supplies the folder name, version, release and dates used when FMEA
            // closes.
            _fmeaWithVersion = new SA51Utils.Pair(getAttribute(attrs, "VERSION"), getAttribute(attrs, "NAME"), getAttribute(attrs, "RELEASE"));
            _dateCreation = getAttribute(attrs, "CREATION_DATE");
            _dateUpdate = getAttribute(attrs, "UPDATE_DATE");
        }
        else {
            /** FMEA_MODEL **/
            if ("FMEA_MODEL".equals(name)) {
                _name = getAttribute(attrs, "ID");
            }
            else if ("EXTERNAL_REF".equals(name)) {
                // FMEA_ID must be an integer; Integer.parseInt throws NumberFormatException
                // otherwise.
                int idFMEAExtRef   = Integer.parseInt(getAttribute(attrs, "FMEA_ID"));
                String pathFMEAExtRef = getAttribute(attrs, "FMEA_PATH");
                _idToFolder.put(idFMEAExtRef, pathFMEAExtRef);
            }
            // Attribute values are XML-escaped so that the stored model can be parsed again.
            _sb.append("<" + name);
            // Attributes are written in the iteration order of the map that the parser supplied.
            for (String key : attrs.keySet()) {
                _sb.append(" " + key + "=\"" + escapeAttr(getAttribute(attrs, key)) + "\"");
            }
            _sb.append(">\n");
        }
    }

    /**
     *   <li>FMEA_MODEL -> fmea.model DBFolder and its version</li>
     *   <li>FMEA -> fmea DBFolder and its version</li>
     */
    @Override
    public boolean endAction(String name, Map<String, String> attrs, String txt) throws SAXException {
        // IDENTIFICATION was not opened in startAction, so it is written as an empty element
        if (!name.equals("IDENTIFICATION"))
            _sb.append("</" + name + ">\n");
        else
            _sb.append("<" + name + "/>\n");

        // True only when an FMEA_MODEL or FMEA section has just been stored.
        return searchMatchingTag(name);
    }
    
    private boolean searchMatchingTag(String name) throws SAXException
    {
        /** FMEA_MODEL **/
        if ("FMEA_MODEL".equals(name)) {
            /**
             * 1st 	DBFolder fmea.model
             * 2nd 	DBFolder version (1)
             */
            DBFolder dbFolder = createNewFolder(_name, DBFolder.createFlagsModel(DBFolder.Family.FMEA_MODEL, (short) 4, (short) 0), true, _fmeaFolder);
            // The DBObject takes the ID of the version folder "1", which is the folder that an
            // FMEA's MODEL_ID lookup later resolves.
            DBFolder dbFoldVers = createNewFolder("1", DBFolder.createFlagsVersion(DBFolder.Family.FMEA_MODEL, (short) 4, (short) 0), true, dbFolder);
            DBObject obj = new DBObject(dbFoldVers.getID());
            dbFoldVers.setObject(obj);

            // The bytes must be taken before the reset below; otherwise the model would be stored
            // empty.
            byte[] bytes = _sb.toString().getBytes(StandardCharsets.UTF_8);
            // reset the buffer
            _sb.setLength(0);
            DBObjModel dbObjModel = new DBObjModelBytes(bytes);
            dbObjModel.setNature("fmea.model");
            dbObjModel.setFormat("XML");
            dbObjModel.setEncoding("UTF-8");
            obj.addModel(dbObjModel);

            DBLogs logs = new DBLogs();
            // The log records the handler's import date, the login and the log form of the file
            // path.
            logs.addLog(getHandler().getCurrentDate(), getLogin(), DBLogs.DBLevel.FINEST, ResMsgSA51.msgFormat("MSG_LOG_IMPORT_FROM_FILE", getHandler().getFilePathForLog()));
            SA51Utils.addLogsToObj(obj, logs);
            return true;
        }
        else if ("FMEA".equals(name)) {
            /*
             * 0th checking and create if not exist the fmea folder
             * 1st 	DBFolder fmea -> name like fmea2_000
             * 2nd 	DBFolder version -> version.release
             */
            DBFolder fmeaFolder = _systemFolder.findChild(_fmeaWithVersion.getName());

            // An existing folder with the same name is reused; only a newly created one takes its
            // dates from CREATION_DATE and UPDATE_DATE.
            if (fmeaFolder == null) {
                fmeaFolder = createNewFolder(_fmeaWithVersion.getName(), DBFolder.createFlagsModel(DBFolder.Family.PROJECT, (short) 4, (short) 0), false, _systemFolder);
                fmeaFolder.setDateCreate(SA51Utils.convertDate(_dateCreation));
                fmeaFolder.setDateModify(SA51Utils.convertDate(_dateUpdate));
            }
            // For example, VERSION 3 and RELEASE 0 give "3.0".
            String versionName = _fmeaWithVersion.getVersion() + "." + _fmeaWithVersion.getRelease();

            DBFolder versFmeaFolder = fmeaFolder.findChild( versionName ); // version (3.0 for example)
            if (versFmeaFolder == null) {
                versFmeaFolder = createNewFolder(versionName, DBFolder.createFlagsVersion(DBFolder.Family.PROJECT, (short) 4, (short) 0), false, fmeaFolder);
                versFmeaFolder.setDateCreate(fmeaFolder.getDateCreate());
                versFmeaFolder.setDateModify(fmeaFolder.getDateModify());
            }
            else
                versFmeaFolder.setID(incrementCounter());

            DBObject obj = new DBObject(versFmeaFolder.getID());
            versFmeaFolder.setObject(obj);
            
            byte[] bytes = _sb.toString().getBytes(StandardCharsets.UTF_8);
            // reset the buffer
            _sb.setLength(0);
           
            //*** EXTERNAL FIELD ****
            for (int id : _idToFolder.keySet()) {
                // Each external reference becomes an "external.field.<FMEA_ID>" property whose ID
                // is the FMEA_ID, in document order.
                String path = _idToFolder.get(id);
                /** ID_PROJECT MAPPING **/
                createProperty(obj, id, path, "external.field");
            }
            
            //*** LOGS ****
            DBLogs logs = new DBLogs();
            // These logs are not attached through SA51Utils.addLogsToObj. They are serialized
            // below into a separate compressed "logs" model.
            logs.addLog(getHandler().getCurrentDate(), getLogin(), DBLogs.DBLevel.FINEST, ResMsgSA51.msgFormat("MSG_LOG_IMPORT_FROM_FILE", getHandler().getFilePathForLog()));
        
            //*** FMEA ****
            DBObjModel dbObjModel = new DBObjModelBytes(bytes);
            dbObjModel.setNature("fmea");
            dbObjModel.setFormat("XML");
            dbObjModel.setEncoding("UTF-8");
            obj.addModel(dbObjModel);
            
            //*** LOGS MODEL ***
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("<?xml version='1.0'?>\n");
                logs.toXML(sb, "");
                // The log XML is encoded as UTF-8 and then compressed before being stored as
                // bytes.
                byte[] bytesLogs = DAOObjModel.convertToCompressedByte(new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.UTF_8)));                
                DBObjModel dbObjLogs = new DBObjModelBytes(bytesLogs);
                dbObjLogs.setNature("logs");
                dbObjLogs.setFormat("XML");
                dbObjLogs.setEncoding("UTF-8");
                obj.addModel(dbObjLogs);
            } catch (IOException e) {
                // If serialization fails, the trace is printed and the object is kept without a
                // logs model.
                e.printStackTrace();
            }
            
            // Looks up FMEA_MODELS/<MODEL_ID>/1, the path the FMEA_MODEL branch creates, so the
            // model must have been imported earlier. Otherwise only a warning is issued and no
            // fmea.model.id property is set.
            DBFolder versionFolder = SA51Utils.goToChild(getCeciFactory().createFolderDAO().getRootID("FMEA_MODELS"), _modelID, "1");
            if (versionFolder == null) {
                warning(new SAXParseException(ResMsgSA51.getString("MSG_ERR_FMEA_MODEL"), getLocator()));
            }
            else {
                // fmea.model.id
                SA51Utils.createProperty( obj, Long.toString(versionFolder.getID()), "fmea.model.id");
            }

            return true;
        }
        else
            return false;
    }


    
    /**
     * The property is created with the given key, given the ID and renamed "key.id", so several
     * calls with the same key keep one property each.
     */
    public static void createProperty(DBObject obj, int id, String data,  String key) {
        // For example, key "external.field" with ID 12 yields a property named "external.field.12"
        // with ID 12. The property is removed and added again under its new name.
        SA51Utils.createProperty(obj, data, key);
        DBObjProperty property = obj.getProperty(key);
        property.setID(id);
        obj.delProperty(property);
        obj.addProperty(property.setName(key + "." + id));
    }

    private static String escapeAttr(String value) {
        if (value == null)
            return null;
        // The ampersand is replaced first so that the entities added afterwards are not escaped
        // again: a<b becomes a&lt;b, not a&amp;lt;b.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }


}
