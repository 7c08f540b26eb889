// Stand-in for the share SDK's UMShareAPI: only the members this app calls (not the SDK's code).
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/** The share sheet of ShareAction needs no activity result, so results are only accepted. */
public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
