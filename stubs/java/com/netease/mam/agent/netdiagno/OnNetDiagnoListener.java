package com.netease.mam.agent.netdiagno;

/**
 * Stand-in for the MAM APM agent's network diagnosis callback (the agent is not available).
 */
public interface OnNetDiagnoListener {

    void onDiagnoFinished(String result);
}
