package com.netease.urs.android.accountmanager;

/**
 * The lifecycle steps of an activity that App posts on its event bus as an ActivityEvent.
 */
public enum ActivityLifecycle {
    OnResume, OnSaveInstanceState, OnDestroy
}
