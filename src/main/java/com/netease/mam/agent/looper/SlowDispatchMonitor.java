/*
 * Receives text lines through android.util.Printer and times the span between lines. A line
 * starting with ">>" records the current uptime and keeps the line. A later line starting with
 * "<<" is checked against a 200 ms threshold measured from that start.
 */
package com.netease.mam.agent.looper;

import android.os.Debug;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Printer;

import com.netease.mam.agent.monitor.stack.StackRecorder;

/**
* 消息分发耗时监听器
**/
public class SlowDispatchMonitor
  implements Printer
{
  private static final String TAG = SlowDispatchMonitor.class.getSimpleName();
  private static final String START_PREFIX = ">>";
  private static final String END_PREFIX = "<<";
  private static final int SLOW_THRESHOLD_MS = 200;
  private String lastMessage;
  private long startTime;
  private String name;
  private Thread thread;

  public SlowDispatchMonitor(String name, Thread thread)
  {
    this.name = name;
    this.thread = thread;
  }

  private void dumpThreadStack(long startTime, long endTime) {
    StackRecorder.getInstance();
    this.thread.getStackTrace();
  }

  public void println(String x)
  {
    // Null or empty lines are ignored.
    if (TextUtils.isEmpty(x)) {
      return;
    }
    if (x.startsWith(">>")) {
      // uptimeMillis does not count deep sleep, so time spent asleep is not counted.
      this.startTime = SystemClock.uptimeMillis();
      this.lastMessage = x;
    }
    else if ((x.startsWith("<<")) && SystemClock.uptimeMillis() - this.startTime > 200L) {
      Debug.isDebuggerConnected();
    }
  }
}
