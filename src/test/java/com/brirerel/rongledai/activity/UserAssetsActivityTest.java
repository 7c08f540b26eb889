/*
 * Logs in as the seeded investor and checks the asset figures on UserAssetsActivity, then opens it
 * again with the network off to see that the refresh spinner still stops.
 */
package com.brirerel.rongledai.activity;

import android.support.v4.widget.SwipeRefreshLayout;

import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J21: the asset figures of the seeded investor (read only): 50000.00 balance, 5000.00 earning in product 7. */
public class UserAssetsActivityTest extends AppTest {
    @Test
    public void showsTheAssetFiguresAndTheWalletRate() throws Exception {
        login("13800000001", "abc123");
        final UserAssetsActivity a = start(UserAssetsActivity.class);
        // Waits until both the asset request and the wallet rate request have filled their fields.
        waitFor(() -> !text(a, R.id.total_money).equals("0.00元") && !text(a, R.id.wallet_rate).equals("0%"));
        assertEquals("我的资产", text(a, R.id.title));
        // The total is 50000.00 usable plus 5000.00 principal waiting, plus 0.00 in withdrawal.
        assertEquals("55000.00元", text(a, R.id.total_money));
        assertEquals("50000.00元", text(a, R.id.usable_money));
        assertEquals("0.00元", text(a, R.id.in_withdraw_money));
        assertEquals("5000.00元", text(a, R.id.wait_prin_money));
        assertEquals("58.56元", text(a, R.id.wait_profit_money));
        assertEquals("151.08元", text(a, R.id.wallet_total_incom));
        assertEquals("3.5%", text(a, R.id.wallet_rate));

        // networkOff() returns the action that turns the network back on; running it in finally
        // keeps later tests online even if this part fails.
        Runnable on = networkOff(); // both requests fail
        try {
            SwipeRefreshLayout spinner = start(UserAssetsActivity.class).findViewById(R.id.swipeRefreshLayout);
            waitFor(() -> !spinner.isRefreshing());
        } finally {
            on.run();
        }
    }
}
