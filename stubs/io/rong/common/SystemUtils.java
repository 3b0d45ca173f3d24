// Stand-in for the IM client library's system helpers.
package io.rong.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class SystemUtils {
    /** Name of this process as the activity manager lists it, or null. */
    public static String getCurrentProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
                if (p.pid == Process.myPid()) {
                    return p.processName;
                }
            }
        }
        return null;
    }
}
