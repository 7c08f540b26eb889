package com.brirerel.rongledai.base;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

/**
 * Sets up Fresco and Logger before any screen opens, and keeps the application context for the
 * classes that take none (UserUtils).
 */
public class BaseApplication extends Application {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        Fresco.initialize(this, frescoConfig());
        Logger.addLogAdapter(new AndroidLogAdapter());
    }

    /**
     * null keeps Fresco's defaults.
     */
    protected ImagePipelineConfig frescoConfig() {
        return null;
    }
}
