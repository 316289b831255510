/*
 * Parameterless query against the vfSecMob endpoint, with the reply parsed as
 * RespQuerySafeMobileState.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.RespQuerySafeMobileState;

public class ReqQuerySafeMobileState extends BaseHttpReqBundle {

    @Override
    public Object getResultType() {
        return RespQuerySafeMobileState.class;
    }

    @Override
    public Object getURLAction() {
        return "/api/user/vfSecMob";
    }
}
