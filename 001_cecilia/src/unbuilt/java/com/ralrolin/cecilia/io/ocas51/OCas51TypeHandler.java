/*
 * Turns type-family sections into type folders and objects under the TYPE_FAMILIES root, with
 * folders for family, sub-family, model and version. Each IDENTIFICATION element is read by
 * context: inside a TYPE it creates the model and version folders and the DBEnum or DBRecord,
 * inside a sub-family it picks the sub-family folder, and otherwise it picks the family folder.
 * The TYPE LINK value selects enum or record, so a TYPE's IDENTIFICATION must come before its
 * FIELD elements. Record fields whose type is not yet known are queued with the linker under a
 * placeholder, and the linker resolves them when TYPE_FAMILY ends. At TYPE end the type is either
 * stored as a new object and enums are registered with the linker, or its content is copied into
 * the object already stored for its folder.
 */
package com.ralrolin.cecilia.io.ocas51;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.dao.xml.DBObjModelBytes;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeBool;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBEnum;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecordField;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;

import java.util.Date;
import java.util.Map;

import org.xml.sax.SAXException;

public class OCas51TypeHandler extends AbstractOcas51Handler {
    private String     _releaseStr;
    private String     _ownerStr;
    private String     _idExternLaeticia;
    private boolean    _isFrozen;
    /**
     * Family folder chosen by the last IDENTIFICATION read outside any TYPE or sub-family.
     */
    private DBFolder   _typeFamilyFolder;
    /**
     * Current sub-family folder, either named explicitly or, for a TYPE outside a sub-family, the
     * folder named like its family.
     */
    private DBFolder   _typeSubFamilyFolder;
    private boolean    _isInSubFamilyFolder;
    private boolean    _isInType;
    /**
     * -1 means enum, while 0, 1 and 2 mean record with undefined, one-way and two-way links.
     */
    private int        _linkValue;
    /**
     * Index of the next FIELD in the current type; it rises even for fields that are not added,
     * and it resets at TYPE end.
     */
    private int        _cptFields;
    private DBType     _type;

    public OCas51TypeHandler(OCas51Handler handler, CECFactory factory) {
        super(handler,factory);
    }

    @Override
    public void startAction(String name, Map<String, String> attrs, boolean startAction) throws SAXException {
        switch(name) {
            case "TYPE_SUB_FAMILY": 
                _isInSubFamilyFolder = true;
                break;
            case "TYPE":
                _isInType = true;
                // Read at TYPE start because IDENTIFICATION and FIELD both depend on it.
                _linkValue = getIntValFromAttributes(attrs, "LINK", false);
                break;
            case "FIELD":
                String nameField = getStrFromAttributes(attrs, "NAME", true);
                // Enum fields become values numbered by their position.
                if (_linkValue == -1) { // Enum
                    ((DBEnum)_type).addValue(nameField, _cptFields);
                }
                else if (_linkValue == 0 || _linkValue == 1 || _linkValue == 2) { // Record
                    String typeField = getStrFromAttributes(attrs, "TYPE", false);
                    String directionStr = getStrFromAttributes(attrs, "DIRECTION", false);
                    String cross = getStrFromAttributes(attrs, "CROSS", false);
                    DBFolder root = getCECFactory().createFolderDAO().getRootID("TYPE_FAMILIES");
                    // A field type is looked up under the TYPE_FAMILIES root.
                    AltaType type = OCas51Utils.getTypeFromStr(typeField, root, getCECFactory(), !_isInSubFamilyFolder);
                    // getDirectionFromStr calls equals on the value, so record fields need a
                    // DIRECTION attribute.
                    DBRecordField.Direction direction = getDirectionFromStr(directionStr);

                    if (type == null) {
                        // Unknown type yet: resolved later by the linker, boolean used as placeholder
                        OCas51Linker.IdentifiantType obj = new OCas51Linker.IdentifiantType(typeField, OCas51Linker.TypeObject.DBENUM, _type);
                        // The link entry records the field index, direction and cross field so the
                        // linker can later replace the placeholder; it is queued as DBENUM, which
                        // is the kind resolved at TYPE_FAMILY end.
                        obj.setIdxField(_cptFields);
                        obj.setDirection(direction);
                        obj.setCrossedField(cross);
                        getHandler().getLinker().addNewLinkToDo(obj);
                        type = AltaTypeBool.getInstance();
                    }
                    DBRecordField field = new DBRecordField(nameField, type);
                    field.setDirection(direction);
                    // The cross field is kept only for two-way records.
                    if (_linkValue == 2) {
                        field.setCrossField(cross);    
                    }
                    // The record hands out the field ID, and the field is inserted at the current
                    // position.
                    field.setID(((DBRecord)_type).getNextFieldID());
                    ((DBRecord)_type).addField(field, _cptFields);
                }
                _cptFields++;
                break;
            case "IDENTIFICATION":
                String nameFolder = getValidName(
                        getStrFromAttributes(attrs, "NAME", true), 
                        DBFolder.Family.TYPE, name, "NAME");
                if (_isInType) {
                    assert (_typeFamilyFolder != null);
                    if (!_isInSubFamilyFolder) {
                        assert (_typeSubFamilyFolder == null || _typeSubFamilyFolder.getName().equals(_typeFamilyFolder.getName()));
                        // For example, family "Base" without a sub-family puts its types under
                        // Base/Base, and that folder is reused if it already exists.
                        _typeSubFamilyFolder = _typeFamilyFolder.findChild(_typeFamilyFolder.getName());
                        if (_typeSubFamilyFolder == null) {
                            _typeSubFamilyFolder = createNewFolder(_typeFamilyFolder.getName(), DBFolder.createFlagsFolder(DBFolder.Family.TYPE, (short)0, (short)0), true, _typeFamilyFolder);    
                        }
                    }
                    assert (_typeSubFamilyFolder != null);
                    String versType = checkValidVers(getStrFromAttributes(attrs, "VERSION", false), name, "VERSION");
                    _releaseStr = getStrFromAttributes(attrs, "RELEASE", false);
                    _ownerStr = getStrFromAttributes(attrs, "OWNER", true);
                    _idExternLaeticia = getStrFromAttributes(attrs, "IDEXTERN_LAETITIA", false);
                    _isFrozen = getBooleanFromAttributes(attrs, "FREEZE", true);
                    String comment = getValidDesc(getStrFromAttributes(attrs, "COMMENT", false), true);
                    Date creationDateType = getDateFromAttributes(attrs, "CREATION_DATE", true);
                    Date updateDateType = getDateFromAttributes(attrs, "UPDATE_DATE", true);
                    // Existing model and version folders are reused; when date attributes are
                    // absent, getLastUpdateDate supplies both dates.
                    DBFolder folderModelType = _typeSubFamilyFolder.findChild(nameFolder);
                    if (folderModelType == null) {
                        folderModelType = createNewFolder(
                                nameFolder, 
                                DBFolder.createFlagsModel(DBFolder.Family.TYPE, _linkValue == -1 ? (short)1 : (short)2, (short)0),
                                creationDateType != null ? creationDateType : getLastUpdateDate(),
                                updateDateType != null ? updateDateType : getLastUpdateDate(),
                                "", _typeSubFamilyFolder);
                    }
                    assert (folderModelType    != null);
                    // The comment goes on the version folder, while the model folder gets an empty
                    // one.
                    DBFolder folderVersType = folderModelType.findChild(versType);
                    if (folderVersType == null) {
                        folderVersType = createNewFolder(
                                versType, 
                                DBFolder.createFlagsVersion(DBFolder.Family.TYPE, _linkValue == -1 ? (short)1 : (short)2, (short)0), 
                                creationDateType != null ? creationDateType : getLastUpdateDate(),
                                updateDateType != null ? updateDateType : getLastUpdateDate(),
                                comment, folderModelType);
                    }
                    if (_linkValue == -1) {
                        // The type object wraps the version folder.
                        _type = new DBEnum(folderVersType);
                    }
                    else {
                        _type = new DBRecord(folderVersType);
                        if (_linkValue == 1) {
                            ((DBRecord)_type).setTypeLink(DBRecord.LinkType.UNIDIRECT);
                        }
                        else if (_linkValue == 2) {
                            ((DBRecord)_type).setTypeLink(DBRecord.LinkType.BIDIRECT);
                        }
                        else {
                            ((DBRecord)_type).setTypeLink(DBRecord.LinkType.UNDEFINE);
                        }
                    }
                }
                else if (_isInSubFamilyFolder) {
                    assert (_typeFamilyFolder != null);
                    // A sub-family IDENTIFICATION looks up or creates its folder under the current
                    // family.
                    _typeSubFamilyFolder = _typeFamilyFolder.findChild(nameFolder);
                    if (_typeSubFamilyFolder == null) {
                        _typeSubFamilyFolder = createNewFolder(nameFolder, DBFolder.createFlagsFolder(DBFolder.Family.TYPE, (short)0, (short)0), true, _typeFamilyFolder);
                    }
                }
                else {
                    DBFolder root = getCECFactory().createFolderDAO().getRootID("TYPE_FAMILIES");
                    // A family-level IDENTIFICATION looks up or creates its folder directly under
                    // the root.
                    _typeFamilyFolder = root.findChild(nameFolder);
                    if (_typeFamilyFolder == null) {
                        _typeFamilyFolder = createNewFolder(nameFolder, DBFolder.createFlagsFolder(DBFolder.Family.TYPE, (short)0, (short)0), true, getCECFactory().createFolderDAO().getRootID("TYPE_FAMILIES"));
                    }
                }
                break;
            default:
        }
    }

    @Override
    public boolean endAction(String name, Map<String, String> attrs, String txt) throws SAXException {
        switch(name) {
            case "TYPE_FAMILY":
                // Resolves every queued link once the whole family is read, and returns true to
                // end this handler.
                getLinker().linkElements(OCas51Linker.TypeObject.DBENUM);
                return true;
            case "TYPE_SUB_FAMILY": 
                _isInSubFamilyFolder = false;
                break;
            case "TYPE": 
                // In instantiation mode a new object is stored from the folder; otherwise the
                // already stored object is updated.
                if (isInInstanciationMode()) {
                    DBFolder folderType = _type.getDBFolder();
                    addObjectFromFolder(folderType, _type, _releaseStr, _ownerStr, _idExternLaeticia, _isFrozen);
                    if (_type instanceof DBEnum) {
                        DBFolder root = getCECFactory().createFolderDAO().getRootID("TYPE_FAMILIES");
                        // For example, TYPE_FAMILIES/Fam/Sub/Model/1.0 gives "Fam/Sub/Model;1.0".
                        String path = getPath(folderType, root);
                        if (!_isInSubFamilyFolder) {
                            // For a type outside a sub-family, every "/Default" substring is
                            // removed before the path is registered.
                            path = path.replace("/Default", "");
                        }
                        getLinker().addNewObject(path, OCas51Linker.TypeObject.DBENUM, folderType);
                    }
                }
                else {
                    addContentToObject(_type.getDBFolder());
                }
                // Resets the per-type state so the next TYPE starts at field 0 with no current
                // type.
                _linkValue = 0;
                _cptFields = 0;
                _type = null;
                _isInType = false;
                break;
            default:
        }
        return false;
    }
    
    /**
     * Maps "normal" and "inverse"; any other value returns null, and the assert fails when
     * assertions are enabled.
     */
    private final DBRecordField.Direction getDirectionFromStr(String value) {
        if(value.equals("normal")) {
            return DBRecordField.Direction.NORMAL;
        }
        else if(value.equals("inverse")) {
            return DBRecordField.Direction.INVERSE;
        }
        assert (false);
        return null;
    }

    // Builds "family/subfamily/model;version" from the folder up to the limit folder
    private final String getPath(DBFolder folder, DBFolder limitFolder) {
        assert (folder != null);
        // Holds the names of version, model, sub-family and family, in that order, so the folder
        // must sit four levels below limitFolder.
        String[] paths = new String[4];
        int i = 0;
    	while (folder != null) {
    	    paths[i++] = folder.getName();
    		folder = folder.getParent();
    		if (folder == null) {
    		    // Returns null when the top is reached without meeting limitFolder.
    		    return null;
    		}
            if (folder == limitFolder) { // Que la racine
                break;
            }
        }
    	final StringBuilder sb = new StringBuilder();
    	// Joins family, sub-family and model with '/', then adds ';' and the version.
    	for (i = 3; i >= 1; i--) {
    	    sb.append(paths[i]);
            sb.append('/');
        }
        // Drops the trailing '/'.
        sb.setLength(sb.length() - 1);
        sb.append(';');
        sb.append(paths[0]);
    	return sb.toString();
    }

    /**
     * Copies the values or fields of the parsed type into the stored type for the folder, then
     * rewrites that object's type model and its logs model.
     */
    protected void addContentToObject(DBFolder componentVersFolder) {
        DBObject obj = componentVersFolder.getObject();
        DBType type = (DBType)getCECFactory().createObjectDAO().getWrap(obj);
        String nature = null;
        if (type instanceof DBEnum) {
            DBEnum enumerate = (DBEnum)type;
            DBEnum ref = (DBEnum)_type;
            for (int i = 0; i < _type.getValueCount(); i++) {
                // Entries are copied by index, in the order the parsed type holds them.
                enumerate.addValue(ref.getValueAt(i), i);
            }
            nature = "type.enumerated";
        }
        else if (type instanceof DBRecord)  {
            DBRecord record = (DBRecord)type;
            DBRecord ref = (DBRecord)_type;
            for (int i = 0; i < _type.getValueCount(); i++) {
                record.addField(ref.getFieldAt(i), i);
            }
            nature = "type.structured";
        }
        assert (nature != null);
        DBObjModel dbObjModel = type.writeDBObjModel(false);
        // The old model of this nature is deleted before the newly written bytes are added, so
        // only one copy stays.
        obj.delModel(obj.getModel(nature));
        obj.addModel(new DBObjModelBytes(dbObjModel));
        // Moves this handler's FINEST logs onto the type, then clears them so they don't carry
        // over to the next type.
        for (DBLogs.Log log : getLogs().getLogs(DBLogs.DBLevel.FINEST)) {
            type.getLogs().addLog(log);
        }
        dbObjModel = type.writeDBObjLogs(false);
        obj.delModel(obj.getModel("logs"));
        obj.addModel(new DBObjModelBytes(dbObjModel));
        clearLogs();
    }
}
