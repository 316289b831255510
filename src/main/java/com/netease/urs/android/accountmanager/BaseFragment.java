/*
 * Base class for the app's fragments. It traces onCreate with TraceMachine and records an "Enter"
 * event in SessionStore unless shouldTrackEnter is overridden to false. It reports onStart and
 * onStop to ApplicationStateMonitor the way BaseActivity does for activities. Small helpers cover
 * starting activities while detached, a never-null arguments bundle, the page name from
 * Page.resolve and the "_IK_INVOKER" argument.
 */
package com.netease.urs.android.accountmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.urs.android.accountmanager.tools.Page;
import com.netease.urs.android.accountmanager.tools.SessionStore;

import ray.toolkit.pocketx.ApplicationManager;

@Instrumented
public class BaseFragment extends Fragment implements PageHost, TestCaseHost {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        TraceMachine.enterMethod(this.getClass().getName(),"onCreate#(Landroid/os/Bundle;)V",null);
        super.onCreate(savedInstanceState);
        // The record is taken inside the trace bracket, right after the superclass onCreate.
        if (shouldTrackEnter()) {
            SessionStore.record(this, "Enter", new String[0]);
        }
        TraceMachine.exitMethod();
    }

    @Override
    public void startActivity(Intent intent) {
        // Fragment.startActivity throws when the fragment is not attached, so a detached fragment
        // uses ApplicationManager's current activity instead, and only logs a warning when there
        // is none.
        if (isAdded()) {
            super.startActivity(intent);
        } else {
            if (ApplicationManager.getCurrentActivity() != null) {
                ApplicationManager.getCurrentActivity().startActivity(intent);
            } else {
                AppLog.warn(this.getClass(), "No activity found to start activity");
            }
        }
    }

    public FragmentTransaction beginTransaction2() {
        // Must only be called while attached, since getActivity is used without a check.
        return getActivity().getSupportFragmentManager().beginTransaction();
    }

    /**
     * With no arguments a new Bundle is returned on each call, so values put into it are not kept.
     */
    public Bundle getArgumentsOrEmpty() {
        Bundle args = getArguments();
        if (args == null) {
            return new Bundle();
        } else {
            return args;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handleEvent("onResume");
    }

    @Override
    public void onStart() {
        // The monitor is told before super.onStart, matching onStop, where it is also told before
        // the superclass call.
        ApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName(),"onStart#()V",null,this);
        super.onStart();
        handleEvent("onStart");
    }

    @Override
    public void onStop() {
        ApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName(),"onStop#()V",null,this);
        super.onStop();
        handleEvent("onStop");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handleEvent("onViewCreated");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        handleEvent("onSaveInstanceState");
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        handleEvent("onViewStateRestored");
    }


    private void handleEvent(Object args) {
    }

    public Context getAppContext() {
        return ApplicationManager.getApplicationContext();
    }

    protected boolean shouldTrackEnter() {
        return true;
    }

    public int[] getTrackedIds() {
        return null;
    }

    public String getPageName() {
        return Page.resolve(getClass(), getClass().getSimpleName());
    }

    /**
     * Null when there are no arguments or no "_IK_INVOKER" entry; AppFragment copies this key to
     * pages started from here.
     */
    public String getInvoker() {
        return getArguments() == null ? null : getArguments().getString("_IK_INVOKER");
    }
}
