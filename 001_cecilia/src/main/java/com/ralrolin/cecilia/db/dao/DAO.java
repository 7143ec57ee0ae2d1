package com.ralrolin.cecilia.db.dao;

/**
 * Classe parent de toutes les autres classes de l'API DAO
 * Elle n'a pas d'incidence au niveau de l'API mais elle permet de factoriser les operations
 * standards comme les Traces pour toutes les classes derives
 * @param <T> Le type objet souhaite (DBXXX)
 */
public abstract class DAO<T> extends DAOClass
{
	/**
	 * Permet d'inserer un objet metier en base de donnees
	 * @param obj l'objet a ajouter
	 * @return l'objet cree
	 */
	public abstract T create(T obj);
	
	/**
	 * Permet de detruire un objet metier de la base de donnees
	 * @param obj l'objet a detruire
	 * @return {@code true} si l'operation a reussi / {@code false} si l'operation a echoue
	 */
	public abstract boolean delete(T obj);
	
	/**
	 * Permet de mettre a jour les informations d'un objet metier de la base de donnees
	 * @param obj L'objet a mettre a jour
	 * @return true si l'operation a reussi false si l'operation a echoue
	 */
	public abstract boolean update(T obj);
	
	/**
	 * Permet de retrouver un objet metier de la base de donnees
	 * @param id_ref L'id de reference de l'objet
	 * @return L'objet metier si la recherche a reussie / {@code null} si la recherche a echoue
	 */
	public abstract T find(long id_ref);
}
