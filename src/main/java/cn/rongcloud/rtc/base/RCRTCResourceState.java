/*
 * Overloads Enum.valueOf(String) with an int form that falls back to NORMAL instead of failing.
 */
package cn.rongcloud.rtc.base;

/**
 * State of a published resource, sent as "state" in resource JSON.
 */
public enum RCRTCResourceState {
    NORMAL(0),
    DISABLED(1);

    private int value;

    RCRTCResourceState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any value other than 1 maps to NORMAL, so parsed streams always carry a state.
     */
    public static RCRTCResourceState valueOf(int value) {
        // valueOf(1) gives DISABLED, while 0, 2 and -1 all give NORMAL.
        return value == DISABLED.value ? DISABLED : NORMAL;
    }
}
