/*
 * Exercises the untitled web screen through Robolectric's WebView shadow. It checks that the url
 * extra is loaded, then calls the screen's WebViewClient directly with navigations. A link on the
 * same site stays in the WebView (override returns false), while the two listed outside addresses
 * make the client take the navigation and finish the screen. Each finishing case needs a newly
 * started screen, because a finished one cannot be reused.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebNoTitleActivityTest extends AppTest {
    /**
     * Builds the launch intent with only the url extra and starts the screen through AppTest.
     */
    private WebNoTitleActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebNoTitleActivity.class)
                .putExtra("url", "http://client-web.example/#/risk-education");
        return start(WebNoTitleActivity.class, intent);
    }

    @Test
    public void loadsUrlFollowsLinksClosesOnListedPagesAndGoesBack() {
        WebNoTitleActivity activity = start();
        WebView web = activity.findViewById(R.id.webView);
        assertEquals("http://client-web.example/#/risk-education", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, "http://client-web.example/#/other"));
        assertFalse(activity.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(web, "http://m.partnerapp.example/home"));
        assertTrue(activity.isFinishing());
        // A fresh screen is needed because the previous one is already finishing; only the finish
        // is checked here, not the override result.
        activity = start();
        web = activity.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.lendapp.example/#/main/index");
        assertTrue(activity.isFinishing());
        // A third fresh screen goes through the shared back-key check.
        WebTitleActivityTest.checkBack(start());
    }
}
