package com.netease.mam.agent.android.background;

/**
 * Stand-in for the MAM APM agent's foreground/background monitor (the agent is not available):
 * records nothing.
 */
public class ApplicationStateMonitor {

    private static final ApplicationStateMonitor INSTANCE = new ApplicationStateMonitor();

    public static ApplicationStateMonitor getInstance() {
        return INSTANCE;
    }

    public void activityStarted(String className, String signature, Object trace, Object component) {
    }

    public void activityStopped(String className, String signature, Object trace, Object component) {
    }
}
