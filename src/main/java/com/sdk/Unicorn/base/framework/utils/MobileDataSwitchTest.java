/*
 * An otherwise empty activity that only reports its start and stop to ApplicationStateMonitor,
 * each time after calling the superclass method. The start report passes a method signature
 * string, while the stop report passes an empty one.
 */
package com.sdk.Unicorn.base.framework.utils;

import android.app.Activity;

import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;

@Instrumented
public class MobileDataSwitchTest extends Activity {

    @Override
    protected void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted(MobileDataSwitchTest.class.getName(),"onStart#()V", null, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(MobileDataSwitchTest.class.getName(),"", null, this);
    }

}
