/*
 * Read-only room list data. The classes have getters only, and every field keeps its default
 * value, null or 0, until something sets it.
 */
package cn.rongcloud.sealmicandroid.bean.repo;

import java.util.List;

/**
 * One page of the app server's room list.
 */
public class RoomListRepo {

    /**
     * Null, not empty, while unset.
     */
    private List<RoomsBean> rooms;

    public List<RoomsBean> getRooms() {
        return rooms;
    }

    /**
     * One room of the list; its id is also the IM chat room's and the RTC room's.
     */
    public static class RoomsBean {
        private String roomId;
        private String roomName;
        private String createUserId;
        private int memberCount;

        public String getRoomId() {
            return roomId;
        }

        public String getRoomName() {
            return roomName;
        }

        /** The creator, the room's host. */
        public String getCreateUserId() {
            return createUserId;
        }

        public int getMemberCount() {
            return memberCount;
        }
    }
}
