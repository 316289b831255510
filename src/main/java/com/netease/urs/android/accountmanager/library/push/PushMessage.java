/*
 * Turns a raw push SDK message into a header plus a JSON body string, then converts that body into
 * a typed object on demand. from expects the content to be a JSON object with a non-empty "head"
 * string, which LiteJson parses into a PushHeader, and an optional "body" string. Parse failures
 * surface as PushException carrying the SDK message id. getBodyAs copies the SDK title and
 * description onto BasePushVo results, and getPushType reads the type from the header.
 */
package com.netease.urs.android.accountmanager.library.push;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.netease.urs.android.accountmanager.Tracker;
import com.netease.urs.android.accountmanager.library.exception.PushException;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;

import ray.toolkit.pocketx.tool.json.LiteJson;

@Keep
public class PushMessage {

    private String pushBody;
    private String pushId;
    private PushHeader header;
    private String title;
    private String description;

    public static PushMessage from(MiPushMessage message) throws PushException {

        final PushMessage msg = new PushMessage();

        String str = message.getContent();

        // A null or non-JSON content string makes the JSONObject constructor throw, which the
        // catch below wraps with the raw content appended.
        try {

            msg.pushId = message.getMessageId();
            JSONObject obj = new JSONObject(str);

            String head = obj.optString("head");
            if (TextUtils.isEmpty(head)) {
                throw new PushException(message.getMessageId(), "Can not parse push head\n" + str);
            } else {
                msg.title = message.getTitle();
                msg.description = message.getDescription();
                msg.header = LiteJson.fromJson(head, PushHeader.class);
                msg.pushBody = obj.optString("body");
            }

            return msg;
        } catch (Exception e) {
            // The PushException thrown for an empty head is also caught here and rethrown
            // unchanged, so its own message is kept rather than rewrapped.
            if (e instanceof PushException) {
                throw (PushException) e;
            } else {
                throw new PushException(message.getMessageId(), "Can not convert push msg to json" + e.getMessage() + "\n" + str);
            }
        }
    }

    public <T> T getBodyAs(final Class<T> cls) {
        try {
            final T body = LiteJson.fromJson(getPushJsonBody(), cls);
            // Only BasePushVo bodies receive the push title and description; other types come back
            // as parsed. Any parse failure is reported through Tracker and null is returned, so
            // callers must check for null.
            if (body instanceof BasePushVo) {
                ((BasePushVo) body).setTitle(title);
                ((BasePushVo) body).setDescription(description);
            }
            return body;
        } catch (Exception e) {
            Tracker.report("PushRequest", new PushException(pushId, "Can not convert to " + cls.getCanonicalName()));
            return null;
        }
    }

    public PushHeader getHeader() {
        return header;
    }

    public String getPushJsonBody() {
        return pushBody;
    }

    public int getPushType() {
        // A message without a parsed header reports -1, a value none of the PushType constants
        // uses.
        return header == null ? -1 : header.getPushType();
    }

}
