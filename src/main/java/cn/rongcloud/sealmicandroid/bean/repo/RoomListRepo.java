package cn.rongcloud.sealmicandroid.bean.repo;

/**
 * The app server's room list.
 */
public class RoomListRepo {

    /**
     * One room of the list.
     */
    public static class RoomsBean {
        private String roomName;

        public String getRoomName() {
            return roomName;
        }
    }
}
