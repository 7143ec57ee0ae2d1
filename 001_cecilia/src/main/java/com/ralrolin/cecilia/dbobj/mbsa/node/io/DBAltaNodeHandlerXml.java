package com.ralrolin.cecilia.dbobj.mbsa.node.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaState;
import com.ralrolin.cecilia.dbobj.mbsa.operator.AltaOperatorRef;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;

import java.util.Map;
import java.util.logging.Logger;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Partie commune pour la lecture des fichiers XML des AltaNode ( données, sous fonction, ... ).
 */
public abstract class DBAltaNodeHandlerXml extends DBAltaTypeHandlerXml {

	// LOG :
	private static Logger _LOG = Logger.getLogger(DBAltaNodeHandlerXml.class.getPackage().getName());

	/** Attribut XML largeur. */
	public static final String ATT_WIDTH = "width";
	/** Attribut XML hauteur. */
	public static final String ATT_HEIGHT = "height";
	/** Attribut XML position des libellés. */
	public static final String ATT_TEXT_POSITION = "text.position";
	
	/** Balise de définition d'un évènement. */
	public static final String ELT_ALTA_EVENT = "alta.event"; 
	
	/** Balise de définition d'un status. */
	public static final String ELT_ALTA_STATE = "alta.state";

	/** Balise de définition d'une donnée de data flow. */
	public static final String ELT_ALTA_FLOW = "alta.flow";
	/** Définition de l'attribut orientation des données. */
	public static final String ATT_ORIENTATION = "orientation";
	/** Définition de l'attribut X des données. */
	public static final String ATT_X = "x";
	/** Définition de l'attribut Y des données. */
	public static final String ATT_Y = "y";
	
	/** Balise de référence d'un opérateur. */
	public static final String ELT_ALTA_OPERATOR = "alta.operator.ref";
	/** Balise de définition d'un code externe. */
	public static final String ELT_ALTA_CODE = "alta.code";
	
	/** 
	 * Construction de cette classe abstraite.
	 * @param logManager : gestionnaire des erreurs du projet CECILIA.
	 * @param locator : position dans le fichier XML.
	 * @param cecFactory : Fabrique permettant de créer des objets dbModeler.
	 */
	protected DBAltaNodeHandlerXml(DBLogs.DBLogsManager logManager, Locator locator, CECFactory cecFactory) {
		super(logManager, locator, cecFactory);
	}
	
	/**
	 * Lecture de la référence d'un opérateur.
	 * @param qName : The qualified name (with prefix) (type='event.type')
	 * @param attributes : The specified or defaulted attributes.
	 * @return la donnée lue.
	 */
	protected AltaOperatorRef readOperatorRef(String qName, Map<String, String> attributes) throws SAXException {
		// The name is read before the folder lookup, so the returned reference always carries it,
		// even when the folder is missing, of the wrong family or not a version.
		String name = readAltaName(qName, attributes);
		DBFolder dbOper = readDBFolder(qName, attributes, _cecFactory.createFolderDAO(), "OPERATOR_FAMILIES", false);
		if(dbOper != null) {
			if(dbOper.getFamily() != DBFolder.Family.OPERATOR) {
				// A folder of the wrong family only raises a warning; parsing goes on and the
				// reference is built without a folder.
				warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_FOLDER_FAMILY", dbOper.getRefPath(), DBFolder.Family.OPERATOR), getLocator()));
			} else {
				if(dbOper.isVersion()) {
					return new AltaOperatorRef(name, dbOper);
				} else {
					_LOG.warning("Le dossier reference pour l'operateur n'est pas une version : "+dbOper.getRefPath());
				}
			}
		}
		// Every failed case ends here: the caller gets a reference holding the name and a null
		// folder instead of an exception.
		return new AltaOperatorRef(name, null);
	}
	
	/**
	 * Lecture d'une donnée avec l'attribut orientation, Ocas et qName : alta.flow.
	 * @param qName : The qualified name (with prefix)
	 * @param attributes : The specified or defaulted attributes.
	 * @return la donnée lue.
	 */
	protected AltaFlow readFlow(String qName, Map<String, String> attributes) throws SAXException {
		String name = readAltaName(qName, attributes);
		AltaType type = readType(qName, attributes);
		// Réalisation de l'objet :
		AltaFlow result = new AltaFlow(name, type);
	
		String orientationAtt = attributes.get(ATT_ORIENTATION);
		if ((orientationAtt != null) && (!orientationAtt.isEmpty())) {
			// The attribute is upper-cased before the enum lookup, so "in" and "In" both resolve
			// to the IN constant.
			AltaFlow.Orientation orientation = valueOfEnum(AltaFlow.Orientation.class, orientationAtt.toUpperCase());
			if (orientation == null) {
				warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", qName,
						ATT_ORIENTATION, orientationAtt), getLocator()));
				// This fallback only changes the local variable and is never passed to the flow,
				// so the flow keeps the orientation its constructor set.
				orientation = AltaFlow.Orientation.IN;
			} else {
				result.setOrientation(orientation);
			}
		}
		// x :
		String xAtt = attributes.get(ATT_X);
		if ((xAtt != null) && (!xAtt.isEmpty())) {
			// -1 is a sentinel: an unparsable value leaves it negative, so bad text and negative
			// numbers go through the same warning.
			int xInt = -1;
			try {
				xInt = Integer.parseInt(xAtt);
			} catch (NumberFormatException nfe) { // Conversion failed.
			}
			if (xInt < 0) {
				warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", qName, ATT_X, xAtt), getLocator()));
				// As with orientation, the reset value is not stored; only values of 0 or more
				// reach setX.
				xInt = 0;
			} else {
				result.setX(xInt);
			}
		}
		// y :
		String yAtt = attributes.get(ATT_Y);
		if ((yAtt != null) && (!yAtt.isEmpty())) {
			// Same rule as for x: non-numeric or negative text gives a warning and leaves the
			// flow's y untouched.
			int yInt = -1;
			try {
				yInt = Integer.parseInt(yAtt);
			} catch (NumberFormatException nfe) { // Conversion failed.
			}
			if (yInt < 0) {
				warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", qName, ATT_Y, yAtt), getLocator()));
				yInt = 0;
			} else {
				result.setY(yInt);
			}
		}
		// identifiant :
		long idInt = -1;
		String idAtt = attributes.get("id");
		if ((idAtt != null) && (!idAtt.isEmpty())) {
			idInt = -2;
			try {
				idInt = Long.parseLong(idAtt);
			} catch (NumberFormatException nfe) { // Conversion failed.
			}
			if (idInt < -1) {
				warning(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_FORMAT", qName, "id", idAtt), getLocator()));
			}
		}
		// Only ids of 0 or more are stored; a missing, -1 or unparsable id leaves the flow's own
		// id as built.
		if (idInt >= 0) {
			result.setID(idInt);
		}
		return result;
	}

	/**
	 * Lecture d'une donnée avec l'attribut value et qName : alta.state.
	 * @param qName : The qualified name (with prefix)
	 * @param attributes : The specified or defaulted attributes.
	 * @return la donnée lue.
	 */
	protected AltaState readState(String qName, Map<String, String> attributes) throws SAXException {
		String name = readAltaName(qName, attributes);
		AltaType type = readType(qName, attributes);
		String value = attributes.get("value");
		if ((value == null) || (value.isEmpty())) {
			// A missing value is reported as an error, but the state is still built with the null
			// or empty value unless error() throws.
			error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_ATTR_NO", qName, "value"), getLocator()));
		}
		// Réalisation de l'objet :
		return new AltaState(name, type, value);
	}

}
