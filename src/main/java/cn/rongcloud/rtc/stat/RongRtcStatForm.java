/*
 * Holds the statistics of one media track as public fields, plus identity fields fixed at
 * construction. The measured fields start at -1 (or "-1") and are overwritten by each stats pass.
 * createFormStr turns the current values into one tab-separated row. The resolution column holds
 * width*height only for video tracks.
 */
package cn.rongcloud.rtc.stat;

import cn.rongcloud.rtc.base.RCRTCMediaType;

/**
 * 统计单体包装类.
 */
public class RongRtcStatForm {
    /**
     * 媒体流id
     */
    public final String mediaId;
    //统计类型
    public final RCRTCMediaType mediaType;
    //音视频流唯一标识，由所属 mediaId 以及媒体类型组成
    public final String trackId;
    /**
     * 真实的流id, 未指定时与 trackId 相同
     */
    public final String realTrackId;
    /**
     * The -1 and "-1" defaults mean no value has been measured yet, and createFormStr writes them
     * out unchanged.
     */
    public String googPlisReceived = "-1";
    public String googNacksReceived = "-1";
    public String audioLevel = "-1";

    /**
     * StatHandler.updateStatForm treats -1 here as "no sample yet" and copies the first bit rate
     * directly; after that it averages each new value with the stored one.
     */
    public float bitRabte = -1;
    public float packetLostRate = -1;
    public int frameWidth = -1;
    public int frameHeight = -1;
    public int audioSample = -1;
    public int frameRate = -1;
    public int googJitterReceived = -1;
    public String codecName = "-1";
    public int googFirsReceived = -1;
    public int samepleTotalTime = -1;
    public int rtt = -1;
    public int blockInterValTime = -1;
    public String codecType = "-1";
    public int mediaState = -1;

    /**
     * @param realtrackId 真实的流id
     * @param mediaId 流所属的媒体id, 例如一个UserId
     * @param mediaType 媒体数据类型
     */
    public RongRtcStatForm(String realtrackId, String mediaId, RCRTCMediaType mediaType) {
        this.realTrackId = realtrackId;
        this.mediaId = mediaId;
        this.mediaType = mediaType;
        // For mediaId "u1", trackId is "u1_" followed by the type's description string.
        this.trackId = mediaId + "_" + this.mediaType.getDescription();
    }

    /**
     * @param mediaId 流所属的媒体id, 例如一个UserId
     * @param mediaType 媒体数据类型
     */
    public RongRtcStatForm(String mediaId, RCRTCMediaType mediaType) {
        this.mediaId = mediaId;
        this.mediaType = mediaType;
        this.trackId = mediaId + "_" + this.mediaType.getDescription();
        // With no explicit real id, realTrackId equals trackId, so maps keyed by realTrackId still
        // get a usable key.
        this.realTrackId = this.trackId;
    }

    /**
     * 创建字符串
     */
    public StringBuilder createFormStr() {
        // The column order is fixed and defines the row layout sent upstream, so adding or moving
        // a field shifts every later column.
        StringBuilder form = new StringBuilder();
        form.append(trackId).append("\t");
        form.append(codecName).append("\t");
        form.append(audioLevel).append("\t");
        form.append(audioSample).append("\t");
        form.append(bitRabte).append("\t");
        form.append(packetLostRate).append("\t");
        form.append(frameRate).append("\t");
        if (isVideo()) {
            form.append(frameWidth).append("*").append(frameHeight);
        }else{
            // Audio rows still emit a placeholder, so every row has the same number of columns.
            form.append("-1");
        }
        form.append("\t");
        form.append(blockInterValTime).append("\t");
        form.append(googJitterReceived).append("\t");
        form.append(googNacksReceived).append("\t");
        form.append(googPlisReceived).append("\t");
        form.append(rtt).append("\t");
        form.append(googFirsReceived).append("\t");
        form.append(codecType).append("\t");
        // The last column has no trailing tab; the caller appends the row separator.
        form.append(mediaState);
        return form;
    }

    /**
     * 是否是视频流
     */
    public boolean isVideo() {
        return mediaType == RCRTCMediaType.VIDEO;
    }
}
