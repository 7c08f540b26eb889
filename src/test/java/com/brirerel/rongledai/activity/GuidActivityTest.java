/*
 * Tests the guide pages, and the check that decides whether to show them, using Robolectric
 * directly instead of the shared test base. The cached guide flag drives both. An empty or "0"
 * value makes the check start the guide and return true. A value of "1" makes it call the listener
 * instead. Tapping the guide's last page stores "1", finishes the guide and opens the main screen.
 */
package com.brirerel.rongledai.activity;

import android.Manifest;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.brirerel.rongledai.R;
import com.brirerel.rongledai.utils.ACache;
import com.brirerel.rongledai.utils.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuidActivityTest {
    /**
     * Scrolls to the position and idles the main looper so the holder is laid out; otherwise
     * findViewHolderForAdapterPosition can return null.
     */
    private static void tapPage(RecyclerView pages, int position) {
        pages.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        pages.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.guide_img).performClick();
    }

    @Test
    public void lastPageStoresTheVersionAndOpensMain() {
        // The permission and the empty flag are set before the activity is built, so its setup
        // already sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        CacheUtil.getInstance(RuntimeEnvironment.getApplication()).put(GuidActivity.TAG_Guide, "");
        GuidActivity guide = Robolectric.buildActivity(GuidActivity.class).setup().get();
        RecyclerView pages = guide.findViewById(R.id.recycler);
        assertEquals(4, pages.getAdapter().getItemCount());
        // A tap on the first page must leave the guide open; only the fourth and last page ends
        // it.
        tapPage(pages, 0);
        assertFalse(guide.isFinishing());
        tapPage(pages, 3);
        assertTrue(guide.isFinishing());
        assertEquals("1", CacheUtil.getInstance(guide).getAsString(GuidActivity.TAG_Guide));
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guideShowsUntilTheCurrentVersionIsStored() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        ACache cache = CacheUtil.getInstance(app);
        // A one-element array lets the lambda count calls, since a lambda can only capture locals
        // that are effectively final.
        final int[] mainCalls = {0};
        GuidActivity.isNeedShowGuideListener toMain = () -> mainCalls[0]++;
        for (String stored : new String[]{"", "0"}) {
            cache.put(GuidActivity.TAG_Guide, stored);
            assertTrue(GuidActivity.checkNeedShowNewGuide(app, toMain));
            assertEquals(GuidActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        cache.put(GuidActivity.TAG_Guide, "1");
        assertFalse(GuidActivity.checkNeedShowNewGuide(app, toMain));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Only the "1" case reaches the listener, so it ran exactly once across the three checks.
        assertEquals(1, mainCalls[0]);
    }
}
