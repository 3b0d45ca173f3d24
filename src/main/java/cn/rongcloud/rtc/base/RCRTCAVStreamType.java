/*
 * Each constant fixes a live room type and a simulcast value of 1. getMediaType reads through the
 * room type, so AUDIO gives 0 and AUDIO_VIDEO gives 1.
 */
package cn.rongcloud.rtc.base;

/**
 * What a live audience subscribes to: the live room type, its media type and the simulcast flag.
 */
public enum RCRTCAVStreamType {
    AUDIO(RCRTCRoomType.LIVE_AUDIO, 1),
    AUDIO_VIDEO(RCRTCRoomType.LIVE_AUDIO_VIDEO, 1);

    private RCRTCRoomType roomType;
    private int simulcast;

    RCRTCAVStreamType(RCRTCRoomType roomType, int simulcast) {
        this.roomType = roomType;
        this.simulcast = simulcast;
    }

    public RCRTCRoomType getRoomType() {
        return roomType;
    }

    public int getMediaType() {
        return roomType.getMediaType();
    }

    public int getSimulcast() {
        return simulcast;
    }
}
