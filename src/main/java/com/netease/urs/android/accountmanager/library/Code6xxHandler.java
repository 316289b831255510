package com.netease.urs.android.accountmanager.library;

/**
 * 6xx错码的统一处理器
 */
public interface Code6xxHandler {

}
