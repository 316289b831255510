package com.netease.urs.android.accountmanager.library;

/**
 * 安全设置之短信最后校验结果[安全校验]
 */
public class RespVerifySmsCode extends BaseJsonResponse {
}
