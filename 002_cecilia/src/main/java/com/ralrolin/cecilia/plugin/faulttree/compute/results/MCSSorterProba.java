/*
 * Sorts all minimal cuts in a single list, whatever their order, by decreasing probability, then
 * increasing order, then event names ignoring case. addCut only collects cuts. The first getMCS
 * call sorts everything in finishSorter, empties the collection list and wraps the sorted array in
 * an MCSSortingInProba.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.plugin.faulttree.compute.Cut;
import com.ralrolin.cecilia.plugin.faulttree.compute.Evt;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MCSSorterProba
  implements MCSSorter {

  /**
   * C.TOR
   */
  public MCSSorterProba() {
    super();
    _tmpCuts = new ArrayList<>();
    // Stays null until the first getMCS call sorts.
    _resCuts = null;
  }

  List<Cut> _tmpCuts;
  Cut [] _resCuts;

  /**
   * Ajout de la coupe dans la liste d'origine
   * @see com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSSorter#addCut(com.ralrolin.cecilia.plugin.faulttree.compute.Cut)
   */
  public void addCut(Cut cut) {
    _tmpCuts.add(cut);
  }

  /**
   * Le tri est effectué
   * @pre liste des coupes complètement remplit
   * @post liste triée
   */
  protected void finishSorter() {
    _resCuts = new Cut[_tmpCuts.size()];
    _resCuts = _tmpCuts.toArray(_resCuts);
    Arrays.sort(_resCuts, _comparator);

    // The sorted array now holds the cuts, so the list is emptied.
    _tmpCuts.clear();
  }

  boolean _isSorting = false;
  Object  _lockerThread = new Object();

  /**
   * La liste resultat correspondante est remplit
   * @see com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSSorter#getMCS()
   */
  public MCS getMCS() {
    // Only the first call sorts; later calls wrap the same array.
    if (!_isSorting) {
      synchronized (_lockerThread) {
        finishSorter();
        _isSorting = true;
      }
    }
    return new MCSSortingInProba(_resCuts);
  }

  /** Tri par probabilité decroissante, puis ordre, puis nom des evenements */
  static Comparator<Cut> _comparator =
      new Comparator<Cut>() {
  public int compare(Cut cut1, Cut cut2) {
    int cmpProba = Double.compare(cut1.getProbability(), cut2.getProbability());
    if (cmpProba != 0) {
      return -cmpProba;
    }

    int order1 = cut1.getOrder();
    int order2 = cut2.getOrder();
    // Between equal probabilities the lower order comes first, so an order-1 cut sorts before an
    // order-2 cut.
    if (order1 <  order2) {
      return -1;
    }
    if (order1 >  order2) {
      return 1;
    }

    Evt evt1, evt2;
    for (int i=0; i<order1; i++) {
      evt1 = cut1.getEvent(i);
      evt2 = cut2.getEvent(i);
      // Names compare position by position and the first difference decides; "a" sorts before "B"
      // because case is ignored.
      int cmpEvt = evt1.getName().compareToIgnoreCase(evt2.getName());
      if (cmpEvt !=0) {
        return cmpEvt;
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
    if (obj == this) {
      return true;
    }
    // Every instance equals every other, as none holds a setting; hashCode returns a constant to
    // match.
    if (!(obj instanceof MCSSorterProba)) {
      return false;
    }

    return true;
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    return 1;
  }

}
