/*
 * Compares two strings after turning null inputs into empty strings, so equality and the diff
 * never see null. The diff list is computed once, at the end of the constructor, and the inherited
 * getResultDetailledForText uses it to highlight removed or added text.
 */
package com.ralrolin.cecilia.dbobj.wrap.compareConflict;

import java.util.List;

/**
 * comparaison de 2 chaines de charactere
 */
public class CompareResultString implements CompareResult {

    private List<CompareDiffText.Diff> _diffs;
    private String _name;

    private String _data1;
    private String _data2;

    public CompareResultString(String name, String data1, String data2) {
        _name = name;
        _data1 = (data1 == null ? "" : data1);
        _data2 = (data2 == null ? "" : data2);
        // This must run after both fields are set, because the inherited initListDiff reads them
        // through getData.
        _diffs = initListDiff();
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public String getCategory() {
        return null;
    }
    
    @Override
    public List<CompareDiffText.Diff> getListDiff() {
        return _diffs;
    }

    @Override
    public boolean withDiff() {
        return !(_data1.equals(_data2));
    }

    @Override
    public String getData(int idx) {
        return (idx == 0 ? _data1 : _data2);
    }

    @Override
    public String getResultInfo() {
        return null;
    }

    @Override
    public boolean isObjectPresent(int idx) {
        // The constructor replaces null with "", so this is true for both indexes.
        return (getData(idx) != null);
    }

}
