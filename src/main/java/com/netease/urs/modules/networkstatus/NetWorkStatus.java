package com.netease.urs.modules.networkstatus;

/**
 * Holds one network snapshot: type, local address and connected flag, filled through setters and
 * read by other SDK code.
 */
public class NetWorkStatus {
    NetType netType = NetType.UNKNOWN;
    String localIp;
    boolean connected;

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Returns the enum's label rather than its name, for example Fourth_G gives "4G" and PRIVATE
     * gives "private".
     */
    public String getNetTypeName() {
        return netType.type;
    }

    public boolean isWifi() {
        return netType.isWifi();
    }

    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String ip) {
        this.localIp = ip;
    }

    public void setNetType(NetType type) {
        this.netType = type;
    }

    public enum NetType {
        PRIVATE("private"),
        UNKNOWN("UNKNOWN"),
        WIFI("WIFI"),
        Second_G("2G"),
        Third_G("3G"),
        Fourth_G("4G");

        String type;

        NetType(String type) {
            this.type = type;
        }

        public boolean isWifi() {
            return NetType.WIFI == this;
        }
    }
}
