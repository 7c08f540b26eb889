package com.brirerel.rongledai.activity;

import android.support.v7.widget.RecyclerView;

import com.brirerel.rongledai.AccountScreenTest;
import com.brirerel.rongledai.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** J23 (and slip 11): all transactions, then the withdrawals alone. */
public class TranceRecordActivityTest extends AccountScreenTest {
    @Test
    public void detailTabShowsEveryDealWithdrawTabOnlyWithdrawals() throws Exception {
        user("13944440002", 100000, true);
        page("api/user/config?interfaceType=9&mobile=13944440002&busiTp=2");
        assertEquals(1, svc().withdrawMoney(token(), "30000").blockingFirst().getCode());
        TranceRecordActivity a = Robolectric.buildActivity(TranceRecordActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        assertEquals("资金记录", text(a, R.id.title).trim());
        waitRows(list, R.id.trance_amount, "-300.00元", "+1000.00元");
        assertEquals("提现", rows(list, R.id.trance_name).get(0));

        tab(a, 1);
        waitRows(list, R.id.trance_amount, "-300.00元");
        tab(a, 0);
        waitRows(list, R.id.trance_amount, "-300.00元", "+1000.00元");
    }
}
