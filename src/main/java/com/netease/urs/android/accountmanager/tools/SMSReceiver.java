package com.netease.urs.android.accountmanager.tools;

/**
 * The receiver of the sent and delivered reports of SMSMethod's messages; SMSMethod keeps its
 * fields of this type and registers none.
 */
public class SMSReceiver {
}
