/*
 * Runs the app screen by screen under Robolectric, starting from the package's launch intent. Each
 * activity is built and resumed, and after about a second its visible texts are printed once. The
 * runner then watches, up to five seconds from the activity's start, for an intent with a
 * component that the screen started. That intent becomes the next screen, and the loop ends when
 * none comes in time.
 */
package com.brirerel.rongledai;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its host does (README): the manifest's launcher activity, then each
 * screen that opens by itself, printing the texts each screen shows. The back end is the one the
 * setting rongledai.api.url names.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        while (intent != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            intent = null;
            // Sleeps 100 ms between looper runs so work from background threads can be posted, and
            // stops as soon as a next screen is found.
            for (long start = System.currentTimeMillis(); intent == null && System.currentTimeMillis() < start + 5000; ) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
                // Texts are printed only after the first second, which gives the screen time to
                // fill in.
                if (System.currentTimeMillis() - start < 1000) {
                    continue;
                }
                if (screen != null) {
                    System.out.println("== " + screen.getSimpleName());
                    print(activity.getWindow().getDecorView());
                    // Clearing screen marks this activity's texts as printed.
                    screen = null;
                }
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    intent = next; // the permission request's system screen is left out
                }
            }
        }
    }

    private static void print(View view) {
        // Hidden or gone views are skipped together with all their descendants.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
