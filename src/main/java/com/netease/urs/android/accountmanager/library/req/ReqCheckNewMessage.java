/*
 * Asks whether unpulled messages exist for every account AccountManager holds, sending one
 * UserMessageInfo per account. The reply parses as RespCheckNewMessage.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.RespCheckNewMessage;

import java.util.ArrayList;
import java.util.List;

public class ReqCheckNewMessage extends BaseHttpReqBundle {

    protected List<UserMessageInfo> userMsgInfoList;

    /**
     * The headers use the current account through the inherited default constructor. If
     * getAccounts returns null the list stays null; an empty account list gives an empty message
     * list.
     */
    public ReqCheckNewMessage() {
        final AccountManager manager = AccountManager.getInstance();
        final List<Account> accounts = manager.getAccounts();
        if(accounts != null){
            userMsgInfoList = new ArrayList<UserMessageInfo>(accounts.size());
            for (Account account : accounts) {
                userMsgInfoList.add(new UserMessageInfo(account));
            }
        }
    }

    @Override
    public Object getResultType() {
        return RespCheckNewMessage.class;
    }

    @Override
    public Object getURLAction() {
        return "/api/msgCenter/checkUnpulledMsg";
    }
}
