/*
 * Declares an object wrapping a folder with the relations it uses, plus a shared comparator
 * ordering wrappers by folder id.
 */
package com.ralrolin.cecilia.db;

import java.util.Collection;
import java.util.Comparator;

public interface IWrap
{
  public Comparator<IWrap> __COMPARATOR_WITH_ID = new Comparator<IWrap>()
  {

    @Override
    public int compare(IWrap first, IWrap second)
    {
      if (first == second)
        return 0;
      if (first == null)
        return 1;
      if (second == null)
        return -1;

      long id1 = first.getDBFolder().getID();
      long id2 = second.getDBFolder().getID();

      // Non-negative ids come first from largest down, then negative ids, and nulls last: ids 5,
      // -3, 2, -1 sort as 5, 2, -1, -3.
      if (id1 < 0 && id2 < 0)
        return (int) (id2 - id1);

      if (id1 < 0)
        return 1;
      if (id2 < 0)
        return -1;

      return (int) (id2 - id1);
    }
  };

  public DBFolder getDBFolder();

  public Collection<DBRelation> getUseRelations();

}
