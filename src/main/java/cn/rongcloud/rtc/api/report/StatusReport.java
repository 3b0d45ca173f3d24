/*
 * Snapshot split by direction and media kind into four maps, with connection-wide rates, round
 * trip time and network details alongside.
 */
package cn.rongcloud.rtc.api.report;

import java.util.HashMap;

/**
 * One statistics report of the connection: per-track beans keyed by stream id, plus totals.
 */
public class StatusReport {
    /**
     * The maps start empty rather than null, so readers can iterate them without checks.
     */
    public HashMap<String, StatusBean> statusAudioSends = new HashMap<>();
    public HashMap<String, StatusBean> statusVideoSends = new HashMap<>();
    public HashMap<String, StatusBean> statusAudioRcvs = new HashMap<>();
    public HashMap<String, StatusBean> statusVideoRcvs = new HashMap<>();
    public long bitRateSend;
    public long bitRateRcv;
    public long bitRateTotalSend;
    public long bitRateTotalRcv;
    public int rtt;
    public String networkType;
    public String ipAddress;
    public String googAvailableReceiveBandwidth;
    public String googAvailableSendBandwidth;
    public String packetsDiscardedOnSend;
}
