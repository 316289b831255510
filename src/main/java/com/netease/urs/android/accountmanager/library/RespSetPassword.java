package com.netease.urs.android.accountmanager.library;

/**
 * 安全设置 - 设置密码结果
 */
public class RespSetPassword extends BaseJsonResponse {
}
