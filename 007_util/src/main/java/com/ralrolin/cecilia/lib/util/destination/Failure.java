package com.ralrolin.cecilia.lib.util.destination;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The kinds of failure a {@link Destination} meets. A failure is reported to the log and does not
 * stop the caller that published the record.
 */
public enum Failure {
    GENERIC, OPEN, WRITE, FLUSH, CLOSE, FORMAT;

    private static final Logger _LOG = Logger.getLogger(Failure.class.getPackage().getName());

    /**
     * Report the failure with its cause.
     *
     * @param ex the cause, may be null
     */
    public void report(Exception ex) {
        // Logged at WARNING with the kind name. Nothing is rethrown, so publishing goes on after
        // any failure.
        _LOG.log(Level.WARNING, "Destination failure: " + name(), ex);
    }
}
