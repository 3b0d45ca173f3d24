/*
 * Paces a fixed-interval loop against a single start time, so that late wake-ups do not push later
 * ticks back.
 */
package cn.rongcloud.rtc.utils;

import android.os.SystemClock;

/**
 * 工具类，用于固定间隔的任务修正，避免累计误差过大
 */
public class TimeCorrector {
    private long interval;  // 任务间隔，单位：ms
    private long baseTime;  // 第一次的起始时间，单位：ms
    private long elapsedTime; // 计算的逝去的时间，单位：ms

    public TimeCorrector(long interval) {
        this.baseTime = 0;
        this.elapsedTime = 0;
        this.interval = interval;
    }

    /**
     * 睡眠至下一个时间点，并返回该时间点。每个时间点间隔interval ms。
     * 例如对于interval=1000时，睡眠完成后返回的时间点为1000,2000,3000,...
     * @return long 当前时间点，单位：ms
     */
    public long waitToNextInterval() {
        // A baseTime of 0 marks the first call. Each target is base + n*interval: with an interval
        // of 1000, the call for the third tick made at base+2300 sleeps 700 ms and returns 3000,
        // and a target already past sleeps 0.
        if (0 == baseTime) {
            baseTime = SystemClock.elapsedRealtime();
        }
        elapsedTime += interval;
        long sleepTime = baseTime + elapsedTime - SystemClock.elapsedRealtime();
        SystemClock.sleep(sleepTime > 0 ? sleepTime : 0);
        return elapsedTime;
    }
}
