package com.netease.urs.android.accountmanager.activity.qr;

/**
 * Marks the classes that exchange the capture messages: 1001 asks for another frame, 1002 carries
 * a result and 1003 a failure back to CaptureInterface; 1010 carries a frame and 1099 quits the
 * decode thread.
 */
public interface Whats {
}
