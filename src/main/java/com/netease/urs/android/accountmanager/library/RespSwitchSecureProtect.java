package com.netease.urs.android.accountmanager.library;

/**
 * 账号下的产品同步开关
 */
public class RespSwitchSecureProtect extends BaseJsonResponse {
}
