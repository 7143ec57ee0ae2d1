package com.ralrolin.cecilia.db.dao;

import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.IGroup;

import java.util.Collection;
import java.util.Set;

/**
 * DataAccessObject sur la class {@link DBUser}
 * 
 * 
 */
public abstract class DAOUser extends DAO<DBUser> {

  /**
   * Retrouver l'utilisateur associe au login en parametre
   * 
   * @param login pour lequel on cherche l'utilisateur
   * @return l'utilisateur recherche
   */
  public abstract DBUser findByLogin(final String login);

  /**
   * Retourner l'ensemble des utilisateurs sur la base.
   * 
   * @return la collection de user sur la base
   */
  public abstract Collection<DBUser> findAll();

  /**
   * mettre a jour les valeur de l'utilisateur, comme le nom, le mot de passe ou ajouter des groupes
   * 
   * @param user modifie
   * @param db les groupes a ajouter. les groupes non contenu sont enleve de la mise a jour
   * @return <code>true</code> si le profil a bien été mis a jour sur le serveur.
   */
  public abstract boolean update(DBUser user, Set<? extends IGroup> db);

  /**
   * enlever les informations en cache et les rechercher a partir du serveur. Utiliser dans le cas ou les groupes d'un utilisateur sont modifies.
   * 
   * @param user modifie
   * @return <code>true</code> si les informations du profil sont valides
   */
  public abstract boolean refresh(DBUser user);

  /**
   * Retourner, parmi les utilisateurs portant le flag 0x800000, celui ayant le plus petit identifiant
   * 
   * @return l'utilisateur maitre ou null si aucun
   */
  public DBUser getMasterUser() {
    // When several users carry the flag, the smallest getID() wins; ties keep the first one met in
    // findAll order.
    DBUser master = null;
    // Scans every user returned by findAll, so the cost grows with the user base; an empty
    // collection yields null.
    Collection<DBUser> users = findAll();
    for (DBUser dbUser : users) {
      // Flag 0x800000 is a single bit test, so other flag bits set on the user have no effect on
      // the result.
      if ((dbUser.getFlags() & 0x800000) != 0) {
        if (master == null) {
          master = dbUser;
        } else if (master.getID() > dbUser.getID())
          master = dbUser;
      }
    }
    return master;
  }

}
