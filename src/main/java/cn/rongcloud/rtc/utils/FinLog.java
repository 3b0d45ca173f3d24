/*
 * Static logger that prefixes every tag with "RTCLog-" and routes messages by one global logType.
 * R_LOG sends each level to the matching android.util.Log method. FW_LOG sends everything to
 * debug, and NONE drops everything. v is kept only as an alias for d.
 */
package cn.rongcloud.rtc.utils;

import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FinLog {

    public static final int NONE = 0;
    public static final int FW_LOG = 1;
    public static final int R_LOG = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface LogType {
    }


    public static void i(String tag, String msg) {
        log(tag, msg, Log.INFO);
    }

    public static void w(String tag, String msg) {
        log(tag, msg, Log.WARN);
    }

    public static void d(String tag, String msg) {
        log(tag, msg, Log.DEBUG);
    }

    public static void e(String tag, String msg) {
        log(tag, msg, Log.ERROR);
    }

    @Deprecated
    public static void v(String tag, String msg) {
        d(tag, msg);
    }

    /**
     * Levels with no matching case go to verbose under R_LOG. A logType other than the three
     * constants matches no case and logs nothing.
     */
    private static void log(String tag, String msg, int level) {

        String theTag = "RTCLog-" + tag;
        switch (logType) {
            case R_LOG:
                switch (level) {
                    case Log.ERROR:
                        Log.e(theTag, msg);
                        break;
                    case Log.WARN:
                        Log.w(theTag, msg);
                        break;
                    case Log.INFO:
                        Log.i(theTag, msg);
                        break;
                    case Log.DEBUG:
                        Log.d(theTag, msg);
                        break;
                    default:
                        Log.v(theTag, msg);
                        break;
                }
                break;
            // NONE logs nothing; FW_LOG writes everything at debug level.
            case NONE:
                break;
            case FW_LOG:
                Log.d(theTag, msg);
                break;
        }
    }

    /**
     * The setting is shared by all callers, and setLogType changes it for every later message.
     */
    @LogType
    private static int logType = R_LOG;

    public static void setLogType(@LogType int logType) {
        FinLog.logType = logType;
    }
}
