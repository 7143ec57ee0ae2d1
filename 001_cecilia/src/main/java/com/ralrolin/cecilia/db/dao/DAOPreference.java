package com.ralrolin.cecilia.db.dao;

import com.ralrolin.cecilia.db.DBPreference;
import com.ralrolin.cecilia.db.DBUser;

import java.util.Collection;

/**
 * DataAccessObject sur la class {@link DBPreference}
 * 
 * 
 */
public abstract class DAOPreference extends DAO<DBPreference> {

  /**
   * Retrouver la propriete associee au parametre en parametre si elle existe
   *
   * @param user l'utilisateur qui veut obtenir l'information
   * @param name le nom du parametre que l'on veut connaitre
   * @return la propriete associee au couple
   */
  public abstract DBPreference find(final DBUser user, String name);

  /**
   * Fournir le massif de nom de parametre pour l'utilisateur en parametre
   *
   * @param user l'utilisateur qui doit etre associe aux parametres
   * @return la liste des parametres
   */
  public abstract Collection<String> collect(final DBUser user);

}
