package com.brirerel.rongledai.fragment;

import android.Manifest;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.activity.InviteRecordActivity;
import com.brirerel.rongledai.activity.LoginAndRegistActivity;
import com.brirerel.rongledai.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J26 in the main screen's event tab. */
public class EventFragmentTest extends AppTest {
    private static MainActivity eventTab() {
        MainActivity a = start(MainActivity.class);
        click(a.findViewById(R.id.bottom_event_guide));
        return a;
    }

    @Test
    public void showsTheInviteTotalsAndSharesTheInviteLink() throws Exception {
        newUser("13944440006");
        String code = inviteFriend("13944440007");
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        final MainActivity a = eventTab();
        waitFor(() -> text(a, R.id.invite_number).equals("1"));
        assertEquals("20.00", text(a, R.id.invite_money));
        a.findViewById(R.id.invite_record).performClick();
        assertEquals(InviteRecordActivity.class.getName(), startedClass(a));
        String text = shared(a, a.findViewById(R.id.invite_btn));
        assertTrue(text, text.endsWith("/invite/register?invateCode=" + code));
    }

    @Test
    public void loggedOutAsksToLogInAndShowsDetailAndRules() {
        MainActivity a = eventTab();
        MaterialDialog login = dialog();
        assertEquals("温馨提示", login.getTitleView().getText().toString());
        login.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoginAndRegistActivity.class.getName(), startedClass(a));

        assertEquals("活动详情", dialogText(a, R.id.detail, R.id.rule_title));
        assertEquals("活动规则", dialogText(a, R.id.rule, R.id.rule_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.rule_delect).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
