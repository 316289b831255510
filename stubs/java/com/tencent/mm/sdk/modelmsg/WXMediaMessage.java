package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

/**
 * Stand-in for the legacy WeChat SDK's share message (com.tencent.mm.sdk is not served by a
 * registry): the shared object, its title and its thumbnail.
 */
public class WXMediaMessage {

    public WXWebpageObject mediaObject;
    public String title;
    public Bitmap thumb;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public void setThumbImage(Bitmap thumb) {
        this.thumb = thumb;
    }
}
