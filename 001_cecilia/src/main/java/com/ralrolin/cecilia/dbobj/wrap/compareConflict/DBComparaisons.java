package com.ralrolin.cecilia.dbobj.wrap.compareConflict;

import java.util.ArrayList;
import java.util.List;

/**
 * renvoie un contenant de toutes les comparaisons entre les objets DBWrap est
 * les conflits qui peuvent être présent
 *
 */
public class DBComparaisons {

    /**
     * Holds every comparison added, not only those with differences, in insertion order.
     */
    private final List<CompareResult> _conflicts = new ArrayList<>();

    /**
     * Indices match IDX_DATA1 and IDX_DATA2 of CompareResult.
     */
    public static final int BASE_TXT = 0;
    public static final int IMPORT_TXT = 1;

    public boolean withConflicts() {
        return !_conflicts.isEmpty();
    }

    public void addConflict(CompareResult result) {
        _conflicts.add(result);
    }

    /**
     * Throws IndexOutOfBoundsException outside 0 to getNbrConflicts() - 1.
     */
    public CompareResult getConflictAt(int idx) {
        return _conflicts.get(idx);
    }

    public int getNbrConflicts() {
        return _conflicts.size();
    }

}
