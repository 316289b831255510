package com.netease.mam.agent;

import com.netease.mam.agent.netdiagno.OnNetDiagnoListener;

import java.net.InetAddress;

/**
 * Stand-in for the MAM APM agent (the agent is not available). Its network diagnosis resolves the
 * host on a background thread and reports the addresses, or the failure, to the listener.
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
                    for (InetAddress address : InetAddress.getAllByName(host)) {
                        result.append("\\n").append(address.getHostAddress());
                    }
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
