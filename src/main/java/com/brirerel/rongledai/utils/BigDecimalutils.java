package com.brirerel.rongledai.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Amounts travel as fen strings ("10000" is 100.00 yuan); rates as fractions (0.085 is 8.5%).
 * Blank or unparseable strings count as 0.
 */
public class BigDecimalutils {

    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private static BigDecimal parse(String value) {
        try {
            return new BigDecimal(value.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Fen to yuan with two decimals: "10050" gives "100.50".
     */
    public static String CalculateMoney(String fen) {
        return parse(fen).divide(HUNDRED, 2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Times 100: a yuan input "100.5" gives 10050.0 fen.
     */
    public static double CalculateRate(String value) {
        return parse(value).multiply(HUNDRED).doubleValue();
    }

    /**
     * Times 100: a rate 0.085 gives 8.5.
     */
    public static double CalculateRate(double value) {
        return BigDecimal.valueOf(value).multiply(HUNDRED).doubleValue();
    }

    public static double stringToDouble(String value) {
        return parse(value).doubleValue();
    }

    public static int compareTo(double a, double b) {
        return BigDecimal.valueOf(a).compareTo(BigDecimal.valueOf(b));
    }

    /**
     * a / b rounded half up to scale decimals: ("37500", "50000", 4) gives 0.75.
     */
    public static double div(String a, String b, int scale) {
        return parse(a).divide(parse(b), scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static double mul(double a, double b) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
    }
}
