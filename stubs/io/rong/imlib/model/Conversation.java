// Stand-in for the IM client library: conversation kinds.
package io.rong.imlib.model;

public class Conversation {
    /**
     * The IM library has more types, such as PRIVATE and GROUP.
     */
    public enum ConversationType {
        CHATROOM, RTC_ROOM
    }
}
