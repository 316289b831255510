package com.netease.urs.android.accountmanager.library;

import java.io.Serializable;

/**
 * An operations message: a push notification's title and description, shown when it is tapped.
 */
public class OpMessage implements Serializable {

    private final String title;
    private final String description;

    public OpMessage(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
