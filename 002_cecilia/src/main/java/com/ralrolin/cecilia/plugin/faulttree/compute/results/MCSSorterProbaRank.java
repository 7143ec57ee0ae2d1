/*
 * Keeps only the best N cuts, in the order set by the inherited comparator, while cuts are
 * streamed in. addCut drops any cut that the comparator places after the last kept cut and buffers
 * the rest. Every _addCutLimit accepted cuts, mergeResults sorts the buffer in _tmpCuts and merges
 * it into the sorted _resCuts, cut down to _limitRank entries. finishSorter runs one last merge so
 * that cuts buffered since the previous merge are included.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.plugin.faulttree.compute.Cut;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Mécanisme d'optimisation qui ne conserve que les N Cuts avec la plus forte probabilité... */
public class MCSSorterProbaRank extends MCSSorterProba {
    /**Construction du gestionnaire. 
     * @param rank valeur qui informe sur le nombre de cuts maximum conservé (classé par probabilité décroissante)
     */
    public MCSSorterProbaRank(int rank) {
        _limitRank = rank;
        _limitCut = null;
        // The first merge waits for at least 1000 accepted cuts, or twice the rank if that is
        // larger (rank 800 gives 1600); until that merge there is no _limitCut to filter with.
        _addCutLimit = Math.max(1000, rank * 2);
        _addCutCpt = 0;
    }

    int _limitRank;  //!< rang max
    Cut _limitCut;   //!< dernier Cut conserver. Permet d'éviter des le tri les cuts trop faible
    int _addCutCpt;     //!< nbr de cuts ajoutés depuis le dernier rééquilibrage des cuts
    int _addCutLimit;   //!< nbr de cuts ajoutés qui déclenche un rééquilibrage
    
    private static final Logger _LOG = Logger.getLogger(MCSSorterProbaRank.class.getName());
    public static final String PROP_SORTER_PROBA_RANK_DEBUG = "cecilia.ft.compute.mcs.SorterProbaRankXTraTrace";
    /**
     * Read once at class load: true only when the system property is "true" and the logger already
     * accepts FINEST at that moment, so later changes to the logger level do not affect it.
     */
    private static boolean _FINESTLOG;
    static {
        // FINEST ?
        _FINESTLOG = Boolean.getBoolean(PROP_SORTER_PROBA_RANK_DEBUG)
              && _LOG.isLoggable(Level.FINEST);
    }
    
    /**
     * Buffered cuts are sorted, then either become the first result or are merged with the already
     * sorted _resCuts. Either way the result keeps at most _limitRank cuts, and its last element
     * becomes the new _limitCut.
     */
    protected void mergeResults() {
        if (_resCuts == null) {
            Cut[] incoming = new Cut[_tmpCuts.size()];  
            // _resCuts and incoming name the same array, so sorting incoming also sorts _resCuts.
            _resCuts = incoming = _tmpCuts.toArray(incoming);
            Arrays.sort(incoming, _comparator);
            int nr = incoming.length;
            if (nr > _limitRank) { 
                nr = _limitRank; 
                Cut[] tmp = new Cut[nr];
                System.arraycopy(incoming, 0, tmp, 0, nr);
                _resCuts = tmp;
            }
            
        } else {
            Cut[] incoming = new Cut[_tmpCuts.size()];  
            incoming = _tmpCuts.toArray(incoming);
            Arrays.sort(incoming, _comparator);
            
            Cut[] existing = _resCuts;
            int nr = existing.length + incoming.length;
            if (nr > _limitRank) nr = _limitRank;
            Cut[] res = new Cut[nr];
            int existingIdx = 0;
            int incomingIdx = 0;
            int resIdx = 0;
            while (resIdx < nr && existingIdx < existing.length && incomingIdx < incoming.length) {
                // On ties the existing cut is taken first, so cuts kept earlier stay ahead of
                // equal newcomers; the merge stops once nr cuts are written, e.g. 8 existing and 5
                // incoming with rank 10 keep the best 10 of 13.
                if (_comparator.compare(existing[existingIdx], incoming[incomingIdx]) <= 0) {
                    res[resIdx++] = existing[existingIdx++];
                } else {
                    res[resIdx++] = incoming[incomingIdx++];
                }
            }
            while (resIdx < nr && existingIdx < existing.length) res[resIdx++] = existing[existingIdx++];
            while (resIdx < nr && incomingIdx < incoming.length) res[resIdx++] = incoming[incomingIdx++];
            _resCuts = res;
        }
        _tmpCuts.clear();
        // With an empty result, _limitCut keeps its previous value (null before any cut was kept),
        // so filtering does not start.
        if (_resCuts.length > 0) {
            _limitCut = _resCuts[_resCuts.length-1];
        }
        if (_LOG.isLoggable(Level.FINEST)) {
            _LOG.finest("MergeCuts - lastElement : " + (_limitCut != null ? _limitCut.toString() : "<null>"));
        }   
        _addCutCpt = 0;
        // After the first merge, a merge happens every _limitRank accepted cuts, so the buffer
        // never grows past the rank between merges.
        _addCutLimit = _limitRank;
    }
    
    public void addCut(Cut cut) {
        // A cut that compares equal to _limitCut is still accepted; only cuts strictly after it
        // are discarded.
        if (_limitCut != null 
        && _comparator.compare(_limitCut, cut) < 0) {
            if (_FINESTLOG) _LOG.finest("~ addCut : " + cut.toString());  
            return; 
        }
        if (_FINESTLOG) _LOG.finest("  addCut : " + cut.toString());  
        super.addCut(cut);
        if (++_addCutCpt >= _addCutLimit) {
            mergeResults();
        }
    }

 
    protected void finishSorter() {
        mergeResults();
    }
    
    /**
     * Two sorters with different ranks are unequal even when the superclass considers them equal.
     */
    public boolean equals(Object obj) {
        if (!super.equals(obj)) return false;
        if (!(obj instanceof MCSSorterProbaRank)) return false;
        MCSSorterProbaRank sorterOrderRank = (MCSSorterProbaRank) obj;
        if (sorterOrderRank._limitRank != this._limitRank) return false; 
        return true;
    }
    
    public int hashCode() {
        int hashcode = super.hashCode();
        hashcode = hashcode*7 + this._limitRank;
        return hashcode;
    }
}
