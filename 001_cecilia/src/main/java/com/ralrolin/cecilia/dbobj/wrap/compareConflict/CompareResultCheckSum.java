/*
 * Compares two checksums given as longs and reports a difference whenever they are unequal, with a
 * localized message saying whether the files differ or match. It offers no detailed text:
 * getResultDetailled and getListDiff both return null, so the inherited getResultDetailledForText
 * also yields null.
 */
package com.ralrolin.cecilia.dbobj.wrap.compareConflict;

import com.ralrolin.cecilia.dbobj.ResMsgObj;

import java.util.List;

/**
 * Comparaison du CheckSum
 *
 */
public class CompareResultCheckSum implements CompareResult {

    private String _name;

    private long _checkSum1;
    private long _checkSum2;

    public CompareResultCheckSum(String name, long check1, long check2) {
        _name = name;
        _checkSum1 = check1;
        _checkSum2 = check2;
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
    public boolean withDiff() {
        return (_checkSum1 != _checkSum2);
    }

    @Override
    public String getData(int idx) {
        // Any index other than 0 reads the second checksum.
        return String.valueOf(idx == 0 ? _checkSum1 : _checkSum2);
    }

    @Override
    public String getResultDetailled(int idx) {
        return null;
    }

    @Override
    public String getResultInfo() {
        return ResMsgObj.getString(withDiff() ? "MSG_COMPARE_DIFF_FILE" : "MSG_COMPARE_SAME_FILE");
    }

    @Override
    public List<CompareDiffText.Diff> getListDiff() {
        return null;
    }

    @Override
    public boolean isObjectPresent(int idx) {
        // A checksum of zero counts as an absent object, so isObjectPresent(0) is false when
        // check1 was 0.
        return ((idx == 0 ? _checkSum1 : _checkSum2) != 0);
    }

}
