package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for the MiPush SDK's message (Xiaomi push, no registry serves it): a push as the push
 * service hands it to the app's receiver. A pass-through message goes straight to the receiver; any
 * other is shown in the notification tray first.
 */
public class MiPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String messageId;
    private String content;
    private String title;
    private String description;
    private int passThrough;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(int passThrough) {
        this.passThrough = passThrough;
    }

    @Override
    public String toString() {
        return "MiPushMessage{messageId=" + messageId + ", passThrough=" + passThrough + ", title=" + title
                + ", description=" + description + ", content=" + content + "}";
    }
}
