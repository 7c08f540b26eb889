/*
 * Tests the titled web screen and holds back-key helpers that the untitled web test also uses.
 * back sends a down event and then an up event, and checkBack fills the shadow WebView's history
 * with two pages. The first press must then call goBack once and keep the screen open, and the
 * second must finish it. The test starts the screen with url and title extras and checks that both
 * are used before running checkBack.
 */
package com.brirerel.rongledai.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebTitleActivityTest extends AppTest {
    /** Presses and releases the back key on the screen, as the system delivers it. */
    static void back(Activity activity) {
        // The down and up events are sent as a pair, as in one real press, so whichever event the
        // screen acts on is delivered.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Back with page history goes back a page; on the first page it closes the screen. */
    static void checkBack(Activity activity) {
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webView));
        // Two entries leave a previous page in the shadow's history, so the first press is
        // expected to navigate rather than close.
        web.pushEntryToHistory("http://static.example/help/index.html");
        web.pushEntryToHistory("http://static.example/help/faq.html");
        back(activity);
        // The shadow counts goBack calls; exactly one shows the first press went to the WebView.
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // With the earlier page already gone back to, this press is expected to close the screen.
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadsUrlShowsTitleAndGoesBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebTitleActivity.class)
                .putExtra("url", "http://static.example/help/index.html").putExtra("title", "帮助中心");
        WebTitleActivity activity = start(WebTitleActivity.class, intent);
        // The title extra is shown as the screen's title, and the url extra is what the WebView
        // loads.
        assertEquals("帮助中心", text(activity, R.id.title));
        assertEquals("http://static.example/help/index.html", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        checkBack(activity);
    }
}
