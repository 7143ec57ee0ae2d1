package com.ralrolin.cecilia.lib.util.destination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps each formatted record as one string, so that a caller can show them after the run. The
 * "Limit" parameter caps how many are kept (0 or less: no cap); empty texts are not kept.
 */
public class DestinationRecord extends Destination {

    /** parameter: the maximum number of records kept */
    public static final String PARAM_LIMIT = "Limit";

    private final List<String> _records = new ArrayList<String>();
    private int _limit = 0;

    @Override
    public void configure(Map<String, Object> params, Layout layout) {
        if (params != null) {
            Object limit = params.get(PARAM_LIMIT);
            if (limit != null) {
                try {
                    _limit = Integer.parseInt(limit.toString().trim());
                } catch (NumberFormatException ex) {
                    // A bad Limit is reported and the previous limit stays.
                    Failure.GENERIC.report(ex);
                }
            }
        }
        super.configure(params, layout);
    }

    /**
     * @param limit maximum number of records kept, 0 or less for no cap
     */
    public void setLimit(int limit) {
        _limit = limit;
    }

    @Override
    public synchronized void publish(Record record) {
        if (!isAcceptable(record)) {
            return;
        }
        // The cap is checked before formatting, so no layout work is done once the list is full.
        // Records past the cap are dropped, not rotated.
        if (_limit > 0 && _records.size() >= _limit) {
            return;
        }
        String msg = formatRecord(record);
        // A layout failure (null) or a record the layout skips ("") is not kept and does not count
        // toward the cap.
        if (msg == null || msg.length() == 0) {
            return;
        }
        _records.add(msg);
    }

    /**
     * @return the number of records kept
     */
    public synchronized int getNbrRecord() {
        return _records.size();
    }

    /**
     * @return the records kept, in publishing order
     */
    public synchronized List<String> getRecords() {
        // A copy, so the caller can iterate while other threads publish.
        return Collections.unmodifiableList(new ArrayList<String>(_records));
    }

    @Override
    public void close() {
        // records stay readable after close
    }
}
