package com.ralrolin.cecilia.db.dao;

import com.ralrolin.cecilia.db.DBLicense;

import java.util.Collection;

public abstract class DAOLicense extends DAOClass
{
	// Nom de la propriete de license.
	public static final String PROP_DB_USER = "cecilia.db.user";

	// Copyright impose.
	protected static final String __COPYRIGHT = "Example Corp";
	
	/**
	 * Recherche une license en se basant sur la chaine de License.
	 * @param keyname Le nom de la license
	 * @return l'objet de la license si elle existe sinon null
	 */
	public abstract DBLicense find(String keyname);
	/**
	 * Number of open connections as counted by the implementation.
	 */
	public abstract int getCountConnection();
	
	/**
	 * Retourne toutes les licenses.
	 * @return la liste des objets de license
	 */
	public abstract Collection<DBLicense> findAll();
	
	/**
	 * Detruit une license precise
	 * @param license La license serialisee a detruire
	 * @return Vrai si l'operation s'est deroulee correctement / sinon faux
	 */
	public abstract boolean delete(DBLicense license);
	
	/**
	 * Ajoute une license dans la base
	 * @param license La license serialisee a ajouter
	 * @return Vrai si l'operation s'est deroulee correctement / sinon faux
	 */
	public abstract boolean insert(DBLicense license);
	
	public abstract String getHostConnection();
	/**
	 * The result tells whether this host and user pair is accepted.
	 */
	public abstract boolean verifyHost(String host, String user);
}
