/*
 * Maps numeric RTC error codes to enum constants, each carrying a human-readable reason.
 * valueOf(int) scans every constant in declaration order and, when nothing matches, writes the
 * unmatched number into UnknownError and returns that constant. Enum constants are single shared
 * instances, so this write stays on UnknownError for every holder until the next unmatched lookup
 * overwrites it.
 */
package cn.rongcloud.rtc.base;

public enum RTCErrorCode {
    /**
     * Starts at -1, but valueOf(int) replaces this value with whatever unmatched number was last
     * looked up.
     */
    UnknownError("unknown error, please check the error code", -1),
    RongRTCCodeNoMatchedRoom("no matched room", 40003),
    //未开通 VOIP 服务
    ServiceNotOpened("not open voip service", 40010),
    // 用户正在被封禁中
    ServerUserBlocked("user is blocked", 40021),
    // token异常
    RongRTCCodeTokenInvalid("Token invalid", 41001),
    RongRTCCodeTokenExpired("token expired", 42002),
    RongRTCCodeTokenNotInRoom("token not in the room", 42003),
    RongRTCCodeSignalServerNotConnect("init error, IM server not connected", 50000),
    RongRTCCodeParameterError("parameter error", 50001),
    RongRTCCodeJoinRepeatedRoom("join same rooms", 50002),
    RongRTCCodeNotInRoom("user not in room", 50003),
    RongRTCCodeVoIPNotAvailable("please check whether is VoIP service available", 50004),
    RongRTCCodeRTCTokenIsNull("rtc token is null", 50006),
    ILLEGALSTATE("IllegalState", 50007),
    RongRTCCodeHttpTimeoutError("http request timeout ", 50010),
    RongRTCCodeHttpResponseError("http response error", 50011),
    RongRTCCodeNetworkUnavailable("net work unavailable", 50012),
    RongRTCCodePublishDuplicateResources("publish duplicate resource", 50020),
    RongRTCCodeSessionNegotiateOfferError("set local sdp error", 50021),
    RongRTCCodeSessionNegotiateSetRemoteError("set remote sdp error", 50022),
    RongRTCCodePublishStreamsHasReachedMaxCount("publish stream reached max count", 50023),
    RongRTCCodeUnpublishNotExistStream("unpublish not exist stream", 50024),
    RongRTCCodeSubscribeNotExistResources("subscribe not exist resource", 50030),
    RongRTCCodeSubscribeDuplicateResources("subscribe duplicate resource", 50031),
    RongRTCCodeUnsubscribeNotExistResources("unsubscribe not exist resource", 50032),
    RongRTCCodeRTCConnectionIsNull("RTC connection is null", 50065),
    PublishMediaStreamIsNull("PublishMediaStreamIsNull", 50066),
    JsonParseError("parse json data error", 50069),
    LiveInfoIsNull("Live Info is Null", 50070),
    ConnectionAddStreamFailed("PeerConnection AddStream Failed", 50071),
    RongRTCCodeIMError("IM error", 50072),
    RongRTCTokenError("rtc token error", 50073),
    RongRTCCodeCDNCountReachToLimit("RongRTCCodeCDNCountReachToLimit", 50080),
    RECONNECT_ERROR("reconnect error", 50100),
    HARDWARE_VIDEO_ENCODER_INIT_ERROR("video hardware encoder init error", 51000),
    HARDWARE_VIDEO_ENCODER_ERROR("video hardware encoder error", 51001),
    HARDWARE_VIDEO_DECODER_INIT_ERROR("video hardware decoder init error", 51002),
    HARDWARE_VIDEO_DECODER_ERROR("video hardware decoder error", 51003),
    CAMERA_ID_NOT_AVAILABLE("cameraId not available", 51004),
    // 该手机没有检测到camera设备
    NO_CAMERA_DEVICE("no camera device", 51005),
    // 打开 camera 失败
    OPEN_CAMERA_FAILED("open camera failed", 51006),
    // init 超时
    RTC_INIT_TIMEOUT("rtc init timeout", 51007),
    // 通过 PeerConnection 创建 Answer 时失败
    CREATE_ANSWER_FAILURE("create Answer Failed", 51100),
    // camera 已被释放
    CAMERA_IS_RELEASED("camera is released", 51200),
    // 取消未完成的操作
    CANCEL_OPERATOR("cancel operator", 51201);


    /**
     * Reason text set once by the constructor; there is no setter for it.
     */
    private String reason;
    /**
     * Numeric code compared by valueOf(int); setValue can change it at runtime, which valueOf
     * itself does only for UnknownError.
     */
    private int value;

    RTCErrorCode(String reason, int value) {
        this.reason = reason;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Overloads the implicit valueOf(String). The scan is linear, and the first constant with an
     * equal value wins. For example, valueOf(40003) returns RongRTCCodeNoMatchedRoom, while
     * valueOf(12345) sets UnknownError's value to 12345 and returns UnknownError, so getValue()
     * still reports 12345.
     */
    public static RTCErrorCode valueOf(int value) {
        for (RTCErrorCode code : RTCErrorCode.values()) {
            if (code.value == value) {
                return code;
            }
        }
        UnknownError.setValue(value);
        return UnknownError;
    }

    @Override
    public String toString() {
        // For RongRTCCodeNoMatchedRoom this yields RTCErrorCode{code: 40003, reason: 'no matched
        // room'}.
        return "RTCErrorCode{" +
                "code: " + value +
                ", reason: '" + reason + '\'' +
                '}';
    }
}
