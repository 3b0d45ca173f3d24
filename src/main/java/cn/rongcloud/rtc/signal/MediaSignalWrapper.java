package cn.rongcloud.rtc.signal;

import android.text.TextUtils;

import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.base.DataResult;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RCRTCRoomType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.core.SessionDescription;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.webrtc.IStreamResource;

import io.rong.imlib.RongIMClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The media server client: JSON POSTs to the media server's base URL (set by the app, else the IM
 * VoIP info) plus a path. Room calls carry roomId, userId, sessionId (client session), token,
 * roomType, mediaType and the resource lists; SDPs go as {type, sdp}. The blocking calls run on the
 * publish/subscribe worker; quit, quitLive and setMCUConfig run on their own thread.
 */
public class MediaSignalWrapper {
    private static final String TAG = "MediaSignalWrapper";
    private static final int MAX_STREAM_COUNT = 10;
    private static final int TIMEOUT_MS = 10000;

    private final IMSignalWrapper mIMSignal;
    private final IUpdateUdpObfuscationKeyListener mKeyListener;
    private volatile String mMediaServerUrl;
    private volatile String mRtcToken;

    public MediaSignalWrapper(IMSignalWrapper imSignal, IUpdateUdpObfuscationKeyListener keyListener) {
        mIMSignal = imSignal;
        mKeyListener = keyListener;
    }

    public int getMaxStreamCount() {
        return MAX_STREAM_COUNT;
    }

    public void quitLive(String liveUrl, int roomType, IRCRTCResultCallback callback) {
        new Thread(() -> {
            DataResult<String> res;
            try {
                res = post(baseUrl() + "/exit_live", new JSONObject().put("liveUrl", liveUrl).put("roomType", roomType).toString());
            } catch (JSONException e) {
                res = jsonError(e);
            }
            done(callback, res);
        }, TAG).start();
    }

    /** A signed-out user's token is no longer valid. */
    public void onIMConnectChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus status) {
        if (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.SIGN_OUT) {
            reset();
        }
    }

    public void setMediaServerUrl(String url) {
        mMediaServerUrl = url;
    }

    /** Replies {sdp answer, List<MediaResourceInfo> of the published streams[, live JSON]}. */
    public DataResult<Object[]> sendSDPOffer(String roomId, SessionDescription offer, String clientSessionId,
            List<? extends IStreamResource> pubStreams, List<? extends IStreamResource> subStreams, RCRTCRoomType roomType) {
        try {
            DataResult<String> res = roomPost("/exchange", roomId, roomType, clientSessionId, pubStreams, subStreams, offer);
            if (res.isFailed()) {
                return DataResult.convert(res);
            }
            JSONObject reply = new JSONObject(res.getData());
            JSONArray array = reply.getJSONArray("publishList");
            List<MediaResourceInfo> infos = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                infos.add(new MediaResourceInfo(array.getJSONObject(i), mIMSignal.getUserId()));
            }
            JSONObject live = reply.optJSONObject("live");
            SessionDescription answer = sdp(reply);
            return DataResult.create(live == null ? new Object[]{answer, infos} : new Object[]{answer, infos, live}).getResult();
        } catch (JSONException e) {
            return jsonError(e);
        }
    }

    /** Replies the server's offer carrying the subscribed streams. */
    public DataResult<SessionDescription> subscribeSDP(String roomId, RCRTCRoomType roomType, String clientSessionId,
            List<? extends IStreamResource> subStreams, List<? extends IStreamResource> pubStreams) {
        try {
            DataResult<String> res = roomPost("/subscribe", roomId, roomType, clientSessionId, pubStreams, subStreams, null);
            return res.isFailed() ? DataResult.convert(res) : DataResult.create(sdp(new JSONObject(res.getData()))).getResult();
        } catch (JSONException e) {
            return jsonError(e);
        }
    }

    public DataResult<SessionDescription> subscribeLive(SessionDescription offer, String liveUrl, RCRTCAVStreamType streamType) {
        try {
            DataResult<String> res = post(baseUrl() + "/live", new JSONObject().put("liveUrl", liveUrl)
                    .put("mediaType", streamType.getMediaType()).put("sdp", new JSONObject(offer.toJsonString())).toString());
            return res.isFailed() ? DataResult.convert(res) : DataResult.create(sdp(new JSONObject(res.getData()))).getResult();
        } catch (JSONException e) {
            return jsonError(e);
        }
    }

    public DataResult onResolutionChanged(String roomId, RCRTCRoomType roomType, String clientSessionId,
            List<? extends IStreamResource> pubStreams) {
        return roomPost("/resolution", roomId, roomType, clientSessionId, pubStreams, null, null);
    }

    public void quit(String roomId, RCRTCRoomType roomType, String clientSessionId, IRCRTCResultCallback callback) {
        new Thread(() -> done(callback, roomPost("/exit", roomId, roomType, clientSessionId, null, null, null)), TAG).start();
    }

    /** POSTs the mix/CDN JSON to the live room's config URL; the reply text goes to the callback. */
    public void setMCUConfig(String configUrl, String roomId, String sessionId, String configJson,
            IRCRTCResultDataCallback<String> callback) {
        new Thread(() -> {
            DataResult<String> res = post(configUrl, configJson);
            if (res.isFailed()) {
                callback.onFailed(res.getErrorCode());
            } else {
                callback.onSuccess(res.getData());
            }
        }, TAG).start();
    }

    public void setRtcToken(String rtcToken) {
        mRtcToken = rtcToken;
    }

    public void reset() {
        mRtcToken = null;
    }

    private DataResult<String> roomPost(String path, String roomId, RCRTCRoomType roomType, String clientSessionId,
            List<? extends IStreamResource> pubStreams, List<? extends IStreamResource> subStreams,
            SessionDescription offer) {
        String token = mRtcToken;
        if (TextUtils.isEmpty(token)) {
            FinLog.e(TAG, path + ": no rtc token");
            return DataResult.create(RTCErrorCode.RongRTCCodeRTCTokenIsNull).getResult();
        }
        try {
            JSONObject body = new JSONObject().put("roomId", roomId).put("userId", mIMSignal.getUserId())
                    .put("sessionId", clientSessionId).put("token", token)
                    .put("roomType", roomType.getRoomType()).put("mediaType", roomType.getMediaType())
                    .put("publishList", resources(pubStreams)).put("subscribeList", resources(subStreams));
            if (offer != null) {
                body.put("sdp", new JSONObject(offer.toJsonString()));
            }
            return post(baseUrl() + path, body.toString());
        } catch (JSONException e) {
            return jsonError(e);
        }
    }

    private String baseUrl() {
        return TextUtils.isEmpty(mMediaServerUrl) ? mIMSignal.getVoIPInfo() : mMediaServerUrl;
    }

    private static void done(IRCRTCResultCallback callback, DataResult res) {
        if (callback == null) {
            return;
        }
        if (res.isFailed()) {
            callback.onFailed(res.getErrorCode());
        } else {
            callback.onSuccess();
        }
    }

    /** The one HTTP POST: timeouts give RongRTCCodeHttpTimeoutError, other failures RongRTCCodeHttpResponseError. */
    private DataResult<String> post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                FinLog.e(TAG, url + " answered " + code);
                return DataResult.create(RTCErrorCode.RongRTCCodeHttpResponseError).getResult();
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    text.write(buf, 0, n);
                }
            }
            return DataResult.create(text.toString("UTF-8")).getResult();
        } catch (SocketTimeoutException e) {
            FinLog.e(TAG, url + " timed out");
            return DataResult.create(RTCErrorCode.RongRTCCodeHttpTimeoutError).getResult();
        } catch (IOException e) {
            FinLog.e(TAG, url + " failed: " + e);
            return DataResult.create(RTCErrorCode.RongRTCCodeHttpResponseError).getResult();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static JSONArray resources(List<? extends IStreamResource> streams) {
        JSONArray array = new JSONArray();
        if (streams != null) {
            for (IStreamResource stream : streams) {
                array.put(new MediaResourceInfo(stream).getJsonObject());
            }
        }
        return array;
    }

    private SessionDescription sdp(JSONObject reply) throws JSONException {
        String key = reply.optString("obfuscationKey");
        if (!key.isEmpty()) {
            mKeyListener.onUpdate(key);
        }
        JSONObject sdp = reply.getJSONObject("sdp");
        return new SessionDescription(SessionDescription.Type.valueOf(sdp.getString("type").toUpperCase(Locale.ROOT)),
                sdp.getString("sdp"));
    }

    private static DataResult jsonError(JSONException e) {
        FinLog.e(TAG, "bad JSON: " + e.getMessage());
        return DataResult.create(RTCErrorCode.JsonParseError).getResult();
    }
}
