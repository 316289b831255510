package com.netease.android.extension.func;

/**
 * Supplies a value.
 */
public interface NFunc0R<R> {

    R call();
}
