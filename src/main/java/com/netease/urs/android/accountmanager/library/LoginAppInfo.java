package com.netease.urs.android.accountmanager.library;

/**
 * 登录中的产品(多端登录管理的一行): 产品标识 pd 与产品名 pdText
 */
public class LoginAppInfo extends ProductInfo {

    public LoginAppInfo() {
    }

    public LoginAppInfo(String productName) {
        this.productName = productName;
    }
}
