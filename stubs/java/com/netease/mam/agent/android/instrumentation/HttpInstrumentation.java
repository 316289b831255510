package com.netease.mam.agent.android.instrumentation;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Stand-in for the MAM APM agent's HTTP instrumentation (the agent is not available): opens the
 * connection itself, without recording anything.
 */
public class HttpInstrumentation {

    public static URLConnection openConnection(URL url) throws IOException {
        return url.openConnection();
    }
}
