package com.netease.urs.android.accountmanager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.netease.urs.android.accountmanager.library.event.ActivityEvent;

import org.greenrobot.eventbus.EventBus;

import ray.toolkit.pocketx.ApplicationManager;

/**
 * The Application: holds the app's event bus and reports activity lifecycles to ApplicationManager
 * and, as ActivityEvents, on the bus.
 */
public class App extends Application implements Application.ActivityLifecycleCallbacks {

    private static App instance;
    private static final EventBus defaultEventBus = new EventBus();

    public static App getInstance() {
        return instance;
    }

    public static EventBus getDefaultEventBus() {
        return defaultEventBus;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ApplicationManager.onApplicationCreate(this);
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ApplicationManager.onActivityCreate(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ApplicationManager.onActivityResume(activity);
        defaultEventBus.post(new ActivityEvent(activity, ActivityLifecycle.OnResume));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ApplicationManager.onActivityDestroy(activity);
        defaultEventBus.post(new ActivityEvent(activity, ActivityLifecycle.OnDestroy));
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        defaultEventBus.post(new ActivityEvent(activity, ActivityLifecycle.OnSaveInstanceState));
    }
}
