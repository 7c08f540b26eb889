/*
 * Covers the coupons menu and the per-type coupon list. The first test taps each menu button and
 * checks that the intent it starts carries the type code. It also checks that a list started from
 * that intent shows the matching title. It keeps the rate-coupon intent, then walks that list's
 * status tabs and its rules link. The second test claims a cash coupon twice for a new user. The
 * balance must change only once, and the claimed coupon then shows under the second tab.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J24 coupons by type and status, J25 claiming a cash red packet. */
public class CouponsListActivityTest extends AppTest {
    @Test
    public void menuOpensEachTypeAndTheTabsFilterByStatus() throws Exception {
        login("13800000001", "abc123"); // read only: one expired rate coupon besides the new-user ones
        CouponsActivity menu = start(CouponsActivity.class);
        assertEquals("我的奖励", text(menu, R.id.title).trim());
        int[] buttons = {R.id.common_coup, R.id.add_rate_coup, R.id.cash_coup, R.id.birth_coup};
        String[] titles = {"普通红包", "加息券", "现金红包", "生日红包"};
        Intent rate = null;
        for (int k = 0; k < buttons.length; k++) {
            menu.findViewById(buttons[k]).performClick();
            Intent i = started(menu);
            assertEquals(CouponsListActivity.class.getName(), i.getComponent().getClassName());
            // Type codes step by ten in button order: k=0 gives "10", k=1 gives "20", and the
            // fourth button gives "40".
            assertEquals("" + (k + 1) * 10, i.getStringExtra("couponType"));
            assertEquals(titles[k], text(start(CouponsListActivity.class, i), R.id.title).trim());
            // Keeps only the second button's intent, the rate coupon, for the status checks below.
            rate = k == 1 ? i : rate;
        }

        CouponsListActivity a = start(CouponsListActivity.class, rate);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitRows(list, R.id.coupon_money, "1.0%", "2.0%");
        assertEquals("加息券", rows(list, R.id.coupon_type).get(0));
        tab(a, 1);
        // No expected values are given, so the second tab should show no rows for this account.
        waitRows(list, R.id.coupon_money);
        tab(a, 2);
        waitRows(list, R.id.coupon_money, "1.5%");
        assertEquals("有效期至：2023-01-01", rows(list, R.id.coupon_limit_date).get(0));

        a.findViewById(R.id.right_declare).performClick();
        Intent rules = started(a);
        assertEquals(WebTitleActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals("http://api-static.loanapp.example/coupon/index.html", rules.getStringExtra("url"));
        TranceRecordActivityTest.failedPull(a);
    }

    @Test
    public void tappingACashPacketClaimsItIntoTheBalanceOnce() throws Exception {
        newUser("13944440003");
        CouponsListActivity a = start(CouponsListActivity.class, new Intent().putExtra("couponType", "30"));
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitRows(list, R.id.coupon_money, "5.00元", "8.00元");
        tapForToast(list.getChildAt(0), "红包领取成功,请到钱包余额查看!!");
        // The balance is read back from the service, proving the claim reached the account and not
        // just the toast.
        assertEquals("500", service().getUserDatail(token()).blockingFirst().getPropertyVO().getPoolAmount());

        tapForToast(list.getChildAt(0), "该红包已领取");
        // A second tap on the same row must leave the balance as it was after the first claim.
        assertEquals("500", service().getUserDatail(token()).blockingFirst().getPropertyVO().getPoolAmount());
        tab(a, 1);
        waitRows(list, R.id.coupon_money, "5.00元");
    }
}
