package com.netease.urs.jni;

import android.content.Context;

/**
 * Native constants and the app's signature, from the library ursandroidunity (loaded by the
 * security module's ReLinker).
 */
public class NativeJni {

    public static native String getConsts(int index);

    /**
     * The MD5 bytes of the app's signature, or an Integer error code.
     */
    public static native Object getSignatureMd5Bytes(Context context, boolean allSignatures);
}
