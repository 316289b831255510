/*
 * Holds an activity together with a lifecycle value so both travel as one mutable event object.
 */
package com.netease.urs.android.accountmanager.library.event;

import android.app.Activity;

import com.netease.urs.android.accountmanager.ActivityLifecycle;

public class ActivityEvent {

    public Activity activity;
    public ActivityLifecycle lifecycle;

    public ActivityEvent(final Activity activity, final ActivityLifecycle lifecycle) {
        this.activity = activity;
        this.lifecycle = lifecycle;
    }
}
