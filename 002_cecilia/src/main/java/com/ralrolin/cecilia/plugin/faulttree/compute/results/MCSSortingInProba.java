/*
 * Presents an array of cuts, kept in its given order, as a table with one row per event, using a
 * balanced binary tree built over the array. Each node records the last row, counted from 1, that
 * its cut covers in in-order position, so a row lookup descends the tree in logarithmic steps. The
 * constructor builds the tree, computes those row limits and fills per-order counts and
 * probabilities. After that the structure is not modified, which lets each lookup keep a one-entry
 * cache.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.plugin.faulttree.compute.Cut;
import com.ralrolin.cecilia.plugin.faulttree.compute.Evt;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCS;

import java.util.ArrayList;
import java.util.List;

public class MCSSortingInProba implements MCS
{
    /**
     * _maxRow first holds the cut's order and, after computeAVLWeight, the last 1-based row the
     * cut occupies; _idxCut is the cut's index in the source array.
     */
    static class Entry {
        Cut _cut;
        int _maxRow;
        int _idxCut;
        Entry _left;
        Entry _right;
        Entry(Cut cut) {
            _left = null;
            _right = null;
            _cut = cut;
            _maxRow = cut.getOrder();
        } 
    }
    Entry _root;
    List<Integer> _beginCuts;
    int _nbrRow;
    int _nbrCut;
    
    List<InfoOrder> _infoOrders;

    private Entry createAVL(Cut[] cuts, int minIdx, int maxIdx) {
        Entry result;
        if (minIdx == maxIdx) {
            result = new Entry(cuts[minIdx]);
            result._idxCut = minIdx;
        } else {
            // Splitting at the midpoint keeps the tree balanced; when only two indices remain, the
            // pivot is minIdx, so that node gets only a right child.
            int idxPivot = (maxIdx + minIdx) / 2;
            result = new Entry(cuts[idxPivot]);
            result._idxCut = idxPivot;
            if (idxPivot != minIdx) {
                result._left = createAVL(cuts, minIdx, idxPivot - 1);
            }
            result._right = createAVL(cuts, idxPivot+1, maxIdx);
        }
        return result;
    }
    
    /**
     * addRight is the number of rows before this subtree, and the return value is the row count up
     * to the end of the subtree. Example: orders {2,1,3} give a root of order 1 with a left child
     * of order 2 and a right child of order 3; the left child gets _maxRow 2, the root 3, the
     * right child 6, and 6 is returned.
     */
    private int computeAVLWeight(Entry entry, int addRight) {
        entry._maxRow = entry._cut.getOrder();
        // Info by order :
        while (entry._maxRow >= _infoOrders.size()) {
            _infoOrders.add(new InfoOrder(entry._maxRow, 0, 0.0));
        }
        InfoOrder info = _infoOrders.get(entry._maxRow);
        
        info.incInfo(1, entry._cut.getProbability());
        
        if (entry._left != null) {
            entry._maxRow += computeAVLWeight(entry._left, addRight);
        } else {
            entry._maxRow += addRight;
            if (entry._right == null) return entry._maxRow;
        }
        return computeAVLWeight(entry._right, entry._maxRow); 
    }
    
    public MCSSortingInProba(Cut[] cuts) {
         // An empty array leaves _root null, so row lookups throw for every row and the iterator
         // is empty.
         _infoOrders = new ArrayList<InfoOrder>(16);             
        if (cuts.length > 0) {
            _root = createAVL(cuts, 0, cuts.length - 1);
            _nbrRow = computeAVLWeight(_root, 0);
            _nbrCut = cuts.length;
        } else {
            _nbrRow = 0;
            _nbrCut = 0;
        }
    }
    
    public String debugInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("NbrCut=").append(_nbrCut).append("\n");
        sb.append("NbrRow=").append(_nbrRow).append("\n");
        if (_root != null) { 
            sb.append("Cuts : \n");
            debugInfo_rec(_root, sb);
        }
        return sb.toString();
    }
    private void debugInfo_rec(Entry entry, StringBuffer out) {
        if (entry._left != null) debugInfo_rec(entry._left, out);
        out.append(entry._cut.toString()).append(":").append(entry._maxRow).append("\n");
        if (entry._right != null) debugInfo_rec(entry._right, out);
    }
    
    
    
    public int getOrderMax() { return _infoOrders.size();  }   
    public int getOrderNumber(int idx) { return _infoOrders.get(idx).getNumber(); }
    public double getOrderProbability(int idx) { return _infoOrders.get(idx).getProbability(); }

    public int getCutCount() { 
        return _nbrCut;
    }
    public CutIterator cutIterate() {
        class EntryCutIterator implements CutIterator {
            List<Entry> _stack;

            /**
             * Walks the cuts in in-order, which is the source array order, with an explicit stack;
             * a node stays on the stack while its right subtree is walked.
             */
            EntryCutIterator(Entry current) {
                _stack = new ArrayList<Entry>(32); 
                addEntry(current);
            }
            void addEntry(Entry current) {
                while (current != null) {
                    _stack.add(current);
                    current = current._left; // add Left
                } 
            }
            
            /** 
             * Pops the stack up to the first ancestor whose left subtree holds current.
             */
            private void findNext(Entry current) {
                int idx = _stack.size()-1;
                Entry parent = null;
                // Pops nodes whose right subtree is finished; when the stack empties, the loop
                // exits and hasNext becomes false.
                while (idx >= 0) {
                    _stack.remove(idx--);
                    if (idx < 0) continue;
                    parent = _stack.get(idx);
                    if (parent._left == current) {
                        return;
                    }
                    current = parent;
                }
            }

            public boolean hasNext() {
                return !_stack.isEmpty();
            }

            public Cut next() {
                Entry current = _stack.get(_stack.size()-1); // get Last
                
                // A node with a right child stays on the stack below that child's left spine, and
                // findNext pops it later.
                if (current._right == null) {
                    findNext(current);
                } else {
                    addEntry(current._right);
                }
                return current._cut;
            }
        }
        return new EntryCutIterator(_root);
    }

    public int getRowCount() {
        return _nbrRow;
    }

    public Cut getRowCut(int row) {
        if (row < 0 || row >= _nbrRow) { throw new ArrayIndexOutOfBoundsException(row); }
        // Row -1 is never valid, so the initial key cannot give a false cache hit.
        if (_cacheRowCutKey == row) return _cacheRowCut; 
        _cacheRowCutKey = row;
        // The tree works in 1-based rows, hence row+1. With the example tree, row 3 becomes 4 and
        // passes the root (4 > 3); in the right node, 4 is above 6-3, so it lies in that cut and,
        // as its first row, returns it, while row 4 would give null.
        Entry entry = getRowEntry_rec(_root, row+1, true);
        return _cacheRowCut = (entry == null ? null : entry._cut);
    }
    /**
     * With exact false, returns the cut that holds the row at any of its rows; with true, only at
     * the cut's first row. Rows inside 1.._nbrRow always land on a node, and callers reject other
     * rows beforehand.
     */
    private Entry getRowEntry_rec(Entry entry, int row, boolean exact) {
        if (row > entry._maxRow) return getRowEntry_rec(entry._right, row, exact);
        if (row <= (entry._maxRow - entry._cut.getOrder())) return getRowEntry_rec(entry._left, row, exact);
        if (!exact) return entry;
        if ((row-1) == (entry._maxRow - entry._cut.getOrder())) return entry;
        return null;
    }
    private int _cacheRowCutKey = -1;
    private Cut _cacheRowCut = null;
    
    public int getRowIndexCut(int row) {
        if (row < 0 || row >= _nbrRow) { throw new ArrayIndexOutOfBoundsException(row); }
        if (_cacheRowIdxKey == row) return _cacheRowIdx; 
        _cacheRowIdxKey = row;
        Entry entry = getRowEntry_rec(_root, row+1, false);
        // Any row of a cut gives that cut's array index.
        return _cacheRowIdx = entry._idxCut;
    }
    private int _cacheRowIdxKey = -1;
    private int _cacheRowIdx = -1;
    
    public Evt getRowEvent(int row) {
        if (row < 0 || row >= _nbrRow) { throw new ArrayIndexOutOfBoundsException(row); }
        if (_cacheRowEvtKey == row) return _cacheRowEvt; 
        _cacheRowEvtKey = row;
        return _cacheRowEvt = getRowEvent_rec(_root, row+1);
    }
    private Evt getRowEvent_rec(Entry entry, int row) {
        if (row > entry._maxRow) return getRowEvent_rec(entry._right, row);
        if (row <= (entry._maxRow - entry._cut.getOrder())) return getRowEvent_rec(entry._left, row);
        // Turns the distance from the cut's last row into an event index: 1-based row 5 in a cut
        // of order 3 ending at row 6 gives 3 - 1 - 1 = 1, the second event.
        return entry._cut.getEvent((entry._cut.getOrder()) -  (entry._maxRow - row) - 1);
    }
    private int _cacheRowEvtKey = -1;
    private Evt _cacheRowEvt = null;
}
