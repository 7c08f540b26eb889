package com.brirerel.rongledai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brirerel.rongledai.base.BaseService;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.OauthTokenBean;
import com.brirerel.rongledai.bean.SMSBean;
import com.brirerel.rongledai.db.UserUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in back end runs in-process on a free port (one per test
 * sandbox, so its state lives on across tests: each test uses accounts of its own), and the app's
 * base URL setting points at it before the app's first request. Below: the helpers the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static StandInServer sServer;

    /** The stand-in back end. */
    protected static StandInServer server() {
        return sServer;
    }

    @Before
    public void startBackend() {
        if (sServer == null) {
            sServer = StandInServer.start(0);
            System.setProperty("rongledai.api.url", "http://127.0.0.1:" + sServer.getPort() + "/");
        }
    }

    /** Runs the main looper until the condition holds: the app's answers arrive from io threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The app's own service. */
    protected static BaseService service() {
        return RetrofitHelper.getInstance().getBaseService();
    }

    /** The logged-in user's access token. */
    protected static String token() {
        return UserUtils.getInstance().queryAccessToken();
    }

    /** Registers a new account through the app's own service, with the SMS code the stand-in issued. */
    protected static void register(String phone, String password) {
        service().getSMS(phone, "abcd").blockingFirst();
        service().toRegister(phone, server().lastSmsCode(phone), password, BuildConfig.ENVIRONMENT).blockingFirst();
    }

    /** Logs in through the app's own service and user store, as the login screen does. */
    protected static void login(String phone, String password) {
        OauthTokenBean token = service().oathToken(phone, password).blockingFirst();
        UserUtils.getInstance().insertUser(token, token.getAccess_token(), phone);
    }

    /** Keeps the user logged in with a token the back end no longer knows, as when it has expired: their requests fail. */
    protected static void expireToken() {
        UserUtils.getInstance().insertUser(null, "expired", UserUtils.getInstance().queryFirstPhone());
    }

    /** Registers and logs in a new user, password abc123. */
    protected static void newUser(String phone) {
        register(phone, "abc123");
        login(phone, "abc123");
    }

    /** Binds a 中国工商银行 card (real-name verification) to the logged-in user through the app's service. */
    protected static SMSBean bindCard(String name, String idCard, String phone, String cityCode, String card) {
        return service().bindBank(token(), name, idCard, phone, "", cityCode, "0102", "中国工商银行", card).blockingFirst();
    }

    /** A new user with 中国工商银行 card ...7665 bound. */
    protected static void verifiedUser(String phone) {
        newUser(phone);
        SMSBean bound = bindCard("王五", "440301198805122031", phone, "5840", "6222020200998877665");
        assertEquals(bound.getMsg(), 1, bound.getCode());
    }

    /** Opens a page of the stand-in's web site (what the app's web screen would load: a URL or its path); the HTTP status. */
    protected static int page(String url) throws IOException {
        String path = url.replaceFirst("^https?://[^/]+/", "");
        return ((HttpURLConnection) new URL("http://127.0.0.1:" + server().getPort() + "/" + path).openConnection()).getResponseCode();
    }

    /** Recharges the user through the stand-in's payment page; the HTTP status. */
    protected static int fund(String phone, long fen) throws IOException {
        return page("openapi/recharge?interfaceType=3&amount=" + fen + "&mobile=" + phone);
    }

    /** The logged-in user's wallet balance in fen. */
    protected static long balance() {
        return Long.parseLong(service().getUserDatail(token()).blockingFirst().getPropertyVO().getPoolAmount());
    }

    /** The logged-in user's invite code; a friend registers through the stand-in's invite-registration page with it. */
    protected static String inviteFriend(String phone) throws Exception {
        String code = service().getUserDatail(token()).blockingFirst().getUserVO().getUuid();
        page("invite/register?invateCode=" + code + "&phone=" + phone + "&password=abc123");
        return code;
    }

    /** Grants the app the permissions, as the user would. */
    protected static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Creates, starts and resumes the screen (with the intent, if given). */
    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, null);
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Pulls the list down: the spinner turns and the layout's listener runs (a pull's animation calls it as it ends; Robolectric never ends it). */
    protected static void pull(SwipeRefreshLayout swipe) {
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    /** Turns the network off (the app's next requests fail to connect); gives what turns it on again. */
    protected static Runnable networkOff() {
        RetrofitHelper online = RetrofitHelper.getInstance();
        String url = System.getProperty("rongledai.api.url");
        System.setProperty("rongledai.api.url", "http://127.0.0.1:9/");
        ReflectionHelpers.setStaticField(RetrofitHelper.class, "sInstance", null);
        RetrofitHelper.getInstance();
        System.setProperty("rongledai.api.url", url);
        return () -> ReflectionHelpers.setStaticField(RetrofitHelper.class, "sInstance", online);
    }

    /** Taps the view and runs what the tap posted to the main looper. */
    protected static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types into the screen's field. */
    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The text a TextView under root (or in the screen) shows. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The latest toast, once the main looper has run. */
    protected static String toast() {
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Forgets earlier toasts, taps the view and waits for the toast. */
    protected static void tapForToast(View view, String toast) throws Exception {
        ShadowToast.reset();
        view.performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The dialog shown last. */
    protected static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Types the image code into the SMS dialog, confirms and waits for the SMS to go out. */
    protected static void sendSmsCode() throws Exception {
        ((EditText) dialog().findViewById(R.id.et_verify)).setText("x7k2");
        tapForToast(dialog().getActionButton(DialogAction.POSITIVE), "短信发送成功");
    }

    /** Taps a button that shows a dialog and reads a text of the dialog. */
    protected static String dialogText(Activity a, int button, int view) {
        click(a.findViewById(button));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(view)).getText().toString();
    }

    /** Taps the view and checks the class of the screen it opened; its intent. */
    protected static Intent opens(Activity a, View view, Class<?> screen) {
        view.performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The next screen started, past the system's permission screens. */
    protected static Intent started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        while (i != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) {
            i = shadowOf(a).getNextStartedActivity();
        }
        return i;
    }

    /** The class of the next screen started (past permission screens), or null. */
    protected static String startedClass(Activity a) {
        Intent i = started(a);
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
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

    /** The photo picker's answer: the one picked file. */
    protected static Intent picked(File file) {
        return new Intent().putStringArrayListExtra("picker_result", new ArrayList<>(Collections.singletonList(file.getPath())));
    }

    /** Taps the tab's own view, as a user does. */
    protected static void tab(Activity a, int index) {
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        click(((ViewGroup) tabs.getChildAt(0)).getChildAt(index));
    }

    /** Lays the list out, tall enough to show all its rows. */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
    }

    /** Lays the list out and reads the text of view id in each row. */
    protected static List<String> rows(RecyclerView list, int id) {
        layOut(list);
        List<String> texts = new ArrayList<>();
        for (int k = 0; k < list.getChildCount(); k++) {
            TextView t = list.getChildAt(k).findViewById(id);
            if (t != null) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    /** Waits for the list's rows to show exactly the expected texts in view id. */
    protected static void waitRows(RecyclerView list, int id, String... expected) throws Exception {
        List<String> want = Arrays.asList(expected);
        try {
            waitFor(() -> rows(list, id).equals(want));
        } catch (AssertionError e) {
            throw new AssertionError("rows " + rows(list, id) + " instead of " + want);
        }
    }

    /** Waits for the list to hold count rows and lays it out. */
    protected static void showRows(RecyclerView list, int count) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count);
        layOut(list);
    }

    /** Taps the list's row at position, once it is there. */
    protected static void tapRow(RecyclerView list, int position) throws Exception {
        showRows(list, position + 1);
        click(list.findViewHolderForAdapterPosition(position).itemView);
    }
}
