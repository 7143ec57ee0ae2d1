/*
 * Keeps only the first rank cuts in sort order, sorted by cut order first and then by the
 * inherited comparator, without holding every cut in memory. Cuts are buffered through the
 * parent's addCut, and after a set number of additions mergeResults sorts the buffer, merges it
 * into the kept arrays and truncates the total to the rank. Each merge records the last kept cut,
 * and addCut then drops any new cut that would sort after it. finishSorter performs a final merge,
 * so the parent's getMCS returns the truncated result.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.plugin.faulttree.compute.Cut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MCSSorterOrderRank
  extends MCSSorterOrder {

  /**
   * Maximum number of cuts kept across all orders.
   */
  int _limitRank;
  /**
   * Greatest cut kept by the last merge; null until a merge has kept at least one cut.
   */
  Cut _limitCut;
  int _addCutCpt;
  int _addCutLimit;

  /**
   * C.TOR
   */
  public MCSSorterOrderRank(boolean sorterProba, int rank) {
    super(sorterProba);

    _limitRank = rank;
    _limitCut = null;
    // The first merge waits longer than later ones: rank 300 gives 1000 additions and rank 800
    // gives 1600; after each merge the threshold becomes the rank itself.
    _addCutLimit = Math.max(1000,2*rank);
    _addCutCpt = 0;
  }

  private final static Logger _LOG  =
  Logger.getLogger(MCSSorterOrderRank.class.getName());
  public static final String PROP_SORTER_ORDER_RANK_DEBUG  = "cecilia.ft.compute.mcs.SorterOrderRankXTraTrace";
  /**
   * Read once when the class loads; it needs the system property set to true and the logger at
   * FINEST, while mergeResults logs at FINEST whatever the property says.
   */
  private static boolean _FINESTLOG  =
     Boolean.getBoolean(PROP_SORTER_ORDER_RANK_DEBUG) && _LOG.isLoggable(Level.FINEST);

  protected void mergeResults() {
    if (_resCuts == null) {
      _resCuts = new ArrayList<>();
    }
    int nbrCut = 0;
    Cut [] cur1;
    Cut [] cur2;
    // Both lists are padded to the same number of orders, so the same loop handles a buffered
    // order with no kept array and the reverse.
    int order = Math.max(_tmpCuts.size(), _resCuts.size());
    while (_resCuts.size()<order) {
      _resCuts.add(new Cut[0]);
    }
    while (_tmpCuts.size()<order) {
      _tmpCuts.add(new ArrayList<>());
    }
    for (int i=0; i<order; i++) {
      List<Cut> tmpCuts = _tmpCuts.get(i);
      //si base resCuts[] est disponible
      if (_resCuts.get(i).length == 0) {
        Cut resCuts[] = new Cut[tmpCuts.size()];
        resCuts = tmpCuts.toArray(resCuts);
        Arrays.sort(resCuts, _comparator);

        int nr = resCuts.length;
        if (nr + nbrCut > _limitRank) {
          //troncage de la sous liste
          nr = _limitRank - nbrCut;
          Cut tmp[] = new Cut[nr];
          System.arraycopy(resCuts, 0, tmp, 0, nr);
          resCuts = tmp;
        }
        _resCuts.set(i, resCuts);
        nbrCut += resCuts.length;
      } else {
        cur2 = new Cut[tmpCuts.size()];
        cur2 = tmpCuts.toArray(cur2);
        Arrays.sort(cur2, _comparator);
        cur1 = _resCuts.get(i);

        int nr = cur1.length + cur2.length;
        // Example: rank 5 with 3 cuts already kept in lower orders leaves room for 2 here,
        // whatever the sizes of the two arrays.
        if (nr + nbrCut > _limitRank) {
          nr = _limitRank - nbrCut;
        }

        Cut res[] = new Cut[nr];
        int index1 = 0;
        int index2 = 0;

        int resIndex = 0;
        while (resIndex<nr && index1<cur1.length && index2<cur2.length) {
          // Ties take the already kept cut first, so earlier cuts keep their place among equal
          // ones.
          if (_comparator.compare(cur1[index1], cur2[index2])<=0) {
            res[resIndex++] = cur1[index1++];
          } else {
            res[resIndex++] = cur2[index2++];
          }
        }
        while (resIndex<nr && index1<cur1.length) {
          res[resIndex++] = cur1[index1++];
        }
        while (resIndex<nr && index2<cur2.length) {
          res[resIndex++] = cur2[index2++];
        }

        _resCuts.set(i, res);
        nbrCut += res.length;
      }
      _tmpCuts.set(i, null);

      // Once the rank is reached, every higher order sorts after the kept cuts, so their kept
      // arrays are removed and their buffers are discarded by the clear below.
      if (nbrCut >= _limitRank) {
        for (int j=order-1; j>i; j--) {
          _resCuts.remove(j);
        }
        break;
      }
    }
    // Emptying the buffer makes the parent's addCut rebuild the per-order lists from order 0 on
    // the next addition.
    _tmpCuts.clear();

    //repérage du dernier element garde pour selectionner les suivants
    _limitCut = null;
    // Scanning from the highest order down finds the greatest kept cut, the last element of the
    // last non-empty array.
    for (int listIndex=_resCuts.size()-1; listIndex>=0; listIndex--) {
      Cut cuts[] = _resCuts.get(listIndex);
      if (cuts.length != 0) {
        _limitCut = cuts[cuts.length-1];
        break;
      }
    }
    if (_LOG.isLoggable(Level.FINEST)) {
      _LOG.finest("MergeCuts - lastElement : " + ((_limitCut != null) ? _limitCut.toString() : "<null>"));
    }
    _addCutCpt  = 0;
    _addCutLimit = _limitRank; //rearme les 'limitRank' prochains elements gardes
  }

  /**
   * Ajout de la coupe dans la liste d'origine
   * @see com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSSorter#addCut(com.ralrolin.cecilia.plugin.faulttree.compute.Cut)
   */
  @Override
  public void addCut(Cut cut) {
    // A higher order than the last kept cut comes after it and a lower order before it; the
    // comparator, meant for cuts of the same order, only decides within that order.
    if (_limitCut != null &&
        (cut.getOrder() > _limitCut.getOrder() ||
         (cut.getOrder() == _limitCut.getOrder() && _comparator.compare(_limitCut, cut) < 0))) {
      if (_FINESTLOG) {
        _LOG.finest("~ addCut : " + cut.toString());
      }

      return;
    }
    if (_FINESTLOG) {
      _LOG.finest("  addCut : " + cut.toString());
    }
    // A cut equal to the limit cut is still buffered; only cuts that sort strictly after it are
    // dropped above.
    super.addCut(cut);

    _addCutCpt++;
    // Only buffered cuts are counted; reaching the threshold triggers a merge, which resets the
    // counter.
    if (_addCutCpt >= _addCutLimit) {
      mergeResults();
    }
  }

  /**
   * Fusion finale des coupes en attente dans la liste resultat
   */
  @Override
  protected void finishSorter() {
    mergeResults();
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj)) {
      return false;
    }

    if (!(obj instanceof MCSSorterOrderRank)) {
      return false;
    }

    MCSSorterOrderRank sorterOrderRank = (MCSSorterOrderRank)obj;
    if (sorterOrderRank._limitRank != _limitRank) {
      return false;
    }

    return true;
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    int hashcode = super.hashCode();
    // Example: probability sorting, with a parent hash of 1, and rank 100 give 1*11+100 = 111.
    hashcode = (hashcode * 11) + _limitRank;

    return hashcode;
  }

}
