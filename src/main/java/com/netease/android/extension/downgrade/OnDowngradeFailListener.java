package com.netease.android.extension.downgrade;

/**
 * Listener a DefaultDowngradeBox keeps for a downgrade that finds no next element.
 */
public interface OnDowngradeFailListener<T> {
}
