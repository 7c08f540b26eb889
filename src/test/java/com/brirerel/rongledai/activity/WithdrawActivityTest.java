/*
 * Walks a verified user through withdrawing money on the withdraw screen. It checks the shown
 * balance, bank and daily count, then rejects a zero amount and an amount over the balance. The
 * first real attempt is refused for missing authorisation and leads to the authorisation page; the
 * retry succeeds. Two more withdrawals made directly through the service lower the daily count,
 * and a last one goes through the screen. fund and balance share one unit: 10000 shows as 100.00.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16 withdraw: balance and count shown, the amount checks, authorisation first, then the withdrawal. */
public class WithdrawActivityTest extends AppTest {

    /**
     * Types the amount and taps the button; the screen's amount checks run on that tap.
     */
    private void withdraw(WithdrawActivity a, String amount) {
        type(a, R.id.withdraw_money, amount);
        click(a.findViewById(R.id.withdraw_btn));
    }

    /** Taps 确定 on the fee dialog. */
    private void confirmFee() {
        // Each accepted amount first shows a zero-fee dialog, and only 确定 on it sends the request.
        assertTrue(dialog().isShowing());
        assertEquals("本次提现手续费为0元", dialog().getContentView().getText().toString());
        click(dialog().getActionButton(DialogAction.POSITIVE));
    }

    @Test
    public void withdrawAfterAuthorising() throws Exception {
        verifiedUser("13933330004");
        // Funding 10000 appears below as 可提现100.00元, so amounts here are hundredths of the shown
        // figure.
        assertEquals(200, fund("13933330004", 10000));
        WithdrawActivity a = start(WithdrawActivity.class, new Intent());
        // Balance and bank name load asynchronously, so both are awaited before the other fields
        // are read.
        waitFor(() -> "可提现100.00元".equals(text(a, R.id.user_remind_money)) && "中国工商银行".equals(text(a, R.id.bank_name)));
        assertEquals("当日剩余可提现次数:5次", text(a, R.id.remainingWithdrawals));
        assertEquals("尾号：7665", text(a, R.id.bank_card));

        // Both rejected amounts end in a toast without showing the fee dialog.
        withdraw(a, "0");
        assertEquals("提现金额不能为0元", toast());
        withdraw(a, "100.01");
        assertEquals("提现金额不足", toast());

        // 20.5 is inside the balance of 100.00, so it passes the checks and reaches the server.
        withdraw(a, "20.5");
        confirmFee();
        // The server refuses because the user has not authorised yet, and the screen asks whether
        // to go and do it.
        waitFor(() -> "您尚未进行相应的授权,是否现在前去授权!?".equals(dialog().getContentView().getText().toString()));
        click(dialog().getActionButton(DialogAction.POSITIVE));
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebTitleActivity.class.getName(), web.getComponent().getClassName());
        // The authorisation url carries the user's mobile and fixed interfaceType and busiTp
        // values.
        assertEquals("https://api.lendapp.example/api/user/config?interfaceType=9&mobile=13933330004&busiTp=2", web.getStringExtra("url"));
        // The retry below goes through only after this page has been loaded.
        assertEquals(200, page(web.getStringExtra("url")));

        // The amount field still holds 20.5, so only the button is tapped.
        click(a.findViewById(R.id.withdraw_btn));
        confirmFee();
        waitFor(() -> "提现申请成功".equals(toast()));
        assertTrue(a.isFinishing());
        // 10000 minus 2050 (20.50 with no fee) leaves 7950.
        assertEquals(7950, balance());

        // These two direct withdrawals plus the one above use 3 of the day's 5, leaving the 2
        // awaited below.
        service().withdrawMoney(token(), "100").blockingFirst();
        service().withdrawMoney(token(), "100").blockingFirst();
        WithdrawActivity last = start(WithdrawActivity.class, new Intent());
        waitFor(() -> "当日剩余可提现次数:2次".equals(text(last, R.id.remainingWithdrawals)));
        withdraw(last, "10");
        confirmFee();
        waitFor(last::isFinishing); // finished on success
        // 7950 minus 6750 is 1200: 1000 for the 10 entered on screen, so the two direct calls of
        // "100" took 100 each in this unit.
        assertEquals(6750, balance());
    }
}
