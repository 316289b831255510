/*
 * Request bundle with no fields of its own; it posts to the not-logged-in change-mobile
 * verification action and parses the reply as RespCmaVerifyResult.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.RespCmaVerifyResult;

public class ReqVerifySmsSend4Cma extends BaseHttpReqBundle {

    @Override
    public Object getResultType() {
        return RespCmaVerifyResult.class;
    }

    @Override
    public Object getURLAction() {
        return "/api/user/yd/notLogin/changeMobile/verifyNewMobileUpSms";
    }
}
