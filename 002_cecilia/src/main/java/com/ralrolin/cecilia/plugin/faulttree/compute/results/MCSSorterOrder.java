/*
 * Sorts minimal cuts by grouping them into one list per order and sorting each group once, when
 * the result is first requested. addCut files each cut under its order. getMCS runs finishSorter a
 * single time, turning every list into a sorted array, and wraps the arrays in an
 * MCSSortingInOrder. Within an order, cuts compare either by event indexes alone or by decreasing
 * probability first, as chosen at construction. Once getMCS has run, addCut refuses further cuts.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.plugin.faulttree.compute.Cut;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MCSSorterOrder
  implements MCSSorter {

  boolean _sorterWithProba;

  /**
   * C.TOR
   */
  public MCSSorterOrder(boolean sorterProba) {
    super();

    _sorterWithProba = sorterProba;
    // The comparator choice is fixed here; equals and hashCode rely on the same flag.
    _comparator = (_sorterWithProba) ? _comparatorProbaLexico : _comparatorLexico;

    _isSorting = false;

    _tmpCuts = new ArrayList<>();
  }

  /**
   * Initial capacities of the lists for orders 0 to 4; higher orders start at 4096.
   */
  final static int [] __INIT_CAPACITY = { 1, 16, 256, 1024, 4096 };
  /**
   * The index is the cut order, so slot 0 exists and holds only cuts of order 0.
   */
  List<List<Cut>> _tmpCuts;
  List<Cut[]> _resCuts;
  Comparator<Cut> _comparator;

  /**
   * Ajout de la coupe dans la liste d'origine
   * @see com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSSorter#addCut(com.ralrolin.cecilia.plugin.faulttree.compute.Cut)
   */
  public void addCut(Cut cut) {
    if (_isSorting) {
      throw new UnsupportedOperationException();
    }

    int order = cut. getOrder();
    // Grows the outer list up to the cut's order so that get(order) below is in range.
    while (_tmpCuts.size()<=order) {
      int len = _tmpCuts.size();
      _tmpCuts.add(new ArrayList<Cut>((len<__INIT_CAPACITY.length)
                                        ? __INIT_CAPACITY[len]
                                        : 4096));
    }
    _tmpCuts.get(order).add(cut);
  }

  /**
   * Le tri est effectué
   * @pre liste des coupes complètement remplit
   * @post liste triée
   */
  protected void finishSorter() {
    _resCuts = new ArrayList<>(_tmpCuts.size());
    //les sous liste du tableau sont destructibles au fur et à mesure que l'on trie
    for (int i=0; i<_tmpCuts.size(); i++) {
      List<Cut> tmpCuts = _tmpCuts.get(i);
      Cut resCuts[] = new Cut[tmpCuts.size()];

      if (resCuts.length == 0) {
        _resCuts.add(resCuts);
      } else {
        resCuts = tmpCuts.toArray(resCuts);
        Arrays.sort(resCuts, _comparator);
        _resCuts.add(resCuts);
      }
      // Clearing each slot right after sorting lets its list be collected before the next order is
      // sorted.
      _tmpCuts.set(i, null);
    }
  }

  boolean _isSorting = false;
  Object  _lockerThread = new Object();

  /**
   * La liste resultat correspondante est remplit
   * @see com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSSorter#getMCS()
   */
  public MCS getMCS() {
    // Only the first call sorts; later calls wrap the same arrays in a new result.
    if (!_isSorting) {
      synchronized (_lockerThread) {
        finishSorter();
        _isSorting = true;
      }
    }
    return new MCSSortingInOrder(_resCuts);
  }

  /** Tri lexicographique sur les index des evenements */
  static Comparator<Cut> _comparatorLexico =
      new Comparator<Cut>() {
  public int compare(Cut cut1, Cut cut2) {
    final int order1 = cut1.getOrder();
    int idx1, idx2;
    // The loop runs over cut1's order only, which matches cut2 because both come from the same
    // order list. Example: index lists {2,5} and {2,7} differ at position 1, so the first sorts
    // before the second.
    for (int i=0; i<order1; i++) {
      idx1 = cut1.getEvent(i).getIndex();
      idx2 = cut2.getEvent(i).getIndex();
      if (idx1<idx2) {
        return -1;
      } else if (idx1>idx2) {
        return 1;
      }
    }
    return 0;
  }
  };

  /** Tri par probabilité decroissante, puis lexicographique */
  static Comparator<Cut> _comparatorProbaLexico =
      new Comparator<Cut>() {
  public int compare(Cut cut1, Cut cut2) {
    int cmpProba = Double.compare(cut1.getProbability(), cut2.getProbability());
    if (cmpProba != 0) {
      // Negating gives decreasing probability: 0.2 against 0.1 makes Double.compare return 1,
      // which becomes -1, so 0.2 comes first.
      return -cmpProba;
    }
    final int order1 = cut1.getOrder();
    int idx1, idx2;
    for (int i=0; i<order1; i++) {
      idx1 = cut1.getEvent(i).getIndex();
      idx2 = cut2.getEvent(i).getIndex();
      if (idx1<idx2) {
        return -1;
      } else if (idx1>idx2) {
        return 1;
      }
    }
    return 0;
  }
  };

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof MCSSorterOrder)) {
      return false;
    }
    MCSSorterOrder sorterOrder = (MCSSorterOrder)obj;

    // Only the flag distinguishes sorters; the collected cuts play no part.
    if (sorterOrder._sorterWithProba != _sorterWithProba) {
      return false;
    }

    return true;
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    return _sorterWithProba ? 1 : 0;
  }

}
