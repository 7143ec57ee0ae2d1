package com.ralrolin.cecilia.db.dao;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBGlobEvent;

import java.util.Collection;

public abstract class DAOGlobEvent extends DAOClass
{
	/**
	 * Permet de supprimer les evenements globaux d'un dossier.
	 * @param owner Le dossier concerne
	 * @return true si cela c'est bien passe / false sinon.
	 */
	public abstract boolean deleteAll(DBFolder owner);
	
	/**
	 * Ajoute les evenements globaux d'un dossier.
	 * @param owner Le dossier concerne
	 * @param events Les evenements a ajouter
	 * @return true si cela c'est bien passe / false sinon.
	 */
	public abstract boolean insertAll(DBFolder owner, Collection<DBGlobEvent> events);
	
	/**
	 * Permet de retourner tous les evenements globaux d'un dossier.
	 * @param owner Le dossier concerne
	 * @return la liste complete des evenements du dossier.
	 */
	public abstract Collection<DBGlobEvent> findAll(DBFolder owner);
}
