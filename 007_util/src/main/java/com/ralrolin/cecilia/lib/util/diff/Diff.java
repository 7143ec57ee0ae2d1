package com.ralrolin.cecilia.lib.util.diff;

import com.ralrolin.cecilia.lib.util.destination.Destination;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for comparisons. It sends every record to all registered destinations, and sends the
 * definition once before the first record.
 */
public abstract class Diff {

    /**
     * The Destination list
     */
    List<Destination> _destinations = new ArrayList<Destination>(2);

    /**
     * Add a Destination
     *
     * @param destination
     */
    public void addDestination(Destination destination) {
        // Null is skipped so the no-arg constructor can chain here with null and start with an
        // empty list.
        if (destination != null) {
            _destinations.add(destination);
        }
    }

    /**
     * Remove a Destination
     *
     * @param destination
     */
    public void removeDestination(Destination destination) {
        if (destination != null) {
            _destinations.remove(destination);
        }
    }

    /**
     * The diff definition
     */
    DiffRecDefine _define = new DiffRecDefine();

    /**
     * Set the DiffRecDefine
     *
     * @param define The definition
     */
    public void setDefine(DiffRecDefine define) {
        _define = define;
    }

    /**
     * Get the DiffRecDefine
     *
     * @return the definition
     */
    public DiffRecDefine getDefine() {
        return _define;
    }

    /**
     * First record flag
     */
    boolean _firstRecord = false;

    /**
     * Constructor
     *
     * @param destin The destination
     */
    public Diff(Destination destin) {
        addDestination(destin);
    }

    /**
     * Constructor
     */
    public Diff() {
        this(null);
    }

    /**
     * Publish the DiffRecord in all Destination
     *
     * @param rec The record to publish
     */
    public void addRecord(DiffRecord rec) {
        // If first record, publish DiffDefine before
        if (!_firstRecord) {
            // The definition is published only once, just ahead of the first record. If no record
            // is ever added, it is never published. A setDefine call made after this point no
            // longer reaches the destinations.
            for (int i = 0; i < _destinations.size(); i++) {
                _destinations.get(i).publish(_define);
            }
            _firstRecord = true;
        }

        // Publish the record
        for (int i = 0; i < _destinations.size(); i++) {
            _destinations.get(i).publish(rec);
        }
    }

    /**
     * Close all Destination
     */
    public void close() {
        for (int i = 0; i < _destinations.size(); i++) {
            _destinations.get(i).close();
        }
    }

    /**
     * Indicate if we found difference
     *
     * @return true if at least one difference has been found, false otherwise
     */
    public boolean withDiff() {
        // The flag is set only in addRecord, so this is true as soon as any record has been
        // published.
        return _firstRecord;
    }
}
