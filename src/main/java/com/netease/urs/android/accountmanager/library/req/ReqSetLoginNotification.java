/*
 * Turns login notifications on or off through the loginNotice setSwitch endpoint and expects
 * RespSuccess.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.RespSuccess;

import ray.toolkit.pocketx.annotation.JsonKey;

public class ReqSetLoginNotification extends BaseHttpReqBundle {

    /**
     * Annotated with the JSON key noticeSwitch rather than its field name.
     */
    @JsonKey("noticeSwitch")
    private boolean enabled;

    public ReqSetLoginNotification(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Object getResultType() {
        return RespSuccess.class;
    }

    @Override
    public Object getURLAction() {
        return "/api/loginNotice/setSwitch";
    }
}
