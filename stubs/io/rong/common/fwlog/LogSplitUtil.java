// Stand-in for the IM client library's full-link log: writes each record to the Android log.
package io.rong.common.fwlog;

import android.util.Log;

import java.util.Arrays;

public class LogSplitUtil {
    /** level 1 error, 2 warning, others info; keys are '|'-joined names for the values. */
    public static void write(int level, String tag, String keys, Object... values) {
        Log.println(level <= 1 ? Log.ERROR : level == 2 ? Log.WARN : Log.INFO, tag,
                keys + " " + Arrays.deepToString(values));
    }
}
