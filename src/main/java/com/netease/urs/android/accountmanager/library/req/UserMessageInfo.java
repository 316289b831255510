/*
 * Per-account cursor for message requests: it holds the account's getSSN value and the send time
 * to continue from.
 */
package com.netease.urs.android.accountmanager.library.req;

import android.support.annotation.Keep;

import com.netease.urs.android.accountmanager.library.Account;

@Keep
public class UserMessageInfo {

    long sendTime;
    String usernameMd5;

    public UserMessageInfo(Account account) {
        this(account, 0);
    }

    public UserMessageInfo(Account account, long sendTime) {
        // A null account leaves usernameMd5 null, while sendTime is still stored.
        if (account != null) {
            this.usernameMd5 = account.getSSN();
        }
        this.sendTime = sendTime;
    }
}
