package com.netease.mam.agent.util;

import android.util.Log;

/**
 * Stand-in for the MAM APM agent's log (the agent is not available).
 */
public class LogUtils {

    public static void debug(String msg) {
        Log.d("MamAgent", msg);
    }
}
