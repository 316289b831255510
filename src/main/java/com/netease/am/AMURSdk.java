package com.netease.am;

import android.content.Context;

import com.netease.am.util.Devices;
import com.netease.mam.agent.MamAgent;

import java.math.BigInteger;
import java.security.MessageDigest;

import ray.toolkit.pocketx.ApplicationManager;

/**
 * The app's URS SDK copy: its version, the application context it works in and the APM agent that
 * diagnoses the network when a request cannot reach its host.
 */
public class AMURSdk {

    public static final String SDK_VERSION = "1.0.0";

    public static Context getContext() {
        return ApplicationManager.getApplicationContext();
    }

    public static MamAgent getMamAgent() {
        return MamAgent.get();
    }

    /**
     * The id a network diagnosis is reported under: MD5 of the device's unique id.
     */
    public static String getMd5UserID() {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(Devices.getUniqueId(getContext()).getBytes("utf-8"));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Starts a network diagnosis of the host in the background.
     */
    public static void netDiagno(String host) {
        getMamAgent().netDiagno(host, "URSDK", null);
    }
}
