package com.ralrolin.cecilia.db.dao;

import com.ralrolin.cecilia.db.DBGroup;

import java.util.Collection;

/**
 * Classe principale gerant l'ensemble des actions sur les groupes
 *
 */
public abstract class DAOGroup extends DAO<DBGroup>
{
	/**
	 * @return Permet de retourner l'ensemble des groupes presents
	 */
	public abstract Collection<DBGroup> findAll();
	
	/**
	 * Retourne le groupe par son nom, a utiliser seulement si le nombre de groupes est faible car la recherche n'est pas indexee.
	 * @param sGroupName un nom de groupe 
	 * @return L'objet DBGroup si le groupe est reconnu et {@code null} dans le cas contraire
	 */
	public DBGroup findByName(String sGroupName) {
		// This assumes findAll never returns null.
		Collection<DBGroup> groups = findAll();
		// This is a linear scan over every group, and the name comparison is case-sensitive.
		for (DBGroup dbGroup : groups) {
			if (dbGroup.getName().equals(sGroupName)) {
				return dbGroup;
			}
		}
		return null;
	}
	
	// Retourne le groupe maitre de plus petit ID parmi les groupes portant le flag maitre.
	public DBGroup getMasterGroup() {
		DBGroup master = null;
		
		Collection<DBGroup> groups = findAll();
		for (DBGroup dbGroup : groups) {
			// When several groups have the flag, the lowest ID wins, so the result does not depend
			// on iteration order.
			if ((dbGroup.getFlags() & 0x800000) != 0) {
				if (master == null) {
					master = dbGroup;
					continue;
				}
				if (master.getID() > dbGroup.getID()) {
					master = dbGroup;
				}
			} 
		}
		
		return master;
	}
}
