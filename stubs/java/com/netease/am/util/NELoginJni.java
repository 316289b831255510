package com.netease.am.util;

/**
 * Stand-in for the native NELoginJni (its library is not available). Constant 1, the key the
 * behaviour log is signed with, is this project's own test key (hex); the other constants are not
 * handed out.
 */
public class NELoginJni {

    public static String getConsts(int index) {
        return index == 1 ? "0a13204a9405f06c6cc2196456b94b90" : null;
    }
}
