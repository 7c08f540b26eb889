/*
 * Drives a password reset from start to finish in Robolectric. LoginAndRegistActivity, opened with
 * the modify-password page type, starts ModifyPassActivity at once, and the test builds that
 * screen from the captured intent. It then asks for an SMS code for an already registered phone
 * and reads the code back from the test server. It checks the mismatch toast before the success
 * toast, and proves the change through the service: the new password logs in, the old one no
 * longer does.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;

import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ModifyPassActivityTest extends AppTest {
    @Test
    public void resetsThePasswordWithAnSmsCode() throws Exception {
        String phone = "13911110003";
        register(phone, "abc123");
        Intent fromSettings = new Intent().putExtra("PAGE_TYPE", LoginAndRegistActivity.PAGE_MODIFY_PASS);
        LoginAndRegistActivity login = start(LoginAndRegistActivity.class, fromSettings);
        Intent open = shadowOf(login).getNextStartedActivity();
        assertEquals(ModifyPassActivity.class.getName(), open.getComponent().getClassName());

        // Built through a controller rather than start() so the test can drive the screen to
        // destroy at the end.
        ActivityController<ModifyPassActivity> controller = Robolectric.buildActivity(ModifyPassActivity.class, open).setup();
        ModifyPassActivity screen = controller.get();
        type(screen, R.id.modify_name, phone);
        screen.findViewById(R.id.modify_verify_btn).performClick();
        sendSmsCode();

        type(screen, R.id.modify_verification, server().lastSmsCode(phone));
        type(screen, R.id.modify_password, "new456");
        type(screen, R.id.modify_sure_password, "new457");
        // The two passwords differ by one character, so the tap must stop at the mismatch toast
        // before any request is made.
        tapForToast(screen.findViewById(R.id.modify_btn), "两次输入不一致");
        type(screen, R.id.modify_sure_password, "new456");
        tapForToast(screen.findViewById(R.id.modify_btn), "修改成功");

        // A login answers code 1 when accepted and 0 when refused, so these two checks together
        // show the password really changed.
        assertEquals(1, service().oathToken(phone, "new456").blockingFirst().getCode());
        assertEquals(0, service().oathToken(phone, "abc123").blockingFirst().getCode());
        controller.pause().stop().destroy(); // ends the 60 s countdown, which would tick on into later tests
    }
}
