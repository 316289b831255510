/*
 * Broadcast receiver whose onReceive ignores every intent, so delivering one to it has no effect.
 */
package com.netease.urs.android.accountmanager.test.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TestReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
