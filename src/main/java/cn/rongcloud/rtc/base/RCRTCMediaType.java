/*
 * Numeric and text forms of a resource's media kind; getMediaType turns a number from resource
 * JSON back into a constant.
 */
package cn.rongcloud.rtc.base;

/**
 * Media type of a resource. The value is the number sent in resource JSON ("mediaType"); the
 * description equals the kind of the matching media track.
 */
public enum RCRTCMediaType {
    AUDIO(0, "audio"),
    VIDEO(1, "video"),
    APPLICATION(2, "application");

    private int value;
    private String description;

    RCRTCMediaType(int value, String description) {
        this.value = value;
        this.description = description;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Null for an unknown value.
     */
    public static RCRTCMediaType getMediaType(int value) {
        // A linear scan over three constants: 1 returns VIDEO, while 3 or -1 return null, which
        // callers must handle.
        for (RCRTCMediaType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
