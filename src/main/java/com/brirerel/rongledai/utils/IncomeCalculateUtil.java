/*
 * Computes money times rate times days over 365, truncated to two decimals, from numbers or from
 * strings, and animates a TextView counting up to a result.
 */
package com.brirerel.rongledai.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.widget.TextView;

import java.math.BigDecimal;

public class IncomeCalculateUtil {

    public static double calculate(double money, float annualRate, int showDays) {
        // Worked in decimals, so no float rounding moves a cent; NaN or infinite input throws, which lands here as 0.0.
        try {
            // Example: 10000, 0.08 and 30 give 10000 × 0.08 × 30 = 24000, divided by 365 is
            // 65.753…, cut down to 65.75. Float.toString keeps the rate's short decimal form, so
            // 0.08f enters as exactly 0.08.
            return getTwoDecimal(BigDecimal.valueOf(money).multiply(new BigDecimal(Float.toString(annualRate))).multiply(BigDecimal.valueOf(showDays)).divide(BigDecimal.valueOf(365), 2, BigDecimal.ROUND_DOWN).doubleValue());
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Truncates toward zero at two places, e.g. 3.149 gives 3.14 and -3.149 gives -3.14; a zero
     * input, -0.0 included, returns 0.0.
     */
    public  static double getTwoDecimal(double num) {
        BigDecimal result = BigDecimal.valueOf(num).setScale(2, BigDecimal.ROUND_DOWN);
        if (num == 0) return 0.0;
        return result.doubleValue();
    }

    /**
     * Each string that fails to parse, null included, becomes 0, which makes the whole result 0.0.
     */
    public static double calculate(String money, String annualRate, String showDays) {
        double money1 = 0;
        try {
            money1 = Double.parseDouble(money);
        } catch (Exception e) {
        }

        float annualRate1 = 0;
        try {
            annualRate1 = Float.parseFloat(annualRate);
        } catch (Exception e) {
        }

        int showDays1 = 0;
        try {
            showDays1 = Integer.parseInt(showDays);
        } catch (Exception e) {
        }


        return calculate(money1, annualRate1, showDays1);
    }

    public static void animation(final TextView textView_calculator_money, final double result ) {

        // The final value is shown at once, then the animator counts from 0 up to it.
        textView_calculator_money.setText(result + "");

        // The double is narrowed to float for the animator, so frames may differ in the last
        // digits; the exact value is written back when the animation ends.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, Float.parseFloat(result + ""));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                if (textView_calculator_money != null) {
                    double twoDecimal = getTwoDecimal(animatedValue);
                    textView_calculator_money.setText(twoDecimal + "");
                }
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after a cancel, so the exact result is
                // restored either way.
                if (textView_calculator_money != null) {
                    textView_calculator_money.setText(result + "");
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        valueAnimator.setDuration(300);
        valueAnimator.start();

    }

}
