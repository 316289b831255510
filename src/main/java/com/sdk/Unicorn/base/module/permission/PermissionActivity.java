/*
 * Requests the runtime permissions named in the "KEY_INPUT_PERMISSIONS" string-array extra and
 * closes itself as soon as the result arrives. A missing extra closes it at once. onCreate is
 * wrapped in TraceMachine enter/exit calls, and onStart/onStop report to ApplicationStateMonitor.
 */
package com.sdk.Unicorn.base.module.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;

@Instrumented
public class PermissionActivity extends Activity {
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        TraceMachine.enterMethod(PermissionActivity.class.getName(),"onCreate#(Landroid/os/Bundle;)V", null);
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra("KEY_INPUT_PERMISSIONS");
        if (permissions == null) {
            finish();
            // exitMethod must also run on this early return so each enter call is matched by an
            // exit.
            TraceMachine.exitMethod();
            return;
        }
        // Request code 0 is not checked when the result comes back.
        requestPermissions(permissions, 0);
        TraceMachine.exitMethod();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant results are ignored here, so whether each permission was granted has to be
        // read elsewhere.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted(PermissionActivity.class.getName(),"onStart#()V", null, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(PermissionActivity.class.getName(),"", null, this);
    }
}
