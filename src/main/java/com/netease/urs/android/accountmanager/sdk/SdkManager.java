/*
 * Keeps at most one Sdk per type code in a static map, so instances registered once can be fetched
 * by type anywhere.
 */
package com.netease.urs.android.accountmanager.sdk;

import android.util.SparseArray;

public class SdkManager {

    private static SparseArray<Sdk> sdkMap = new SparseArray<>();

    public static void register(Sdk... sdks){
        for (Sdk sdk : sdks) {
            // A later sdk with the same type replaces the earlier one.
            sdkMap.put(sdk.getSdkType(),sdk);
        }
    }

    public static void reset() {

    }

    public static <T extends Sdk> T getSdk(int sdkType) {
        // The cast is unchecked and yields null when nothing of that type was registered.
        return (T)sdkMap.get(sdkType);
    }

}
