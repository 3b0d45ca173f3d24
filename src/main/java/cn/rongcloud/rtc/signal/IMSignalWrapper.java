/*
 * Adapts IMLibRTCClient and RongIMClient calls to the RTC layer's callback and result types. Most
 * methods are asynchronous: they forward their arguments, wrap the caller's callback, translate
 * RongIMClient.ErrorCode into RTCErrorCode by numeric value, and tolerate a null callback.
 * syncGetRTCToken instead blocks the calling thread with LockSupport until the token callback
 * runs, and rtcSetUserResource returns what its SyncIMOperationCallback reports. Attribute writes
 * and deletes first turn an optional MessageContent into an object name and encoded body with
 * parseMessageContent. The token fetch and room join report their start and outcome through
 * ReportUtil.
 */
package cn.rongcloud.rtc.signal;

import android.util.Pair;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.base.DataResult;
import cn.rongcloud.rtc.base.RCAttributeType;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCUtils;

import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.RTCStatusDate;
import io.rong.imlib.model.RTCUser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import org.json.JSONArray;

/**
 * IMSignalWrapper
 * 主要包装了 IMLibRTCClient 一些调用接口
 */
public class IMSignalWrapper {
    private static final String TAG = "IMSignalWrapper";

    /**
     * 同步获取RTC Token
     *
     * @param roomId   房间Id
     * @param roomType 房间类型
     * @return Result String 返回获取到的token
     */
    public DataResult<String> syncGetRTCToken(String roomId, int roomType, int mediaType) {
        // Reports the task and its arguments before the request; each callback reports its own
        // outcome.
        ReportUtil.libTask(ReportUtil.TAG.GETRTCTOKEN, "roomId|roomType|mediaType", roomId, roomType, mediaType);
        DataResult.DataResultInternal<String> res = DataResult.create();
        // done tells a real wake-up from a spurious return of park, and the current thread is
        // captured because the callbacks may run on another thread and must unpark this one.
        AtomicBoolean done = new AtomicBoolean();
        Thread thread = Thread.currentThread();
        IMLibRTCClient.getInstance().getRTCToken(roomId, roomType, mediaType, new RongIMClient.ResultCallback<String>() {
            @Override
            public void onSuccess(String token) {
                ReportUtil.libRes(ReportUtil.TAG.GETRTCTOKEN, "code|token", ReportUtil.CODE_SUCCESS, token);
                // The token is stored before done.set(true); the waiting thread reads done after
                // park, and this atomic write-then-read ordering ensures it also sees the stored
                // token or error code.
                res.data = token;
                done.set(true);
                LockSupport.unpark(thread);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // The error code is mapped to RTCErrorCode by its numeric value, leaving data
                // null.
                res.errorCode = RTCErrorCode.valueOf(errorCode.getValue());
                ReportUtil.libError(ReportUtil.TAG.GETRTCTOKEN, "code|desc", errorCode.getValue(), errorCode.getMessage());
                done.set(true);
                LockSupport.unpark(thread);
            }
        });
        // Blocks the calling thread until a callback has run. If the callback already ran, the
        // saved permit makes park return at once; park may also return early, so it loops. The
        // caller must not be the thread that delivers these callbacks, or it waits forever.
        do {
            LockSupport.park();
        } while (!done.get());
        // Returns res.getResult(), built from whichever of data or errorCode the callback filled.
        return res.getResult();
    }


    /**
     * im 底层保存自定义userData
     *
     * @param roomId   房间Id
     * @param type     1 :保存的userId是当前用户Id,> 1 其他用户.
     * @param key      自定义数据key
     * @param value    自定义数据值
     * @param content  消息内容
     * @param callback 成功和失败回调
     */
    public void rtcPutInnerData(final String roomId, final int type, String key,
                                String value, MessageContent content,
                                final IRCRTCResultCallback callback) {
        // A null content yields two empty strings, so the client always receives a non-null object
        // name and body.
        Pair<String, String> res = parseMessageContent(content);
        // Success and failure are only forwarded to the caller; nothing is reported or logged
        // here.
        IMLibRTCClient.getInstance().rtcPutInnerDatum(roomId, type, key, value, res.first, res.second, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }

    /**
     * get voip info
     */
    public String getVoIPInfo() {
        return IMLibRTCClient.getInstance().getVoIPInfo();
    }

    /**
     * 加入RTC房间，会话状态监听
     *
     * @param roomId   房间id
     * @param roomType 房间类型
     */
    public void joinRoom(final String roomId, final RCRTCRoomType roomType,
                         final boolean isReJoin,
                         final IRongCallback.IRTCJoinRoomCallbackEx<String[]> callBack) {
        // Reports the join start with the current user id and the room's type and media type;
        // success is later reported with code 0, and failure with the error value and message.
        ReportUtil.libTask(ReportUtil.TAG.JOINRTCROOMANDGETDATA,
                "roomId|uid|roomType|liveType",
                roomId, RongIMClient.getInstance().getCurrentUserId(),
                roomType.getRoomType(), roomType.getMediaType());
        // The wrapping callback reports first, then hands the user list and extra parameters to
        // the caller unchanged.
        IMLibRTCClient.getInstance().joinRTCRoomAndGetData(roomId, roomType.getRoomType(),
                roomType.getMediaType(),
                new IRongCallback.IRTCJoinRoomCallbackEx<String[]>() {
                    @Override
                    public void onSuccess(List<RTCUser> list, String[] exParams) {
                        ReportUtil.libRes(ReportUtil.TAG.JOINRTCROOMANDGETDATA,
                                "roomId|code",
                                roomId, 0);
                        if (callBack != null) {
                            callBack.onSuccess(list, exParams);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                        ReportUtil.libError(ReportUtil.TAG.JOINRTCROOMANDGETDATA,
                                "roomId|code|desc",
                                new Object[]{roomId, errorCode.getValue(), errorCode.getMessage()});
                        if (callBack != null) {
                            callBack.onError(errorCode);
                        }
                    }
                });
    }

    /**
     * get RTC config
     *
     * @param device         device name
     * @param osVersion      os version
     * @param timestamp      time stamp
     * @param sdkVersionName sdk version
     * @param callback       callback
     */
    public void getRTCConfig(String device, String osVersion, long timestamp,
                             String sdkVersionName,
                             final IRCRTCResultDataCallback<String> callback) {
        // Only the config string reaches the caller; the updateTime from the client callback is
        // dropped.
        IMLibRTCClient.getInstance().getRTCConfig(device, osVersion, timestamp, sdkVersionName,
                new IRongCallback.IRTCConfigCallback() {
                    @Override
                    public void onSuccess(String config, long updateTime) {
                        if (callback != null) {
                            callback.onSuccess(config);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (callback != null) {
                            callback.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
                        }
                    }
                });
    }

    public String getUserId() {
        // Reads the id from RongIMClient on each call rather than keeping a copy.
        return RongIMClient.getInstance().getCurrentUserId();
    }

    /**
     * 设置用户发布信息内容
     *
     * @param roomId      room Id
     * @param kv          kvList
     * @param objectName  object name
     * @param content     content
     * @param syncRequest sync request
     * @param callback    callback
     */
    public DataResult rtcSetUserResource(String roomId, RTCStatusDate[] kv, String objectName, RTCStatusDate[] content, boolean syncRequest, final IRCRTCResultCallback callback) {
        // One SyncIMOperationCallback receives the syncRequest flag and the caller's callback,
        // serves as the client callback, and supplies the returned DataResult after the client
        // call has been issued.
        SyncIMOperationCallback result = new SyncIMOperationCallback(syncRequest, callback);
        IMLibRTCClient.getInstance().rtcSetUserResource(roomId, kv, objectName, content, result);
        return result.getResult();
    }


    /**
     * leave room with room Id
     *
     * @param roomId   roomId
     * @param callBack callBack
     */
    public void leaveRoom(String roomId, final IRCRTCResultCallback callBack) {
        // Both outcomes are logged under TAG before the caller's callback runs.
        IMLibRTCClient.getInstance().exitRTCRoom(roomId,
                new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        FinLog.d(TAG, "exitRTCRoom success ");
                        if (callBack != null) {
                            callBack.onSuccess();
                        }

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        FinLog.e(TAG, "exitRTCRoom error = " + errorCode);
                        if (callBack != null) {
                            callBack.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
                        }
                    }
                });
    }

    /**
     * ping pong
     *
     * @param roomId   roomId
     * @param callback callback
     */
    public void sendRTCPing(String roomId, final RongIMClient.OperationCallback callback) {
        // Unlike the other methods, the caller's callback goes straight to the client, with no
        // null check and no error-code translation.
        IMLibRTCClient.getInstance().sendRTCPing(roomId, callback);
    }

    /**
     * 设置房间属性
     *
     * @param roomId         房间Id
     * @param type           类型 1,2,3 1 :保存的userId是当前用户Id,> 1 其他用户
     * @param key            多个key和value
     * @param value          多个key和value
     * @param messageContent messageContent
     * @param callback       callback
     */
    public void setAttributeValue(final String roomId, RCAttributeType type,
                                  String key, String value,
                                  MessageContent messageContent, final IRCRTCResultCallback callback) {
        // Encodes the optional message content the same way as rtcPutInnerData; the attribute type
        // is sent as its numeric value.
        Pair<String, String> contentPair = parseMessageContent(messageContent);
        IMLibRTCClient.getInstance().rtcPutOuterDatum(roomId, type.getValue(), key, value, contentPair.first, contentPair.second, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });
    }

    /**
     * Takes the object name from the MessageTag annotation on the content's runtime class and the
     * body from encode(), decoded with the platform default charset. A non-null content must come
     * from a class that carries MessageTag, because the annotation's value is read directly.
     */
    private Pair<String, String> parseMessageContent(MessageContent messageContent) {
        String objName = "";
        String content = "";
        if (messageContent != null) {
            MessageTag messageTag = messageContent.getClass().getAnnotation(MessageTag.class);
            objName = messageTag.value();
            content = new String(messageContent.encode());
        }
        return Pair.create(objName, content);
    }

    /**
     * delete attributes  ( 该接口 一次调用 只能删除一种属性  即 type 和 attributeKeys 都是单独使用。 例如删除用户属性，即type填写 2个，且知道 attributeKeys)
     *
     * @param roomId         房间Id
     * @param type           类型 1,2,3 1 :保存的userId是当前用户Id,> 1 其他用户
     * @param attributeKeys  指定删除的属性key值
     * @param messageContent messageContent
     * @param callback       callback
     */
    public void deleteAttributes(String roomId, RCAttributeType type,
                                 List<String> attributeKeys, MessageContent messageContent,
                                 final IRCRTCResultCallback callback) {
        Pair<String, String> contentPair = parseMessageContent(messageContent);
        // A null key list is sent as a null array; otherwise the list is copied, in order, into an
        // array of exactly its size.
        String[] keys = null;
        if (attributeKeys != null) {
            keys = new String[attributeKeys.size()];
            attributeKeys.toArray(keys);
        }
        IMLibRTCClient.getInstance().rtcDeleteOuterData(roomId, type
                .getValue(), keys, contentPair.first, contentPair.second, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
                }
            }
        });

    }

    /**
     * 获取租房内类型为type的多个属性值
     *
     * @param roomid   房间Id
     * @param type     类型 1, 2, 3. 1 :userId是用户Id > 1 其他用户
     * @param keys     需要查询的key
     * @param callback 回调
     */
    public void getAttributes(String roomid, RCAttributeType type, List<String> keys, final IRCRTCResultDataCallback<Map<String, String>> callback) {
        // Keys are converted as in deleteAttributes, and the resulting map is passed to the caller
        // as the client returns it.
        String[] attrKeys = null;
        if (keys != null) {
            attrKeys = new String[keys.size()];
            keys.toArray(attrKeys);
        }

        IMLibRTCClient.getInstance().rtcGetOuterData(roomid, type.getValue(),
                attrKeys, new IRongCallback.IRtcIODataCallback() {
                    @Override
                    public void onSuccess(Map<String, String> map) {
                        if (callback != null) {
                            callback.onSuccess(map);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (callback != null) {
                            callback.onFailed(RTCErrorCode.valueOf(errorCode.getValue()));
                        }
                    }
                });
    }


    /**
     * 将属性和值转成json字符串
     *
     * @param keys key List
     * @return 属性 key List Json string
     */
    private String attributeListToString(List<String> keys) {
        // Returns an empty string when RongRTCUtils.isEmpty reports no keys; otherwise the keys as
        // JSON array text, so a list of a and b becomes ["a","b"].
        String keysStr = "";
        if (!RongRTCUtils.isEmpty(keys)) {
            JSONArray arr = new JSONArray();
            for (String key : keys) {
                arr.put(key);
            }
            keysStr = arr.toString();
        }
        return keysStr;
    }

    /**
     * send im signal
     *
     * @param targetId       targetId
     * @param messageContent content
     * @param callback       callback
     */
    public void sendIMSignal(String targetId, MessageContent messageContent, IRongCallback.ISendMessageCallback callback) {
        // Sends the content as an RTC_ROOM conversation message to targetId, with empty strings
        // for the two text arguments, and the caller's callback receives the send events.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.RTC_ROOM, targetId, messageContent, "", "", callback);
    }
}
