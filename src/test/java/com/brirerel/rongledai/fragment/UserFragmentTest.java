package com.brirerel.rongledai.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brirerel.rongledai.AccountScreenTest;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.activity.AuthBankActivity;
import com.brirerel.rongledai.activity.LoginAndRegistActivity;
import com.brirerel.rongledai.activity.MainActivity;
import com.brirerel.rongledai.activity.RechargeActivity;
import com.brirerel.rongledai.activity.TranceRecordActivity;
import com.brirerel.rongledai.activity.UserInvestRecordActivity;
import com.brirerel.rongledai.activity.WithdrawActivity;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.db.UserUtils;
import com.brirerel.rongledai.photoPicker.PhotoPickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserFragmentTest extends AccountScreenTest {
    private static final int[] GATED = {R.id.recharge_btn, R.id.withdraw_btn, R.id.invest_record, R.id.transaction_record};
    private ActivityController<MainActivity> mController;
    private MainActivity mMain;

    /** A fresh user on the main screen's 我的 tab. */
    private UserFragment openUserTab(String phone) {
        register(phone, "abc123");
        login(phone, "abc123");
        return showUserTab();
    }

    /** The main screen, switched to its 我的 tab as the user does. */
    private UserFragment showUserTab() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mController.get();
        mMain.findViewById(R.id.bottom_user_guide).performClick();
        ShadowLooper.idleMainLooper();
        return (UserFragment) mMain.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps each gated button and checks the toast (null: none) and the screen it opens. */
    private void tapGated(String toast, Class<?>... opens) {
        for (int k = 0; k < GATED.length; k++) {
            ShadowToast.reset();
            mMain.findViewById(GATED[k]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
            assertEquals(opens[k].getName(), startedClass(mMain));
        }
    }

    @Test
    public void overviewShowsTheServersFiguresAndGatesMoneyButtonsOnVerification() throws Exception {
        user("13955550019", 123456, false);
        showUserTab();
        waitFor(() -> text(mMain, R.id.user_name).equals("欢迎您,用户139****0019"));
        waitFor(() -> text(mMain, R.id.account_money).equals("1234.56"));
        assertEquals("1234.56", text(mMain, R.id.total_money));
        assertEquals("0.00", text(mMain, R.id.yesterday_profit));
        assertEquals("0.00", text(mMain, R.id.total_profit));
        Class<?> auth = AuthBankActivity.class;
        tapGated("请先实名认证", auth, auth, auth, auth);

        verify("13955550019");
        page("openapi/recharge?interfaceType=3&amount=100&mobile=13955550019");
        mController.pause().resume();
        waitFor(() -> text(mMain, R.id.account_money).equals("1235.56"));
        tapGated(null, RechargeActivity.class, WithdrawActivity.class, UserInvestRecordActivity.class, TranceRecordActivity.class);
    }

    @Test
    public void loggedOutShowsZerosAndOpensLogin() {
        showUserTab();
        assertEquals("欢迎您,用户****", text(mMain, R.id.user_name));
        assertEquals("0.00", text(mMain, R.id.account_money));
        assertEquals("0.00", text(mMain, R.id.yesterday_profit));
        assertEquals("0.00", text(mMain, R.id.total_profit));
        assertEquals(LoginAndRegistActivity.class.getName(), startedClass(mMain));
    }

    @Test
    public void aboutUsCopiesTheAccountAndOpensWechat() {
        UserFragment user = openUserTab("13911110007");
        user.getView().findViewById(R.id.about_us).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("已复制微信公众号", dialog.getTitleView().getText().toString());
        assertEquals("点击即可进入微信关注", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ClipboardManager clipboard = (ClipboardManager) mMain.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("微信公众号", clipboard.getText().toString());
        Intent wechat = shadowOf(mMain).getNextStartedActivity();
        assertEquals("com.tencent.mm/.ui.LauncherUI", wechat.getComponent().flattenToShortString());
    }

    @Test
    public void pickedImageBecomesTheAvatar() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserFragment user = openUserTab("13911110008");
        user.getView().findViewById(R.id.user_icon).performClick();
        Intent pick = shadowOf(mMain).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(1, pick.getIntExtra("max_num", 0));

        File photo = new File(mMain.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 137, 'P', 'N', 'G', 1, 2, 3});
        }
        Intent picked = new Intent().putStringArrayListExtra("picker_result", new ArrayList<>(Collections.singletonList(photo.getPath())));
        ShadowToast.reset();
        shadowOf(mMain).receiveResult(pick, Activity.RESULT_OK, picked);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String avatar = ShadowToast.getTextOfLatestToast().replace("头像上传成功", "");
        assertTrue(avatar, avatar.matches("http://127\\.0\\.0\\.1:\\d+/files/avatar-\\d+\\.png"));
        assertEquals(avatar, RetrofitHelper.getInstance().getBaseService()
                .getUserDatail(UserUtils.getInstance().queryAccessToken()).blockingFirst().getUserVO().getAvatarPath());
    }
}
