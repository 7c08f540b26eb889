package com.brirerel.rongledai.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.base.BaseService;
import com.brirerel.rongledai.base.RetrofitHelper;
import com.brirerel.rongledai.bean.SMSBean;
import com.brirerel.rongledai.db.UserUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;

/** What the money screens' tests share: a verified user of their own, the back end's pages, taps. */
abstract class MoneyScreenBase extends AppTest {
    static final String ID_CARD = "440301198805122031";

    static BaseService service() {
        return RetrofitHelper.getInstance().getBaseService();
    }

    static String token() {
        return UserUtils.getInstance().queryAccessToken();
    }

    /** Registers and logs in a new user, then binds 中国工商银行 card ...7665 through the app's service. */
    static void verifiedUser(String phone) {
        register(phone, "abc123");
        login(phone, "abc123");
        SMSBean bound = service().bindBank(token(), "王五", ID_CARD, phone, "", "5840", "0102", "中国工商银行", "6222020200998877665").blockingFirst();
        assertEquals(bound.getMsg(), 1, bound.getCode());
    }

    /** Opens a back-end page the app would open (its path and query) on the stand-in server. */
    static void openPage(String url) throws Exception {
        String path = url.replaceFirst("^http://[^/]+/", "");
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server().getPort() + "/" + path).openConnection();
        assertEquals(200, c.getResponseCode());
    }

    static void fund(String phone, int fen) throws Exception {
        openPage("openapi/recharge?interfaceType=3&amount=" + fen + "&mobile=" + phone);
    }

    static long balance() {
        return Long.parseLong(service().getUserDatail(token()).blockingFirst().getPropertyVO().getPoolAmount());
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String toast() {
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for the list to hold count rows and lays it out, tall enough to show them all. */
    static void showRows(RecyclerView list, int count) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= count);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
    }

    static void tapRow(RecyclerView list, int position) throws Exception {
        showRows(list, position + 1);
        click(list.findViewHolderForAdapterPosition(position).itemView);
    }
}
