/*
 * Asks for the current app version, sending platform, version, channel, model, version code and OS
 * level as body fields. The reply parses as RespCheckUpdate.
 */
package com.netease.urs.android.accountmanager.library.req;

import android.os.Build;

import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.library.RespCheckUpdate;

public class ReqCheckUpdate extends BaseHttpReqBundle {

    /**
     * The field initializers run when the object is created, so each request reports the channel
     * and device values as they were at construction.
     */
    String platform = "android";
    String appVersion = "1.6.9";
    /** 渠道号*/
    String channelId = AppEnv.getChannel();
    /** 机型*/
    String model = android.os.Build.MODEL;
    /**客户端内部版本号*/
    int versionCode = 22102001;
    int osVersion = Build.VERSION.SDK_INT;

    @Override
    public Object getResultType() {
        return RespCheckUpdate.class;
    }

    @Override
    public Object getURLAction() {
        return "/api/app/getCurVersion";
    }
}
