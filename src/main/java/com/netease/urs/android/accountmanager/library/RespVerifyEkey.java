package com.netease.urs.android.accountmanager.library;

/**
 * 安全设置之E令校验结果[安全校验]
 */
public class RespVerifyEkey extends BaseJsonResponse {
}
