/*
 * Base fragment that reports lifecycle calls to the monitoring agent and offers small helpers to
 * subclasses. onCreate runs inside TraceMachine enter/exit calls and, unless shouldTrackEnter is
 * overridden to return false, records an "Enter" behavior through AppUtils. onStart and onStop
 * report to ApplicationStateMonitor before the framework call. startActivity still works once the
 * fragment is detached by sending the intent through the current activity.
 */
package com.netease.urs.android.accountmanager.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;
import com.netease.urs.android.accountmanager.Behaviors;
import com.netease.urs.android.accountmanager.Tracker;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.tools.AppUtils;
import com.netease.urs.android.accountmanager.tools.PageMap;

import ray.toolkit.pocketx.ApplicationManager;

/**
 * Base fragment.
 */
@Instrumented
public class BaseFragment extends Fragment implements Const, Behaviors {

  public Context getAppContext() {
    return ApplicationManager.getApplicationContext();
  }

  /**
   * Override to false to skip the "Enter" behavior record made in onCreate.
   */
  protected boolean shouldTrackEnter() {
    return true;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
    super.onCreate(savedInstanceState);

    if (shouldTrackEnter()) {
      AppUtils.trackFragmentBehavior(this, "Enter", new String[0]);
    }
    TraceMachine.exitMethod();
  }

  @Override
  public void onResume() {
    super.onResume();

    trackEvent("onResume");

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    trackEvent("onSaveInstanceState");
  }


  @Override
  public void onStart() {
    ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
    super.onStart();

    trackEvent("onStart");

  }


  @Override
  public void onStop() {
    ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);
    super.onStop();

    trackEvent("onStop");
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    trackEvent("onViewCreated");
  }

  @Override
  public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);

    trackEvent("onViewStateRestored");
  }

  private void trackEvent(Object dummy) {
  }

  public String getInvoker() {
    // Returns null when the fragment has no arguments or no "_IK_INVOKER" string.
    return getArguments() == null ? null : getArguments().getString(
        "_IK_INVOKER");
  }

  public String getPageName() {
    // Looks up the title in PageMap, passing the class and its simple name.
    return PageMap.titleFor(this.getClass(), this.getClass().getSimpleName());
  }

  public int[] getCustomViewIds() {
    return null;
  }

  /**
   * When no arguments are set, a new Bundle is returned but not attached, so values written into
   * it are not kept as the fragment's arguments.
   */
  public Bundle getArgumentsSafe() {
    Bundle arguments = getArguments();
    if (arguments == null) {
      arguments = new Bundle();
    }

    return arguments;
  }

  @Override
  public void startActivity(Intent intent) {
    // A detached fragment cannot start activities itself, so the intent goes to the current
    // activity, or is logged as an error when there is none.
    if (isAdded()) {
      super.startActivity(intent);
    } else {
      if (ApplicationManager.getCurrentActivity() != null) {
        ApplicationManager.getCurrentActivity().startActivity(intent);
      } else {
        Tracker.logError(getClass(), "No activity found to start activity");
      }
    }

  }

}
