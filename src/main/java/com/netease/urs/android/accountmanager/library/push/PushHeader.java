/*
 * Read-only holder for a push header's creation time and push type, which LiteJson fills when a
 * push is parsed.
 */
package com.netease.urs.android.accountmanager.library.push;

public class PushHeader {

    private long createTime;
    private int pushType;

    public long getCreateTime() {
        return createTime;
    }

    public int getPushType() {
        return pushType;
    }
}
