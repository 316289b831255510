package com.netease.mam.agent.db;

/**
 * Stand-in for the MAM APM agent's stored record (the agent is not available): one row of the
 * data_to_send table that SendDataStore keeps.
 */
public class StoredData {

    private int id;
    private String type;
    private String content;

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
