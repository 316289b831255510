/*
 * Submits an ID number and a real name. Accounts of type 2 use the yd addRealName endpoint and all
 * others use addRn, and both expect RespSuccess.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.RespSuccess;

public class ReqSubmitRealname extends BaseHttpReqBundle {

    String idNum;
    String realName;

    public ReqSubmitRealname(String idNum, String realName) {
        this.idNum = idNum;
        this.realName = realName;
    }

    @Override
    public Object getResultType() {
        return RespSuccess.class;
    }

    @Override
    public Object getURLAction() {
        return getAccountType() == 2 ? "/api/user/yd/addRealName" : "/api/user/addRn";
    }
}
