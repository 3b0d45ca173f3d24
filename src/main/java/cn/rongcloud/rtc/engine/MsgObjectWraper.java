/*
 * Reads a message payload as typed values, either from an Object[] by position or from a HashMap
 * by key. It returns the default when the payload is null, has the other shape, or lacks the
 * position or key. The casts are unchecked, so a wrong type fails only at the caller's assignment.
 */
package cn.rongcloud.rtc.engine;

import java.util.HashMap;

public class MsgObjectWraper {
    private Object obj;

    public MsgObjectWraper(Object obj) {
        this.obj = obj;
    }

    public <T> T getData() {
        return (T) obj;
    }

    public <T> T getData(int idx) {
        return getData(idx, null);
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(int idx, T defVal) {
        if (obj == null || !(obj instanceof Object[])) {
            return defVal;
        }
        Object[] argments = (Object[]) obj;
        // An index past the end returns the default; for example, a three-element payload read at
        // index 3 gives null.
        if (idx >= argments.length) {
            return defVal;
        } else {
            return (T) argments[idx];
        }
    }

    public <T> T getData(String key) {
        return getData(key, null);
    }

    public <T> T getData(String key, T defVal) {
        if (obj != null && obj instanceof HashMap) {
            HashMap dataMap = (HashMap) obj;
            // containsKey is checked, so a key mapped to null returns null and not the default.
            if (dataMap.containsKey(key)) {
                return (T) dataMap.get(key);
            }
        }

        return defVal;
    }
}
