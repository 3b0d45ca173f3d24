/*
 * Turns publish and subscribe events into statistics reports for the current room. Each event
 * first sends an "R2" line at once through setRTCUserState. It then posts a list of forms or track
 * ids to a StatHandler running on a background HandlerThread. sendMsg creates that handler lazily
 * on the first message after a non-empty room id is set; messages sent before then are logged and
 * dropped. release posts a release message, quits the looper and clears the room id and connection
 * holder, so the next room gets a new handler.
 */
package cn.rongcloud.rtc.stat;

import android.os.Build;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.core.MediaStream;
import cn.rongcloud.rtc.core.MediaStreamTrack;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.utils.BuildVersion;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.webrtc.IStreamResource;
import cn.rongcloud.rtc.webrtc.RTCConnectionHolder;

import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public enum RongRtcStatMagr {
    @Deprecated instance;
    public static final int WHAT_ADD_PUBLISH = 1;
    public static final int WHAT_REMOVE_PUBLISH = 2;
    public static final int WHAT_ADD_RECEIVE = 3;
    public static final int WHAT_REMOVE_RECEIVE = 4;
    public static final int WHAT_RELEASE = 5;
    /**
     * Created lazily in sendMsg and set to null again in release.
     */
    private StatHandler mHandler;
    private static final String TAG = "RongRtcStatMagr";
    private String mRoomId;
    /**
     * Kept here so a handler created later in sendMsg still receives the holder set before it
     * existed.
     */
    private RTCConnectionHolder mConnectionHolder;

    /**
     * 发布媒体流
     *
     * @param forms 集合
     */
    public void addPublish(List<RongRtcStatForm> forms) {
        sendMsg(WHAT_ADD_PUBLISH, forms);
    }

    /**
     * 取消发布媒体流
     *
     * @param removeForms 对应{@link this#addPublish(List)} 收到的 RongRtcStatForm 中 @trackId
     */
    public void removePublish(List<String> removeForms) {
        sendMsg(WHAT_REMOVE_PUBLISH, removeForms);
    }

    /**
     * 订阅媒体流
     *
     * @param forms 集合
     */
    public void addReceive(List<RongRtcStatForm> forms) {
        sendMsg(WHAT_ADD_RECEIVE, forms);
    }

    /**
     * 取消订阅媒体流
     *
     * @param removeForms 对应 {@link this#addReceive(List)} 收到的 RongRtcStatForm 中 @trackId
     */
    public void removeReceive(List<String> removeForms) {
        sendMsg(WHAT_REMOVE_RECEIVE, removeForms);
    }

    public String getRoomId() {
        return mRoomId;
    }

    public void setRoomId(String roomId) {
        this.mRoomId = roomId;
        // The R1 line goes out only for a non-empty id, so clearing the room sends nothing.
        if (!TextUtils.isEmpty(roomId)) {
            reportR1();
        }
    }

    public void setRTCConnectionHolder(RTCConnectionHolder connectionHolder) {
        this.mConnectionHolder = connectionHolder;
        if (mHandler != null) {
            mHandler.setRTCConnectionHolder(connectionHolder);
        }
    }

    public void release() {
        if (this.mHandler != null) {
            this.mHandler.sendEmptyMessage(WHAT_RELEASE);
            // quitSafely still delivers messages already due, including the WHAT_RELEASE just
            // queued. Delayed posts such as the periodic stats poll are dropped.
            this.mHandler.getLooper().quitSafely();
        }
        this.mHandler = null;
        this.mRoomId = null;
        mConnectionHolder = null;
    }

    private void sendMsg(int what, Object data) {
        if (TextUtils.isEmpty(mRoomId)) {
            FinLog.e(TAG, "sendMsg RoomId is Null, what=" + what);
            return;
        }
        if (mHandler == null) {
            HandlerThread thread = new HandlerThread(TAG);
            thread.start();
            // The handler keeps the room id it was built with; a later setRoomId does not reach it
            // until release discards this handler.
            mHandler = new StatHandler(thread.getLooper(), mRoomId);
            if (mConnectionHolder != null) {
                mHandler.setRTCConnectionHolder(mConnectionHolder);
            }

        }
        Message msg = mHandler.obtainMessage(what, data);
        msg.sendToTarget();
    }

    public void reportR1() {
        // The R1 row has these tab-separated fields: tag, SDK version, a fixed version string,
        // platform, brand plus model, OS release, two -1 placeholders, and client id.
        StringBuilder val = new StringBuilder();
        val.append("R1").append("\t");
        val.append(BuildVersion.SDK_VERSION).append("\t");
        val.append("4.0.3.3").append("\t");
        val.append("Android").append("\t");
        val.append(Build.BRAND).append(Build.MODEL).append("\t");
        val.append(Build.VERSION.RELEASE).append("\t");
        val.append(-1).append("\t");
        val.append(-1).append("\t");
        val.append(RTCEngineImpl.getInstance().getClientId());
        setRTCUserState(val.toString());
    }

    /**
     * 订阅返回
     *
     * @param streams
     */
    public void reportSubscribe(Map<MediaStream, MediaStreamTrack> streams) {
        if (streams == null || streams.isEmpty()) {
            return;
        }
        ArrayList<String> subscribes = new ArrayList<>(streams.size());
        RCRTCMediaType mediaType;
        Set<MediaStream> keySet = streams.keySet();
        ArrayList<RongRtcStatForm> rongRtcStatForms = new ArrayList<>();
        for (MediaStream stream : keySet) {
            MediaStreamTrack track = streams.get(stream);
            // A track whose kind matches the VIDEO description, ignoring case, counts as video;
            // every other kind counts as audio.
            mediaType = RCRTCMediaType.VIDEO.getDescription().equalsIgnoreCase(track.kind())
                ? RCRTCMediaType.VIDEO : RCRTCMediaType.AUDIO;
            // The WebRTC track id becomes realTrackId, so the receive map keys on it, while
            // trackId becomes streamId_type.
            RongRtcStatForm rongRtcStatForm = new RongRtcStatForm(track.id(), stream.getId(), mediaType);
            rongRtcStatForms.add(rongRtcStatForm);
            subscribes.add(rongRtcStatForm.trackId);
        }
        // The subscribe begin line is sent before the forms are queued to the handler.
        onReportR2(true, true, subscribes);
        addReceive(rongRtcStatForms);
    }

    /**
     * 取消订阅的时候， 统计已取消订阅的流
     *
     * @param un_subscribes 已取消订阅的流
     */
    public void reportUnSubscribe(List<? extends IStreamResource> un_subscribes) {
        // Sends a subscribe/end line with ids in streamId_type form. These match the forms'
        // trackId rather than their realTrackId key, so StatHandler.onRemove finds them by
        // scanning the form values.
        List<String> unsubscribe = parseRongRTCStream(true, false, un_subscribes);
        if (unsubscribe != null) {
            removeReceive(unsubscribe);
        }
    }

    /**
     * 发布
     *
     * @param isSuccess true 为开始发布, false 为结束发布
     * @param streams 发布的流
     */
    public void reportPublish(boolean isSuccess, List<? extends IStreamResource> streams) {
        // A null or empty list makes parseRongRTCStream return null, which skips both the add and
        // the remove.
        List<String> publish = parseRongRTCStream(false, isSuccess, streams);
        if (publish != null) {
            if (isSuccess) {
                ArrayList<RongRtcStatForm> formList = new ArrayList<>();
                for (IStreamResource stream : streams) {
                    // The two-argument constructor is used, so realTrackId equals trackId and
                    // removal by these ids hits the map key directly.
                    RongRtcStatForm form = new RongRtcStatForm(stream.getStreamId(),
                        stream.getMediaType());
                    formList.add(form);
                }
                addPublish(formList);
            } else {
                removePublish(publish);
            }
        }
    }



    private List<String> parseRongRTCStream(boolean isSubscribe,
                                            boolean isBegin, List<? extends IStreamResource> streams) {
        if (streams == null || streams.isEmpty()) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (IStreamResource stream : streams) {
            // Built the same way as RongRtcStatForm.trackId, so the ids match forms created from
            // the same stream.
            String uid = stream.getStreamId() + "_" + stream.getMediaType().getDescription();
            list.add(uid);
        }
        onReportR2(isSubscribe, isBegin, list);
        return list;
    }

    private void onReportR2(boolean isSubscribe, boolean isBegin, List<String> trackId) {
        if (trackId == null || trackId.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(mRoomId)) {
            FinLog.e(TAG, "reportR2 RoomId is Null");
            return;
        }

        StringBuilder val = new StringBuilder();
        val.append("R2").append("\t");
        val.append(isSubscribe ? "subscribe" : "publish").append("\t");
        // The header ends with \r, and every id is followed by a tab, including the last one. For
        // example, publish begin of [a_x, b_y] gives "R2\tpublish\tbegin\ra_x\tb_y\t".
        val.append(isBegin ? "begin" : "end").append("\r");
        for (String s : trackId) {
            val.append(s).append("\t");
        }
        setRTCUserState(val.toString());
    }

    private void setRTCUserState(String val) {
        // A failure is only logged; nothing is retried and no error reaches the caller.
        IMLibRTCClient.getInstance().setRTCUserState(mRoomId, val,
                new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        FinLog.e(TAG, "setRTCUserState Failed: " + errorCode.getValue());
                    }
                });
    }
}
