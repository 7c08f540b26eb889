/*
 * Checks the investment-record screen for an existing account: after logging in it opens the
 * screen, waits for the first tab's rows, then switches to the second tab and waits for that tab's
 * rows. The header money figure is asserted with the same value on both tabs, so switching tabs
 * does not change it.
 */
package com.brirerel.rongledai.activity;

import android.support.v7.widget.RecyclerView;

import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J22 (and slip 11): the seeded investor's records (read only): product 7 earning, product 8 repaid. */
public class UserInvestRecordActivityTest extends AppTest {
    @Test
    public void earningTabShowsTheTotalAndItsRowsFinishedTabItsOwn() throws Exception {
        login("13800000001", "abc123");
        UserInvestRecordActivity a = start(UserInvestRecordActivity.class);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        assertEquals("出借记录", text(a, R.id.title).trim());
        // Rows are awaited by product name because the list fills asynchronously after the screen
        // starts.
        waitRows(list, R.id.invest_product_name, "稳盈45天");
        assertEquals("收益中", rows(list, R.id.invest_status).get(0));
        assertEquals("出借金额：5000.00元", rows(list, R.id.invest_amount).get(0));
        assertEquals("5000.00元", text(a, R.id.online_money));

        // Index 1 selects the second tab, which reloads the same list view with finished records.
        tab(a, 1);
        waitRows(list, R.id.invest_product_name, "优选120天");
        assertEquals("已完成", rows(list, R.id.invest_status).get(0));
        assertEquals("5000.00元", text(a, R.id.online_money));
        // Runs the failed-pull check shared from TranceRecordActivityTest against this screen once
        // both tabs have loaded.
        TranceRecordActivityTest.failedPull(a);
    }
}
