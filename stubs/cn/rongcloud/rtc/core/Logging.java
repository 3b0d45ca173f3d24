// Stand-in for the native media engine's Java API: engine logging to logcat.
package cn.rongcloud.rtc.core;

import android.util.Log;

import java.util.EnumSet;

public class Logging {
    public enum TraceLevel { TRACE_DEFAULT }

    /** Native tracing: there is no native engine to trace. */
    public static void enableTracing(String path, EnumSet<TraceLevel> levels) {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
