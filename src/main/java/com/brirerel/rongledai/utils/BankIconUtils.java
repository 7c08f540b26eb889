/*
 * Maps a Chinese bank name to the drawable resource id of its logo by exact string comparison,
 * with one default icon for everything else.
 */
package com.brirerel.rongledai.utils;

import com.brirerel.rongledai.R;

public class BankIconUtils {

    /**
     * bankName must not be null, since equals is called on it. Matching is exact, so a name with
     * extra spaces or different wording misses every branch.
     */
    public static int replaceBankIcon(String bankName){

        if (bankName.equals("中国工商银行")){
            return R.drawable.icbc;
        }else if (bankName.equals("中国农业银行")){
            return  R.drawable.abc;
        }else if (bankName.equals("中国银行")){
            return R.drawable.boc;
        }else if (bankName.equals("中国建设银行")){
            return R.drawable.ccb;
        }else if (bankName.equals("交通银行")){
            return R.drawable.comm;
        }else if (bankName.equals("中信银行")){
            return R.drawable.citic;
        }else if (bankName.equals("中国光大银行")){
            return R.drawable.ceb;
        }else if (bankName.equals("华夏银行")){
            return R.drawable.hxb;
        }else if (bankName.equals("中国民生银行")){
            return R.drawable.cmbc;
        }else if (bankName.equals("广东发展银行")){
            return R.drawable.gdb;
        }else if (bankName.equals("平安银行股份有限公司")){
            return R.drawable.szpab;
        }else if (bankName.equals("招商银行")){
            return R.drawable.cmb;
        }else if (bankName.equals("兴业银行")){
            return R.drawable.cib;
        }else if (bankName.equals("上海浦东发展银行")){
            return R.drawable.spdb;
        }else {
            // Every unmatched name, the empty string included, gets this icon.
            return R.drawable.psbc;
        }

    }
}
