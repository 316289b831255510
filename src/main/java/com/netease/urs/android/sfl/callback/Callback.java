package com.netease.urs.android.sfl.callback;

/**
 * Result of a one-click login call.
 */
public interface Callback<T> {

    void onSuccess(T data);

    void onError(int code, String message);
}
