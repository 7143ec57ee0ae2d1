/*
 * Makes a law parameter that points to a stored data folder instead of holding a number. verify
 * asks the folder DAO whether the folder's ID still exists and throws LawException carrying the
 * folder's reference path if not. toXML writes the folder under "parameter.ref", and addRelation
 * records a "PARAMETER" relation from the source folder to the referenced one.
 */
package com.ralrolin.cecilia.dbobj.general.law;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;

import java.io.IOException;
import java.util.Set;

/**
 * La classe ParamRef décrit un paramètre qui est une référence vers une donnée.
 */
public class ParamRef extends Param {
	/*
	 * Attributs
	 */
	/**
	 * Donnée.
	 */
	protected DBFolder _dbFolder;
	
	/**
	 * ParamRef inconnu.
	 */
	public final static ParamRef __UNKNOWN = new ParamRef(TypeParam.BOOLEAN, null);
	
	/*
	 * Constructeur
	 */
	/**
	 * Construit un ParamRef.
	 * @param type type du paramètre
	 * @param value référence vers une donnée
	 */
	public ParamRef(TypeParam type, DBFolder value) {
		super(type);
		_dbFolder = value;
	}
	
	/*
	 * Méthodes surchargées
	 */
	@Override
	public ParamRef getCopy() {
		// The copy gets the same DBFolder reference and does not build a new folder.
		return (new ParamRef(_type, _dbFolder));		
	}
		
	@Override
	public void verify(DAOFactory daoFactory) throws LawException {
		// Only existence by ID is checked. The path is read only to build the error text.
		if (!daoFactory.createFolderDAO().exist(_dbFolder.getID())) {
			throw(new LawException(ResMsgCore.msgFormat("MSG_ERR_ACCESS_UNKNOWN", _dbFolder.getRefPath())));
		}
	}
	
	@Override
	public void toXML(Appendable out, String indent, boolean withID) throws IOException {
		// The indent is written here because writeDBFolder is not given it.
		out.append(indent);
		DBObjectXmlUtility.writeDBFolder(out, _dbFolder, "parameter.ref");
	}
	
	@Override
	public DBFolder getValue() {
		return (_dbFolder);
	}
	
	@Override
	public void addRelation(DBFolder dbSrcFolder, String typeSrcRelation, Set<DBRelation> relations) {
		DBRelation dbRelation = new DBRelation(dbSrcFolder, typeSrcRelation, _dbFolder, "PARAMETER");
		relations.add(dbRelation);
	}

	@Override
	public boolean withDepends() {
		// Always true, since the value depends on another stored folder.
		return (true);
	}

	@Override
	public String getFieldsCompare() {
		// Compares by reference path, not by folder identity.
		return (getValue().getRefPath());
	}
}
