/*
 * Checks the verified-details screen for a user who has already passed verification. Once loaded,
 * the screen must show the name, the bank line and the masked phone. The call sheet is then used
 * for online chat twice. With all six requested permissions denied, it only toasts and writes no
 * chat log. With them granted, a chat log entry appears. Finally the sheet's dial option must
 * start an ACTION_CALL intent.
 */
package com.brirerel.rongledai.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18 verified details: card and masked phone; the call sheet dials, online chat only with the permissions. */
public class AuthedActivityTest extends AppTest {

    /**
     * Opens the call sheet and taps one of its options. The option is looked up in the latest
     * dialog, so the sheet must have just been shown.
     */
    private void sheet(AuthedActivity a, int choice) {
        click(a.findViewById(R.id.call));
        click(ShadowDialog.getLatestDialog().findViewById(choice));
    }

    @Test
    public void detailsAndSupport() throws Exception {
        verifiedUser("13933330006");
        AuthedActivity a = start(AuthedActivity.class, new Intent());
        waitFor(() -> "139****006".equals(text(a, R.id.authed_phone)) && text(a, R.id.authed_bank).length() > 0);
        assertEquals("王五", text(a, R.id.authed_name));
        assertEquals("中国工商银行   6222020200998877665", text(a, R.id.authed_bank));

        sheet(a, R.id.online);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(6, asked.requestedPermissions.length);
        int[] denied = new int[6];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Passes the denial back through the activity's own permission callback, with a result
        // array as long as the request.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertEquals("请到设置中心,开启权限", toast());
        assertTrue(ShadowLog.getLogsForTag("KFAPIs").isEmpty());

        grant(asked.requestedPermissions);
        grant(Manifest.permission.CALL_PHONE);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS); // no app gets it
        sheet(a, R.id.online);
        assertTrue(ShadowLog.getLogsForTag("KFAPIs").get(0).msg.contains("rongledai"));

        sheet(a, R.id.call_phone);
        // Peeking leaves the dial intent queued, so the next line can still take it and read its
        // data.
        waitFor(() -> {
            Intent next = shadowOf(a).peekNextStartedActivity();
            return next != null && Intent.ACTION_CALL.equals(next.getAction());
        });
        assertEquals("tel:400-800-1234", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
