/*
 * Checks that each of the fourteen listed bank names maps to its own icon, none of them the psbc
 * fallback, and that a name outside the list falls back to psbc.
 */
package com.brirerel.rongledai.utils;

import com.brirerel.rongledai.R;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

/** Each supported bank gets an icon of its own; any other name the fallback icon. */
public class BankIconUtilsTest {
    @Test
    public void iconPerBank() {
        String[] banks = {"中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行", "中信银行", "中国光大银行", "华夏银行",
                "中国民生银行", "广东发展银行", "平安银行股份有限公司", "招商银行", "兴业银行", "上海浦东发展银行"};
        Set<Integer> icons = new HashSet<>();
        icons.add(R.drawable.psbc);
        for (String bank : banks) {
            icons.add(BankIconUtils.replaceBankIcon(bank));
        }
        // psbc plus fourteen bank icons makes 15, so two banks sharing an icon, or a bank given
        // psbc, would leave fewer.
        assertEquals(15, icons.size());
        assertEquals(R.drawable.cmb, BankIconUtils.replaceBankIcon("招商银行"));
        // Only an exact listed name matches, so this shortened form of the first name gets the
        // fallback.
        assertEquals(R.drawable.psbc, BankIconUtils.replaceBankIcon("工商银行"));
    }
}
