package com.netease.mam.agent.monitor.stack;

/**
 * Stand-in for the MAM APM agent's stack recorder (the agent is not available): the one instance;
 * this stand-in keeps no stacks.
 */
public class StackRecorder {

    private static final StackRecorder INSTANCE = new StackRecorder();

    public static StackRecorder getInstance() {
        return INSTANCE;
    }
}
