/*
 * Checks the settings rows for a new, unverified user. The hotline, masked phone, verification
 * state and version are shown. A hotline tap asks for the call permission and, once it is granted,
 * dials. The verification and password rows open their screens, and logout clears the login and
 * finishes. shows() finds a text anywhere inside a row, and tap() returns the intent a row starts.
 */
package com.brirerel.rongledai.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.db.UserUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTest {
    /** Whether the row shows the text in one of its labels. */
    private static boolean shows(View view, String text) {
        // Depth first: a TextView matches only on the exact text, a ViewGroup matches if any
        // descendant does, and any other view never matches.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().equals(text);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clicks the row and returns the activity it started, or null when none started.
     */
    private static Intent tap(SettingActivity screen, int row) {
        click(screen.findViewById(row));
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void rowsShowTheAccountDialTheHotlineAndLogOut() throws Exception {
        newUser("13911110004");
        final SettingActivity screen = start(SettingActivity.class);
        waitFor(() -> shows(screen.findViewById(R.id.hotline), "400-800-1234")
                && shows(screen.findViewById(R.id.user_message), "1391****0004"));
        assertTrue(shows(screen.findViewById(R.id.attestation), "未实名"));
        assertTrue(shows(screen.findViewById(R.id.version), "V1.0.0"));

        // Without the permission the tap only requests CALL_PHONE, which Robolectric records as an
        // intent with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", tap(screen, R.id.hotline).getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        grant(Manifest.permission.CALL_PHONE);
        // The permission result is delivered by hand after granting it; only then is the call
        // intent started.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-1234", call.getDataString());
        assertEquals(AuthBankActivity.class.getName(), tap(screen, R.id.attestation).getComponent().getClassName());
        Intent pass = tap(screen, R.id.modify_pass);
        assertEquals(LoginAndRegistActivity.class.getName(), pass.getComponent().getClassName());
        // Page type 1 makes the login screen open the password change.
        assertEquals(1, pass.getIntExtra("PAGE_TYPE", 0));

        // Logout opens the main screen, shows a toast, clears the login state and finishes the
        // settings screen.
        assertEquals(MainActivity.class.getName(), tap(screen, R.id.logout).getComponent().getClassName());
        assertEquals("安全退出成功", ShadowToast.getTextOfLatestToast());
        assertFalse(UserUtils.isLogined());
        assertTrue(screen.isFinishing());
    }
}
