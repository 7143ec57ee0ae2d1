package com.ralrolin.cecilia.lib.util;

import java.util.IdentityHashMap;

/**
 * Utilitaire gerant les decisions de copie d'objet
 * 
 */
public interface CopyUtility
{
  /**
   * Retourne l'objet qui remplace src dans la copie
   * @param src l'objet à copier
   * @return l'objet replacant src dans la copie
   */
  Object getRef(Object src);

  /**
   * Definit l'objet qui remplace src dans la copie
   * @param src l'objet à copier
   * @param ref l'objet remplacant src dans la copie
   */
  void setRef(Object src, Object ref);

  /**
   * Indique si l'objet src est selectionne pour etre copier
   * @param src l'objet à tester
   * @return true si l'objet est à copier
   */
  boolean selectForCopy(Object src);

  /**
   * Indique si l'ID interne d'un objet doit etre copie
   * @param src l'objet à tester
   * @return true si l'id doit etre copie
   */
  boolean copyInternalID(Object src);

  /**
   * Keys are compared by identity, not equals(), so two equal but distinct source objects get
   * their own replacement.
   */
  public static class Default extends IdentityHashMap<Object, Object>
      implements CopyUtility
  {
    @Override
    public Object getRef(Object src)
    {
      // Returns null for an object not yet registered with setRef.
      return get(src);
    }

    @Override
    public void setRef(Object src, Object ref)
    {
      put(src, ref);
    }

    @Override
    public boolean selectForCopy(Object src)
    {
      return true;
    }

    @Override
    public boolean copyInternalID(Object src)
    {
      return true;
    }
  }
  /**
   * Classe bouchon d'utilitaire de copie par defaut
   * 
   */
  public static class ByPass implements CopyUtility
  {
    @Override
    public Object getRef(Object src)
    {
      // Every object stands for itself, so a copy keeps sharing the source references; setRef is
      // ignored.
      return src;
    }

    @Override
    public void setRef(Object src, Object ref)
    {
    }

    @Override
    public boolean selectForCopy(Object src)
    {
      return true;
    }

    @Override
    public boolean copyInternalID(Object src)
    {
      return true;
    }
  };
}
