package com.brirerel.rongledai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirerel.rongledai.base.BaseService;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.db.UserUtils;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the account and record screens' tests: fresh users, the stand-in's web pages, rows and tabs. */
public abstract class AccountScreenTest extends AppTest {
    protected static BaseService svc() {
        return RetrofitHelper.getInstance().getBaseService();
    }

    protected static String token() {
        return UserUtils.getInstance().queryAccessToken();
    }

    /** Opens a page of the stand-in's web site (what the app's web screen would load) and returns its body. */
    protected static String page(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server().getPort() + "/" + pathAndQuery).openConnection();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Registers and logs in a fresh user, recharges it through the payment page and, if asked, binds a card. */
    protected static void user(String phone, long fen, boolean verified) throws Exception {
        register(phone, "abc123");
        login(phone, "abc123");
        if (fen > 0) {
            page("openapi/recharge?interfaceType=3&amount=" + fen + "&mobile=" + phone);
        }
        if (verified) {
            verify(phone);
        }
    }

    protected static void verify(String phone) {
        svc().bindBank(token(), "王五", "110101199003071233", phone, "", "5810", "0102", "中国工商银行", "62220202" + phone).blockingFirst();
    }

    /** The logged-in user's invite code; a friend registers through the stand-in's invite-registration page with it. */
    protected static String inviteFriend(String phone) throws Exception {
        String code = svc().getUserDatail(token()).blockingFirst().getUserVO().getUuid();
        page("invite/register?invateCode=" + code + "&phone=" + phone + "&password=abc123");
        return code;
    }

    /** Taps the share button until the share chooser opens (a tap before the answers arrive does nothing); the shared text. */
    protected static String shared(final Activity a, final View button) throws Exception {
        final Intent[] chooser = new Intent[1];
        waitFor(() -> {
            button.performClick();
            chooser[0] = started(a);
            return chooser[0] != null;
        });
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        return ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The next screen started, past the system's permission screens. */
    protected static Intent started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        while (i != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) {
            i = shadowOf(a).getNextStartedActivity();
        }
        return i;
    }

    protected static String startedClass(Activity a) {
        Intent i = started(a);
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lays the list out and reads the text of view id in each row. */
    protected static List<String> rows(RecyclerView rv, int id) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int k = 0; k < rv.getChildCount(); k++) {
            TextView t = rv.getChildAt(k).findViewById(id);
            if (t != null) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    protected static void waitRows(final RecyclerView rv, final int id, String... expected) throws Exception {
        final List<String> want = Arrays.asList(expected);
        try {
            waitFor(() -> rows(rv, id).equals(want));
        } catch (AssertionError e) {
            throw new AssertionError("rows " + rows(rv, id) + " instead of " + want);
        }
    }

    /** Taps a button that shows a dialog and reads a text of the dialog. */
    protected static String dialogText(Activity a, int button, int view) {
        a.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(view)).getText().toString();
    }

    /** Taps the tab's own view, as a user does. */
    protected static void tab(Activity a, int index) {
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
    }
}
