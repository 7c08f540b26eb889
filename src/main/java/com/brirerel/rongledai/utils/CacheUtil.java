/*
 * Hands out one shared ACache, created lazily from the first Context passed in.
 */
package com.brirerel.rongledai.utils;

import android.content.Context;

public class CacheUtil {

    static ACache aCache;

    public static ACache getInstance(Context mContext){
        if (aCache == null){
            aCache = ACache.get(mContext);
        }

        return aCache;
    }

}
