/*
 * Checks the recharge screen for a verified user. It shows the bound card's tail number, bank name
 * and icon, rejects bad amounts with toasts, and opens the recharge web page with the amount in
 * fen. recharge() is reused for each attempt and returns the toast it produced.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J15 recharge: the bound card, the amount checks, the recharge page in fen, and the balance it adds. */
public class RechargeActivityTest extends AppTest {

    /**
     * Taps the delete control before appending the amount, so each attempt starts from what that
     * control leaves. It returns the latest toast.
     */
    private String recharge(RechargeActivity a, String amount) {
        click(a.findViewById(R.id.delete));
        ((EditText) a.findViewById(R.id.recharge_money)).append(amount);
        click(a.findViewById(R.id.recharge_btn));
        return toast();
    }

    @Test
    public void rechargeThroughThePage() throws Exception {
        verifiedUser("13933330003");
        RechargeActivity a = start(RechargeActivity.class, new Intent());
        waitFor(() -> "尾号：7665".equals(text(a, R.id.bank_card)));
        assertEquals("中国工商银行", text(a, R.id.bank_name));
        assertEquals(R.drawable.icbc, shadowOf(((ImageView) a.findViewById(R.id.bank_icon)).getDrawable()).getCreatedFromResId());

        assertEquals("请输入充值金额", recharge(a, ""));
        assertEquals("单笔充值金额5元以上", recharge(a, "4.99"));
        // More than two decimals is refused.
        assertEquals("请按正确规范输入充值金额", recharge(a, "12.345"));

        recharge(a, "12.3");
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebTitleActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        // 12.3 yuan becomes amount=1230 fen, followed by the user's phone and token.
        assertEquals("https://api.example/openapi/recharge?interfaceType=3&amount=1230&mobile=13933330003&access_token=" + token(), url);

        // Loading the page performs the recharge, which adds 1230 fen to the balance.
        assertEquals(200, page(url));
        assertEquals(1230, balance());
    }
}
