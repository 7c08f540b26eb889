// Stand-in for the customer-service chat SDK's KFAPIs: only the members this app calls (not the SDK's code).
package com.appkefu.lib.interfaces;

import android.content.Context;
import android.util.Log;

/** No chat service is reachable here: a chat request is only logged. */
public class KFAPIs {
    public static void startChat(Context context, String workgroup, String title, String extraInfo,
                                 boolean showCustomMenu, int defaultMsgCount, String agentAvatarUrl,
                                 String userAvatarUrl, boolean robotFirst, boolean forceRate, KFCallBack callBack) {
        Log.i("KFAPIs", "chat requested: workgroup=" + workgroup + ", title=" + title);
    }
}
