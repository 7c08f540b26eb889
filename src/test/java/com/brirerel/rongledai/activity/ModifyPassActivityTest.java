package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.base.BaseService;
import com.brirerel.rongledai.base.RetrofitHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ModifyPassActivityTest extends AppTest {
    private ModifyPassActivity mScreen;

    private void type(int id, String text) {
        ((EditText) mScreen.findViewById(id)).setText(text);
    }

    private void tapAndWaitForToast(int id, final String toast) throws Exception {
        ShadowToast.reset();
        mScreen.findViewById(id).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void resetsThePasswordWithAnSmsCode() throws Exception {
        String phone = "13911110003";
        register(phone, "abc123");
        Intent fromSettings = new Intent().putExtra("PAGE_TYPE", LoginAndRegistActivity.PAGE_MODIFY_PASS);
        LoginAndRegistActivity login = Robolectric.buildActivity(LoginAndRegistActivity.class, fromSettings).setup().get();
        Intent open = shadowOf(login).getNextStartedActivity();
        assertEquals(ModifyPassActivity.class.getName(), open.getComponent().getClassName());

        mScreen = Robolectric.buildActivity(ModifyPassActivity.class, open).setup().get();
        type(R.id.modify_name, phone);
        mScreen.findViewById(R.id.modify_verify_btn).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_verify)).setText("x7k2");
        ShadowToast.reset();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "短信发送成功".equals(ShadowToast.getTextOfLatestToast()));

        type(R.id.modify_verification, server().lastSmsCode(phone));
        type(R.id.modify_password, "new456");
        type(R.id.modify_sure_password, "new457");
        tapAndWaitForToast(R.id.modify_btn, "两次输入不一致");
        type(R.id.modify_sure_password, "new456");
        tapAndWaitForToast(R.id.modify_btn, "修改成功");

        BaseService service = RetrofitHelper.getInstance().getBaseService();
        assertEquals(1, service.oathToken(phone, "new456").blockingFirst().getCode());
        assertEquals(0, service.oathToken(phone, "abc123").blockingFirst().getCode());
    }
}
