package com.ralrolin.cecilia.db.dao;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;

import java.util.Collection;

/**
 * DataAccessObject sur la class {@link DBRelation}
 * 
 * 
 */
public abstract class DAORelation extends DAOClass {

  /**
   * Vérifier si le dossier en parametre possede des relations sources. Si renvoie <code>true</code>, cela ne veut pas dire qu'il y a toujours
   * les relations, il aurait pu etre écrasé entre le moment du test et de la prise des relations. Pour garantir un maximum de cohérence, il est
   * préférable de demander directement les {@link DBRelation}s via {@link #getSourceRelations(DBFolder)}
   * 
   * @param folder le dossier associe aux relations
   * @return <code>true</code> si le dossier possede une liste de relations
   */
  public abstract boolean withSourceRelations(DBFolder folder);

  /**
   * Mettre a jour les relations du dossier sources.
   * 
   * @param folder le dossier source des relations
   * @param secret la valeur associee a la mise a jour
   * @param relations les nouvelles relations du dossier
   * @return <code>true</code> s'il a reussit à écrire sa mise à jour en base.
   */
  public abstract boolean updateRelations(DBFolder folder, final String secret, Collection<DBRelation> relations);

  /**
   * Retourner les relations sources associees au dossier en parametre
   * 
   * @param folder le dossier contenant les relations
   * @return les relations sources associe au dossier
   */
  public abstract Collection<DBRelation> getSourceRelations(DBFolder folder);

  /**
   * Retourner les relations destinations associees au dossier en parametre
   * 
   * @param folder le dossier contenant les relations
   * @return les relations destinations associees au dossier
   */
  public abstract Collection<DBRelation> getDestinationRelations(DBFolder folder);

}
