package com.netease.android.extension.downgrade;

/**
 * Listener a DefaultDowngradeBox keeps for its downgrades.
 */
public interface OnDowngradeListener<T> {
}
