package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the legacy WeChat SDK's web page share object (com.tencent.mm.sdk is not served by a
 * registry): the address the shared message links to.
 */
public class WXWebpageObject {

    public String webpageUrl;
}
