package com.netease.mam.agent.android.tracing;

/**
 * Stand-in for the MAM APM agent's method tracing (the agent is not available): records nothing.
 */
public class TraceMachine {

    public static void enterMethod(String className, String signature, Object trace) {
    }

    public static void exitMethod() {
    }
}
