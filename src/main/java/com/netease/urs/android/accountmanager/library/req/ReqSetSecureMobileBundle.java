/*
 * Binds or replaces an account's secure mobile using an SMS code; mode decides which of the two
 * happens.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.RespChangeMobile;
import com.netease.urs.android.accountmanager.library.RespSuccess;

public class ReqSetSecureMobileBundle extends BaseHttpReqBundle {

    String mobile;
    String smsCode;
    /**
     * Transient. Mode 0 goes to bindMob and expects RespSuccess; any other value goes to repMob
     * and expects RespChangeMobile.
     */
    transient int mode;

    public ReqSetSecureMobileBundle(Account account, int mode, String mobile, String smsCode) {
        super(account);
        this.mode = mode;
        this.mobile = mobile;
        this.smsCode = smsCode;
    }

    @Override
    public Object getResultType() {
        return mode == 0 ? RespSuccess.class : RespChangeMobile.class;
    }

    @Override
    public Object getURLAction() {
        return mode == 0 ? "/api/user/bindMob" : "/api/user/repMob";
    }
}
