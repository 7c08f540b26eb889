// Stand-in for the push SDK's PushAgent: only the members this app calls (not the SDK's code).
package com.umeng.message;

import android.content.Context;
import android.util.Log;

/** No push service is reachable here: an alias is only logged and acknowledged. */
public class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void addAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        Log.i("PushAgent", "alias " + aliasType + "=" + alias);
        callBack.onMessage(true, "alias " + aliasType + " set");
    }
}
