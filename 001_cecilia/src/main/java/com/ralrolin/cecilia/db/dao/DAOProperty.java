package com.ralrolin.cecilia.db.dao;

import com.ralrolin.cecilia.db.DBProperty;

import java.util.Collection;

/**
 * DataAccessObject sur la class {@link DBProperty}
 * 
 * 
 */
public abstract class DAOProperty extends DAOClass {

  /**
   * Retrouver l'association propriété/type si elle existe
   *
   * @param name le nom de la propriété
   * @return l'association qui connecte les deux
   */
  public abstract DBProperty find(String name);

  /**
   * Inserer la propriété dans la base. La propriété ne doit pas déjà exister pour que la méthode fonctionne, sinon sa création n'aura pas lieu
   *
   * @param property la propriété à insérer
   * @return <code>true</code> s'il a réussi à écrire la propriété dans la base, <code>false</code> sinon
   */
  public abstract boolean insert(DBProperty property);

  /**
   * Supprimer la propriété dans la base s'il y en a une.<br/>
   * Pour avoir la propriété à supprimer, il faut que son nom, son type et ses locales soient similaires à une propriété existante.<br/>
   * S'il y a plusieurs propriété équivalentes dans la base, la méthode ne supprime que la première rencontrée.
   *
   * @param property la propriété à supprimer
   * @return <code>true</code> si l'opération a réussi, <code>false</code> sinon
   */
  public abstract boolean delete(DBProperty property);

  /**
   * Lister l'ensemble des propriétés connu dans la base
   *
   * @return la liste des propriétés en base
   */
  public abstract Collection<DBProperty> findAll();

}
