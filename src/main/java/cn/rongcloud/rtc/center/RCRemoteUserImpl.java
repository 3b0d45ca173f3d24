/*
 * Holds a remote user's input streams, usually built by parseRemoteUsers from a JSON array of
 * resource entries. Every method here that changes the list first calls checkIsOnEngineThread, and
 * removing or clearing streams also releases them. Lookups work on a copy of the list: getStream
 * finds the first stream by tag and media type, and switchStream uses it to hand the default-tag
 * video stream to the engine for switching between normal and tiny.
 */
package cn.rongcloud.rtc.center;

import android.text.TextUtils;

import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.center.stream.RCInputStreamImpl;
import cn.rongcloud.rtc.center.stream.RCRTCAudioInputStreamImpl;
import cn.rongcloud.rtc.center.stream.RCVideoInputStreamImpl;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.utils.FinLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：远端用户
 */

public class RCRemoteUserImpl extends RCUserImpl implements RCRTCRemoteUser {
    private final static String TAG = "RCRemoteUserImpl";
    /**
     * Input streams in the order they were added. Duplicates are not filtered out.
     */
    private List<RCRTCInputStream> streams = new ArrayList<>();

    public RCRemoteUserImpl(String userId, String userData) {
        super(userId, userData);
    }

    /**
     * An empty or null tag records this user in version2UserIDs with an empty-string value. That
     * map write happens before the engine-thread check. The stream is always appended, and the
     * method always returns true.
     */
    public boolean addStream(RCRTCInputStream inputStream) {
        if (TextUtils.isEmpty(inputStream.getTag())) {
            RTCEngineImpl.getInstance().version2UserIDs.put(getUserId(), "");
            FinLog.d(TAG,"2.0 version's user :: " + getUserId());
        }
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        streams.add(inputStream);
        return true;
    }

    /**
     * Releases and removes only the first stream whose id and media type both match. Each element
     * must be an RCInputStreamImpl for the cast to succeed.
     */
    public void removeStream(String streamId, RCRTCMediaType type) {
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        Iterator<RCRTCInputStream> iterator = streams.iterator();
        while (iterator.hasNext()) {
            RCInputStreamImpl inputStream = (RCInputStreamImpl) iterator.next();
            if (TextUtils.equals(streamId, inputStream.getStreamId())
                    && type == inputStream.getMediaType()) {
                inputStream.release();
                iterator.remove();
                break;
            }
        }
    }

    public void clearStream() {
        // Releases every stream before emptying the list. Clearing happens after the loop to avoid
        // modifying the list while iterating over it.
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        for (RCRTCInputStream stream : streams){
            ((RCInputStreamImpl)stream).release();
        }
        streams.clear();
    }

    /**
     * Relies on equals through List.contains, unlike the local user's id-or-tag match.
     */
    @Override
    public boolean containsStream(RCRTCInputStream stream) {
        return getStreams().contains(stream);
    }

    @Override
    public void switchToNormalStream(IRCRTCResultCallback callBack) {
        switchStream(false, callBack);
    }

    @Override
    public void switchToTinyStream(IRCRTCResultCallback callBack) {
        switchStream(true, callBack);
    }

    /**
     * Targets the video stream with tag "RongCloudRTC". If there is none, getStream returns null
     * and that null is passed on to the engine.
     */
    private void switchStream(boolean toTiny,IRCRTCResultCallback callBack){
        RCRTCInputStream toSwitch =  getStream("RongCloudRTC", RCRTCMediaType.VIDEO);
        RTCEngineImpl.getInstance().switchStream(toTiny,toSwitch,callBack);
    }

    @Override
    public List<RCRTCInputStream> getStreams() {
        return new ArrayList<>(streams);
    }

    /**
     * 根据tag和媒体类型获取一个流
     */
    @Override
    public RCRTCInputStream getStream(String tag,RCRTCMediaType type) {
        List<RCRTCInputStream> inputStreams = getStreams();
        for(RCRTCInputStream inputStream:inputStreams){
            if(TextUtils.equals(inputStream.getTag(),tag)&&
                    inputStream.getMediaType() == type){
                return inputStream;
            }
        }
        return null;
    }

    public void release() {
        RTCEngineImpl.getInstance().checkIsOnEngineThread();
        this.clearStream();
    }

    /**
     * Each entry needs msid, mediaType, uri and state, while tag is optional and defaults to ""
     * (which marks the user as a 2.0 user in addStream). APPLICATION entries are skipped, VIDEO
     * entries become video streams, and every other type becomes an audio stream. A JSONException
     * stops parsing at the failing entry, but the streams added before it are kept and the user is
     * still returned. userData is always null.
     */
    public static RCRemoteUserImpl parseRemoteUsers(String userId, String resourceInfo) {
        RCRemoteUserImpl remoteUser = new RCRemoteUserImpl(userId, null);
        if (!TextUtils.isEmpty(resourceInfo)) {
            try {
                JSONArray resourceInfos = new JSONArray(resourceInfo);
                for (int i = 0; i < resourceInfos.length(); i++) {
                    JSONObject jsonObject = (JSONObject) resourceInfos.get(i);
                    String streamId = jsonObject.getString("msid");
                    int type = jsonObject.getInt("mediaType");
                    String uri = jsonObject.getString("uri");
                    String tag = "";
                    if (jsonObject.has("tag")){
                        tag = jsonObject.getString("tag");
                    }
                    // The state is read before the APPLICATION check, so a skipped entry still
                    // needs a valid state field.
                    RCRTCResourceState state = RCRTCResourceState.valueOf(jsonObject.getInt("state"));
                    RCRTCMediaType mediaType = RCRTCMediaType.getMediaType(type);
                    if (mediaType == RCRTCMediaType.APPLICATION) {
                        continue;
                    }
                    RCInputStreamImpl avInputStream = null;
                    if (mediaType == RCRTCMediaType.VIDEO) {
                        avInputStream =
                                new RCVideoInputStreamImpl(userId, tag, streamId, uri);
                    } else {
                        avInputStream = new RCRTCAudioInputStreamImpl(userId, tag, streamId, uri);
                    }
                    // The state is set before the stream is added, so it is already in place when
                    // the stream joins the list.
                    avInputStream.setResourceState(state);
                    remoteUser.addStream(avInputStream);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return remoteUser;
    }
}
