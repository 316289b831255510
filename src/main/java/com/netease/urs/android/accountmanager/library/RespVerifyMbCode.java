package com.netease.urs.android.accountmanager.library;

/**
 * 安全设置之密保卡最终校验结果[安全校验]
 */
public class RespVerifyMbCode extends BaseJsonResponse {
}
