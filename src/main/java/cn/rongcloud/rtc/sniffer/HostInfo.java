/*
 * Holds a probed host with its connect time; both are fixed at construction and never change.
 */
package cn.rongcloud.rtc.sniffer;

/**
 * A host that answered a probe, with the connect time in milliseconds.
 */
public class HostInfo {
    private final String host;
    private final long timeCost;

    public HostInfo(String host, long timeCost) {
        this.host = host;
        this.timeCost = timeCost;
    }

    public String getHost() {
        return host;
    }
}
