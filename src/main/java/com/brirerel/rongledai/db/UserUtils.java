package com.brirerel.rongledai.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brirerel.rongledai.base.BaseApplication;
import com.brirerel.rongledai.bean.OauthTokenBean;

/**
 * The logged-in user (access token and phone), kept in SharedPreferences so it survives restarts.
 * Both queries give null when nobody is logged in.
 */
public class UserUtils {

    private static final String PREFS = "user";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_PHONE = "phone";

    private static UserUtils instance;

    public static synchronized UserUtils getInstance() {
        if (instance == null) {
            instance = new UserUtils();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return BaseApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String queryAccessToken() {
        return prefs().getString(KEY_TOKEN, null);
    }

    public String queryFirstPhone() {
        return prefs().getString(KEY_PHONE, null);
    }

    /**
     * Replaces any stored user; only the token and the phone are kept.
     */
    public void insertUser(OauthTokenBean bean, String accessToken, String phone) {
        prefs().edit().putString(KEY_TOKEN, accessToken).putString(KEY_PHONE, phone).commit();
    }

    public static boolean isLogined() {
        return !TextUtils.isEmpty(getInstance().queryAccessToken());
    }

    public static void exitUser() {
        prefs().edit().clear().commit();
    }
}
