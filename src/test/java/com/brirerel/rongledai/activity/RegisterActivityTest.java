/*
 * Registers a new phone from the login screen. The test checks the phone format, the image-code
 * dialog, the 60 s countdown, a wrong SMS code and then the right one. Success must store the
 * phone, mark the user logged in and start MainActivity. The screen is built through a controller
 * so it can be destroyed at the end.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.db.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AppTest {
    @Test
    public void registersWithTheImageAndSmsCodes() throws Exception {
        String phone = "13911110001";
        LoginAndRegistActivity login = start(LoginAndRegistActivity.class);
        // Takes the intent started by tapping the register link and builds the register screen
        // from it.
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class, opens(login, login.findViewById(R.id.login_register), RegisterActivity.class)).setup();
        RegisterActivity screen = controller.get();
        // Ten digits fail the format check, so no image-code dialog opens.
        type(screen, R.id.register_name, "1391111000");
        tapForToast(screen.findViewById(R.id.register_verify_btn), "手机号格式错误");
        assertNull(ShadowDialog.getLatestDialog());

        type(screen, R.id.register_name, phone);
        screen.findViewById(R.id.register_verify_btn).performClick();
        // A valid phone opens the image-code dialog first. sendSmsCode() then gets the SMS sent,
        // and the button starts counting down from 60.
        assertEquals("请输入验证码", dialog().getTitleView().getText().toString());
        sendSmsCode();
        waitFor(() -> text(screen, R.id.register_verify_btn).equals("剩余时间60秒"));

        String code = server().lastSmsCode(phone);
        // Picks a code that surely differs from the real one: 111111 if the real code is 000000,
        // 000000 otherwise.
        type(screen, R.id.register_verification, code.equals("000000") ? "111111" : "000000");
        type(screen, R.id.register_password, "abc123");
        tapForToast(screen.findViewById(R.id.register_btn), "短信验证码错误");
        // A wrong code leaves the screen open so the user can retry.
        assertFalse(screen.isFinishing());

        type(screen, R.id.register_verification, code);
        tapForToast(screen.findViewById(R.id.register_btn), "注册成功");
        assertTrue(screen.isFinishing());
        assertEquals(phone, UserUtils.getInstance().queryFirstPhone());
        assertTrue(UserUtils.isLogined());
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is single-task: starting it closes the login screen left above it.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, screen.getPackageManager().getActivityInfo(main.getComponent(), 0).launchMode);
        controller.pause().stop().destroy(); // ends the 60 s countdown, which would tick on into later tests
    }
}
