/*
 * Holds only a user's id, which is fixed at construction and has no setter.
 */
package cn.rongcloud.rtc.center;

/**
 * A user in a room, local or remote.
 */
public class RCUserImpl {
    private final String userId;

    /**
     * userData is the user's extra data from the join; no caller reads it back.
     */
    public RCUserImpl(String userId, String userData) {
        // Only the id is stored; the constructor drops userData.
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
