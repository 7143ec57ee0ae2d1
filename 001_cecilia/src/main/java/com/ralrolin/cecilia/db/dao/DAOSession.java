package com.ralrolin.cecilia.db.dao;

import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.IUser;

import java.util.Collection;

/**
 * DataAccessObject sur la class {@link DBSession}
 * 
 * 
 */
public abstract class DAOSession extends DAO<DBSession> {

  /**
   * Fournir l'ensemble des sessions en cours sur le serveur.
   * 
   * @return la collection de session
   */
  public abstract Collection<DBSession> findAll();

  /**
   * Fournir l'ensemble des sessions en cours sur le serveur qui sont associees à l'utilisateur en parametre.
   * 
   * @param user qui est recherche
   * @return la collection de session
   */
  public abstract Collection<DBSession> findAll(IUser user);

  /**
   * Regler l'état du Freeze sur la base.
   * 
   * @param frozen la valeur à fixer, <code>false</code> pour lever le gel, <code>true</code> sinon
   */
  public abstract void freeze(boolean frozen);

}
