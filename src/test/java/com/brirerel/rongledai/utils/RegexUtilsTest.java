package com.brirerel.rongledai.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** ID-card numbers: 15 digits, or 17 digits and the check digit their weighted sum gives (X for 10). */
public class RegexUtilsTest {
    @Test
    public void idCardNumbers() {
        assertTrue(RegexUtils.IDIsRight("440301198805122031"));
        assertTrue(RegexUtils.IDIsRight("11010119900301081X"));
        assertTrue(RegexUtils.IDIsRight("11010119900301081x"));
        assertTrue(RegexUtils.IDIsRight("110101900301081"));
        assertFalse(RegexUtils.IDIsRight("440301198805122032"));
        assertFalse(RegexUtils.IDIsRight("44030119880512203"));
    }
}
