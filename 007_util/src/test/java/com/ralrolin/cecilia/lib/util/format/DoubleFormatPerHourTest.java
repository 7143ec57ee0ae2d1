package com.ralrolin.cecilia.lib.util.format;

import com.ralrolin.cecilia.lib.util.TestUtility;

import org.junit.Assert;
import org.junit.Test;

/**
 * ExpFTListVariables51 wraps the text format with the flight duration in hours (seconds / 3600)
 * to show values per hour.
 */
public class DoubleFormatPerHourTest extends TestUtility {

    @Test
    public void testPerHour() {
        // 7200 seconds is 2 hours, so 1.0E-4 divided by 2 gives 5.0E-5.
        DoubleFormat format = new DoubleFormatPerHour(DoubleFormat.getJavaInstance(), 7200.0 / 3600.0);
        Assert.assertEquals("5.0E-5", format.format(1.0E-4));
        // Probabilities are divided by the same number of hours.
        Assert.assertEquals("5.0E-5", format.formatProbability(1.0E-4));
    }
}
