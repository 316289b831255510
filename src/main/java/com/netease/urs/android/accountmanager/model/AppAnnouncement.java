/*
 * Holds an announcement's text and optional link as a serializable JSON response, and tells
 * callers whether there is anything to show and whether it can be tapped.
 */
package com.netease.urs.android.accountmanager.model;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.netease.urs.android.accountmanager.library.BaseJsonResponse;

import java.io.Serializable;

@Keep
public class AppAnnouncement extends BaseJsonResponse implements Serializable{
    private String content;
    private String link;

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public boolean isAvailable() {
        return !TextUtils.isEmpty(content);
    }

    /**
     * Both content and link must be non-empty, so a link with empty content still reports false.
     */
    public boolean isClickable(){
        return isAvailable() && !TextUtils.isEmpty(link);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
