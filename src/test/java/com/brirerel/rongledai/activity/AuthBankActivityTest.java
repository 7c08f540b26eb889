/*
 * Drives the bank-card verification screen for a newly created user, from the supported-bank
 * dialog shown on start through to an accepted submission. Along the way it checks the empty-form
 * toast, the province-then-city picker, the bank picker and two rejected submissions. The helpers
 * keep the order each step needs: fields are typed before confirm is tapped, and a picker's sheet
 * must be showing with its list before a row is tapped. The service then confirms the result by
 * reading the user's attestation flag, real name and first bank record.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.adapter.CitysAdapter;
import com.brirerel.rongledai.bean.UserDetail;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J17 real-name and card verification: support-bank dialog, province → city and bank pickers, checks, success. */
public class AuthBankActivityTest extends AppTest {

    /**
     * Types the ID-card and phone fields, taps confirm and returns the toast, so each validation
     * case is one call. The other fields keep whatever was typed earlier.
     */
    private String submit(AuthBankActivity a, String idCard, String phone) {
        type(a, R.id.id_card, idCard);
        type(a, R.id.phone, phone);
        click(a.findViewById(R.id.bank_sure));
        return toast();
    }

    /** Opens a picker and taps a row of the sheet it shows. */
    private RecyclerView pick(AuthBankActivity a, int picker, int row) throws Exception {
        click(a.findViewById(picker));
        // The sheet's list is looked up only once the latest dialog is showing and holds it,
        // because a tap before that would hit a missing view.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recycler) != null);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recycler);
        tapRow(list, row);
        return list;
    }

    @Test
    public void verifyWithCard() throws Exception {
        newUser("13933330005");
        AuthBankActivity a = start(AuthBankActivity.class, new Intent());
        waitFor(() -> dialog() != null);
        assertEquals("支持的银行", dialog().getTitleView().getText().toString());
        assertTrue(dialog().getContentView().getText().toString().contains("招商银行"));
        dialog().dismiss();

        click(a.findViewById(R.id.bank_sure));
        assertEquals("以上信息不完全，请认真填写", toast());

        RecyclerView list = pick(a, R.id.city, 2); // 广东省
        // The same list is reused. After the province row is tapped, its adapter switches to the
        // city adapter, and only then is the city row tapped.
        waitFor(() -> list.getAdapter() instanceof CitysAdapter);
        tapRow(list, 1);
        assertEquals("广东省深圳市", text(a, R.id.city));
        pick(a, R.id.bank_name, 11);
        assertEquals("招商银行", text(a, R.id.bank_name));
        type(a, R.id.real_name, "赵六");
        type(a, R.id.bank_number, "6225880112345678");

        // Each failing submission differs from the accepted one in a single field: first the ID
        // number's final digits, then a ten-digit phone number.
        assertEquals("身份证号输入不正确", submit(a, "440301198805122032", "13933330005"));
        assertEquals("手机号输入不正确", submit(a, "440301198805122074", "1393333000"));
        submit(a, "440301198805122074", "13933330005");
        // The success toast arrives asynchronously, so the test waits for it instead of reading it
        // straight after submit.
        waitFor(() -> "提交成功".equals(toast()));
        assertTrue(a.isFinishing());
        UserDetail user = service().getUserDatail(token()).blockingFirst();
        assertEquals(1, user.getUserVO().getAttestation());
        assertEquals("赵六", user.getUserVO().getRealname());
        assertEquals("招商银行", service().getUserBank(token()).blockingFirst().getUserBankVOs().get(0).getBankName());
    }
}
