/*
 * Tests the main screen: the bottom tabs swap the fragment in the container, and an update offer
 * leads to a download. For the download, the test builds FileDownloader's service and registers
 * its binder for the bind intent, so the library's bind succeeds. It accepts the offer and expects
 * a progress dialog with a background-download button. It then advances the main looper until that
 * dialog closes. Finally it expects an install-failure toast, a completion toast and the
 * downloaded file removed.
 */
package com.brirerel.rongledai.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.fragment.EventFragment;
import com.brirerel.rongledai.fragment.FinancialFragment;
import com.brirerel.rongledai.fragment.HomeFragment;
import com.brirerel.rongledai.fragment.UserFragment;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
    @Test
    public void bottomTabsSwapTheScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles the looper so the first fragment transaction commits before the container is read.
        ShadowLooper.idleMainLooper();
        assertEquals(HomeFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        // The last tab is home, so the loop also checks that going back to the first tab restores
        // its fragment.
        int[] tabs = {R.id.bottom_fina_guide, R.id.bottom_event_guide, R.id.bottom_user_guide, R.id.bottom_home_guide};
        Class<?>[] screens = {FinancialFragment.class, EventFragment.class, UserFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        }
    }

    @Test
    public void updateCheckOffersTheNewVersionAndARejectedDownloadIsDeleted() throws Exception {
        register("13911110010", "abc123");
        login("13911110010", "abc123");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Play the system's part: FileDownloader (separate-process mode by default) binds this service.
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind);
        // Maps the bind intent to the service's binder so a bind from the library receives it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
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

        // FileDownloader hands its messages to the main thread with short delays: let the clock run.
        waitFor(() -> {
            // Each poll moves the clock 50 ms so delayed messages run; without this the dialog
            // would never close.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return !progress.isShowing();
        });
        // The stand-in's app-1.0.1.apk is a small zip: the signature check fails and the file goes.
        assertTrue(ShadowToast.showedToast("安装失败"));
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        // The download is expected under the library's default save root, in the downloads
        // directory, as update.apk.
        File apk = new File(FileDownloadUtils.getDefaultSaveRootPath() + File.separator + Environment.DIRECTORY_DOWNLOADS, "update.apk");
        assertFalse(apk.exists());
    }
}
