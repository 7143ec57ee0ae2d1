package com.ralrolin.cecilia.dbobj.fmea.model;

/**
 * Identifiant d'un objet de la base de données, ordonné par id technique
 */
public class DBIdentifier extends Identifier implements Comparable
{
  /**
   * id technique de l'objet dans la base de données
   */
  private long _id = -1;

  /**
   * An id of -1 means no database id has been assigned yet.
   */
  DBIdentifier(){
  }

  DBIdentifier(long id){
    _id = id;
  }

  DBIdentifier(String name){
    super(name);
  }

  public DBIdentifier(long id, String name){
    super(name);
    _id = id;
  }

  public long getId(){
    return _id;
  }

  public void setId(long id){
    _id = id;
  }

  /**
   * Ordering uses only the technical id, so two identifiers with the same id compare equal
   * whatever their names; throws ClassCastException for non-DBIdentifier arguments.
   */
  public int compareTo(Object o) {
    return Long.valueOf(_id).compareTo(Long.valueOf(((DBIdentifier)o).getId()));
  }
}
