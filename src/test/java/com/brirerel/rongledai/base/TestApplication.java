package com.brirerel.rongledai.base;

import com.facebook.soloader.SoLoader;

/**
 * The app's own Application under Robolectric: Fresco's SoLoader has no native library folder
 * there, so it runs in test mode; everything else is BaseApplication's own work.
 */
public class TestApplication extends BaseApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
