package com.netease.urs.android.accountmanager.library;

/**
 * 只返回是否成功结果的请求
 */
public class RespSuccess extends BaseJsonResponse {
}
