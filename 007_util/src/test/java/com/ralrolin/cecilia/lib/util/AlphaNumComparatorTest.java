/*
 * Checks AlphaNumComparator with getInstance(true), through strict orderings only.
 */
package com.ralrolin.cecilia.lib.util;

import java.util.Comparator;

import org.junit.Assert;
import org.junit.Test;

/** Folder names are sorted with digit runs compared by value (DBFolder.getComparator). */
public class AlphaNumComparatorTest {

    @Test
    public void testLongAndNonAsciiDigitRuns() {
        Comparator<String> cmp = AlphaNumComparator.getInstance(true);
        // 9999999999999999999 is larger than the long maximum 9223372036854775807, so the digit
        // runs cannot be compared by parsing them as long.
        Assert.assertTrue(cmp.compare("v9999999999999999999", "v10000000000000000001") < 0);
        // Non-ASCII digit one and digit two must still compare by value.
        Assert.assertTrue(cmp.compare("v\u0661", "v\u0662") < 0);
    }

    @Test
    public void testDecimalsAndDecimalsWithLettersOrderConsistently() {
        Comparator<String> cmp = AlphaNumComparator.getInstance(true);
        // "1.10" must come before "1.9", the way the decimals 1.1 and 1.9 order, and not as 10
        // after 9.
        Assert.assertTrue(cmp.compare("1.10", "1.9") < 0);
        Assert.assertTrue(cmp.compare("1.9", "1.9a") < 0);
        Assert.assertTrue(cmp.compare("1.10", "1.9a") < 0);
        // A bare integer comes before the same value written with a decimal part.
        Assert.assertTrue(cmp.compare("1", "1.0") < 0);
    }
}
