package com.netease.urs.android.accountmanager.library;

/**
 * 请求发送短信验证码
 */
public class RespSmsSendCheck extends BaseJsonResponse {
}
