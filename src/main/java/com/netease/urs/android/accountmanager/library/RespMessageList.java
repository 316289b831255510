/*
 * One page of messages, plus the list of user MD5s the server reports. getUsernamesNotInList
 * compares that list against local accounts. Test helpers build sample pages from Message.create.
 */
package com.netease.urs.android.accountmanager.library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ray.toolkit.pocketx.annotation.JsonKey;
import ray.toolkit.pocketx.tool.Toolkits;

/**
 * Response of query message list
 */

public class RespMessageList extends BaseJsonResponse {

    /**
     * Read from "usernameMd5List". It may be null, in which case no account matches.
     */
    @JsonKey("usernameMd5List")
    List<String> availableUsernames;

    @JsonKey("msgList")
    List<Message> messages;

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public List<Message> getMessages() {
        // A null list gives a new empty list that is not stored. Adding to the result then does
        // not change this response.
        if (messages == null) {
            return new ArrayList<>(0);
        }

        return messages;
    }

    public boolean isMessagesEmpty() {
        return Toolkits.isListEmpty(messages);
    }

    boolean hasNextPage;

    /**
     * 是否还有下一页
     */
    public boolean isHasNextPage() {
        return hasNextPage;
    }

    @Override
    public void onResponseRead() {
        super.onResponseRead();
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }


    /**
     * Usernames not in availableUsernames
     */
    public List<String> getUsernamesNotInList() {

        // Collects the SSN of each local account that has no case-insensitive match in
        // availableUsernames. If availableUsernames is null, every account is returned.
        List<Account> accountList = AccountManager.getInstance().getAccounts();

        List<String> unavailableItems = new ArrayList<>();
        for (Account account : accountList) {
            if (!containsUsername(account.getSSN(), availableUsernames)) {
                unavailableItems.add(account.getSSN());
            }
        }

        return unavailableItems;
    }


    /**
     * Static and shared by all calls. The first page built is unpulled, and every later page is
     * pulled.
     */
    static boolean PULLED = false;
    public static RespMessageList createTestMessages(int page) {
        RespMessageList msgList = new RespMessageList();
        List<Message> dataList = new ArrayList<>();
        // Each page holds exactly ten messages, with indexes 0 to 9.
        for (int i = 0; i < 10; i++) {
            Message m = Message.create(i, page, PULLED);
            dataList.add(m);
        }
        PULLED = true;
        msgList.setMessages(dataList);

        return msgList;
    }
    private boolean containsUsername(String ssn, Collection<String> accountList) {
        // A null SSN or a null list gives false. The comparison ignores case.
        if (accountList != null && ssn != null) {
            for (String s : accountList) {
                if (ssn.equalsIgnoreCase(s)) {
                    return true;
                }
            }
        }
        return false;
    }
}
