/*
 * Mutable record with public fields and no checks. The goog-prefixed fields keep WebRTC's legacy
 * statistic names, and isSend tells sent tracks from received ones.
 */
package cn.rongcloud.rtc.api.report;

/**
 * Statistics of one sent or received track. Bit rates are in kbit, loss rate in percent.
 */
public class StatusBean {
    public boolean isSend;
    public String id;
    public String uid;
    public String codecName;
    public String codecImplementationName;
    public String mediaType;
    public String audioOutputLevel;
    public String googNacksReceived;
    public String googPlisReceived;
    public int rtt;
    public int frameRate;
    public int frameWidth;
    public int frameHeight;
    public int googJitterReceived;
    public int googFirsReceived;
    public int googRenderDelayMs;
    public long totalBitRate;
    public long bitRate;
    public long packets;
    public long packetsLost;
    /**
     * A value of 5 means five of every hundred packets were lost.
     */
    public long packetLostRate;
}
