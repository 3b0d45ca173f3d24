/*
 * Static helpers for collection checks, stream lists and exact division, plus two process-wide
 * flags.
 */
package cn.rongcloud.rtc.utils;

import cn.rongcloud.rtc.api.stream.RCRTCInputStream;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.List;

public class RongRTCUtils {
    /**
     * Whether the app set its own video bitrate / frame rate; cleared when the room is left.
     */
    public static boolean customRate;
    public static boolean customFPS;

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * True when some requested stream is not among the streams that exist.
     */
    public static boolean resourceNotExist(List<RCRTCInputStream> all, List<? extends RCRTCInputStream> requested) {
        // An empty request list never counts as missing. Membership is decided by equals.
        return !all.containsAll(requested);
    }

    /**
     * a / b, rounded half up to 10 decimal places.
     */
    public static double div(int a, int b) {
        // For example, div(1, 3) gives 0.3333333333. A b of 0 makes divide throw
        // ArithmeticException.
        return new BigDecimal(a).divide(new BigDecimal(b), 10, RoundingMode.HALF_UP).doubleValue();
    }
}
