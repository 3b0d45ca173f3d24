/*
 * Funnels SDK and app events into LogSplitUtil.write, each under a tag string built from a source
 * prefix, a TAG string and a kind suffix. For example, PREFIX_APP + "joinRoom" + SUFFIX_TASK gives
 * "A-joinRoom-T". The app* and lib* helpers only choose the prefix and suffix and forward to
 * report. When no level is given, report uses 1 for the error suffix and 3 for the others. Error
 * helpers that take an RTCErrorCode first go through getCommonParams, which appends the error's
 * code and reason to the keys and values. Several error paths let degradeLogLevel raise the level
 * to 2 for the HTTP timeout and HTTP response error codes. Keys are a "|"-joined name list that
 * labels the values by position.
 */
package cn.rongcloud.rtc.utils;

import android.text.TextUtils;
import android.util.Pair;

import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCStream;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.webrtc.IStreamResource;

import io.rong.common.fwlog.LogSplitUtil;

import java.util.Arrays;
import java.util.List;

public class ReportUtil {
    public static final int CODE_SUCCESS = 0;
    /**
     * These prefix and suffix strings are concatenated around a TAG's string in report.
     * SUFFIX_ERROR is the only suffix that the level-less report maps to level 1.
     */
    public static final String PREFIX_LIB = "L-";
    public static final String PREFIX_APP = "A-";
    public static final String PREFIX_PROTOCOL = "P-";
    public static final String SUFFIX_TASK = "-T";
    public static final String SUFFIX_RESULT = "-R";
    public static final String SUFFIX_ERROR = "-E";
    public static final String SUFFIX_OPERATE = "-O";
    public static final String SUFFIX_STATUS = "-S";

    public static final String KEY_ROOMID = "roomId";
    public static final String KEY_CODE = "code";
    /**
     * Used by appRes and libRes with the values roomId and CODE_SUCCESS, so the two names line up
     * with those two values.
     */
    public static final String KEY_ROOMIDCODE = "roomId|code";

    /**
     * The logged tag uses each constant's string, not the enum name, so changing a string changes
     * the tag that appears in the log.
     */
    public enum TAG {
        // 加入房间
        JOINROOM("joinRoom"),
        JOINRTCROOMANDGETDATA("joinRTCRoomAndGetData"),
        // 重新加入房间
        REJOINROOM("rejoinRoom"),
        // 释放房间
        RELEASEROOM("releaseRoom"),
        // 离开房间
        LEAVEROOM("leaveRoom"),
        // 离开直播
        LEAVELIVE("leaveLive"),
        // 创建local offer
        CREATEOFFER("createOffer"),
        // 设置本端 sdp
        SETLOCALSDP("setLocalSDP"),
        // 创建answer
        CREATEANSWER("createAnswer"),
        // 设置远端sdp
        SETREMOTESDP("setRemoteSDP"),
        // 发布音视频流
        PUBLISHAVSTREAM("publishAVStream"),
        // 端到端信令交换
        SDPEXCHANGE("SDPExchange"),
        // 内部数据托管
        RTCPUTINNERDATA("RTCPutInnerData"),
        // 外部数据托管
        RTCPUTOUTERDATA("RTCPutOuterData"),
        // 开始订阅流
        ENGINESUBSCRIBESTREAMS("engineSubscribeStreams"),
        // 订阅音视频流
        SUBSCRIBEAVSTREAM("subscribeAVStream"),
        // 获取RTC的token
        GETRTCTOKEN("getRtcToken"),
        // 开始订阅流
        ENGINESUBSCRIBELIVESTREAM("engineSubscribeLiveStream"),
        // 订阅直播音视频流
        SUBSCRIBELIVESTREAM("subscribeLiveStream"),
        // 取订音视频流
        UNSUBSCRIBEAVSTREAM("unsubscribeAVStream"),
        // 取订直播音视频流
        UNSUBSCRIBELIVESTREAM("unsubscribeLiveStream"),
        // 取发音视频流
        UNPUBLISHAVSTREAM("unpublishAVStream"),
        // 设置静音麦克风
        SETMICROPHONEDISABLE("setMicrophoneDisable"),
        // 开始采集
        STARTCAPTURE("startCapture"),
        // 结束采集
        STOPCAPTURE("stopCapture"),
        // 切换摄像头
        SWITCHCAMERA("switchCamera"),
        // 扬声器输出
        USESPEAKER("useSpeaker"),
        // 创建高清视频解码器
        CREATEHDVIDEODECODER("createHDVideoDecoder"),

        CREATEHDVIDEOENCODER("createHDVideoEncoder"),
        RTCCONFIG("RTCConfig"),
        RTCAUDIOCONFIG("RTCAudioConfig"),
        RTCVIDEOCONFIG("RTCVideoConfig"),
        RTCINIT("RTCInit"),
        CHANGEAUDIOSCENARIO("changeAudioScenario"),
        ONREMOTEUSERPUBLISHRESOURCE("onRemoteUserPublishResource"),
        ONREMOTEUSERUNPUBLISHRESOURCE("onRemoteUserUnpublishResource"),
        ONREMOTEUSERMODIFYRESOURCE("onRemoteUserModifyResource"),
        ONREMOTEUSERJOINED("onRemoteUserJoined"),
        ONREMOTEUSERLEFT("onRemoteUserLeft"),
        ONREMOTEUSEROFFLINE("onRemoteUserOffline"),
        ONADDTRACK("onAddTrack"),
        ONFIRSTFRAME("onFirstFrame"),
        EXCEPTIONALLEAVEROOM("exceptionalLeaveRoom"),
        RESETICE("resetICE"),
        ONICECONNECTIONCHANGE("onICEConnectionChange"),
        ONREMOVEREMOTESTREAM("onRemoveRemoteStream"),
        SETMIXCONFIG("setMixConfig"),
        ADDPUBLISHSTREAMURL("addPublishStreamUrl"),
        REMOVEPUBLISHSTREAMURL("removePublishStreamUrl"),
        MONITORRECEIVESTAT("monitorReceiveStat"),
        MONITORLOSSSTAT("monitorLossStat"),
        MODIFYRESOURCE("modifyResource"),
        DIFFDATA("diffData"),
        DIFFSTREAM("diffStream"),
        RTCNAVIDATA("RTCNaviData"),
        MUTEALLREMOTEAUDIO("muteAllRemoteAudio"),
        KICKEDFROMSERVER("kickedFromServer"),
        SETROOMATTRIBUTEVALUE("setRoomAttributeValue"),
        DELETEROOMATTRIBUTE("deleteRoomAttribute"),
        PUT_INNER_DATA("putInnerData"),
        GETROOMATTRIBUTE("getRoomAttribute"),
        SETATTRIBUTEVALUE("setAttributeValue"),
        DELETEATTRIBUTE("deleteAttribute"),
        GETATTRIBUTE("getAttribute"),
        SETMEDIASERVERURL("setMediaServerUrl"),
        INITVIDEOVIEW("initVideoView"),
        DESTROYVIDEOVIEW("destroyVideoView"),
        SETREMOTERENDERVIEW("setRemoteRenderView"),
        SETLOCALRENDERVIEW("setLocalRenderView"),
        CREATEVIDEOVIEW("createVideoView"),
        HTTP_REQUEST("httpRequest"),
        GETRTCUSERDATA("getRTCUserData"),
        REMOTEUSERTOTALCONTENTTAG("remoteUserTotalContent"),
        SENDEVENTMESSAGE("sendEventMessage"),
        UNHANDLEDMESSAGE("unhandledMessage"),
        TRANSITIONTOSTATE("transitionToState"),
        IMLOGIN("IMLogin"),
        PUBSUBQUEUEOFFER("PubSubQueueOffer"),
        PUBSUBQUEUECANCEL("PubSubQueueCancel"),
        PUBSUBQUEUEPOLL("PubSubQueuePoll"),
        RESUBSCRIBESTREAMS("resubscribeStreams"),
        SWITCHSTREAMTINYORNORMAL("switchStreamTinyOrNormal"),
        EXCHANGEVIDEOSIZE("exchangeVideoSize");

        /**
         * report reads this field directly as tag.tag, and getTag exposes the same value.
         */
        private String tag;

        TAG(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }

    /**
     * There is no explicit level, so report logs this task at level 3.
     */
    public static void appTask(TAG tag, String keys, Object... values) {
        report(PREFIX_APP, tag, SUFFIX_TASK, keys, values);
    }

    /**
     * Reports success for a room: keys "roomId|code" with the values roomId and 0.
     */
    public static void appRes(TAG tag, String roomId) {
        appRes(tag, KEY_ROOMIDCODE, roomId, CODE_SUCCESS);
    }

    public static void appRes(TAG tag, String keys, Object... values) {
        report(PREFIX_APP, tag, SUFFIX_RESULT, keys, values);
    }

    /**
     * The code and reason are appended to the keys and values. The level is then chosen from the
     * code alone: 2 if it is the HTTP timeout or HTTP response error, otherwise 1.
     */
    public static void appError(TAG tag, RTCErrorCode errorCode, String keys, Object... values) {
        Pair<String, Object[]> pair = getCommonParams(errorCode, keys, values);
        report(PREFIX_APP, tag, SUFFIX_ERROR, degradeLogLevel(errorCode.getValue() + ""), pair.first, pair.second);
    }

    /**
     * The caller's level is used as is; the appended code is not checked for downgrading.
     */
    public static void appError(TAG tag, int level, RTCErrorCode errorCode, String keys, Object... values) {
        Pair<String, Object[]> pair = getCommonParams(errorCode, keys, values);
        appError(tag, level, pair.first, pair.second);
    }

    /**
     * Routes to the int-code overload, which logs "code|desc" and derives the level from the code.
     */
    public static void appError(TAG tag, RTCErrorCode errorCode) {
        appError(tag, errorCode.getValue(), errorCode.getReason());
    }

    public static void appError(TAG tag, int level, RTCErrorCode errorCode) {
        appError(tag, level, errorCode.getValue(), errorCode.getReason());
    }

    public static void appError(TAG tag, int code, String desc) {
        // The code is turned into its decimal string so that degradeLogLevel can compare it with
        // the string forms of the HTTP error codes.
        report(PREFIX_APP, tag, SUFFIX_ERROR, degradeLogLevel(code + ""), "code|desc", code, desc);
    }

    public static void appError(TAG tag, int level, int code, String desc) {
        report(PREFIX_APP, tag, SUFFIX_ERROR, level, "code|desc", code, desc);
    }

    public static void appError(TAG tag, String keys, Object... values) {
        // Every value is scanned, so any value whose string form equals one of the two HTTP codes
        // yields level 2.
        report(PREFIX_APP, tag, SUFFIX_ERROR, degradeLogLevel(values), keys, values);
    }

    /**
     * false keeps report's default error level of 1. true scans the values as degradeLogLevel
     * does.
     */
    public static void appError(TAG tag, boolean checkErrorCodeAndDegradeLevel, String keys, Object... values) {
        if (!checkErrorCodeAndDegradeLevel) {
            report(PREFIX_APP, tag, SUFFIX_ERROR, keys, values);
        } else {
            report(PREFIX_APP, tag, SUFFIX_ERROR, degradeLogLevel(values), keys, values);
        }
    }

    // HTTP 超时或响应错误时返回 2，否则返回 1
    private static int degradeLogLevel(Object... values) {
        // Nulls are skipped, and the first value that matches returns 2 at once. An empty array
        // leaves the level at 1.
        int level = 1;
        for (Object value : values) {
            if (value != null) {
                final String errorCodes = value.toString();
                if (errorCodes.equals(RTCErrorCode.RongRTCCodeHttpTimeoutError.getValue() + "") || errorCodes.equals(RTCErrorCode.RongRTCCodeHttpResponseError.getValue() + "")) {
                    level = 2;
                    return level;
                }
            }
        }
        return level;
    }

    public static void appError(TAG tag, int level, String keys, Object... values) {
        report(PREFIX_APP, tag, SUFFIX_ERROR, level, keys, values);
    }

    public static void appOperate(TAG tag, String keys, Object... values) {
        report(PREFIX_APP, tag, SUFFIX_OPERATE, keys, values);
    }

    public static void appStatus(TAG tag, String keys, Object... values) {
        report(PREFIX_APP, tag, SUFFIX_STATUS, keys, values);
    }

    /**
     * Both this method and libRes(tag) log a lone "code" key with the value 0.
     */
    public static void libTask(TAG tag) {
        report(PREFIX_LIB, tag, SUFFIX_TASK, KEY_CODE, CODE_SUCCESS);
    }

    public static void libTask(TAG tag, String keys, Object... values) {
        report(PREFIX_LIB, tag, SUFFIX_TASK, keys, values);
    }

    public static void libRes(TAG tag) {
        report(PREFIX_LIB, tag, SUFFIX_RESULT, KEY_CODE, CODE_SUCCESS);
    }

    public static void libRes(TAG tag, String roomId) {
        libRes(tag, KEY_ROOMIDCODE, roomId, CODE_SUCCESS);
    }

    public static void libRes(TAG tag, String keys, Object... values) {
        report(PREFIX_LIB, tag, SUFFIX_RESULT, keys, values);
    }

    /**
     * Adds code and desc in the same way as libError, but logs at a fixed level 2 instead of
     * report's default error level of 1.
     */
    public static void libErrorW(TAG tag, RTCErrorCode errorCode, String keys, Object... values) {
        Pair<String, Object[]> pair = getCommonParams(errorCode, keys, values);
        libError(tag, 2, pair.first, pair.second);
    }

    /**
     * The appended code is not inspected, so this path logs at level 1 through the level-less
     * report.
     */
    public static void libError(TAG tag, RTCErrorCode errorCode, String keys, Object... values) {
        Pair<String, Object[]> pair = getCommonParams(errorCode, keys, values);
        libError(tag, pair.first, pair.second);
    }

    public static void libError(TAG tag, String keys, Object... values) {
        report(PREFIX_LIB, tag, SUFFIX_ERROR, keys, values);
    }

    public static void libError(TAG tag, int level, String keys, Object... values) {
        report(PREFIX_LIB, tag, SUFFIX_ERROR, level, keys, values);
    }

    /**
     * false uses report's default error level of 1. true lets degradeLogLevel choose between 1 and
     * 2.
     */
    public static void libError(TAG tag, boolean checkErrorCodeAndDegradeLevel, String keys, Object... values) {
        if (!checkErrorCodeAndDegradeLevel) {
            libError(tag, keys, values);
        } else {
            report(PREFIX_LIB, tag, SUFFIX_ERROR, degradeLogLevel(values), keys, values);
        }
    }

    public static void libStatus(TAG tag, String keys, Object... values) {
        report(PREFIX_LIB, tag, SUFFIX_STATUS, keys, values);
    }

    public static void report(String prefix, TAG tag, String suffix, String keys, Object... values) {
        // The level comes from the suffix alone: 1 for errors, 3 for task, result, operate and
        // status.
        int level = SUFFIX_ERROR.equals(suffix) ? 1 : 3;
        write(level, prefix + tag.tag + suffix, keys, values);
    }

    public static void report(String prefix, TAG tag, String suffix, int level, String keys, Object... values) {
        write(level, prefix + tag.tag + suffix, keys, values);
    }

    /**
     * This is the single exit to LogSplitUtil, and the level becomes its type argument.
     */
    private static void write(int type, String tag, String keys, Object... values) {
        LogSplitUtil.write(type, tag, keys, values);
    }

    private static Pair<String, Object[]> getCommonParams(RTCErrorCode errorCode, String keys, Object... values) {
        // Null or empty keys become just "code|desc". Otherwise a separator is added only if keys
        // does not already end with "|", so both "uid" and "uid|" become "uid|code|desc".
        if (TextUtils.isEmpty(keys)) {
            keys = "code|desc";
        } else {
            keys += keys.endsWith("|") ? "code|desc" : "|code|desc";
        }
        Object[] objects;
        // Copying into an array two slots longer leaves the caller's array untouched, and null
        // values get a fresh two-slot array. For example, ["u1"] becomes ["u1", code value,
        // reason].
        if (values != null) {
            objects = Arrays.copyOf(values, values.length + 2);
        } else {
            objects = new Object[2];
        }
        objects[objects.length - 2] = errorCode.getValue();
        objects[objects.length - 1] = errorCode.getReason();
        return Pair.create(keys, objects);
    }

    /**
     * 将流信息转为字符串
     */
    public static String streamToString(List<? extends RCRTCStream> streamList) {
        // Each stream's toString is followed by " , ", and the last three characters are then cut
        // off. Streams a and b give "a , b", while a null or empty list gives "". The guard keeps
        // the cut from running on an empty builder.
        if (streamList != null && !streamList.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (RCRTCStream stream : streamList) {
                sb.append(stream.toString());
                sb.append(" , ");
            }
            return sb.toString().substring(0, sb.length() - 3);
        }
        return "";
    }

    /**
     * 将流信息转为字符串
     */
    public static String resourceToString(List<? extends IStreamResource> streamList) {
        // Joins the items in the same way as streamToString, but for IStreamResource items.
        if (streamList != null && !streamList.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (IStreamResource stream : streamList) {
                sb.append(stream.toString());
                sb.append(" , ");
            }
            return sb.toString().substring(0, sb.length() - 3);
        }
        return "";
    }

    public static void reportRemoteUserResource(boolean isPublish, String roomId, String uid, List<RCRTCInputStream> inputStreamList) {
        // isPublish picks the publish or the unpublish status tag. Either way, uid and the joined
        // stream text are logged at level 3.
        if (isPublish) {
            ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSERPUBLISHRESOURCE, "uid|resource", uid,
                streamToString(inputStreamList));
        } else {
            ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSERUNPUBLISHRESOURCE, "uid|resource", uid,
                streamToString(inputStreamList));
        }
    }

}
