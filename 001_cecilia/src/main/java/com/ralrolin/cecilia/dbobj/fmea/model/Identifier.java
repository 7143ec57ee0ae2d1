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

  /**
   * Orders identifiers by name, unnamed ones first. {@link DBIdentifier} overrides it to order by
   * database id.
   */
  public int compareTo(Object o){
    // o must be an Identifier, or a ClassCastException is thrown.
    String other = ((Identifier) o).getName();
    if (_name == null)
      return (other == null) ? 0 : -1;
    // String.compareTo is case-sensitive, so "B" sorts before "a", and two unnamed identifiers are
    // equal.
    return (other == null) ? 1 : _name.compareTo(other);
  }

  /** The name, or an empty text when the object is not named */
  @Override
  public String toString(){
    return (_name == null) ? "" : _name;
  }
}
