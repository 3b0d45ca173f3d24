/*
 * Both live types share room number 2 and differ only by media number: 0 for audio and 1 for audio
 * and video. MEETING is 0 for both numbers.
 */
package cn.rongcloud.rtc.base;

/**
 * Room type and its media type, both passed as numbers to the IM client on join. Only MEETING
 * rooms publish without live info.
 */
public enum RCRTCRoomType {
    MEETING(0, 0),
    LIVE_AUDIO(2, 0),
    LIVE_AUDIO_VIDEO(2, 1);

    private int roomType;
    private int mediaType;

    RCRTCRoomType(int roomType, int mediaType) {
        this.roomType = roomType;
        this.mediaType = mediaType;
    }

    public int getRoomType() {
        return roomType;
    }

    public int getMediaType() {
        return mediaType;
    }
}
