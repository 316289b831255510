package com.netease.urs.android.accountmanager.library.push;

/**
 * Base of the push bodies that carry the push's own title and description (PushMessage.getBodyAs
 * fills them in).
 */
public class BasePushVo {

    protected String title;
    protected String description;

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
}
