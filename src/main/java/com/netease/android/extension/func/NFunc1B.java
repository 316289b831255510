package com.netease.android.extension.func;

/**
 * Tests one argument.
 */
public interface NFunc1B<T> {

    boolean call(T t);
}
