/*
 * Pins the exact-decimal results of BigDecimalutils' money, rate, division, multiplication and
 * comparison helpers.
 */
package com.brirerel.rongledai.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Fen to yuan, yuan or rate times 100, the progress division and the comparison, all exact. */
public class BigDecimalutilsTest {
    @Test
    public void exactMoneyArithmetic() {
        // 10050 fen / 100 = 100.50, always shown with two decimals, and null gives 0.00.
        assertEquals("100.50", BigDecimalutils.CalculateMoney("10050"));
        assertEquals("0.00", BigDecimalutils.CalculateMoney(null));
        assertEquals(10001.0, BigDecimalutils.CalculateRate("100.01"), 0);
        assertEquals(0.0, BigDecimalutils.CalculateRate(""), 0);
        assertEquals(8.5, BigDecimalutils.CalculateRate(0.085), 0); // not 8.500000000000002
        // 37505 / 50000 = 0.7501 exactly, kept at scale 4.
        assertEquals(0.7501, BigDecimalutils.div("37505", "50000", 4), 0);
        assertEquals(5.75, BigDecimalutils.mul(0.0575, 100), 0); // not 5.749999999999999
        // compareTo gives only a sign: negative when the first value is smaller, zero when the two
        // are equal.
        assertTrue(BigDecimalutils.compareTo(4.99, 5.0) < 0);
        assertEquals(0, BigDecimalutils.compareTo(5.0, 5.0));
    }
}
