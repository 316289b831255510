/*
 * Base activity that forwards the "_IK_PASSING_THROUGH_MSG" extra from its own intent into each
 * intent started through startActivity(Intent), and tracks whether it is paused. It also reports
 * to the monitoring agent: onCreate runs inside TraceMachine enter/exit calls, and onStart/onStop
 * are reported to ApplicationStateMonitor after the framework call.
 */
package com.netease.urs.android.accountmanager.base;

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

  /**
   * Set in onPause and cleared in onResume, so it reads false before the first pause.
   */
  private boolean paused;

  /**
   * Only Serializable or Parcelable values are copied, each put back under the same key with its
   * type kept. With no extras, a missing key or any other value type, the target intent is left as
   * it was.
   */
  private void copyPassThroughMessage(Intent intent) {
    Bundle extras = getIntent().getExtras();
    if (getIntent().getExtras() != null) {
      Object object = extras.get("_IK_PASSING_THROUGH_MSG");
      if (object instanceof Serializable) {
        intent.putExtra("_IK_PASSING_THROUGH_MSG", (Serializable) object);
      } else if (object instanceof Parcelable) {
        intent.putExtra("_IK_PASSING_THROUGH_MSG", (Parcelable) object);
      }
    }
  }

  public boolean isPaused() {
    return paused;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
    super.onCreate(savedInstanceState);
    TraceMachine.exitMethod();
  }

  @Override
  protected void onPause() {
    super.onPause();
    paused = true;
  }

  protected void onResume() {
    super.onResume();
    paused = false;
  }


  @Override
  public void startActivity(Intent intent) {
    // Copying happens before super so the intent already carries the message when it is handed to
    // the framework.
    copyPassThroughMessage(intent);
    super.startActivity(intent);
  }

  @Override
  protected void onStart() {
    super.onStart();
    ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);
  }

}
