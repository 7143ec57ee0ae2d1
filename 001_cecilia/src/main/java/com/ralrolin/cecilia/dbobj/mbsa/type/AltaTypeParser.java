package com.ralrolin.cecilia.dbobj.mbsa.type;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gestion des types
 */
public class AltaTypeParser {

	private static Logger _LOG = Logger.getLogger(AltaTypeParser.class.getPackage().getName());

	/**
	 * Permet de  trouver le type d 'une valeur
	 * @return le type correspondant à la chaine,
	 * <code>null</code> sinon
	 */
	public static AltaType getType(String value) {
		// The predefined names are checked before the brace and bracket prefixes. A null value
		// throws NullPointerException.
		if (value.equals(AltaTypeBool.getInstance().getValue())) {
			AltaTypeBool type = AltaTypeBool.getInstance();
			return type;

		} else if (value.equals(AltaTypeInt.getInstance().getValue())) {
			AltaTypeInt type = AltaTypeInt.getInstance();
			return type;

		} else if (value.equals(AltaTypeFloat.getInstance().getValue())) {
			AltaTypeFloat type = AltaTypeFloat.getInstance();
			return type;

		} else if (value.indexOf("{")==0) { 			
			// The brace and bracket checks only look at the first character, so a malformed body
			// fails later in the constructor.
			AltaTypeEnum type = new AltaTypeEnum(value);
			return type;

		} else if (value.indexOf("[")==0) { // intervalle d'entiers
			AltaTypeBound type = new AltaTypeBound(value);
			return type;
		} else {
			return null;
		}
	}

	/**
	 * Permet de  trouver le type d 'une valeur, en cherchant en base
	 * si ce n'est pas un type predefini
	 * @return le type correspondant, <code>null</code> sinon
	 */
	public static AltaType getType(String value, CECFactory daoFactory) {

		// Built-in types win, so a database type with a predefined name such as "int" is never
		// looked up.
		AltaType result = getType(value);
		if (result != null) 
			return result;

		// The id -1 means the lookup relies on the path alone.
		return getDBType(value, -1L, daoFactory);
	}

	/**
	 * This always returns null, so a caller can log and return in one statement.
	 */
	protected static AltaType logReadMsg(String msg, Level lvl, DBFolder dbFolder) {
		_LOG.log(lvl, dbFolder.getPathUntilSystem(new StringBuilder(msg).append(" : ")).toString());
		return null;
	}

	public static AltaType getDBType(String refPath, long id, CECFactory daoFactory) {
		DAOFolder daoFolder = daoFactory.createFolderDAO();
		// recherche refPath ou id
		DBFolder dbFolder = null;
		dbFolder = daoFolder.findFolder(id, refPath, "TYPE_FAMILIES");
		if (dbFolder == null)
			return null;
		// The folder must be a TYPE family, a version, and carry an object before a wrapper is
		// built. Each failure is logged at INFO level and yields null.
		if (dbFolder.getFamily() != DBFolder.Family.TYPE)
			return logReadMsg("Le DBFolder n'est pas de la famille 'TYPE'", Level.INFO, dbFolder);
		if (       !dbFolder.isVersion())
			return logReadMsg("Le DBFolder n'est pas une version", Level.INFO, dbFolder);
		if (dbFolder.getObject() == null)
			return logReadMsg("Le DBFolder n'a pas d'objet", Level.INFO, dbFolder);
		// creation du wrapper selon le familyFlag
		if (dbFolder.getFamilyFlag() == DBFolder.FFLAG_TYPE_ENUM) {
			DBWrap dbWrap = daoFactory.findOrCreateWrap(dbFolder);
			// The cast assumes the wrapper built for this folder is a DBType; otherwise a
			// ClassCastException is thrown.
			if (dbWrap != null ) return (DBType)dbWrap; 
		}
		else if (dbFolder.getFamilyFlag() == DBFolder.FFLAG_TYPE_LINK) {
			DBWrap dbWrap = daoFactory.findOrCreateWrap(dbFolder);
			if (dbWrap != null ) return (DBType)dbWrap; 
		}
		else {
			// Only family flags 1 and 2 are recognised. Any other flag is logged as SEVERE.
			return logReadMsg("familyFlag inconnu "+dbFolder.getFamilyFlag(), Level.SEVERE, dbFolder);
		}
		return null;
	}
}
