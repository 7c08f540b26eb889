package com.brirerel.rongledai.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.fragment.EventFragment;
import com.brirerel.rongledai.fragment.FinancialFragment;
import com.brirerel.rongledai.fragment.HomeFragment;
import com.brirerel.rongledai.fragment.UserFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
    @Test
    public void bottomTabsSwapTheScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(HomeFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        int[] tabs = {R.id.bottom_fina_guide, R.id.bottom_event_guide, R.id.bottom_user_guide, R.id.bottom_home_guide};
        Class<?>[] screens = {FinancialFragment.class, EventFragment.class, UserFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        }
    }

    @Test
    public void updateCheckOffersTheNewVersionAndShowsTheDownload() throws Exception {
        register("13911110010", "abc123");
        login("13911110010", "abc123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("新版本更新", offer.getTitleView().getText().toString());
        assertEquals("新版本更新,更多体验等你来", offer.getContentView().getText().toString());

        offer.getActionButton(DialogAction.POSITIVE).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        Button background = ((ProgressDialog) progress).getButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("去后台下载", background.getText().toString());
        assertTrue(background.isShown());
        // FileDownloader's download service doesn't bind under Robolectric: the run stops here.
    }
}
