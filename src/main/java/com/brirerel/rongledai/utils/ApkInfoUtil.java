/*
 * Reads facts about the running app from the PackageManager: its version name and code from the
 * package info, and one int meta-data entry from the manifest, returned as a channel string. Each
 * lookup catches its failure and returns a fallback ("", 0 or null) instead of throwing.
 */
package com.brirerel.rongledai.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

public class ApkInfoUtil {

    public static final String os = "ANDROID_VERSION";
    /**
     * Read once, when the class loads, from the device's release string, and not again on each
     * use.
     */
    public static final String osVersion = Build.VERSION.RELEASE;//操作系统

    /**
     * Returns "" both when the package lookup fails and when no version name is set, so callers
     * never get null.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }

        } catch (Exception e) {
            Logger.d("VersionInfo", e);
        }
        return versionName;
    }

    /**
     * Returns 0 if the package lookup fails, so a failure looks the same as a real version code of
     * 0.
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            Logger.d("VersionCode", e);
        }

        return versionCode;
    }


    /**
     * 获取AndroidManifest.xml中定义的metaData值（按int读取）
     * 建议使用{@link #getUmengChannel}
     */
    private static String getAppMetaData(Context context, String metaKey) {
        // Null comes back for a null context, an empty key, absent meta-data or a failed lookup.
        if (context == null || TextUtils.isEmpty(metaKey)) {
            return null;
        }
        String resultData = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        // The value is read with Bundle.getInt and turned into text, so a missing
                        // key or a non-int entry gives "0" rather than null.
                        resultData = applicationInfo.metaData.getInt(metaKey) + "";
                    }
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return resultData;
    }


    /**
     * 获取友盟渠道号
     */
    public static String getUmengChannel(Context context) {
        return getAppMetaData(context, "UMENG_CHANNEL");
    }


}
