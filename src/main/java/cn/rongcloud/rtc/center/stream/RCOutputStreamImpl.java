/*
 * Base for outgoing streams: stop clears the URI, updateMediaInfo copies it from server info, and
 * subclasses supply start. parseOutputStreams turns a peer's published-stream JSON array into
 * plain video or audio stream objects carrying the URI and resource state.
 */
package cn.rongcloud.rtc.center.stream;

import android.text.TextUtils;

import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RCOutputStreamImpl extends RCStreamImpl implements RCRTCOutputStream {
    public RCOutputStreamImpl(String tag, RCRTCMediaType mediaType, String msid) {
        super(tag, mediaType, msid);
    }

    public void stop() {
        setUri(null);
    }


    public abstract void start();


    /**
     * 释放输出流资源
     */
    @Override
    public void release() {
        super.release();
    }

    /**
     * 更新流信息
     *
     * @param info 流信息
     */
    public void updateMediaInfo(MediaResourceInfo info) {
        // info must be non-null; its URI replaces the current one, even when that URI is null.
        setUri(info.getUri());
    }

    /**
     * 解析对端发布流信息
     *
     * @param userId 对端用户ID
     * @param data   对端发布流信息（json）
     * @return 对端流信息
     */
    public static List<RCOutputStreamImpl> parseOutputStreams(String userId, String data) {
        List<RCOutputStreamImpl> outputStreams = new ArrayList<>();

        // Null or empty data yields an empty list rather than an exception.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = (JSONObject) array.get(i);

                    // 缺少msid时抛出异常，终止解析
                    object.getString("msid");
                    int mediaType = object.getInt("mediaType");
                    String uri = object.getString("uri");
                    // Entries without a tag fall back to the default tag.
                    String tag = "RongCloudRTC";
                    if (object.has("tag")) {
                        tag = object.getString("tag");
                    }
                    RCRTCResourceState state = RCRTCResourceState.valueOf(object.getInt("state"));
                    RCRTCMediaType type = RCRTCMediaType.getMediaType(mediaType);
                    // Application-type entries carry no media and produce no stream.
                    if (type == RCRTCMediaType.APPLICATION) {
                        continue;
                    }
                    RCOutputStreamImpl outStream;
                    // Every type other than VIDEO and APPLICATION becomes an audio stream.
                    if (type == RCRTCMediaType.VIDEO) {
                        outStream = new RCVideoOutStreamImpl(tag, userId);
                    } else {
                        outStream = new RCAudioOutputStreamImpl(tag, userId);
                    }
                    outStream.setUri(uri);
                    outStream.setResourceState(state);
                    outputStreams.add(outStream);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return outputStreams;

    }


}
