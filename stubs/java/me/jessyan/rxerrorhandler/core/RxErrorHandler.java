// Stand-in for the RxJava error-handler library's RxErrorHandler: only the members this app calls (not the library's code).
package me.jessyan.rxerrorhandler.core;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

/** Tells the user about a failed request with a short toast and logs the error. */
public class RxErrorHandler {
    private static final String TAG = "RxErrorHandler";
    private final Context mContext;

    public RxErrorHandler(Context context) {
        mContext = context;
    }

    public void handleError(Throwable t) {
        String message = t instanceof IOException ? "网络请求失败" : "请求出错: " + t.getMessage();
        Log.e(TAG, message, t);
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
}
