package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the legacy WeChat SDK's request (com.tencent.mm.sdk is not served by a registry).
 */
public abstract class BaseReq {
}
