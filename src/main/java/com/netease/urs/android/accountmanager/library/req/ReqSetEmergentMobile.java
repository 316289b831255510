/*
 * Sets or replaces the emergency mobile number together with a tag.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.RespSuccess;

public class ReqSetEmergentMobile extends BaseHttpReqBundle {

    private String emergentMobile;
    private String tag;
    /**
     * Transient flag that only chooses the endpoint: true goes to updateEmergentMobile and false
     * to setEmergentMobile, and both return RespSuccess.
     */
    private transient boolean update;

    public ReqSetEmergentMobile(String emergentMobile, String tag, boolean update) {
        this.update = update;
        this.emergentMobile = emergentMobile;
        this.tag = tag;
    }

    @Override
    public Object getResultType() {
        return RespSuccess.class;
    }

    @Override
    public Object getURLAction() {
        return update ? "/api/user/yd/updateEmergentMobile" : "/api/user/yd/setEmergentMobile";
    }
}
