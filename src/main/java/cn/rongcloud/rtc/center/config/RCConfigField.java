/*
 * One configurable value kept in three layers, with setters for the upper two.
 */
package cn.rongcloud.rtc.center.config;

/**
 * A setting with a default, a server value and a local (app) value. getValue gives the local value
 * if set, else the server value if set, else the default.
 */
public class RCConfigField<T> {
    private final T defaultValue;
    private T serverValue;
    private T localValue;

    /**
     * Private so that instances come only from create, which infers T from the default.
     */
    private RCConfigField(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public static <T> RCConfigField<T> create(T defaultValue) {
        return new RCConfigField<>(defaultValue);
    }

    public T getValue() {
        // Null means unset, so passing null to either setter clears that layer and the next one
        // shows through. For example, local null, server 5 and default 3 gives 5.
        if (localValue != null) {
            return localValue;
        }
        return serverValue != null ? serverValue : defaultValue;
    }

    public void setLocalValue(T value) {
        localValue = value;
    }

    public void setServerValue(T value) {
        serverValue = value;
    }
}
