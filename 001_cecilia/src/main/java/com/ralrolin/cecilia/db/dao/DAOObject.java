package com.ralrolin.cecilia.db.dao;

import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.DBSession;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.db.IWrap;

/**
 * DataAccessObject sur la classe {@link DBObject}
 * 
 * 
 */
public abstract class DAOObject extends DAO<DBObject> {

  /**
   * Clef a utiliser pour associer une valeur a ne pas mettre en cache pour les objets wraps
   * 
   */
  public static final String PROP_DB_NOCACHEWRAP = "cecilia.db.doa.NoCacheWrap";

  /**
   * Mettre ou enlever a l'objet en parametre le flag gele
   *
   * @param id le DBObject à geler/dégeler
   * @param bool le nouveau status de l'objet
   * @return <code>true</code> s'il a reussi à modifier l'objet
   */
  public abstract boolean setFreeze(DBObject id, boolean bool);

  /**
   * Savoir si l'objet en parametre est gele
   *
   * @param id le DBObject à tester
   * @return <code>true</code> si l'objet est gelé
   */
  public abstract boolean isFreeze(DBObject id);

  /**
   * Savoir si l'objet en parametre est verrouille par la session en parametre
   *
   * @param object le DBObject à tester
   * @param session la session à comparer
   * @return <code>true</code> si l'objet est verrouillé par la session précisée
   */
  public abstract boolean isLockBy(DBObject object, DBSession session);

  /**
   * Ajouter un verrou sur l'objet en parametre
   *
   * @param object le DBObject à verrouiller
   * @param session la session qui tente le verrouillage
   * @return <code>true</code> si l'ajout du verrou a reussi
   */
  public abstract boolean lock(DBObject object, DBSession session);

  /**
   * Deverrouille l'objet
   *
   * @param object le DBObject à déverrouiller
   * @param session la session qui tente le déverrouillage
   * @return <code>true</code> si le retrait du verrou a reussi
   */
  public abstract boolean unlock(DBObject object, DBSession session);

  /**
   * Deverrouille l'objet. Ne regarde pas qui à mis le verrou en place
   *
   * @param object le DBObject à déverrouiller
   * @param user l'utilisateur
   *
   * @return <code>true</code> si le retrait du verrou a reussi
   */
  public abstract boolean unlock(DBObject object, DBUser user);

  /**
   * Récupérer le Wrap associé au DBObject
   * 
   * @param object le DBObject concerné
   * @return le wrap de l'objet
   */
  public abstract IWrap getWrap(DBObject object);

  /**
   * Associé un wrap à un DBObject. L'association du wrap à l'objet n'est pas faite directement dans l'objet mais dans un cache.
   * 
   * @param object le DBObject à modifier
   * @param wrap le wrap à associer au DBObject
   * @return <code>true</code> si le DBObject a été mis à jour.
   */
  public abstract boolean putWrap(DBObject object, IWrap wrap);

  /**
   * Efface le cache des IWrap de façon explicite.
   */
  public abstract void clearWraps();

}
