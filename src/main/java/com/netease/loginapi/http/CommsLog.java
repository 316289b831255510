/*
 * Bit mask of HTTP log points, where each constant is one bit and enable or disable sets or clears
 * bits. A point counts as on only when the GLOBAL_LOG bit is also set.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.expose.Reserved;
import com.netease.loginapi.util.DebugLog;

public class CommsLog implements Reserved, Cloneable {

    /**
     * Bit 15 (32768) is the master switch that isEnabled checks before any single point.
     */
    public static final int GLOBAL_LOG = 1 << 15;

    public static final int REQ_URL =      1 << 0;
    public static final int REQ_PARAMS =   1 << 1;
    public static final int RESP_STRING =  1 << 2;
    public static final int RESP_CONVERTED = 1 << 3;
    public static final int REQ_HEADER =  1 << 4;
    public static final int RESP_HEADER =  1 << 5;

    private int log;

    public CommsLog() {}

    public CommsLog(int... points) {
        enable(points);
    }

    public void enable(int... points) {
        for (int point : points)
            this.log |= point;
    }

    public void disable(int... points) {
        for (int point : points)
            this.log &= ~point;
    }

    /** 仅当全局日志开关打开时，各日志点才生效 */
    public boolean isEnabled(int point) {
        // For example, with log = GLOBAL_LOG | REQ_URL (32769), isEnabled(REQ_URL) is true; with
        // log = REQ_URL (1) it is false. A mask of several points is true if any one of them is
        // set.
        return (log & GLOBAL_LOG) != 0 && (point & log) != 0;
    }

    public static void p(Object o, Object... logs) {
        DebugLog.p(CommsLog.class, o, logs);
    }
    
	@Override
    public CommsLog clone() {
		
        // Copies the mask into a new instance, so later enable or disable calls on either copy do
        // not affect the other.
        CommsLog clone = new CommsLog();
        clone.log = this.log;
        return clone;
	}
}
