/*
 * Presents cuts grouped in a list by order as one flat sequence of cuts and as a table with one
 * row per event, each cut at list index i taking i rows. prepare builds per-order counts and
 * summed probabilities, plus the cumulative arrays _limitRows and _limitCuts that the row lookups
 * search. It runs from the constructor, so the list must not change afterwards unless prepare is
 * called again. Cuts are visited in list order, index 0 first.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.plugin.faulttree.compute.Cut;
import com.ralrolin.cecilia.plugin.faulttree.compute.Evt;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCS;

import java.util.ArrayList;
import java.util.List;

/** Simple sorting according to the number of the events
 */
public class MCSSortingInOrder  implements MCS {
    List<Cut[]> _cuts;
    /**
     * _limitRows[i] is the number of rows up to and including list i; _limitCuts[i] is the number
     * of cuts up to and including list i.
     */
    int[] _limitRows;
    int[] _limitCuts;
    int _nbrCuts;
    List<InfoOrder> _infoOrders;

    public MCSSortingInOrder(List<Cut[]> cuts) {
        _cuts = cuts;
        prepare();
    }
    
    public int getOrderMax() { return _infoOrders.size();  }   
    public int getOrderNumber(int idx) { return _infoOrders.get(idx).getNumber(); }
    public double getOrderProbability(int idx) { return _infoOrders.get(idx).getProbability(); }

    public void prepare() {
        int size = _cuts.size();
        _infoOrders = new ArrayList<InfoOrder>(size);        
        // With no lists, a single order entry with count 1 and probability 1.0 is reported and
        // both limit arrays hold one zero, so getRowCount returns 0.
        if (size == 0) {
            _nbrCuts = 0;
            _limitRows = new int[1];
            _limitCuts = new int[1];
            _limitRows[0] = 0;
            _limitCuts[0] = 0;
            
            _infoOrders.add(new InfoOrder(0, 1, 1.0));
        } else {
            _nbrCuts = 0;
            _limitRows = new int[size];
            _limitCuts = new int[size];
            
            int curRank = 0;
            for (int i = 0; i < size; i++) {
                Cut[] cuts = _cuts.get(i);
                int nbrCutForOrder_i = cuts.length;
                double proba = 0;
                for (int j = 0; j < nbrCutForOrder_i; j++) {
                    double probaCut = cuts[j].getProbability();
                    // One negative or NaN probability makes the whole order's probability NaN.
                    if (probaCut < 0 || Double.isNaN(probaCut)) {
                        proba = Double.NaN;
                        break;
                    } else {
                        proba += probaCut;
                    }
                }
                
                _infoOrders.add(new InfoOrder(i, nbrCutForOrder_i, proba));
                
                _nbrCuts += nbrCutForOrder_i;
                // Example: lists holding 0, 1 and 2 cuts at indices 0, 1 and 2 give _limitRows {0,
                // 1, 5} and _limitCuts {0, 1, 3}.
                curRank += nbrCutForOrder_i * i;
                _limitRows[i] = curRank;
                _limitCuts[i] = _nbrCuts;
            }
        }
    }

    /** Accéder au nombre de cuts trouvés. */
    public int getCutCount() {
        return _nbrCuts;
    }

    public CutIterator cutIterate() {
        class MCSOrderCutIterator implements CutIterator {
            int _idxOrder;
            int _idxCut;

            MCSOrderCutIterator() {
                _idxOrder = 0;
                // Starts at -1 so the first findNext moves to index 0; findNext skips empty lists,
                // and iteration ends once _idxOrder passes the last list.
                _idxCut = -1;
                findNext();
            }
            void findNext() {
                _idxCut++;
                while (_idxOrder < _cuts.size()) {
                    Cut[] cuts = _cuts.get(_idxOrder);
                    if (_idxCut < cuts.length) return; // Next found :
                    _idxOrder++;
                    _idxCut = 0;
                }
            }
            
            public boolean hasNext() {
                if (_idxOrder >= _cuts.size()) return false;
                return true;
            }
            public Cut next() {
                Cut current = _cuts.get(_idxOrder)[_idxCut];
                findNext(); // identify a next cut (or no !)
                return current;
            }
        }
        return new MCSOrderCutIterator();
    }
    public Cut getCut(int cut) {
        int idxOrder = 0;
        // Subtracts list lengths until the index falls inside a list; with the example lists, cut
        // 2 skips 0 and then 1 cut and returns the second cut of list 2.
        while (idxOrder < _cuts.size() && cut >= _cuts.get(idxOrder).length) {
            cut -= _cuts.get(idxOrder++).length;
        }
        return _cuts.get(idxOrder)[cut];
    } 
    
    public int getRowCount() {
        return _limitRows[_limitRows.length-1];
    }
    public Cut getRowCut(int row) {
        // Rows from _limitRows[i] onward belong to list i+1, so the scan looks for the last i
        // whose cumulative count is at or below the row. Only the first row of each cut returns
        // the cut; the other rows of that cut return null. With the example lists, row 3 gives i=1
        // and offset 2, so the second cut of list 2.
        for (int i = _limitRows.length-1; i >= 0; i--) {
            if (_limitRows[i] <= row) {
                int order = i + 1;  
                if (((row - _limitRows[i]) % order) == 0)  {
                    return _cuts.get(order)[(row - _limitRows[i]) / order];
                } else {
                    return null;
                }
            }
        }
        return null;
    }    
    public int getRowIndexCut(int row) {
        for (int i = _limitRows.length-1; i >= 0; i--) {
            if (_limitRows[i] <= row) {
                int order = i + 1;  
                // With the example lists, row 3 gives 1 + 2/2 = 2, the same flat index that getCut
                // uses.
                return _limitCuts[i] + (row - _limitRows[i]) / order;
            }
        }
        return -1;
    }
    
    public Evt getRowEvent(int row) {
        for (int i = _limitRows.length-1; i >= 0; i--) {
            if (_limitRows[i] <= row) {
                int order = i + 1;  
                Cut cut = _cuts.get(order)[(row - _limitRows[i]) / order];
                // The remainder picks the event within the cut; with the example lists, row 4
                // gives event 1 of the second cut of list 2.
                return cut.getEvent((row - _limitRows[i]) % order);
            }
        }
        return null; 
    }

}
