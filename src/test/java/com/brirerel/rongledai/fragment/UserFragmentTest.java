package com.brirerel.rongledai.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.activity.MainActivity;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.db.UserUtils;
import com.brirerel.rongledai.photoPicker.PhotoPickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

public class UserFragmentTest extends AppTest {
    private MainActivity mMain;

    /** A fresh user on the main screen's 我的 tab. */
    private UserFragment openUserTab(String phone) {
        register(phone, "abc123");
        login(phone, "abc123");
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mMain.findViewById(R.id.bottom_user_guide).performClick();
        ShadowLooper.idleMainLooper();
        return (UserFragment) mMain.getSupportFragmentManager().findFragmentById(R.id.container);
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
