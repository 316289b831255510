package com.netease.mam.agent;

import com.netease.mam.agent.netdiagno.OnNetDiagnoListener;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

/**
 * Stand-in for the MAM APM agent (the agent is not available). Its network diagnosis probes the host
 * (name or name:port) on a background thread: it resolves the name, asks the host over HTTP and
 * reports the addresses, the answer's status and time, or where it failed, to the listener, one line
 * per finding (lines joined by the two characters backslash and n).
 */
public class MamAgent {

    private static final MamAgent INSTANCE = new MamAgent();

    public static MamAgent get() {
        return INSTANCE;
    }

    public void netDiagno(final String host, final String description, final OnNetDiagnoListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder result = new StringBuilder(String.valueOf(description)).append(": ").append(host);
                try {
                    URL url = new URL("http://" + host + "/");
                    for (InetAddress address : InetAddress.getAllByName(url.getHost())) {
                        result.append("\\n").append(address.getHostAddress());
                    }
                    long start = System.currentTimeMillis();
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    int status = connection.getResponseCode();
                    connection.disconnect();
                    result.append("\\nHTTP ").append(status).append(", ").append(System.currentTimeMillis() - start).append(" ms");
                } catch (Exception e) {
                    result.append("\\n").append(e);
                }
                if (listener != null) {
                    listener.onDiagnoFinished(result.toString());
                }
            }
        }, "MamAgent-netDiagno").start();
    }
}
