package com.brirerel.rongledai.base;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit service of the app. The base URL is the system property
 * "rongledai.api.url" (default http://127.0.0.1:8080/), read when the instance is created.
 */
public class RetrofitHelper {

    private static RetrofitHelper sInstance;

    private final BaseService mBaseService;

    private RetrofitHelper() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("rongledai.api.url", "http://127.0.0.1:8080/"))
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        mBaseService = retrofit.create(BaseService.class);
    }

    public static synchronized RetrofitHelper getInstance() {
        if (sInstance == null) {
            sInstance = new RetrofitHelper();
        }
        return sInstance;
    }

    public BaseService getBaseService() {
        return mBaseService;
    }
}
