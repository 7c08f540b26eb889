package com.brirerel.rongledai.activity;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** J23 (and slip 11): all transactions, then the withdrawals alone. */
public class TranceRecordActivityTest extends AppTest {
    @Test
    public void detailTabShowsEveryDealWithdrawTabOnlyWithdrawals() throws Exception {
        newUser("13944440002");
        fund("13944440002", 100000);
        bindCard("王五", "110101199003071233", "13944440002", "5810", "6222020213944440002");
        page("api/user/config?interfaceType=9&mobile=13944440002&busiTp=2");
        assertEquals(1, service().withdrawMoney(token(), "30000").blockingFirst().getCode());
        TranceRecordActivity a = start(TranceRecordActivity.class);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        assertEquals("资金记录", text(a, R.id.title).trim());
        waitRows(list, R.id.trance_amount, "-300.00元", "+1000.00元");
        assertEquals("提现", rows(list, R.id.trance_name).get(0));

        tab(a, 1);
        waitRows(list, R.id.trance_amount, "-300.00元");
        tab(a, 0);
        waitRows(list, R.id.trance_amount, "-300.00元", "+1000.00元");
    }

    /**
     * With an expired login the user pulls the list down: the refresh fails and the spinner stops.
     */
    static void failedPull(Activity a) throws Exception {
        expireToken();
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefreshLayout);
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
    }

    /** A failed refresh stops the spinner and keeps paging on; a failed page is asked again at the list's end. */
    @Test
    public void afterAFailedRefreshAFailedPageIsAskedAgain() throws Exception {
        newUser("13918180001");
        for (int i = 0; i < 21; i++) {
            fund("13918180001", 100);
        }
        TranceRecordActivity a = start(TranceRecordActivity.class);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        failedPull(a);
        ShadowToast.reset();
        list.scrollToPosition(19);
        waitFor(() -> "请求出错: 请先登录".equals(ShadowToast.getTextOfLatestToast()));
        login("13918180001", "abc123");
        for (int row : new int[] {0, 10, 19}) { // up and down again: the last row is bound anew
            list.scrollToPosition(row);
            waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        }
        waitFor(() -> list.getAdapter().getItemCount() == 21);
    }
}
