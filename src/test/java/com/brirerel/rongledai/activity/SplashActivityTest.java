/*
 * Tests the splash countdown, the tappable server image and the skip button. The RxJava
 * computation scheduler is replaced with mClock, a TestScheduler, so the countdown advances only
 * when tick() moves virtual time, and the @After method restores the real schedulers. Both tests
 * check that once the splash finishes, further ticks start no other screen.
 */
package com.brirerel.rongledai.activity;

import android.content.Intent;
import android.widget.TextView;

import com.brirerel.rongledai.AppTest;
import com.brirerel.rongledai.R;
import com.brirerel.rongledai.utils.CacheUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends AppTest {
    private final TestScheduler mClock = new TestScheduler();

    @After
    public void realClock() {
        RxJavaPlugins.reset();
    }

    /**
     * Advances the virtual clock, then runs the main looper so the UI updates posted by the
     * countdown are applied before the label is read.
     */
    private String tick(TextView skip, int seconds) {
        mClock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        return skip.getText().toString();
    }

    @Test
    public void countsDownShowsTheServersImageAndSkipsOnce() throws Exception {
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> mClock);
        // An empty guide entry marks a first run, so leaving the splash leads to GuidActivity.
        CacheUtil.getInstance(RuntimeEnvironment.getApplication()).put(GuidActivity.TAG_Guide, ""); // a first run
        final SplashActivity splash = start(SplashActivity.class);
        TextView skip = splash.findViewById(R.id.textView_skip);
        final SimpleDraweeView image = splash.findViewById(R.id.simpleDraweView);
        // With no time passed the label shows 3 seconds; one second later it shows 2.
        assertEquals("跳过3秒", tick(skip, 0));
        assertEquals("跳过2秒", tick(skip, 1));

        // The image gets a controller once the server's image has been set on it.
        waitFor(() -> image.getController() != null);
        image.performClick();
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebTitleActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://static.example/activity/splash.html", web.getStringExtra("url"));
        // Opening the image's page must not end the splash.
        assertFalse(splash.isFinishing());

        skip.performClick();
        assertTrue(splash.isFinishing());
        assertEquals(GuidActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // After skipping, the label reads "跳过" and a further tick starts nothing, so the next
        // screen opens only once.
        assertEquals("跳过", tick(skip, 1));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void backBeforeTheCountdownEndsOpensNothing() {
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> mClock);
        SplashActivity splash = start(SplashActivity.class);
        TextView skip = splash.findViewById(R.id.textView_skip);
        assertEquals("跳过2秒", tick(skip, 1));
        // Presses back through the web screen test's helper.
        WebTitleActivityTest.back(splash);
        assertTrue(splash.isFinishing());
        // Two more seconds would end the countdown, yet nothing opens after back.
        assertEquals("跳过", tick(skip, 2));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
