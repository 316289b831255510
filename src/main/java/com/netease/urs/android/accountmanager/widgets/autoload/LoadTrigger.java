/*
 * Single hook that asks a data source to fetch its next chunk.
 */
package com.netease.urs.android.accountmanager.widgets.autoload;

public interface LoadTrigger {

    void loadMore();
}
