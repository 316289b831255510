package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the legacy WeChat SDK's share request (com.tencent.mm.sdk is not served by a
 * registry): the message, the target scene and the caller's transaction id.
 */
public class SendMessageToWX {

    public static class Req extends BaseReq {
        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
