package com.ralrolin.cecilia.dbobj.fmea.model;

/**
 * Identifiant nommé d'un objet AMDE (AMDE, modèle d'AMDE) ; {@link DBIdentifier} y ajoute l'id
 * technique de la base de données.
 */
public class Identifier
{
  /** Nom de l'objet, null tant qu'il n'est pas nommé */
  private String _name = null;

  Identifier(){
  }

  public Identifier(String name){
    _name = name;
  }

  public String getName(){
    return _name;
  }

  public void setName(String name){
    _name = name;
  }

  /** The name, or an empty text when the object is not named */
  @Override
  public String toString(){
    return (_name == null) ? "" : _name;
  }
}
