package com.netease.android.dat.library;

/**
 * A failure of the dat library.
 */
public class JNIException extends Exception {

    public JNIException(String message) {
        super(message);
    }
}
