package com.ralrolin.cecilia.db.dao;

/**
 * DataAccessObject des fonctions utilitaires de migration et d'acces direct a la base
 * 
 */
public abstract class DAOUtility extends DAOClass {

  /**
   * Convertir un identifiant de parametre de migration en identifiant de dossier
   * 
   * @param param l'identifiant du parametre
   * @return l'identifiant du dossier correspondant
   */
  public abstract long convertMigrationIDParamToIDFolder(long param);

  /**
   * Convertir un identifiant d'attribut de migration en identifiant de dossier
   * 
   * @param attribut l'identifiant de l'attribut
   * @return l'identifiant du dossier correspondant
   */
  public abstract long convertMigrationIDAttributeToIDFolder(long attribut);

  /**
   * Retourner l'identifiant du dossier associé à l'identifiant fourni.
   * 
   * @param folderID l'identifiant d'un dossier
   * @return l'identifiant du dossier associé à celui en paramètre
   */
  public abstract long convertMigrationIDCCFToIDFolder(long folderID);

  /**
   * Fonction spécifique à la migration utilisateur, ancien identifiant d'objet vers identifiant de dossier correspondant
   *
   * @param idObject : l'ancien identifiant d'objet
   * @return : l'identifiant du dossier correspondant
   */
  public abstract long convertMigrationOldIDObjectToIDFolder(long idObject);

  /**
   * Lancer une commande directement sur la base de données
   *
   * @param sql commande à lancer
   * @return le resultat de l'exécution de la commande
   */
  public abstract int updateOrDeleteDirectDB(String sql);

}
