/*
 * Bit-flag switches for HTTP logging. enable and disable set or clear bits in one int. isEnabled
 * requires the GLOBAL_LOG bit as well as the queried bit, so no category reports enabled until
 * GLOBAL_LOG is on.
 */
package com.netease.am.http;

import com.netease.am.expose.Reserved;

/**
 * 用来保存专门用于HTTP部分的log机制
 */
public class CommsLog  implements Reserved,Cloneable {
    /**
     * 打印请求url
     */
    public final static int REQ_URL = 1;
    /**
     * 打印请求参数
     */
    public final static int REQ_PARAMS = 1 << 1;
    /**
     * 打印返回结果
     */
    public final static int RESP_STRING = 1 << 2;
    /**
     * 打印转换后的返回结果
     */
    public final static int RESP_CONVERTED = 1 << 3;
    /**
     * 打印请求头信息
     */
    public final static int REQ_HEADER = 1 << 4;
    /**
     * 打印返回头信息
     */
    public final static int RESP_HEADER = 1 << 5;

    /**
     * 6-14 Reserved
     */

    /**
     * 最高的位用作global log标志
     */
    public final static int GLOBAL_LOG = 1 << 15;

    /**
     * Starts at 0, so nothing is enabled after the no-argument constructor.
     */
    private int log;

    public CommsLog() {
    }

    public CommsLog(int... bits) {
        enable(bits);
    }

    public static void print(Object tag, Object... msgs) {
    }

    @Override
    public CommsLog clone() {
        // Copies only the mask into a fresh object, so later changes to either instance don't
        // affect the other.
        CommsLog ret = new CommsLog();
        ret.log = log;
        return ret;
    }

    public void disable(int... bits) {
        int length = bits.length;
        for (int i = 0; i < length; i++) {
            int bit = bits[i];
            // Clears each given bit. For example, a log of 0x8001 becomes 0x8000 after
            // disable(REQ_URL).
            log = log & (~bit);
        }
    }

    public void enable(int... bits) {
        int length = bits.length;
        for (int i = 0; i < length; i++) {
            int bit = bits[i];
            log = log | bit;
        }
    }

    /**
     * For example, enable(REQ_URL) alone gives false. After enable(GLOBAL_LOG) too (mask 0x8001)
     * it gives true. A combined type is true if any of its bits is set.
     */
    public boolean isEnabled(int type) {
        // 如果没有打开global开关, 即使用户设置了它仍旧是FALSE
        return (log & GLOBAL_LOG) != 0 && (log & type) != 0;
    }
}
