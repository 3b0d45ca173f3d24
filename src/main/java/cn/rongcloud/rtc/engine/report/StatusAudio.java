/*
 * A plain holder: one public string field and no accessors.
 */
package cn.rongcloud.rtc.engine.report;

/**
 * Level (0..9) of the local audio input.
 */
public class StatusAudio {
    public String audioInputLevel;
}
