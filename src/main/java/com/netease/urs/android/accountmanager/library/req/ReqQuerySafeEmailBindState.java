/*
 * Parameterless query against the yd getSecurityMailInfo endpoint, with the reply parsed as
 * RespSafeEmailBindState.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.RespSafeEmailBindState;

public class ReqQuerySafeEmailBindState extends BaseHttpReqBundle {
    @Override
    public Object getResultType() {
        return RespSafeEmailBindState.class;
    }

    @Override
    public Object getURLAction() {
        return "/api/user/yd/getSecurityMailInfo";
    }
}
