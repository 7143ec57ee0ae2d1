/*
 * Imports one equipment family from OCAS 5.1 SAX events, building an AltaEquipment for each
 * EQUIPMENT_MODEL tag on top of the inherited component import. Any active nested content handler
 * gets each event first. Otherwise the parent handler sees the tag, and this class then reads
 * synchros, transitions, sheets and sub-family and model markers. Synchros and transitions are
 * read only in instanciation mode, and content only outside it.
 */
package com.ralrolin.cecilia.io.ocas51;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSynchro;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Importe une famille d'equipement
 *
 */
public class OCas51EquipmentHandler extends OCas51ComponentHandler {

	/**
	 * Nested handler for a CONTENT block. It is non-null only from that block's start tag until
	 * its endAction reports the block finished.
	 */
	protected OCas51ContentHandler _currentHandler;

	public OCas51EquipmentHandler(OCas51Handler handler, CECFactory cecFactory) {
		super(handler, cecFactory);
	}

	@Override
	public void startAction(String name, Map<String, String> attrs, boolean startAction) throws SAXException {
		if (_currentHandler != null) {
			_currentHandler.startAction(name, attrs, startAction);
		} else {
			super.startAction(name, attrs, startAction);
			switch (name) {
			case TAG_CONTENT:
				if (!isInInstanciationMode()) {
					// The new handler is built with this handler as owner and is handed the
					// CONTENT start tag at once, so it sees the opening of the block it owns.
					_currentHandler = new OCas51ContentHandler(getHandler(), getCECFactory(), this);
					_currentHandler.startAction(name, attrs, startAction);
				}
				break;
			case TAG_SYNCHRO:
				if (isInInstanciationMode()) {
					String nameSynchro = getStrFromAttributes(attrs, ATTR_NAME, true);
					String lawSynchro = getStrFromAttributes(attrs, ATTR_LAW, true);
					int idSynchro = getIntValFromAttributes(attrs, ATTR_TYPE, true);
					AltaSynchro synchro = new AltaSynchro(nameSynchro);
					if (lawSynchro != null) {
						// The text is first looked up as a law. If that fails and the text holds a
						// slash, it is revised as a path and looked up as a model law. If that
						// model law is still absent, folders are created under the LAW_MODELS root
						// with a default model law. If the text has no slash, the occurrence is
						// set to whatever the first lookup returned, even null.
						Law law = getlawFromStrValue(getCECFactory(), lawSynchro);
						if (law == null && lawSynchro.contains("/")) {
							lawSynchro = OCas51Utils.revisePathFromBTP(lawSynchro);
							DBModelLaw modelLaw = OCas51Utils.getModelLawFromStrValue(getCECFactory(), lawSynchro);
							if (modelLaw == null) {
								DBFolder rootBtpFolder = getCECFactory().createFolderDAO()
										.getRootID("LAW_MODELS");
								DBFolder folder = createFolderFromPath(DBFolder.Family.BTP_MODEL, rootBtpFolder,
										lawSynchro);
								modelLaw = getDefaultModelLaw(folder);
								displayLogs(ResMsgOcas51.msgFormat("MSG_WARNING_BTP_CREATED", lawSynchro));
							}
							synchro.setModelLaw(modelLaw);
						} else {
							synchro.setOccurrence(law);
						}
					}
					synchro.setType(OCas51Utils.getTypeSynchFromID(idSynchro));
					getCurrentEquipment().getSynchros().add(synchro);
				}
				break;
			case TAG_TRANSITION:
				if (isInInstanciationMode()) {
					String nameTransition = getStrFromAttributes(attrs, ATTR_NAME, true);
					// Attaches the transition to the last synchro added, so a SYNCHRO must come
					// first. With an empty list the index is -1 and the access fails.
					getCurrentEquipment().getSynchros().get(getCurrentEquipment().getSynchros().size() - 1)
							.addTransition(nameTransition);
				}
				break;
			case TAG_SHEET:
				if (!isInInstanciationMode() || getFamily() == DBFolder.Family.PROJECT) {
					String sheetName = getStrFromAttributes(attrs, ATTR_NAME, true);
					int sheetNumber = getIntValFromAttributes(attrs, ATTR_NUMBER, true);
					boolean sheetSelected = getBooleanFromAttributes(attrs, ATTR_SELECTED, true);
					int sheetOrder = getIntValFromAttributes(attrs, ATTR_ORDER, true);
					boolean sheetVisible = getBooleanFromAttributes(attrs, ATTR_VISIBLE, true);
					AlgaSheet sheet = new AlgaSheet(sheetNumber, sheetName, sheetOrder, sheetSelected, sheetVisible);
					getCurrentEquipment().getContent().getSheets().add(sheet);
					// Each selected sheet replaces the current one, so if several are selected the
					// last one read wins.
					if (sheet.isSelected()) {
						getCurrentEquipment().getContent().setCurrentSheet(sheet);
					}

				}
				break;
			case TAG_EQUIPMENTSUBFAMILY:
				_isInSubFamilyFolder = true;
				break;
			case TAG_EQUIPMENTMODEL:
				_isInObject = true;
				initializeObject();
				createGraphicalAttributes(attrs);
				// The list is cleared so that the new equipment holds only the sheets from SHEET
				// tags read inside this model.
				getCurrentEquipment().getContent().getSheets().clear();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean endAction(String name, Map<String, String> attrs, String txt) throws SAXException {
		// The nested handler sees the end tag first. Once it reports its block finished, it is
		// dropped and the tag goes no further here.
		if (_currentHandler != null && _currentHandler.endAction(name, attrs, txt)) {
			_currentHandler = null;
			return false;
		}
		super.endAction(name, attrs, txt);
		switch (name) {
		case TAG_EQUIPMENTFAMILY:
			// Returning true tells the main handler that the family is complete, so it drops this
			// handler.
			return true;
		case TAG_EQUIPMENTSUBFAMILY:
			_isInSubFamilyFolder = false;
			break;
		case TAG_EQUIPMENTMODEL:
			assert _isInObject == true;
			destroyObject();
			_isInObject = false;
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void addObjectFromFolder(DBFolder folder, DBWrap wrap, String releaseStr, String ownerStr,
			String idExternLaeticia, boolean isFrozen) {
		super.addObjectFromFolder(folder, wrap, releaseStr, ownerStr, idExternLaeticia, isFrozen);
	}

	public AltaEquipment getCurrentEquipment() {
		return (AltaEquipment) getCurrentComponent();
	}

	public final boolean isVersion4() {
		// True while no EQUIPMENT_SUB_FAMILY tag is open.
		return !_isInSubFamilyFolder;
	}

	@Override
	protected void initializeObject() {
		_currentComponent = new AltaEquipment(null);
	}

	@Override
	protected String getDBFolderName() {
		return "EQUIPMENT_FAMILIES";
	}

	@Override
	protected DBFolder.Family getFamily() {
		return DBFolder.Family.EQUIPMENT;
	}

	@Override
	protected String getNature() {
		return "equipment";
	}

	@Override
	protected void addContentToObject(DBFolder componentVersFolder) {
		super.addContentToObject(componentVersFolder);
		// Copies onto the stored equipment of the version folder every sub and link collected in
		// memory, the sheets, and the code when it is not empty. With no sheet read, one sheet is
		// stored instead: number 1, order 1, selected and visible.
		AltaEquipment equipment = (AltaEquipment) getCECFactory().createObjectDAO()
				.getWrap(componentVersFolder.getObject());
		for (AltaSub sub : getCurrentEquipment().getSubs()) {
			equipment.addSub(sub);
		}
		for (AltaLink link : getCurrentEquipment().getLinks()) {
			equipment.addLink(link);
		}
		List<AlgaSheet> sheets = getCurrentEquipment().getContent().getSheets();
		if (sheets != null && !sheets.isEmpty()) {
			equipment.getContent().setSheets(sheets);
		} else {
			AlgaSheet sheet = new AlgaSheet(1, "DefaultCalque", 1, true, true);
			equipment.getContent().setSheets(Arrays.asList(sheet));
		}
		String code = getCurrentEquipment().getCode();
		if (code != null && !code.isEmpty()) {
			equipment.setCode(code);
		}
	}
}
