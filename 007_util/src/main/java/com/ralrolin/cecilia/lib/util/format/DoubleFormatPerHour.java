package com.ralrolin.cecilia.lib.util.format;

/**
 * Formats a value divided by a duration in hours, to show a value per hour: with a duration of
 * 2.0 hours, 1.0E-4 is shown as 5.0E-5. The formatting itself is left to the wrapped format.
 */
public class DoubleFormatPerHour implements DoubleFormat {

    private final DoubleFormat _format;
    private final double _hours;

    /**
     * @param format the format of the value per hour
     * @param hours  the duration in hours
     */
    public DoubleFormatPerHour(DoubleFormat format, double hours) {
        _format = format;
        _hours = hours;
    }

    @Override
    public String format(double val) {
        // The division never throws: a zero duration gives Infinity, or NaN for a zero value.
        return _format.format(val / _hours);
    }
}
