/*
 * Tests the main screen's event tab both logged in, with one invited friend, and logged out.
 * eventTab builds a fresh MainActivity, taps the event tab button and keeps the controller in
 * mController, so a test can pause and resume that same screen later. The logged-in test also
 * opens the tab with an expired login while RxJava's io scheduler is replaced by a TestScheduler
 * and its global error handler collects errors, so an unhandled request failure would show in the
 * list. The logged-out test follows the login prompt and the detail and rule dialogs, then logs in
 * and resumes.
 */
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
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J26 in the main screen's event tab. */
public class EventFragmentTest extends AppTest {
    /**
     * Holds the latest built screen; the second test resumes it after logging in.
     */
    private ActivityController<MainActivity> mController;

    private MainActivity eventTab() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        click(mController.get().findViewById(R.id.bottom_event_guide));
        return mController.get();
    }

    /**
     * Grants every permission the tab may ask for, so no permission prompt is in the way.
     */
    private static void grantAll() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void showsTheInviteTotalsAndSharesTheInviteLink() throws Exception {
        newUser("13944440006");
        // inviteFriend returns the code the invite link is expected to end with.
        String code = inviteFriend("13944440007");
        grantAll();
        final MainActivity a = eventTab();
        // The totals come from an asynchronous request, so the count is awaited before the money
        // is read.
        waitFor(() -> text(a, R.id.invite_number).equals("1"));
        assertEquals("20.00", text(a, R.id.invite_money));
        a.findViewById(R.id.invite_record).performClick();
        assertEquals(InviteRecordActivity.class.getName(), startedClass(a));
        // The shared text's ending must carry the code returned for the invited friend.
        String text = shared(a, a.findViewById(R.id.invite_btn));
        assertTrue(text, text.endsWith("/invite/register?invateCode=" + code));

        // the server refuses the expired login's invite-record request: no totals, no crash
        expireToken();
        // With the io scheduler swapped, the request waits until triggerActions, so the failure
        // runs at a known point inside this block.
        TestScheduler io = new TestScheduler();
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        // Errors that reach RxJava's global handler are collected here instead of being rethrown.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            eventTab();
            // Runs the held io work, which sends the refused request.
            io.triggerActions();
            // Runs whatever the answer posted to the main looper.
            ShadowLooper.idleMainLooper();
        } finally {
            // reset restores the default schedulers and error handler even when an assertion
            // throws, so later tests are unaffected.
            RxJavaPlugins.reset();
        }
        // Comparing the list's text with [] puts any collected error into the failure message.
        assertEquals("[]", errors.toString());
    }

    @Test
    public void loggedOutAsksToLogInAndShowsDetailAndRules() throws Exception {
        // Logged out, opening the tab at once shows the login prompt.
        MainActivity a = eventTab();
        MaterialDialog login = dialog();
        assertEquals("温馨提示", login.getTitleView().getText().toString());
        login.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoginAndRegistActivity.class.getName(), startedClass(a));

        // Detail and rule each open a dialog whose rule_title is checked.
        assertEquals("活动详情", dialogText(a, R.id.detail, R.id.rule_title));
        assertEquals("活动规则", dialogText(a, R.id.rule, R.id.rule_title));
        // The close button on the latest dialog must dismiss it.
        ShadowDialog.getLatestDialog().findViewById(R.id.rule_delect).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // logged in from the prompt and back on this screen, the invite link can be shared
        newUser("13917170001");
        grantAll();
        // Pause and resume on the same screen model coming back from login; the link must then
        // carry the new user's code.
        mController.pause().resume();
        // The expected invite code is the user's uuid as the server returns it.
        String code = service().getUserDatail(token()).blockingFirst().getUserVO().getUuid();
        assertTrue(shared(a, a.findViewById(R.id.invite_btn)).endsWith("/invite/register?invateCode=" + code));
    }
}
