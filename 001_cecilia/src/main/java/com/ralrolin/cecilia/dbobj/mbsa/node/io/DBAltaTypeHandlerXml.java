package com.ralrolin.cecilia.dbobj.mbsa.node.io;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlConstant;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeBool;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeParser;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Partie commune pour la lecture des fichiers XML des AltaNode et AltaFlow ( données, etats, ... ).
 */
public abstract class DBAltaTypeHandlerXml extends DBAltaDefaultHandlerXml implements DBObjectXmlConstant {

	/** Fabrique gérant les codes nodes CECILIA. */
	protected CECFactory _cecFactory;
	
	/** 
	 * Construction de cette classe abstraite.
	 * @param logManager : gestionnaire des erreurs du projet CECILIA.
	 * @param locator : position dans le fichier XML.
	 * @param cecFactory : Fabrique permettant de créer des objets dbModeler. 
	 */
	protected DBAltaTypeHandlerXml(DBLogs.DBLogsManager logManager, Locator locator, CECFactory cecFactory) {
		// The factory is kept for subclasses, which need it to create folder DAOs and to resolve
		// types stored in the database.
		super(logManager, locator);
		this._cecFactory = cecFactory;
	}
	
	/**
	 * Lecture du type de la donnée sur les attributs : type, refId ET refPath.
	 * @param qName : The qualified name (with prefix)
	 * @param attributes : The specified or defaulted attributes.
	 * @return le type de la données. 
	 */
	protected AltaType readType(String qName, Map<String, String> attributes) throws SAXException {
		String type = attributes.get("type");
		String refPath = attributes.get("refPath");
		String refID = attributes.get("refID");
		// Vérification des attributs dans le XML :
		if ((type == null) || (type.isEmpty())) {
			if ((refID == null) || (refID.isEmpty())) {
				error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_PARSER_NOR_ATTRS", qName, "type", "refID"),
						getLocator()));
			}
			if ((refPath == null) || (refPath.isEmpty())) {
				error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_PARSER_NOR_ATTRS", qName, "type", "refPath"),
						getLocator()));
			}
		} else {
			// An inline type excludes any reference: refID or refPath present alongside it is an
			// error, even if empty.
			if (((refID != null) || (refPath != null))) {
				error(new SAXParseException(ResMsgCore.msgFormat("MSG_ERR_DBMOD_XML_PARSER_XOR_ATTRS", qName, "type", "refID"),
						getLocator()));
			}
		}
		AltaType typeField = null;
		if ((type != null) && (!type.isEmpty())) {
			typeField = AltaTypeParser.getType(type);
		} else {
			// Cleared so that the warning below names refPath rather than an empty type when the
			// database type is not found.
			type = null; // Permet de vérifier le type non reconnu du type en DB.
			// If refID is absent or not numeric this throws NumberFormatException, unless error()
			// above has already thrown.
			long typID = Long.parseLong(refID); // idTypeInt
			typeField = AltaTypeParser.getDBType(refPath, typID, _cecFactory);
		}
		// Vérification de la lecture :
		if (typeField == null) {
			warning(new SAXParseException(ResMsgOcas.msgFormat("MSG_XML_TYPE_READ", (type == null) ? refPath : type), getLocator()));
			// An unknown type falls back to the boolean type so parsing can go on; only a warning
			// is raised.
			typeField = AltaTypeBool.getInstance();
		}
		return typeField;
	}
	
	/**
	 * Ecriture du type de la donnée sur les attributs : type, refId ET refPath.
	 * @param type : le type dans la donnée.  
	 * @param outData : le fichier sortant actif.
	 * @throws IOException : l'erreur liée à l'enregistrement de la donnée.
	 */
	public static void writeType(AltaType type, Appendable outData) throws IOException { 
		// A database type with a folder is written as a folder reference; one without a folder is
		// written as an inline type like a built-in type.
		if ((type instanceof DBType) && (((DBType) type).getDBFolder() != null)) {
			DBFolder dbFolder = ((DBType) type).getDBFolder();
			DBObjectXmlUtility.writeDBFolder(outData, dbFolder, null);
		} else {
			// Writes the attribute as " type='...'" with the value escaped by appendXML.
			DBObjectXmlUtility.appendXML(outData.append(" ").append("type").append("='"), type.getValue()).append("'");
		}
	}
	
}
