/*
 * Pairs a source Fragment with an index; toString prints the simple class name of the fragment (or
 * null), followed by the index in brackets.
 */
package com.netease.urs.android.accountmanager.library;

import android.support.v4.app.Fragment;

/**
 * 启动信息
 */
public class LaunchInfo {
    public Fragment fragment;
    public int index;

    public LaunchInfo(Fragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public String toString() {
        return "源Fragment:" + (fragment == null ? "null" : fragment.getClass().getSimpleName()) + "["+index+"]";
    }
}
