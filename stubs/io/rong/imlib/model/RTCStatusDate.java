// Stand-in for the IM client library: one key/value pair of RTC user data.
package io.rong.imlib.model;

public class RTCStatusDate {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
