package com.brirerel.rongledai.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Expected profit: simple interest on a 365-day year, cut (not rounded) to cents; no input gives 0. */
public class IncomeCalculateUtilTest {
    @Test
    public void profitOfAnAmount() {
        assertEquals(49.31, IncomeCalculateUtil.calculate("10000", "0.12", "15"), 0); // 49.315...
        assertEquals(0.0, IncomeCalculateUtil.calculate("", "0.14", "15"), 0);
        assertEquals(130000.0, IncomeCalculateUtil.calculate("1000000", "0.13", "365"), 0); // no float rounding
        assertEquals(12.06, IncomeCalculateUtil.calculate("100.5", "0.12", "365"), 0); // an amount with cents
    }
}
