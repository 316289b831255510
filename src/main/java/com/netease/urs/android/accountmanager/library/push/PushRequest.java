/*
 * Parses a push request JSON object of the form {type, msgId, message:{title, content}} into its
 * type, message id, optional header and body string, and later converts the body into a typed
 * object. parse fills this instance and returns it, so a reused request is overwritten on each
 * call. A missing or non-object "message" and an empty "content" throw PushException, while an
 * empty "title" only logs and leaves the header null. getBodyAs reports conversion failures
 * through Tracker and returns null.
 */
package com.netease.urs.android.accountmanager.library.push;

import android.text.TextUtils;

import com.netease.urs.android.accountmanager.Tracker;
import com.netease.urs.android.accountmanager.library.exception.PushException;

import org.json.JSONObject;

import ray.toolkit.pocketx.tool.json.LiteJson;

public class PushRequest {

    private String msgId;
    private int type;

    private PushHeader header;

    private String pushJsonBody;

    public <T> T getBodyAs(final Class<T> cls) {
        try {
            return LiteJson.fromJson(getPushJsonBody(), cls);
        } catch (Exception e) {
            Tracker.report("PushRequest", new PushException(msgId, "Can not convert to " + cls.getCanonicalName()));
            return null;
        }
    }

    public PushHeader getHeader() {
        return header;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getPushJsonBody() {
        return pushJsonBody;
    }

    public int getType() {
        return type;
    }

    public PushRequest parse(final JSONObject msg) throws PushException {

        // A missing type becomes -1, and a missing msgId becomes whatever optString returns, so
        // these two fields are set even if parsing fails later in this method.
        type = msg.optInt("type", -1);
        msgId = msg.optString("msgId");

        final JSONObject message;

        try {
            message = msg.getJSONObject("message");
        } catch (Exception e) {
            throw new PushException(msgId, "The inner message in body can not be converted to json " + e.getMessage());
        }

        final String title = message.optString("title");
        // The header is cleared first so a header from an earlier parse does not survive when this
        // message has no title.
        header = null;
        if (TextUtils.isEmpty(title)) {
            Tracker.log("ContentValues", "push title is empty");
        } else {
            try {
                header = LiteJson.fromJson(title, PushHeader.class);
            } catch (Exception e) {
                throw new PushException(msgId, "Can not parse push header:" + title + " " + e.getMessage());
            }
        }

        pushJsonBody = message.optString("content");
        // Content is required: a missing or empty "content" throws, even if the header parsed.
        if (TextUtils.isEmpty(pushJsonBody)) {
            throw new PushException(msgId, "The content in push message is empty");
        }

        // Returns this instance so parsing can be chained onto construction.
        return this;
    }

    public void setHeader(final PushHeader h) {
        header = h;
    }

    public void setPushJsonBody(final String pushJson) {
        this.pushJsonBody = pushJson;
    }
}
