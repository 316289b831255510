package com.netease.loginapi;

import android.content.Context;

/**
 * What a capability is given when it is set up.
 */
public class URSdkEnv {

    private final Context context;

    public URSdkEnv(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
