// Stand-in for the push SDK's UTrack: only the members this app calls (not the SDK's code).
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
