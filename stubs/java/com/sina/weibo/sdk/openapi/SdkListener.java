package com.sina.weibo.sdk.openapi;

/**
 * Stand-in for the Weibo SDK's registration listener (the served package can't load on a JVM host).
 */
public interface SdkListener {

    void onInitSuccess();

    void onInitFailure(Exception e);
}
