/*
 * Builds the message-center request that tells the server, for each signed-in account, where to
 * resume fetching messages. The three static factories fill userMsgInfoList with one
 * UserMessageInfo per account and set mReqHistoryData, which getURLAction then reads to pick the
 * history endpoint or the updated-list endpoint. firstPage sends every account with a zero send
 * time. moreHistoryData and newMessages instead derive each account's time from messages already
 * loaded, through create, scanning backward or forward.
 */
package com.netease.urs.android.accountmanager.library.req;

import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.library.AccountManager;
import com.netease.urs.android.accountmanager.library.Message;
import com.netease.urs.android.accountmanager.library.RespMessageList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ReqMessages extends BaseHttpReqBundle {

    /**
     * Only selects the endpoint; it is transient, unlike userMsgInfoList.
     */
    transient boolean mReqHistoryData;
    protected List<UserMessageInfo> userMsgInfoList;

    protected ReqMessages() {
    }

    /**
     * For each account, finds the first unpushed message whose getUsernameMd5 equals the account's
     * getSSN. Keys are scanned in map order and each list in order, or both in reverse when
     * previousPage is set. A match yields that message's send time, and no match yields a
     * zero-time entry. A null map gives an empty list. Example: with keys a then b and
     * previousPage true, b's list is read from its end, then a's list.
     */
    private static List<UserMessageInfo> create(LinkedHashMap<String, List<Message>> last, boolean previousPage) {
        List<UserMessageInfo> medium = new ArrayList<>();
        List<Account> accounts = AccountManager.getInstance().getAccounts();
        if (last != null) {
            String[] keys = last.keySet().toArray(new String[last.size()]);
            for (Account account : accounts) {
                boolean contained = false;

                int i = previousPage ? keys.length - 1 : 0;
                l:
                while (previousPage ? i >= 0 : i < keys.length) {
                    List<Message> messages = last.get(keys[i]);
                    int len = messages.size();
                    int p = previousPage ? len - 1 : 0;
                    while (previousPage ? p >= 0 : p < len) {
                        Message message = messages.get(p);
                        if (!message.isPushed() && account.getSSN().equals(messages.get(p).getUsernameMd5())) {
                            UserMessageInfo info = new UserMessageInfo(account, message.getSendTime());
                            medium.add(info);
                            contained = true;
                            // The labelled break leaves both loops, so each account adds at most
                            // one entry.
                            break l;
                        }
                        p = previousPage ? p - 1 : p + 1;
                    }
                    i = previousPage ? i - 1 : i + 1;
                }
                if (!contained) {
                    UserMessageInfo info = new UserMessageInfo(account);
                    medium.add(info);
                }
            }
        }
        return medium;
    }

    /**
     * Every account starts at send time zero; if getAccounts returns null, userMsgInfoList stays
     * null.
     */
    public static ReqMessages firstPage() {
        ReqMessages reqMessages = new ReqMessages();
        reqMessages.mReqHistoryData = true;
        List<Account> accounts = AccountManager.getInstance().getAccounts();
        if (accounts != null) {
            reqMessages.userMsgInfoList = new ArrayList<>(accounts.size());
            for (Account account : accounts) {
                reqMessages.userMsgInfoList.add(new UserMessageInfo(account));
            }
        }
        return reqMessages;
    }

    public static ReqMessages moreHistoryData(LinkedHashMap<String, List<Message>> messages) {
        ReqMessages reqMessages = new ReqMessages();
        reqMessages.mReqHistoryData = true;
        reqMessages.userMsgInfoList = create(messages, true);
        return reqMessages;
    }

    public static ReqMessages newMessages(LinkedHashMap<String, List<Message>> messages) {
        ReqMessages reqMessages = new ReqMessages();
        reqMessages.mReqHistoryData = false;
        reqMessages.userMsgInfoList = create(messages, false);
        return reqMessages;
    }

    @Override
    public Object getResultType() {
        return RespMessageList.class;
    }

    @Override
    public Object getURLAction() {
        return mReqHistoryData ? "/api/msgCenter/getHistoryMsgList" : "/api/msgCenter/getUpdatedMsgList";
    }
}
