/*
 * Base class for filters that test each cut and then sort the kept cuts. `filterMCS` first calls
 * the subclass's `prepareFilter`, then builds a sorter from `_typeSorter` and `_rankLimit`, feeds
 * it every cut for which `keepCut` returns true, and returns the sorter's MCS.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.plugin.faulttree.compute.Cut;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCS;

// Filtre un MCS puis le trie.
public abstract class MCSFilterSorter extends MCSFilter
{
  /**
   * Rebuilt by `prepareSort` on each `filterMCS` call; it is null before the first call and takes
   * part in `equals` and `hashCode`.
   */
  MCSSorter _sorter;

  // Cree le trieur utilisé pour le tri du resultat.
  protected void prepareSort()
  {
    // A positive rank limit selects a rank-bounded sorter; 0 or a negative value selects an
    // unbounded one. For example, a limit of 10 with `ORDER_LEXIC` gives `new
    // MCSSorterOrderRank(false, 10)`.
    if(_rankLimit > 0)
    {
      switch(_typeSorter)
      {
      case ORDER_LEXIC:
        _sorter = new MCSSorterOrderRank(false, _rankLimit);
        break;
      case ORDER_PROBA_LEXIC:
        _sorter = new MCSSorterOrderRank(true, _rankLimit);
        break;
      case PROBA_ORDER_LEXIC:
        _sorter = new MCSSorterProbaRank(_rankLimit);
        break;
      }
    }
    else
    {
      switch(_typeSorter)
      {
      case ORDER_LEXIC:
        _sorter = new MCSSorterOrder(false);
        break;
      case ORDER_PROBA_LEXIC:
        _sorter = new MCSSorterOrder(true);
        break;
      case PROBA_ORDER_LEXIC:
        _sorter = new MCSSorterProba();
        break;
      }
    }
  }

  // Filtre une MCS et garde un nombre amoindrie de coupes.
  @Override public MCS filterMCS(MCS source)
  {
    // `prepareFilter` must run before the loop, since subclasses prepare what `keepCut` relies on
    // there. A new sorter per call keeps cuts from an earlier filtering out of this result.
    prepareFilter();
    prepareSort();
    MCS.CutIterator iter = source.cutIterate();
    while(iter.hasNext())
    {
      Cut cut = iter.next();
      // Kept cuts reach the sorter in iteration order; the sorter fixes the final order and any
      // truncation.
      if(keepCut(cut))
        _sorter.addCut(cut);
    }
    // On rend les resutlats du trieur.
    return _sorter.getMCS();
  }

  public abstract void prepareFilter();

  // Indique si le filtre conserve les coupes
  @Override public abstract boolean keepCut(Cut cut);

  @Override public boolean equals(Object obj)
  {
    if(!super.equals(obj))
      return false;
    if(!(obj instanceof MCSFilterSorter))
      return false;
    MCSFilterSorter filterSorter = (MCSFilterSorter) obj;
    if ((filterSorter._sorter == null) ^ (_sorter == null))
      return false;
    if (filterSorter._sorter != null && !filterSorter._sorter.equals(_sorter))
      return false;
    return true;
  }

  @Override public int hashCode()
  {
    int hashCode = super.hashCode();
    return hashCode*3 + ((_sorter != null)?_sorter.hashCode():0);
  }
}
