/*
 * Wraps a nested law as the parameter of another law and passes verification, XML output, relation
 * collection, parameter gathering, update and comparison text on to that inner law. setType also
 * pushes the new type down to inner parameters whose slot in the manager's definition has no fixed
 * type. update swaps in the law returned by the inner update and returns null when that law is
 * null, so callers learn the parameter could not be updated.
 */
package com.ralrolin.cecilia.dbobj.general.law;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;

import java.io.IOException;
import java.util.Set;

/**
 * La classe ParamLaw est disponible décrit un paramètre.
 */
public class ParamLaw extends Param {
	/*
	 * Attributs
	 */
	/**
	 * Loi.
	 */
	protected Law _law;
	
	/*
	 * Constructeur
	 */
	/**
	 * Construit une loi.
	 * @param type type du paramètre.
	 * @param value valeur du paramètre
	 */
	public ParamLaw(TypeParam type, Law value) {
		super(type);
		_law = value;
	}
	
	/*
	 * Méthodes surchargées
	 */
	@Override
	public ParamLaw getCopy() {
		// The copy holds the law returned by _law.getCopy(), not the same law reference.
		return (new ParamLaw(_type, _law.getCopy()));
	}
	
	@Override
	public void setType(TypeParam type) {
		super.setType(type);
		
		// The law's definition is fetched from its own manager by ID, and inner parameter i is
		// paired with entry i of that definition by position.
		LawManager.LawData lawInfo = _law.getManager().getLaw(_law.getID());
		for (int i = 0; i < _law.getNbrParam(); i++) {
			Param param = _law.getParamAt(i);
			LawManager.ParamData paramInfo = lawInfo.get(i);
			// Only slots defined without a type take the outer type. For example, with a first
			// slot untyped and a second typed, only the first parameter changes.
			if (paramInfo.getType() == null) {
				param.setType(type);
			}
		}
	}
	
	@Override
	public void verify(DAOFactory daoFactory) throws LawException {
		_law.verify(daoFactory);
	}
	
	@Override
	public void toXML(Appendable out, String indent, boolean withID) throws IOException {
		_law.toXML("parameter.law", out, indent, withID);
	}
	
	@Override
	public Law getValue() {
		return (_law);
	}
	
	@Override
	public void addRelation(DBFolder dbSrcFolder, String typeSrcRelation, Set<DBRelation> relations) {
		_law.addRelation(dbSrcFolder, typeSrcRelation, relations);
	}
	
	@Override
	public void recupParams(Set<Param> result, FctParamSelect fctSelect) {
		// Adds this parameter through the superclass, then recurses so nested parameters also
		// reach result.
		super.recupParams(result, fctSelect);
		_law.recupParams(result, fctSelect);
	}
	
	@Override
	public Param update(CECFactory cecFactory, DBLogs.DBLogsManager logMng, String name) {
		_law = _law.update(cecFactory, logMng, name);
		if (_law == null) {
			return (null);
		}
		
		return (this);
	}
	
	@Override
	public boolean withDepends() {
		return (_law.withDepends());
	}
	
	@Override
	public String getFieldsCompare() {
		// Comparison text is the inner law's string form.
		return (_law.toString());
	}
}
