package cn.rongcloud.rtc.api.callback;

import cn.rongcloud.rtc.api.report.StatusReport;

import java.util.HashMap;

/**
 * Every method has an empty default, so a subclass overrides only the reports it needs.
 */
public abstract class IRCRTCStatusReportListener {

    /**
     * 同步音频报告
     * @param audios 收到的音频信息
     */
    public void onAudioReceivedLevel(HashMap<String ,String> audios){}

    /**
     * 本地音频输入的音量
     * @param audioInputLevel 音量大小
     */
    public void onAudioInputLevel(String audioInputLevel){}

    /**
     * 远端或者本地统计报告
     * @param statusReport 统计信息
     */
    public void onConnectionStats(StatusReport statusReport){}

}
