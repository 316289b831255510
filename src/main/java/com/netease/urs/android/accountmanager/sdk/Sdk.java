/*
 * Contract for a wrapped third-party SDK: exposes its object, release hook and type key.
 */
package com.netease.urs.android.accountmanager.sdk;

public interface Sdk {

    int TYPE_WECHAT = 0x01;
    int TYPE_ALT = 0x2;

    int TYPE_YIDUN = 0x0a;

    Object getSdkObject();
    void release();
    int getSdkType ();
}
