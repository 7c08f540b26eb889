/*
 * Logs in through the login screen after registering an account. A wrong password shows the
 * service's error toast, keeps the screen open and leaves nobody logged in. The right password
 * finishes the screen and stores the phone as the logged-in user.
 */
package com.brirerel.rongledai.activity;

import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.db.UserUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginAndRegistActivityTest extends AppTest {
    /**
     * Types both fields and taps login, expecting the given toast. Each call overwrites what the
     * previous call typed.
     */
    private static void logIn(LoginAndRegistActivity screen, String phone, String password, String toast) throws Exception {
        type(screen, R.id.login_phone, phone);
        type(screen, R.id.login_password, password);
        tapForToast(screen.findViewById(R.id.login_btn), toast);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndGoodOneLogsIn() throws Exception {
        register("13911110002", "abc123");
        LoginAndRegistActivity screen = start(LoginAndRegistActivity.class);
        logIn(screen, "13911110002", "abc124", "手机号或密码错误");
        assertFalse(screen.isFinishing());
        assertFalse(UserUtils.isLogined());

        logIn(screen, "13911110002", "abc123", "登录成功");
        assertTrue(screen.isFinishing());
        assertTrue(UserUtils.isLogined());
        assertEquals("13911110002", UserUtils.getInstance().queryFirstPhone());
    }
}
