/*
 * Tests the main screen's 我的 tab: the account figures from the server, the money and record
 * buttons that need identity verification, the logged-out view, the about-us dialog and the avatar
 * upload. showUserTab builds a new MainActivity, taps the tab and returns the fragment in the
 * container. It keeps the controller, so a test can pause and resume the same screen and then
 * await new figures. GATED and tapGated pair each button with the expected screen by index, so the
 * classes passed to tapGated must follow GATED's order.
 */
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
import com.brirerel.rongledai.activity.AuthBankActivity;
import com.brirerel.rongledai.activity.LoginAndRegistActivity;
import com.brirerel.rongledai.activity.MainActivity;
import com.brirerel.rongledai.activity.RechargeActivity;
import com.brirerel.rongledai.activity.TranceRecordActivity;
import com.brirerel.rongledai.activity.UserInvestRecordActivity;
import com.brirerel.rongledai.activity.WithdrawActivity;
import com.brirerel.rongledai.photoPicker.PhotoPickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserFragmentTest extends AppTest {
    /**
     * Order matters: tapGated matches opens[k] to GATED[k].
     */
    private static final int[] GATED = {R.id.recharge_btn, R.id.withdraw_btn, R.id.invest_record, R.id.transaction_record};
    /**
     * Kept so that a later pause and resume acts on the screen that is showing.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mMain;

    /** A fresh user on the main screen's 我的 tab. */
    private UserFragment openUserTab(String phone) {
        newUser(phone);
        return showUserTab();
    }

    /** The main screen, switched to its 我的 tab as the user does. */
    private UserFragment showUserTab() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mController.get();
        click(mMain.findViewById(R.id.bottom_user_guide));
        // After the tab tap, the container holds the user fragment, which is cast and returned.
        return (UserFragment) mMain.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps each gated button and checks the toast (null: none) and the screen it opens. */
    private void tapGated(String toast, Class<?>... opens) {
        for (int k = 0; k < GATED.length; k++) {
            // Clearing toasts before each tap keeps an earlier toast from passing the check and
            // lets null mean this tap showed none.
            ShadowToast.reset();
            click(mMain.findViewById(GATED[k]));
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
            assertEquals(opens[k].getName(), startedClass(mMain));
        }
    }

    @Test
    public void overviewShowsTheServersFiguresAndGatesMoneyButtonsOnVerification() throws Exception {
        newUser("13955550019");
        // 123456 is shown as 1234.56, so fund's amount is in hundredths of the shown figure.
        fund("13955550019", 123456);
        showUserTab();
        // The name masks the middle four digits of the phone number.
        waitFor(() -> text(mMain, R.id.user_name).equals("欢迎您,用户139****0019"));
        waitFor(() -> text(mMain, R.id.account_money).equals("1234.56"));
        assertEquals("1234.56", text(mMain, R.id.total_money));
        assertEquals("0.00", text(mMain, R.id.yesterday_profit));
        assertEquals("0.00", text(mMain, R.id.total_profit));
        Class<?> auth = AuthBankActivity.class;
        // Before verification every button shows the toast and opens the verification screen
        // instead of its own.
        tapGated("请先实名认证", auth, auth, auth, auth);

        bindCard("王五", "110101199003071233", "13955550019", "5810", "6222020213955550019");
        // A further 100 raises the balance from 1234.56 to 1235.56.
        fund("13955550019", 100);
        // The new balance is awaited after pause and resume of the same screen, so the tab is
        // expected to reload then.
        mController.pause().resume();
        waitFor(() -> text(mMain, R.id.account_money).equals("1235.56"));
        // Once verified, no toast shows and each button opens its own screen.
        tapGated(null, RechargeActivity.class, WithdrawActivity.class, UserInvestRecordActivity.class, TranceRecordActivity.class);
    }

    @Test
    public void loggedOutShowsZerosAndOpensLogin() {
        showUserTab();
        // Logged out, the name has no digits left and every figure is zero.
        assertEquals("欢迎您,用户****", text(mMain, R.id.user_name));
        assertEquals("0.00", text(mMain, R.id.account_money));
        assertEquals("0.00", text(mMain, R.id.yesterday_profit));
        assertEquals("0.00", text(mMain, R.id.total_profit));
        // Opening the tab while logged out starts the login screen on its own.
        assertEquals(LoginAndRegistActivity.class.getName(), startedClass(mMain));
    }

    @Test
    public void aboutUsCopiesTheAccountAndOpensWechat() {
        UserFragment user = openUserTab("13911110007");
        user.getView().findViewById(R.id.about_us).performClick();
        MaterialDialog dialog = dialog();
        assertEquals("已复制微信公众号", dialog.getTitleView().getText().toString());
        assertEquals("点击即可进入微信关注", dialog.getContentView().getText().toString());
        // The positive button both fills the clipboard and starts an activity; both are checked
        // below.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ClipboardManager clipboard = (ClipboardManager) mMain.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("微信公众号", clipboard.getText().toString());
        Intent wechat = shadowOf(mMain).getNextStartedActivity();
        // The intent names a fixed package and launcher component rather than an action.
        assertEquals("com.tencent.mm/.ui.LauncherUI", wechat.getComponent().flattenToShortString());
    }

    @Test
    public void pickedImageBecomesTheAvatar() throws Exception {
        grant(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserFragment user = openUserTab("13911110008");
        user.getView().findViewById(R.id.user_icon).performClick();
        Intent pick = shadowOf(mMain).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is asked for at most one image.
        assertEquals(1, pick.getIntExtra("max_num", 0));

        // A small file in the cache directory gives the picker result something to point at.
        File photo = new File(mMain.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 137, 'P', 'N', 'G', 1, 2, 3});
        }
        ShadowToast.reset();
        // picked builds the picker's result intent for the file, and receiveResult delivers it as
        // an OK result.
        shadowOf(mMain).receiveResult(pick, Activity.RESULT_OK, picked(photo));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The success toast is the message followed by the uploaded url, so removing the message
        // leaves the url.
        String avatar = ShadowToast.getTextOfLatestToast().replace("头像上传成功", "");
        // The url is on the local test server, any port, under files/avatar- followed by digits
        // and .png.
        assertTrue(avatar, avatar.matches("http://127\\.0\\.0\\.1:\\d+/files/avatar-\\d+\\.png"));
        // The server's user detail must now hold the same avatar path.
        assertEquals(avatar, service().getUserDatail(token()).blockingFirst().getUserVO().getAvatarPath());

        // a refused upload shows the server's message
        expireToken();
        // After the login has expired, the same pick-and-upload flow runs again.
        user.getView().findViewById(R.id.user_icon).performClick();
        ShadowToast.reset();
        // getNextStartedActivity gives the second picker intent, which the result answers.
        shadowOf(mMain).receiveResult(shadowOf(mMain).getNextStartedActivity(), Activity.RESULT_OK, picked(photo));
        // The server's refusal text is shown as the toast.
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
