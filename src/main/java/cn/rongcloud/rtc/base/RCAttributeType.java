/*
 * Maps USER to 1 and ROOM to 2 through getValue; each number is fixed per constant.
 */
package cn.rongcloud.rtc.base;

/**
 * Owner of an attribute: the room or the local user. The value is the type number passed to the
 * IM client's RTC data calls.
 */
public enum RCAttributeType {
    USER(1),
    ROOM(2);

    private int value;

    RCAttributeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
