package com.brirerel.rongledai.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设置钱数输入
 */
public class EditInputMoneyFilter implements InputFilter {
    /**
     * Allows only digits and dots; an empty source also matches.
     */
    Pattern pattern= Pattern.compile("([0-9]|\\.)*");

    public static final int PONTINT_LENGTH = 2;

    public EditInputMoneyFilter() {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                               int dstart, int dend) {

        String sourceText = source.toString();
        String destText = dest.toString();

        //验证删除等按键
        if ("".equals(sourceText.toString())) {
            // Deletions pass an empty source, so returning "" lets them through.
            return "";
        }

        //验证非数字或者小数点的情况
        Matcher matcher= pattern.matcher(source);

        if (destText.contains(".")) {
            if(!matcher.matches() || sourceText.contains(".")) {
                return "";
            }
        } else {
            if (!matcher.matches()) {
                return "";
            }

            // Rejects a second leading zero, such as "0" typed into a field holding exactly "0".
            if ("0".equals(sourceText) && "0".equals(destText)) {
                return "";
            }

            //不允许以小数点开头
            if ( "." .equals(sourceText) && TextUtils.isEmpty(destText)) {
                return  "";
            }
        }


        //验证小数点精度，保证小数点后只有2位
        if (destText.contains(".")) {
            int index = destText.indexOf(".");
            // Past the dot, counts the characters from the dot to the end that the edit keeps; "12.34"
            // gives 3, over the 2 allowed, wherever the new digit goes, so the replaced text is returned unchanged.
            int length = dstart > index ? destText.length() - index - (dend - dstart) : 0;
            if (length > PONTINT_LENGTH ) {
                return dest.subSequence(dstart, dend);
            }
        }

        return sourceText;
    }
}
