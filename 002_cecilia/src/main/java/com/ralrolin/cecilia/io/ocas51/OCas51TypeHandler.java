/*
 * Builds enumeration and record types from nested TYPE_FAMILY, TYPE_SUB_FAMILY, TYPE,
 * IDENTIFICATION and FIELD elements received as parse events. As each IDENTIFICATION arrives,
 * startAction reuses or creates the family, sub-family, model and version folders and, for a TYPE,
 * creates the DBEnum or DBRecord. FIELD events then fill that type by position. A field type that
 * cannot be resolved yet gets a boolean placeholder and is registered with the linker, which
 * resolves it when the TYPE_FAMILY ends. At the end of each TYPE the type is either stored as a
 * new object or merged into the stored one, and the per-type state is reset, so a TYPE's
 * IDENTIFICATION must come before its FIELD elements.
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

/**
 * Gestionnaire de balise TypeFamilly
 */
public class OCas51TypeHandler extends AbstractOcas51Handler {

	/**
	 * Release, owner, external id and frozen flag come from the TYPE's IDENTIFICATION and are used
	 * only when the TYPE ends in instantiation mode.
	 */
	private String _releaseStr;
	private String _ownerStr;
	private String _idExternLaeticia;
	private boolean _isFrozen;
	/**
	 * Current family, set by an IDENTIFICATION outside TYPE and TYPE_SUB_FAMILY; it must be set
	 * before any sub-family or type is created.
	 */
	private DBFolder _typeFamilyFolder;
	/**
	 * Current sub-family; for a type outside any TYPE_SUB_FAMILY this is an implicit sub-family
	 * that has the family's own name.
	 */
	private DBFolder _typeSubFamilyFolder;

	private boolean _isInSubFamilyFolder;
	private boolean _isInType;
	/**
	 * -1 makes the TYPE an enumeration; 0, 1 and 2 make it a record with an undefined, one-way or
	 * two-way link. It is reset to 0 after each TYPE.
	 */
	private int _linkValue;
	/**
	 * Position of the next FIELD inside the current TYPE, used as the value or field index.
	 */
	private int _cptFields;
	/**
	 * Type under construction, created by the TYPE's IDENTIFICATION and cleared when the TYPE
	 * ends.
	 */
	private DBType _type;

	/**
	 * Constructeur.
	 */
	public OCas51TypeHandler(OCas51Handler handler, CECFactory factory) {
		super(handler, factory);
	}

	@Override
	public void startAction(String name, Map<String, String> attrs, boolean startAction) throws SAXException {
		switch (name) {
		case "TYPE_SUB_FAMILY":
			_isInSubFamilyFolder = true;
			break;
		case "TYPE":
			_isInType = true;
			_linkValue = getIntValFromAttributes(attrs, "LINK", false);
			break;
		case "FIELD": { // Balise fils de TYPE..
			String nameField = getStrFromAttributes(attrs, "NAME", true);
			// Enumerations keep only the field name, stored at position _cptFields.
			if (_linkValue == -1) {
				((DBEnum) _type).addValue(nameField, _cptFields);
			} else if (_linkValue == 0
					|| _linkValue == 1
					|| _linkValue == 2) {
				String typeField = getStrFromAttributes(attrs, "TYPE", false);
				String directionStr = getStrFromAttributes(attrs, "DIRECTION", false);
				String cross = getStrFromAttributes(attrs, "CROSS", false);
				// The lookup starts from the TYPE_FAMILIES root, and the last argument passes
				// whether the TYPE sits outside any explicit sub-family.
				AltaType type = OCas51Utils.getTypeFromStr(typeField,
						getCECFactory().createFolderDAO().getRootID("TYPE_FAMILIES"), getCECFactory(),
						!_isInSubFamilyFolder);
				DBRecordField.Direction direction = getDirectionFromStr(directionStr);
				if (type == null) { // Pas trouver le type d'ou lien pour definir
									// le vrais type
					OCas51Linker.IdentifiantType obj = new OCas51Linker.IdentifiantType(typeField,
							OCas51Linker.TypeObject.DBENUM, _type);
					obj.setIdxField(_cptFields);
					obj.setDirection(direction);
					obj.setCrossedField(cross);
					getHandler().getLinker().addNewLinkToDo(obj);
					// The boolean type is a placeholder so the field keeps its slot; the linker
					// later uses the recorded index, direction and cross field to set the real
					// type.
					type = AltaTypeBool.getInstance();
				}
				DBRecordField field = new DBRecordField(nameField, type);
				field.setDirection(direction);
				// Only two-way links put the cross field on the record field, although the link
				// request above always records it.
				if (_linkValue == 2)
					field.setCrossField(cross);
				field.setID(((DBRecord) _type).getNextFieldID());
				((DBRecord) _type).addField(field, _cptFields);
			}
			// Counted for every FIELD, even when LINK has another value and nothing is added, so
			// indexes follow the element order.
			_cptFields++;
		}
			break;
		case "IDENTIFICATION": { // createFolder
			String nameFolder = getValidName(getStrFromAttributes(attrs, "NAME", true),
					DBFolder.Family.TYPE, name, "NAME");
			// An IDENTIFICATION plays one of three roles, chosen by the enclosing element: type,
			// sub-family or family.
			if (_isInType) {
				assert _typeFamilyFolder != null;
				if (!_isInSubFamilyFolder) {
					assert _typeSubFamilyFolder == null
							|| _typeSubFamilyFolder.getName().equals(_typeFamilyFolder.getName());
					// Types outside a TYPE_SUB_FAMILY go into a sub-family with the family's name,
					// created on first use and reused by later such types.
					_typeSubFamilyFolder = _typeFamilyFolder.findChild(_typeFamilyFolder.getName());
					if (_typeSubFamilyFolder == null) // Si pas trouve creation
														// de sous-famille
														// equivalent a famille
						_typeSubFamilyFolder = createNewFolder(_typeFamilyFolder.getName(),
								DBFolder.createFlagsFolder(DBFolder.Family.TYPE, (short) 0, (short) 0), true,
								_typeFamilyFolder);
				}
				assert _typeSubFamilyFolder != null;
				String versType = checkValidVers(
						getStrFromAttributes(attrs, "VERSION", false),
						name, "VERSION");
				_releaseStr = getStrFromAttributes(attrs, "RELEASE", false);
				_ownerStr = getStrFromAttributes(attrs, "OWNER", true);
				_idExternLaeticia = getStrFromAttributes(attrs, "IDEXTERN_LAETITIA", false);
				_isFrozen = getBooleanFromAttributes(attrs, "FREEZE", true);
				String comment = getValidDesc(getStrFromAttributes(attrs, "COMMENT", false), true);
				Date creationDateType = getDateFromAttributes(attrs, "CREATION_DATE", true);
				Date updateDateType = getDateFromAttributes(attrs, "UPDATE_DATE", true);
				// Model and version folders are reused when they already exist, so a re-imported
				// type lands in the same version; missing dates fall back to getLastUpdateDate(),
				// and the flag value is 1 for enumerations and 2 for records.
				DBFolder folderModelType = _typeSubFamilyFolder.findChild(nameFolder);
				if (folderModelType == null) {
					folderModelType = createNewFolder(nameFolder,
							DBFolder.createFlagsModel(DBFolder.Family.TYPE,
									_linkValue == -1 ? (short) 1 : (short) 2,
									(short) 0),
							creationDateType == null ? getLastUpdateDate() : creationDateType,
							updateDateType == null ? getLastUpdateDate() : updateDateType, "", _typeSubFamilyFolder);
				}
				assert folderModelType != null;
				DBFolder folderVersType = folderModelType.findChild(versType);
				if (folderVersType == null) {
					folderVersType = createNewFolder(versType,
							DBFolder.createFlagsVersion(DBFolder.Family.TYPE,
									_linkValue == -1 ? (short) 1 : (short) 2,
									(short) 0),
							creationDateType == null ? getLastUpdateDate() : creationDateType,
							updateDateType == null ? getLastUpdateDate() : updateDateType, comment, folderModelType);
				}
				// The kind of type follows LINK: -1 gives an enumeration, and any other value
				// gives a record whose link kind is set from 1 or 2, with every other value giving
				// UNDEFINE.
				if (_linkValue == -1) {
					_type = new DBEnum(folderVersType);
				} else {
					_type = new DBRecord(folderVersType);
					if (_linkValue == 1)
						((DBRecord) _type).setTypeLink(DBRecord.LinkType.UNIDIRECT);
					else if (_linkValue == 2)
						((DBRecord) _type).setTypeLink(DBRecord.LinkType.BIDIRECT);
					else
						((DBRecord) _type).setTypeLink(DBRecord.LinkType.UNDEFINE);
				}
			} else if (_isInSubFamilyFolder) {
				assert _typeFamilyFolder != null;
				_typeSubFamilyFolder = _typeFamilyFolder.findChild(nameFolder);
				if (_typeSubFamilyFolder == null) // Si pas trouve creation de
													// sous-famille
					_typeSubFamilyFolder = createNewFolder(nameFolder,
							DBFolder.createFlagsFolder(DBFolder.Family.TYPE, (short) 0, (short) 0), true,
							_typeFamilyFolder);
			} else { // Sinon l'on est dans le familly
				// A family folder is looked up directly under the TYPE_FAMILIES root and created
				// there if absent.
				DBFolder root = getCECFactory().createFolderDAO().getRootID("TYPE_FAMILIES");
				_typeFamilyFolder = root.findChild(nameFolder);
				if (_typeFamilyFolder == null)
					_typeFamilyFolder = createNewFolder(nameFolder,
							DBFolder.createFlagsFolder(DBFolder.Family.TYPE, (short) 0, (short) 0), true,
							getCECFactory().createFolderDAO().getRootID("TYPE_FAMILIES"));
			}
		}
			break;
		}
	}

	@Override
	public boolean endAction(String name, Map<String, String> attrs, String txt) throws SAXException {
		switch (name) {
		case "TYPE_FAMILY":
			// Resolves every pending enumeration link only once the whole family has been read.
			getLinker().linkElements(OCas51Linker.TypeObject.DBENUM);
			return true; // Si l'on a finis du traiger le
							// Type_Family..
		case "TYPE_SUB_FAMILY":
			_isInSubFamilyFolder = false;
			break;
		case "TYPE":
			// In instantiation mode a new object is added to the version folder with the values
			// kept from IDENTIFICATION.
			if (isInInstanciationMode()) {
				DBFolder folderType = _type.getDBFolder();
				addObjectFromFolder(folderType, _type, _releaseStr, _ownerStr, _idExternLaeticia, _isFrozen);
				if (_type instanceof DBEnum) { // Au cas ou ce soit des enum
												// ajout dans le linker pour
												// configuration plus tard.
					String path = getPath(folderType, getCECFactory().createFolderDAO().getRootID("TYPE_FAMILIES"));
					// Implicit sub-families are named after the family, which is why that segment is
					// removed to keep the path the linker expects.
					if (!_isInSubFamilyFolder)
						path = path.substring(_typeFamilyFolder.getName().length() + 1);
					// Registers the enum by path so pending FIELD links naming it can be resolved;
					// for example, version 1.0 of model Colors in family F with no explicit
					// sub-family gives "F/F/Colors;1.0", which is trimmed to "F/Colors;1.0".
					getLinker().addNewObject(path, OCas51Linker.TypeObject.DBENUM, folderType);
				}
			} else {
				// Otherwise the parsed content is merged into the object already stored in the
				// version folder.
				addContentToObject(_type.getDBFolder());
			}
			// Per-type state is cleared so the next TYPE starts at index 0 with no type.
			_linkValue = 0;
			_cptFields = 0;
			_type = null;
			_isInType = false;
			break;
		}
		return false;
	}

	/**
	 * Maps the DIRECTION text with case-sensitive matching; any other text trips the assertion
	 * when assertions are enabled and yields null when they are not.
	 */
	private final DBRecordField.Direction getDirectionFromStr(String value) {
		if (value.equals("normal"))
			return DBRecordField.Direction.NORMAL;
		if (value.equals("inverse"))
			return DBRecordField.Direction.INVERSE;
		assert false;
		return null;
	}

	/**
	 * Walks up from folder to limitFolder, collecting names, and returns null if the root is
	 * reached first. It expects exactly four levels below the limit (family, sub-family, model,
	 * version) and joins them as family/sub-family/model;version.
	 */
	private final String getPath(DBFolder folder, DBFolder limitFolder) {
		assert folder != null;
		String[] paths = new String[4];
		int i = 0;
		while (folder != null) {
			paths[i++] = folder.getName();
			folder = folder.getParent();
			if (folder == null)
				return null;
			if (folder == limitFolder)
				break;
		}
		StringBuilder sb = new StringBuilder();
		for (i = 3; i >= 1; i--) {
			sb.append(paths[i]);
			sb.append('/');
		}
		sb.setLength(sb.length() - 1); // supprimer le dernier car '/'
		sb.append(';');
		sb.append(paths[0]);
		return sb.toString();
	}

	/**
	 * Recuperer le objet pointue par le version a recrire le object combine
	 * cette donner ainsi que les model nessaire, parcore les Models pour les
	 * editer coresponde a cette combinaison.
	 * 
	 * @param componentVersFolder
	 *            dossier de version du type
	 */
	protected void addContentToObject(DBFolder componentVersFolder) {
		// Recuperation des ancienne donne
		DBObject obj = componentVersFolder.getObject();
		// The stored object is wrapped as a type so the parsed values can be added to it.
		DBType type = (DBType) getCECFactory().createObjectDAO().getWrap(obj);
		String nature = null;
		if (type instanceof DBEnum) {
			DBEnum enumerate = (DBEnum) type;
			DBEnum ref = (DBEnum) _type;
			// Values or fields of the parsed type are written into the stored type at the same
			// positions.
			for (int i = 0; i < _type.getValueCount(); i++) {
				enumerate.addValue(ref.getValueAt(i), i);
			}
			nature = "type.enumerated";
		} else if (type instanceof DBRecord) {
			DBRecord record = (DBRecord) type;
			DBRecord ref = (DBRecord) _type;
			for (int i = 0; i < _type.getValueCount(); i++) {
				record.addField(ref.getFieldAt(i), i);
			}
			nature = "type.structured";
		}
		assert nature != null;
		// Remplacement des ancienne donne par de nouvelle
		DBObjModel dbObjModel = type.writeDBObjModel(false);
		obj.delModel(obj.getModel(nature));
		obj.addModel(new DBObjModelBytes(dbObjModel));
		for (DBLogs.Log log : getLogs().getLogs(DBLogs.DBLevel.FINEST))
			type.getLogs().addLog(log);
		DBObjModel dbObjLogs = type.writeDBObjLogs(false);
		obj.delModel(obj.getModel("logs"));
		obj.addModel(new DBObjModelBytes(dbObjLogs));
		// Clearing the handler logs keeps them from being added again to the next type.
		clearLogs();
	}
}
