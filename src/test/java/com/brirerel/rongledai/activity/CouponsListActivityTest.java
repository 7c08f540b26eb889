package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.brirerel.rongledai.AccountScreenTest;
import com.brirerel.rongledai.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** J24 coupons by type and status, J25 claiming a cash red packet. */
public class CouponsListActivityTest extends AccountScreenTest {
    private static CouponsListActivity open(Intent intent) {
        return Robolectric.buildActivity(CouponsListActivity.class, intent).setup().get();
    }

    private static void waitToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void menuOpensEachTypeAndTheTabsFilterByStatus() throws Exception {
        login("13800000001", "abc123"); // read only: one expired rate coupon besides the new-user ones
        CouponsActivity menu = Robolectric.buildActivity(CouponsActivity.class).setup().get();
        assertEquals("我的奖励", text(menu, R.id.title).trim());
        int[] buttons = {R.id.common_coup, R.id.add_rate_coup, R.id.cash_coup, R.id.birth_coup};
        String[] titles = {"普通红包", "加息券", "现金红包", "生日红包"};
        Intent rate = null;
        for (int k = 0; k < buttons.length; k++) {
            menu.findViewById(buttons[k]).performClick();
            Intent i = started(menu);
            assertEquals(CouponsListActivity.class.getName(), i.getComponent().getClassName());
            assertEquals("" + (k + 1) * 10, i.getStringExtra("couponType"));
            assertEquals(titles[k], text(open(i), R.id.title).trim());
            rate = k == 1 ? i : rate;
        }

        CouponsListActivity a = open(rate);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitRows(list, R.id.coupon_money, "1.0%", "2.0%");
        assertEquals("加息券", rows(list, R.id.coupon_type).get(0));
        tab(a, 1);
        waitRows(list, R.id.coupon_money);
        tab(a, 2);
        waitRows(list, R.id.coupon_money, "1.5%");
        assertEquals("有效期至：2023-01-01", rows(list, R.id.coupon_limit_date).get(0));

        a.findViewById(R.id.right_declare).performClick();
        Intent rules = started(a);
        assertEquals(WebTitleActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals("http://api-static.loanapp.example/coupon/index.html", rules.getStringExtra("url"));
    }

    @Test
    public void tappingACashPacketClaimsItIntoTheBalanceOnce() throws Exception {
        user("13944440003", 0, false);
        CouponsListActivity a = open(new Intent().putExtra("couponType", "30"));
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitRows(list, R.id.coupon_money, "5.00元", "8.00元");
        list.getChildAt(0).performClick();
        waitToast("红包领取成功,请到钱包余额查看!!");
        assertEquals("500", svc().getUserDatail(token()).blockingFirst().getPropertyVO().getPoolAmount());

        ShadowToast.reset();
        list.getChildAt(0).performClick();
        waitToast("该红包已领取");
        assertEquals("500", svc().getUserDatail(token()).blockingFirst().getPropertyVO().getPoolAmount());
        tab(a, 1);
        waitRows(list, R.id.coupon_money, "5.00元");
    }
}
