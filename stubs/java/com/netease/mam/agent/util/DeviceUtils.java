package com.netease.mam.agent.util;

/**
 * Stand-in for the MAM APM agent's device helpers (the agent is not available).
 */
public class DeviceUtils {

    /**
     * Whether the agent's tables must be made anew. The stand-in's schema has one version, made
     * when its database is created, so never.
     */
    public static boolean shouldInitDatabase() {
        return false;
    }
}
