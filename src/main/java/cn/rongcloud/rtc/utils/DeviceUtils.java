/*
 * Samples this process's CPU use by blocking the calling thread for the whole sample window.
 */
package cn.rongcloud.rtc.utils;

import android.os.Process;
import android.os.SystemClock;

public class DeviceUtils {

    /**
     * This process's CPU use in percent of one core, measured over sampleMs milliseconds
     * (at millisecond resolution, so short windows are coarse).
     */
    public static float getProcessCpuRate(int sampleMs) {
        long cpuStart = Process.getElapsedCpuTime();
        long wallStart = SystemClock.elapsedRealtime();
        // Blocks the calling thread for sampleMs.
        SystemClock.sleep(sampleMs);
        long wall = SystemClock.elapsedRealtime() - wallStart;
        // For example, 50 ms of CPU over 100 ms of wall time gives 50. A zero wall time returns 0
        // instead of dividing by zero.
        return wall > 0 ? 100f * (Process.getElapsedCpuTime() - cpuStart) / wall : 0f;
    }
}
