/*
 * Builds component models in the database from the elements of a component XML file as a SAX-style
 * handler delivers them. startAction and endAction dispatch on the element name: COMPONENT_MODEL
 * opens a fresh AltaComponent, child elements fill its flows, states, events, icons and operator
 * references, and IDENTIFICATION places the result in a family, sub-family, model and version
 * folder tree. The fields keep the current family and sub-family folders, the nesting flags, and
 * the component and event attribute list being built, so elements must arrive in document order. A
 * family's IDENTIFICATION has to come before its models' elements, and a model's content before
 * its own IDENTIFICATION.
 */
package com.ralrolin.cecilia.io.ocas51;

import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.db.dao.xml.DBObjModelBytes;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.icon.DBIcon;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.component.DBIconRenderer;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaEvent;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaState;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperator;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperatorRef;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeBool;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

public class OCas51ComponentHandler extends AbstractOcas51Handler {

	/**
	 * Folder DAO made once in the constructor; only used to find the family root when a family's
	 * IDENTIFICATION is read.
	 */
	private final DAOFolder _folderDAO;

	/**
	 * Set by a family-level IDENTIFICATION and then read as the parent of sub-family folders and
	 * model folders.
	 */
	protected DBFolder _familyFolder;
	protected DBFolder _subFamilyFolder;

	protected boolean _isInSubFamilyFolder;
	protected boolean _isInObject;
	/**
	 * Attributes of the event being read. readEvent creates a fresh list, readAttribute appends to
	 * it, and the EVENT end tag hands it to that event.
	 */
	private List<DBAttrib.Value> _listAttributes;
	/**
	 * Component under construction. It only exists between the COMPONENT_MODEL start and end tags,
	 * so every reader that calls getCurrentComponent needs an open model.
	 */
	AltaComponent _currentComponent;

	public OCas51ComponentHandler(OCas51Handler handler, CECFactory factory) {
		super(handler, factory);
		_folderDAO = factory.createFolderDAO();
	}

	@Override
	public void startAction(final String name, final Map<String, String> attrs, final boolean startAction) throws SAXException {
		// STATE, EVENT, ICON, ATTRIBUTE and OPERATOR_ID are skipped outside instantiation mode. IO
		// and IDENTIFICATION are always read, so the folder tree and flows are built in either
		// mode.
		switch (name) {
			case "COMPONENT_SUB_FAMILY":
				_isInSubFamilyFolder = true;
				break;
			case "COMPONENT_MODEL":
				_isInObject = true;
				initializeObject();
				createGraphicalAttributes(attrs);
				break;
			case "IO":
				readIO(attrs);
				break;
			case "STATE":
				if (!isInInstanciationMode())
					return;
				readState(attrs);
				break;
			case "EVENT":
				if (!isInInstanciationMode())
					return;
				readEvent(attrs);
				break;
			case "ICON":
				if (!isInInstanciationMode())
					return;
				readIcon(attrs);
				break;
			case "ATTRIBUTE":
				if (!isInInstanciationMode())
					return;
				readAttribute(attrs);
				break;
			case "IDENTIFICATION":
				readIdentification(name, attrs);
				break;
			case "OPERATOR_ID":
				if (!isInInstanciationMode())
					return;
				readOperator(attrs);
				break;
			case "SYNCHRO":
			default:
				break;
		}
	}

	/**
	 * Adds a port to the current component. Its ID comes from the component's next flow ID, so IDs
	 * follow the order in which IO elements appear.
	 */
	protected void readIO(final Map<String, String> attrs) throws SAXException {
		String nameFlow = getStrFromAttributes(attrs, "NAME", true);
		String typeStr = getStrFromAttributes(attrs, "TYPE", true);

		// An unknown TYPE does not stop the import: the flow falls back to the boolean type. The
		// warning is only logged in instantiation mode.
		AltaType type = getTypeFromStr(typeStr, getCECFactory(), !_isInSubFamilyFolder);
		if (type == null) {
			if (isInInstanciationMode()) {
				final String warnMess = ResMsgOcas51.msgFormat("MSG_WARNING_UNKNOWN_TYPE_REPLACED", typeStr, getHandler().getLocator().getLineNumber());
				displayLogs(warnMess);
				addWarningToLogs(warnMess);
			}
			type = AltaTypeBool.getInstance();
		}
		final AltaFlow flow = new AltaFlow(nameFlow, type);

		// DIRECTION must be in, out or local (see getDirectionFromStrVal).
		final AltaFlow.Orientation ori = getDirectionFromStrVal(getStrFromAttributes(attrs, "DIRECTION", true));
		flow.setOrientation(ori);

		flow.setX(getIntValFromAttributes(attrs, "X", true));
		flow.setY(getIntValFromAttributes(attrs, "Y", true));
		flow.setID(getCurrentComponent().getNextFlowID());

		getCurrentComponent().getFlows().add(flow);
	}

	protected void readState(final Map<String, String> attrs) throws SAXException {
		String nameState = getStrFromAttributes(attrs, "NAME", true);
		String typeStr = getStrFromAttributes(attrs, "TYPE", true);

		// Same fallback as readIO: an unknown type becomes boolean, with a warning in
		// instantiation mode. DEFAULT is passed to the state as the raw string.
		AltaType type = getTypeFromStr(typeStr, getCECFactory(), !_isInSubFamilyFolder);
		if (type == null) {
			final String warnMess = ResMsgOcas51.msgFormat("MSG_WARNING_UNKNOWN_TYPE_REPLACED", typeStr, getHandler().getLocator().getLineNumber());
			if (isInInstanciationMode()) {
				displayLogs(warnMess);
				addWarningToLogs(warnMess);
			}
			type = AltaTypeBool.getInstance();
		}
		String value = getStrFromAttributes(attrs, "DEFAULT", true);
		AltaState state = new AltaState(nameState, type, value);
		getCurrentComponent().getStates().add(state);

	}

	protected void readEvent(final Map<String, String> attrs) throws SAXException {
		String nameEvent = getStrFromAttributes(attrs, "NAME", true);
		String comment = getStrFromAttributes(attrs, "COMMENT", true);
		String lawStr = getStrFromAttributes(attrs, "LAW", true);
		String isInspected = getStrFromAttributes(attrs, "INSPECTED", false);
		String isInFlightTest = getStrFromAttributes(attrs, "INFLIGHTTESTED", false);
		AltaEvent event = new AltaEvent(nameEvent);
		event.setLabel(comment);
		// A non-empty LAW is first looked up as a law occurrence. Only when that fails and the
		// text has a slash is it taken as a path to a model law. That model law is created under
		// the LAW_MODELS root, with its folders, if it does not exist.
		if (lawStr != null && !lawStr.isEmpty()) {
			Law law = getlawFromStrValue(getCECFactory(), lawStr);
			if (law == null && lawStr.contains("/")) {
				// l'occurence n'est pas trouve, on regarde si c'est une référence vers un modele de loi btp
				lawStr = OCas51Utils.revisePathFromBTP(lawStr);
				DBModelLaw modelLaw = OCas51Utils.getModelLawFromStrValue(getCECFactory(), lawStr);
				if (modelLaw == null) {
					DBFolder rootBtpFolder = getCECFactory().createFolderDAO().getRootID("LAW_MODELS");
					DBFolder folder = createFolderFromPath(DBFolder.Family.BTP_MODEL, rootBtpFolder, lawStr);
					modelLaw = getDefaultModelLaw(folder);
					displayLogs(ResMsgOcas51.msgFormat("MSG_WARNING_BTP_CREATED", lawStr));
				}
				event.setModelLaw(modelLaw);
			}
			else {
				// This branch is reached when a law was found, or when none was found and the text
				// has no slash. The latter gets a warning and a newly created law, so the event
				// always ends up with an occurrence.
				if (law == null) {
					final String warnMess = ResMsgOcas51.msgFormat("MSG_WARNING_UNKNOWN_LAW", lawStr);
					if (isInInstanciationMode()) {
						displayLogs(warnMess);
						addWarningToLogs(warnMess);
					}
					law = getCECFactory().getLawManager().createLaw(-1);
				}
				event.setOccurrence(law);
			}
		}
		// INSPECTED and INFLIGHTTESTED are optional, so these may receive null strings.
		event.setInspected(getParamFromStrValue(getCECFactory(), isInspected));
		event.setInflightTested(getParamFromStrValue(getCECFactory(), isInFlightTest));
		// The list is reset for every event. Without this, an event's ATTRIBUTE children would
		// pile onto the previous event's attributes.
		_listAttributes = new ArrayList<DBAttrib.Value>();
		getCurrentComponent().getEvents().add(event);
	}

	protected void readIcon(final Map<String, String> attrs) throws SAXException {
		final DBFolder rootIconFolder = getCECFactory().createFolderDAO().getRootID("IMAGE_FAMILIES");
		final String nameIcon = getStrFromAttributes(attrs, "NAME", true);
		// NAME is a slash-separated path walked down from the IMAGE_FAMILIES root, one converted
		// folder name per segment. For example, "a/b" visits root, a, b and then the child named
		// "1", whose object is wrapped as the icon.
		final String[] paths = nameIcon.split("/");
		DBFolder tmpFolder = rootIconFolder;
		for (final String path : paths) {
			tmpFolder = tmpFolder.findChild(DBFactory.convertName(path, DBFolder.Family.IMAG));
			assert (tmpFolder != null) : "Grave error : Les icones sont instanciés AVANT l'ouverture du XML, il n'y a pas de raison de ne pas les trouver";
		}
		// The icon object sits in the child folder named "1" beneath the last path segment.
		tmpFolder = tmpFolder.findChild("1"); //$NON-NLS-1$
		final DBObject obj = tmpFolder.getObject();
		assert obj != null;
		final DBIcon icon = (DBIcon) getCECFactory().createObjectDAO().getWrap(obj);
		getCurrentComponent().getSimuls().add(new DBIconRenderer(icon));
	}

	/**
	 * NAME holds an attribute path with an optional value after the first '='. "Color=red" gives
	 * path "Color" and value "red", "Color=" gives an empty value, and "Color" with no '=' gives a
	 * null value.
	 */
	protected void readAttribute(final Map<String, String> attrs) throws SAXException {
		String nameAttribute = getStrFromAttributes(attrs, "NAME", true);
		String value = null;
		String path = nameAttribute;
		final int pos = path.indexOf("="); //$NON-NLS-1$
		if (pos != -1) {
			path = nameAttribute.substring(0, pos);
			if (pos != nameAttribute.length())
				value = nameAttribute.substring(pos + 1);
		}
		final DBAttrib dbAttrib = getAttributeFromPath(getCECFactory(), path);
		if (dbAttrib != null) {
			final DBAttrib.Value valueAttr = dbAttrib.createInstance(value);
			// A value the attribute rejects is always logged, even outside instantiation mode. An
			// unknown attribute path is only logged in instantiation mode.
			if (valueAttr == null) {
				final String warnMess = ResMsgOcas51.msgFormat("MSG_WARNING_WRONG_VALUE_ATTRIBUTE", dbAttrib.getName(), value);
				addWarningToLogs(warnMess);
				displayLogs(warnMess);
			}
			else
				_listAttributes.add(valueAttr);
		}
		else if (isInInstanciationMode()) {
			final String warnMess = ResMsgOcas51.msgFormat("MSG_WARNING_UNKNOWN_ATTRIBUTE", nameAttribute);
			addWarningToLogs(warnMess);
			displayLogs(warnMess);
		}
	}

	protected void readIdentification(final String name, final Map<String, String> attrs) throws SAXException {
		final String nameComp = getValidName(getStrFromAttributes(attrs, "NAME", true), getFamily(), name, "NAME");
		final String vers = checkValidVers(getStrFromAttributes(attrs, "VERSION", false), name, "VERSION");
		String comment = getValidDesc(getStrFromAttributes(attrs, "COMMENT", false), true);
		final String idExternLaeticia = getStrFromAttributes(attrs, "IDEXTERN_LAETITIA", false);
		final Boolean isFrozen = getBooleanFromAttributes(attrs, "FREEZE", true);
		final String ownerStr = getStrFromAttributes(attrs, "OWNER", true);
		final String releaseStr = getStrFromAttributes(attrs, "RELEASE", false);
		// Inside a model, the element names a component version. It resolves or creates
		// sub-family, model and version folders in turn. Outside a model, it names either a
		// sub-family folder or a family folder.
		if (_isInObject) {
			assert _familyFolder != null;
			// A model outside any COMPONENT_SUB_FAMILY goes into an implicit sub-family folder
			// that has the same name as its family. That folder is created on first use.
			if (!_isInSubFamilyFolder) {
				assert (_subFamilyFolder == null || _subFamilyFolder.getName().equals(_familyFolder.getName()));
				_subFamilyFolder = _familyFolder.findChild(_familyFolder.getName());
				if (_subFamilyFolder == null) {
					_subFamilyFolder = createNewFolder(_familyFolder.getName(), DBFolder.createFlagsFolder(getFamily(), (short) 0x00, (short) 0x00), true, getValidDesc(comment, false), _familyFolder);
				}
			}
			Date creationDate = getDateFromAttributes(attrs, "CREATION_DATE", true);
			Date modifyDate = getDateFromAttributes(attrs, "UPDATE_DATE", true);
			comment = getValidDesc(comment, true);
			DBFolder componentModelFolder = _subFamilyFolder.findChild(nameComp);

			if (componentModelFolder == null) {
				componentModelFolder = createNewFolder(nameComp, DBFolder.createFlagsModel(getFamily(), getSubFamily(), (short) 0x00), true, _subFamilyFolder);
			}
			assert componentModelFolder != null;
			DBFolder componentVersFolder = componentModelFolder.findChild(vers);
			if (componentVersFolder == null) {

				// Missing creation or update dates fall back to getLastUpdateDate. A code read
				// from the model's LAW attribute makes operators get linked before the object is
				// stored.
				componentVersFolder = createNewFolder(vers, DBFolder.createFlagsVersion(getFamily(), getSubFamily(), (short) 0x00), creationDate != null ? creationDate : getLastUpdateDate(), modifyDate != null ? modifyDate
						: getLastUpdateDate(), comment, componentModelFolder);
				if (getCurrentComponent().getCode() != null && !getCurrentComponent().getCode().isEmpty())
					OCas51Linker.linkOperator(getCECFactory(), getCurrentComponent());
				addObjectFromFolder(componentVersFolder, getCurrentComponent(), releaseStr, ownerStr, idExternLaeticia, isFrozen);
			}
			else {
				// The version already exists. Only the flows and states read so far are copied
				// onto the stored component, and then its serialized models are rewritten.
				addContentToObject(componentVersFolder);
				updateModel(componentVersFolder);
			}
		}
		else {
			if (_isInSubFamilyFolder) {
				_subFamilyFolder = _familyFolder.findChild(nameComp);
				if (_subFamilyFolder == null) {
					_subFamilyFolder = createNewFolder(nameComp, DBFolder.createFlagsFolder(getFamily(), (short) 0x00, (short) 0x00), true, getValidDesc(comment, false), _familyFolder);
				}
			}
			else {
				// Family folders live under the root folder named by the family, and are created
				// through createRootFolder when missing.
				final DBFolder root = _folderDAO.getRootID(getFamily().getRootName());
				_familyFolder = root.findChild(nameComp);
				if (_familyFolder == null) {
					_familyFolder = createRootFolder(nameComp, comment, releaseStr, ownerStr, idExternLaeticia, isFrozen);
				}
			}
		}
	}

	protected void readOperator(final Map<String, String> attrs) throws SAXException {
		String operatorName = getStrFromAttributes(attrs, "NAME", true);
		String familyName = getStrFromAttributes(attrs, "FAMILY", true);
		// SUB_FAMILY is only mandatory inside a sub-family. When it is absent, the family name is
		// used, so family "F" with no sub-family looks up F/F/name/version.
		String subFamilyName = getStrFromAttributes(attrs, "SUB_FAMILY", _isInSubFamilyFolder);
		String versName = getStrFromAttributes(attrs, "VERSION", true);
		if (subFamilyName == null)
			subFamilyName = familyName;

		AltaOperator operator = (AltaOperator) OCas51Utils.getWrapFromStrFolder(getCECFactory(), "OPERATOR_FAMILIES",
				getHandler().getLocator(), familyName, subFamilyName, operatorName, versName);

		// An operator that cannot be found is logged and skipped. A found one is referenced by
		// name and its database folder.
		if (operator == null) {
			String messWarn = ResMsgOcas51
					.msgFormat("MSG_WARNING_UNKNOWN_OPERATOR", OCas51Utils.createPath(familyName, subFamilyName, operatorName, versName), getHandler().getLocator().getLineNumber());
			addWarningToLogs(messWarn);
			displayLogs(messWarn);
		}
		else {
			AltaOperatorRef ref = new AltaOperatorRef(operatorName, operator.getDBFolder());
			getCurrentComponent().getUsedOperator().add(ref);
		}

	}

	@Override
	public boolean endAction(final String name, final Map<String, String> attrs, final String txt) throws SAXException {
		// Only the end of COMPONENT_FAMILY returns true. Every other element returns false.
		switch (name) {
			case "COMPONENT_FAMILY":
				return true;
			case "COMPONENT_SUB_FAMILY":
				_isInSubFamilyFolder = false;
				break;
			case "EVENT":
				// Attributes are attached to the last event added, which is the one whose start
				// tag created the list. An empty list leaves the event unchanged.
				if (!isInInstanciationMode() || _listAttributes.isEmpty())
					break;
				final AltaEvent event = getCurrentComponent().getEvents().get(getCurrentComponent().getEvents().size() - 1);
				event.setAttributes(_listAttributes);
				break;
			case "COMPONENT_MODEL":
				// Clearing the component here makes any model element found outside
				// COMPONENT_MODEL fail fast, instead of writing into the previous model.
				destroyObject();
				_isInObject = false;
				break;
		}
		return false;
	}

	protected final AltaComponent getCurrentComponent() {
		return _currentComponent;
	}

	protected void initializeObject() {
		_currentComponent = new AltaComponent(null);
	}

	protected void destroyObject() {
		_currentComponent = null;
	}

	/**
	 * Reads the drawing settings of the COMPONENT_MODEL tag. BORDER true draws in black, and false
	 * clears the draw colour.
	 */
	protected void createGraphicalAttributes(final Map<String, String> attrs) throws SAXException {
		Boolean bool = getBooleanFromAttributes(attrs, "BORDER", true);
		assert bool != null;
		if (bool != null) {
			getCurrentComponent().getIconRenderer().setColorDraw((bool.booleanValue()) ? Color.black : null);
		}

		// Six is taken from each dimension and the result is kept at least 1. HEIGHT 40 gives 34,
		// and HEIGHT 5 gives -1, which is stored as 1.
		int height = getIntValFromAttributes(attrs, "HEIGHT", true) - 6;
		int width = getIntValFromAttributes(attrs, "WIDTH", true) - 6;
		getCurrentComponent().setHeight((height > 0) ? height : 1);
		getCurrentComponent().setWidth((width > 0) ? width : 1);

		bool = getBooleanFromAttributes(attrs, "AUTOMOVEPORT", _isInSubFamilyFolder);
		assert bool != null;
		if (bool != null) {
			getCurrentComponent().setAutoMovePort(bool.booleanValue());
		}

		String iconName = getStrFromAttributes(attrs, "ICON", true);
		if (iconName != null && !iconName.isEmpty()) {
			getCurrentComponent().getIconRenderer().setDBIcon(getIcon(iconName));
		}

		// The model's LAW text is kept as the component code. readIdentification later uses it to
		// decide whether operators must be linked.
		String law = getStrFromAttributes(attrs, "LAW", true);
		if (law != null && !law.isEmpty())
			getCurrentComponent().setCode(law);
	}

	/**
	 * Overridable hooks: these fix the root folder name, the folder family, the model name
	 * replaced in updateModel, and the sub-family flag used when building folders.
	 */
	protected String getDBFolderName() {
		return "COMPONENT_FAMILIES";
	}

	protected DBFolder.Family getFamily() {
		return DBFolder.Family.COMPONENT;
	}

	protected String getNature() {
		return "component";
	}

	protected short getSubFamily() {
		return 0;
	}

	/**
	 * Any value other than in, out or local trips the assertion, or yields null when assertions
	 * are disabled.
	 */
	private final AltaFlow.Orientation getDirectionFromStrVal(final String value) {
		switch (value) {
			case "in":
				return AltaFlow.Orientation.IN;
			case "out":
				return AltaFlow.Orientation.OUT;
			case "local":
				return AltaFlow.Orientation.LOCAL;
			default:
				assert (false);
				return null;
		}
	}

	protected DBFolder createRootFolder(final String name, final String comment, final String releaseStr, final String ownerStr, final String idExternLaeticia, final boolean isFrozen) {
		// Creates a plain folder directly under the root named by getDBFolderName, with a
		// description derived from the comment.
		return createNewFolder(name, DBFolder.createFlagsFolder(getFamily(), (short) 0x00, (short) 0x00), true, getValidDesc(comment, false), getCECFactory().createFolderDAO().getRootID(getDBFolderName()));
	}

	protected void addContentToObject(final DBFolder componentVersFolder) {
		// The stored component is changed in place: its flows and states are replaced by those of
		// the component just read.
		final AltaComponent component = (AltaComponent) getCECFactory().createObjectDAO().getWrap(componentVersFolder.getObject());
		component.setFlows(_currentComponent.getFlows());
		component.setStates(_currentComponent.getStates());
	}

	protected void updateModel(final DBFolder componentVersFolder) {
		final DBObject obj = componentVersFolder.getObject();
		final AltaComponent component = (AltaComponent) getCECFactory().createObjectDAO().getWrap(componentVersFolder.getObject());
		// Serializes the component again and swaps out the model stored under getNature, so the
		// object holds exactly one copy.
		final DBObjModel dbObjModel = component.writeDBObjModel(false);
		obj.delModel(obj.getModel(getNature()));
		obj.addModel(new DBObjModelBytes(dbObjModel));

		// Appends the handler's logs at FINEST level to the component, then replaces the stored
		// "logs" model the same way.
		for (final DBLogs.Log log : getLogs().getLogs(DBLogs.DBLevel.FINEST))
			component.getLogs().addLog(log);

		final DBObjModel dbObjLogs = component.writeDBObjLogs(false);
		obj.delModel(obj.getModel("logs"));
		obj.addModel(new DBObjModelBytes(dbObjLogs));

		// Clearing afterwards keeps these logs from being appended again to the next component
		// that is updated.
		clearLogs();
	}

}
