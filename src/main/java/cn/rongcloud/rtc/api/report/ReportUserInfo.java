/*
 * Immutable pair of user id and media stream id, set once in the constructor and only read
 * afterwards.
 */
package cn.rongcloud.rtc.api.report;

/**
 * Owner of a track in status reports: its user and media stream.
 */
public class ReportUserInfo {
    private String userId;
    private String mediaStreamId;

    public ReportUserInfo(String userId, String mediaStreamId) {
        this.userId = userId;
        this.mediaStreamId = mediaStreamId;
    }

    public String getUserId() {
        return userId;
    }

    public String getMediaStreamId() {
        return mediaStreamId;
    }
}
