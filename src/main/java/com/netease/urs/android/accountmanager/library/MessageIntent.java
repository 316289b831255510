package com.netease.urs.android.accountmanager.library;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What opening a message does: its action ("text", "html5") and the action's arguments.
 */
public class MessageIntent implements Serializable {

    public String action;
    Map<String, String> args;

    public void setAction(String action) {
        this.action = action;
    }

    public void putArg(String name, String value) {
        if (args == null) {
            args = new HashMap<>();
        }
        args.put(name, value);
    }

    public String getArg(String name) {
        return args == null ? null : args.get(name);
    }
}
