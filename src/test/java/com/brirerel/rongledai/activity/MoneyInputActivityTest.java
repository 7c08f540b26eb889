/*
 * Tests the investment amount screen for product 1. open() prepares a verified, funded user and
 * waits for the screen to load. buy() completes a purchase and follows the result dialog, and two
 * tests share it. The first test walks the input checks and a purchase funded through the recharge
 * page. The second picks a coupon on ProductCouponsActivity and hands its result back to the
 * amount screen. Money is kept in fen on the server and shown in yuan.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.bean.ProductCanUseCouponBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 invest with and without a coupon, J14 pick the coupon. Product 1: 100 yuan minimum, 14% a year, 15 days. */
public class MoneyInputActivityTest extends AppTest {

    /**
     * Funds 10020000 fen, which the screen shows as 100200.00. It waits for both the balance and
     * the minimum-amount hint, since both load asynchronously and later checks would otherwise
     * race them.
     */
    private MoneyInputActivity open(String phone) throws Exception {
        verifiedUser(phone);
        assertEquals(200, fund(phone, 10020000));
        MoneyInputActivity a = start(MoneyInputActivity.class, new Intent().putExtra("productId", "1"));
        waitFor(() -> "100200.00".equals(text(a, R.id.user_remind_money)) && ((EditText) a.findViewById(R.id.product_input_money)).getHint().toString().contains("起投"));
        return a;
    }

    /** Buys 100150 yuan: the pay result dialog shows and its button opens the investment records. */
    private void buy(MoneyInputActivity a) throws Exception {
        click(a.findViewById(R.id.go_buy));
        waitFor(() -> dialog() != null && dialog().getCustomView() != null);
        assertEquals("支付成功,查看投资记录", text(dialog().getCustomView(), R.id.pay_btn));
        // 100200.00 minus 100150 leaves 50.00 yuan, which is 5000 fen on the server.
        waitFor(() -> "50.00".equals(text(a, R.id.user_remind_money)));
        assertEquals(5000, balance());
        click(dialog().getCustomView().findViewById(R.id.pay_btn));
        assertEquals(UserInvestRecordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void investWithoutCoupon() throws Exception {
        // Read before opening, as a fen string; the hint shows it divided by 100 with two
        // decimals.
        String remain = service().getProductDetailData("1").blockingFirst().getProductVO().getRemainAmount();
        MoneyInputActivity a = open("13933330001");
        EditText amount = a.findViewById(R.id.product_input_money);
        assertEquals("", amount.getText().toString());
        assertEquals(String.format("100.00起投,限购%.2f元", Long.parseLong(remain) / 100.0), amount.getHint().toString());

        // An empty field and then 50, which is below the 100 yuan minimum, each stop with their
        // own toast before any request.
        click(a.findViewById(R.id.go_buy));
        assertEquals("请输入购买金额", toast());
        type(a, R.id.product_input_money, "50");
        click(a.findViewById(R.id.go_buy));
        assertEquals("不能小于起投金额", toast());

        // 150000 exceeds the 100200.00 balance, so the screen offers a recharge instead of buying.
        type(a, R.id.product_input_money, "150000");
        click(a.findViewById(R.id.go_buy));
        assertEquals("钱包余额不足,无法购买,是否前去充值!?", dialog().getContentView().getText().toString());
        click(dialog().getActionButton(DialogAction.POSITIVE));
        RechargeActivity recharge = start(RechargeActivity.class, shadowOf(a).getNextStartedActivity());
        type(recharge, R.id.recharge_money, "150000");
        click(recharge.findViewById(R.id.recharge_btn)); // the recharge page carries the order on and places it
        String url = shadowOf(recharge).getNextStartedActivity().getStringExtra("url");
        // Both amounts are 150000 yuan in fen, and the coupon id list is empty because none was
        // picked.
        assertTrue(url.contains("?interfaceType=3&amount=15000000&mobile=13933330001&productId=1&orderAmount=15000000&userRedPacketIds=&access_token="));
        // Loading the page completes the recharge and the order.
        assertEquals(200, page(url));
        assertEquals("15000000", service().getUserInvestRecordData(token(), "", 1, 10).blockingFirst().getTotalAmount());
        // The recharge money went straight into the order: the records total and the product's
        // remaining amount move by 15000000, while the balance stays at 10020000.
        assertEquals(Long.parseLong(remain) - 15000000, Long.parseLong(service().getProductDetailData("1").blockingFirst().getProductVO().getRemainAmount()));
        assertEquals(10020000, balance());

        type(a, R.id.product_input_money, "100150");
        // 100150 × 14% × 15 / 365 = 576.205…, shown as 576.2.
        assertEquals("576.2元", text(a, R.id.prospective_profit));
        buy(a);
    }

    @Test
    public void anAmountTypedBeforeTheProductArrives() {
        // Every io request goes to a TestScheduler that is never advanced, so the product never
        // arrives and the typed text must survive on its own; the reset in finally keeps this from
        // reaching other tests.
        RxJavaPlugins.setIoSchedulerHandler(s -> new TestScheduler()); // holds the screen's requests
        try {
            MoneyInputActivity a = start(MoneyInputActivity.class, new Intent().putExtra("productId", "1"));
            type(a, R.id.product_input_money, "100150");
            assertEquals("100150", text(a, R.id.product_input_money));
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void investWithCouponPickedFromList() throws Exception {
        MoneyInputActivity a = open("13933330002");
        type(a, R.id.product_input_money, "100150");
        assertEquals("576.2元", text(a, R.id.prospective_profit));
        click(a.findViewById(R.id.select_gift));
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The same code 6666 comes back as the result code of the coupon screen.
        assertEquals(6666, pick.requestCode);

        ProductCouponsActivity coupons = start(ProductCouponsActivity.class, pick.intent);
        RecyclerView list = coupons.findViewById(R.id.recycler);
        // Lays out the first three rows so their views can be read.
        showRows(list, 3);
        List<String> kinds = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            kinds.add(text(list.getChildAt(i), R.id.coupon_type));
        }
        assertEquals("[普通红包, 加息券, 生日红包]", kinds.toString()); // those that fit a 15-day product
        // Row 1 is the rate-raising coupon; tapping it finishes the list screen with the choice in
        // the result intent.
        tapRow(list, 1);
        assertTrue(coupons.isFinishing());
        Intent chosen = shadowOf(coupons).getResultIntent();
        assertEquals(6666, shadowOf(coupons).getResultCode());
        assertEquals("加息券", chosen.getStringExtra("redName"));
        assertEquals(20, chosen.getIntExtra("redType", 0));
        // A rate coupon carries a rate of 0.01 and an amount of "0", unlike a cash red packet.
        assertEquals(0.01, chosen.getDoubleExtra("redRate", 0), 1e-9);
        assertEquals("0", chosen.getStringExtra("redAmount"));
        String redId = chosen.getStringExtra("redId");

        // Delivers the coupon result by hand, as the real activity stack would.
        shadowOf(a).receiveResult(pick.intent, 6666, chosen);
        // 100150 × 15% × 15 / 365 = 617.363…, shown as 617.36.
        assertEquals("617.36元", text(a, R.id.prospective_profit)); // 15% with the coupon's 1%
        buy(a);
        // After the purchase, the chosen coupon's id must be gone from the product's usable
        // coupons, so the coupon was spent.
        for (ProductCanUseCouponBean.UserRedPacketVOsBean c : service().getproductCanUseCoupon(token(), "1").blockingFirst().getUserRedPacketVOs()) {
            assertFalse(redId.equals(c.getId()));
        }
    }
}
