/*
 * Tests the invite screen's share flow, both logged in and logged out. The first test holds every
 * io-scheduled request in a TestScheduler, so a share tap lands before any answer. It checks that
 * the tap started nothing, showed no toast and raised no error. After the requests are released,
 * the shared text must end with the user's invite code. The second test starts logged out and
 * covers the login prompt, the detail and rules dialogs, and the login redirects of both buttons.
 * It then logs in, cycles the screen through its lifecycle and shares.
 */
package com.brirerel.rongledai.activity;

import android.Manifest;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J26 from the home page's invite button (slip 5: a share tap before the answers arrive does nothing). */
public class InviteActivityTest extends AppTest {
    /**
     * Permissions that both tests grant before sharing.
     */
    private static final String[] SHARE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void aShareTapBeforeTheAnswersDoesNothingThenSharesTheInviteLink() throws Exception {
        newUser("13944440005");
        grant(SHARE);
        TestScheduler io = new TestScheduler(); // holds the screen's requests until triggered
        // Installed before the screen starts, so its io work is queued on this scheduler instead
        // of running.
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        List<Throwable> errors = new ArrayList<>(); // a throw in the tap's subscriber lands here
        // Subscriber errors are collected instead of being thrown, so an empty list shows the
        // early tap did not fail.
        RxJavaPlugins.setErrorHandler(errors::add);
        InviteActivity a;
        try {
            a = start(InviteActivity.class);
            click(a.findViewById(R.id.invite_btn));
            assertNull(started(a));
            assertNull(ShadowToast.getTextOfLatestToast());
            assertEquals("[]", errors.toString());
        } finally {
            // Resetting in finally keeps the hooks out of other tests even when an assertion
            // fails. Work already queued on the scheduler stays there until it is triggered.
            RxJavaPlugins.reset();
        }
        // Runs the held requests now, so the screen has its answers before the real share tap.
        io.triggerActions();
        String text = shared(a, a.findViewById(R.id.invite_btn));
        String code = service().getUserDatail(token()).blockingFirst().getUserVO().getUuid();
        assertTrue(text, text.startsWith("邀请好友注册，一起赚收益\n"));
        assertTrue(text, text.endsWith("/invite/register?invateCode=" + code));
    }

    @Test
    public void loggedOutAsksToLogInAndStillShowsDetailAndRulesThenSharesAfterLogin() throws Exception {
        ActivityController<InviteActivity> screen = Robolectric.buildActivity(InviteActivity.class).setup();
        InviteActivity a = screen.get();
        MaterialDialog login = dialog();
        assertEquals("温馨提示", login.getTitleView().getText().toString());
        assertEquals("你未登录,是否登录", login.getContentView().getText().toString());
        login.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoginAndRegistActivity.class.getName(), startedClass(a));

        assertEquals("活动详情", dialogText(a, R.id.detail, R.id.rule_title));
        assertEquals("活动规则", dialogText(a, R.id.rule, R.id.rule_title));
        Spanned rule = (Spanned) ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.rule_content)).getText();
        assertEquals("1、注册礼：", rule.subSequence(0, 6).toString());
        // The rule text's first six characters carry a red foreground span.
        assertEquals(Color.RED, rule.getSpans(0, 6, ForegroundColorSpan.class)[0].getForegroundColor());

        for (int button : new int[]{R.id.invite_btn, R.id.invite_record}) {
            a.findViewById(button).performClick();
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
            assertEquals(LoginAndRegistActivity.class.getName(), startedClass(a));
        }

        newUser("13916160001"); // logged in on the login screen; back to this one
        grant(SHARE);
        // Replays the lifecycle back to resume so the screen can pick up the now logged-in user
        // before sharing.
        screen.pause().stop().restart().start().resume();
        String text = shared(a, a.findViewById(R.id.invite_btn));
        assertTrue(text, text.endsWith("/invite/register?invateCode=" + service().getUserDatail(token()).blockingFirst().getUserVO().getUuid()));
    }
}
