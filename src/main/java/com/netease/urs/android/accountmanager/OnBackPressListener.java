package com.netease.urs.android.accountmanager;

/**
 * 返回事件回调
 */
public interface OnBackPressListener {
    /**
     *
     * @return 当前返回事件是否被处理，如果是，则不再交由父类处理
     */
    boolean onBackPress();
}
