/*
 * Public fields only, and the level is kept as a string rather than a number.
 */
package cn.rongcloud.rtc.engine.report;

/**
 * Level (0..9) of one received audio track and the user it belongs to.
 */
public class StatusRecvAudio {
    public String googTrackId;
    public String audioOutputLevel;
    public String userID;
}
