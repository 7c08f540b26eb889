package com.brirerel.rongledai.activity;

import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.db.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AppTest {
    private RegisterActivity mScreen;

    private void type(int id, String text) {
        ((EditText) mScreen.findViewById(id)).setText(text);
    }

    private void tapAndWaitForToast(int id, final String toast) throws Exception {
        ShadowToast.reset();
        mScreen.findViewById(id).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registersWithTheImageAndSmsCodes() throws Exception {
        String phone = "13911110001";
        mScreen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(R.id.register_name, "1391111000");
        tapAndWaitForToast(R.id.register_verify_btn, "手机号格式错误");
        assertNull(ShadowDialog.getLatestDialog());

        type(R.id.register_name, phone);
        mScreen.findViewById(R.id.register_verify_btn).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("请输入验证码", dialog.getTitleView().getText().toString());
        ((EditText) dialog.findViewById(R.id.et_verify)).setText("x7k2");
        ShadowToast.reset();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> ((TextView) mScreen.findViewById(R.id.register_verify_btn)).getText().toString().equals("剩余时间60秒"));

        String code = server().lastSmsCode(phone);
        type(R.id.register_verification, code.equals("000000") ? "111111" : "000000");
        type(R.id.register_password, "abc123");
        tapAndWaitForToast(R.id.register_btn, "短信验证码错误");
        assertFalse(mScreen.isFinishing());

        type(R.id.register_verification, code);
        tapAndWaitForToast(R.id.register_btn, "注册成功");
        assertTrue(mScreen.isFinishing());
        assertEquals(phone, UserUtils.getInstance().queryFirstPhone());
        assertTrue(UserUtils.isLogined());
        assertEquals(MainActivity.class.getName(), shadowOf(mScreen).getNextStartedActivity().getComponent().getClassName());
    }
}
