/*
 * Response reporting whether unpulled messages exist, mapped from "haveUnpulledMsg".
 */
package com.netease.urs.android.accountmanager.library;

import ray.toolkit.pocketx.annotation.JsonKey;

/**
 * Response of checking for new messages
 *
 */
public class RespCheckNewMessage extends BaseJsonResponse {

    @JsonKey("haveUnpulledMsg")
    boolean hasNewMessages;

    /**
     * Builds a response directly with the given flag, without parsing JSON.
     */
    public static RespCheckNewMessage createWithNewMessages(boolean value) {
        RespCheckNewMessage out = new RespCheckNewMessage();
        out.hasNewMessages = value;

        return out;
    }

    public boolean getHasNewMessages() {
        return hasNewMessages;
    }

    public void setHasNewMessages(boolean hasNewMessages) {
        this.hasNewMessages = hasNewMessages;
    }

}
