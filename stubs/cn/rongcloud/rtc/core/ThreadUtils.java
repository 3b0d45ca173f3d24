// Stand-in for the native media engine's Java API: thread helpers.
package cn.rongcloud.rtc.core;

public class ThreadUtils {
    /** Joins for up to timeoutMs, ignoring interrupts until then (and restoring them); true if the thread ended. */
    public static boolean joinUninterruptibly(Thread thread, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        boolean interrupted = false;
        for (long left = timeoutMs; left > 0 && thread.isAlive(); left = end - System.currentTimeMillis()) {
            try {
                thread.join(left);
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return !thread.isAlive();
    }
}
