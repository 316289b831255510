/*
 * Root activity for the app. It brackets onCreate with TraceMachine calls, reports start and stop
 * to ApplicationStateMonitor and tracks whether it is paused. It also copies the
 * "_IK_PASSING_THROUGH_MSG" extra from its own launch intent onto every intent it starts, so the
 * value follows a chain of activities.
 */
package com.netease.urs.android.accountmanager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;

import java.io.Serializable;

@Instrumented
public abstract class BaseActivity extends FragmentActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // enterMethod before and exitMethod after super.onCreate keep the trace bracket balanced
        // around the superclass work.
        TraceMachine.enterMethod(this.getClass().getName(),"onCreate#(Landroid/os/Bundle;)V",null);
        super.onCreate(savedInstanceState);
        TraceMachine.exitMethod();
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    /**
     * Starts false; true from onPause until the next onResume.
     */
    private boolean paused;

    public boolean isPaused() {
        return paused;
    }

    @Override
    public void startActivity(Intent intent) {
        copyPassThroughMessage(intent);
        super.startActivity(intent);
    }

    /**
     * Only Serializable or Parcelable values can be put back as an extra; a missing value or one
     * of another type is dropped, and a value that is both goes in as Serializable.
     */
    private void copyPassThroughMessage(Intent intent) {

        if (getIntent().getExtras() != null) {
            Object passThroughMsg = getIntent().getExtras().get("_IK_PASSING_THROUGH_MSG");

            if (passThroughMsg instanceof Serializable) {
                intent.putExtra("_IK_PASSING_THROUGH_MSG", (Serializable) passThroughMsg);
            } else if (passThroughMsg instanceof Parcelable) {
                intent.putExtra("_IK_PASSING_THROUGH_MSG", (Parcelable) passThroughMsg);
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName(),"onStart#()V",null,this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName(),"onStop#()V",null,this);
    }
}
