/*
 * Holds the room, live URL, user and mix-config endpoint of a live session, and keeps a list of
 * CDN push URLs that is synced to the server. Adding or removing a URL changes the local list
 * first. It then rebuilds a mix config that holds every current URL as a CDN push entry, turns it
 * into JSON with Gson and sends it through onRequestMCUConfig. If that request fails, the local
 * change is undone. setMixConfig sends a config supplied by the caller through the same request
 * path and leaves the list alone. Parcel support writes the four strings and then the list, and
 * reads them back in that same order.
 */
package cn.rongcloud.rtc.center.stream;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.rongcloud.rtc.api.RCRTCMixConfig;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.stream.RCRTCLiveInfo;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.utils.ReportUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class RCRTCLiveInfoImpl implements RCRTCLiveInfo, Parcelable {
    private static final String TAG = "RongRTCLiveInfo";

    /**
     * An add is refused once the list already holds this many URLs; removals are not limited.
     */
    private static final int CDN_PUSHURL_LIMIT = 5;

    private final String roomId;
    private final String liveUrl;
    private final String userId;
    private final String configUrl;
    /**
     * A copy-on-write list, so snapshot copies and the loop that builds the config can read it
     * while callbacks add or remove entries.
     */
    private CopyOnWriteArrayList<String> mPubStreamUrls;

    public RCRTCLiveInfoImpl(String roomId, String liveUrl, String userId, String configUrl) {
        this.roomId = roomId;
        this.liveUrl = liveUrl;
        this.userId = userId;
        this.configUrl = configUrl;
        mPubStreamUrls = new CopyOnWriteArrayList<>();
    }

    @Override
    public String getRoomId() {
        return roomId;
    }

    @Override
    public String getLiveUrl() {
        return liveUrl;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    //获取混流配置url
    protected String getConfigUrl() {
        if (!TextUtils.isEmpty(configUrl) && !configUrl.startsWith("http")) {
            return "http://" + configUrl;
        }
        return configUrl;
    }

    @Override
    public void addPublishStreamUrl(final String url,
                                    final IRCRTCResultDataCallback<String[]> callBack) {
        onSetPubStreamUrl(url, true, callBack);
    }

    @Override
    public void removePublishStreamUrl(final String url,
                                       final IRCRTCResultDataCallback<String[]> callBack) {
        onSetPubStreamUrl(url, false, callBack);
    }

    private void onSetPubStreamUrl(final String url, final boolean isAdd,
                                   final IRCRTCResultDataCallback<String[]> callBack) {
        // Picks the report tag, so every log line of this call is filed under add or remove.
        final ReportUtil.TAG tag = isAdd ?
                ReportUtil.TAG.ADDPUBLISHSTREAMURL :
                ReportUtil.TAG.REMOVEPUBLISHSTREAMURL;
        // An empty or null URL fails with a parameter error before any report or change. The
        // callback still gets a copy of the current list.
        if (TextUtils.isEmpty(url)) {
            ReportUtil.appError(tag, 2, "code|desc",
                    new Object[]{RTCErrorCode.RongRTCCodeParameterError.getValue(),
                            "PubStreamUrl is Null"});
            if (callBack != null) {
                callBack.onFailed(copyPublishStreamUrlArray(),
                        RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        ReportUtil.appTask(tag, "url", url);
        if (isAdd) {
            // The limit is checked only for adds. Adding a URL to a full list fails with the
            // CDN-limit error and the list stays unchanged.
            if (mPubStreamUrls.size() >= CDN_PUSHURL_LIMIT) {
                ReportUtil.appError(tag, RTCErrorCode.RongRTCCodeCDNCountReachToLimit);
                if (callBack != null) {
                    callBack.onFailed(copyPublishStreamUrlArray(),
                            RTCErrorCode.RongRTCCodeCDNCountReachToLimit);
                }
                return;
            }
            // The URL is added before the request, so the config sent below already holds it. No
            // contains check is made, so the same URL can be added twice.
            mPubStreamUrls.add(url);
        } else {
            // Removing a URL that is not in the list counts as success right away and sends no
            // request.
            if (!mPubStreamUrls.contains(url)) {
                ReportUtil.appRes(tag, "code|desc", ReportUtil.CODE_SUCCESS, "removePublishStreamUrl Success");
                if (callBack != null) {
                    callBack.onSuccess(copyPublishStreamUrlArray());
                }
                return;
            }
            // remove(Object) drops only the first matching entry when the URL was added more than
            // once.
            mPubStreamUrls.remove(url);
        }
        // 构造cdn混流配置参数
        ArrayList<RCRTCMixConfig.MediaConfig.CDNPushUrl> cdnPushUrls = new ArrayList<>(
                mPubStreamUrls.size());
        // The config is built from the whole list after the change, so the server always gets the
        // full set and not a delta. Removing the last URL sends a config with no push URLs.
        for (String pUrl : mPubStreamUrls) {
            cdnPushUrls.add(new RCRTCMixConfig.MediaConfig.CDNPushUrl(pUrl));
        }
        RCRTCMixConfig config = new RCRTCMixConfig(cdnPushUrls);
        final String configJson = new Gson().toJson(config);

        // 请求cdn混流配置
        ReportUtil.appStatus(tag, "cdnConfig", configJson);
        onRequestMCUConfig(tag, configJson, new IRCRTCResultDataCallback() {
            @Override
            public void onSuccess(Object data) {
                ReportUtil.appRes(tag, "code|desc", ReportUtil.CODE_SUCCESS, tag.getTag() + " Success");
                if (callBack != null) {
                    callBack.onSuccess(copyPublishStreamUrlArray());
                }
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                // 设置cdn失败, 回滚变更
                if (isAdd) {
                    // Rolls back so the list matches what the server last accepted. A rolled-back
                    // removal appends the URL at the end, so its place in the list can change.
                    mPubStreamUrls.remove(url);
                } else {
                    mPubStreamUrls.add(url);
                }
                ReportUtil.appError(tag, errorCode);
                if (callBack != null) {
                    callBack.onFailed(copyPublishStreamUrlArray(), errorCode);
                }
            }
        });
    }

    /**
     * Returns an array the caller can keep: later changes to the list don't show in it. This
     * snapshot is what every callback in this class receives.
     */
    public String[] copyPublishStreamUrlArray() {
        String[] urls = new String[mPubStreamUrls.size()];
        return mPubStreamUrls.toArray(urls);
    }

    @Override
    public void setMixConfig(RCRTCMixConfig mixConfig,
                             final IRCRTCResultCallback callBack) {
        // Only mixConfig is checked here. A null config fails with a parameter error and sends
        // nothing.
        if (mixConfig == null) {
            ReportUtil.appError(ReportUtil.TAG.SETMIXCONFIG, 2, "code|desc",
                    new Object[]{RTCErrorCode.RongRTCCodeParameterError.getValue(),
                            "mixConfig or rtcRoom or rtcRoom.getSessionId() is Null"});
            if (callBack != null) {
                callBack.onFailed(
                        RTCErrorCode.RongRTCCodeParameterError);
            }
            return;
        }
        String configJson = new Gson().toJson(mixConfig);
        ReportUtil.appTask(ReportUtil.TAG.SETMIXCONFIG, "roomId|configUrl|config",
                roomId, configUrl,
                configJson);

        // No local state changes here, so a failure has nothing to roll back and is only passed
        // on.
        onRequestMCUConfig(ReportUtil.TAG.SETMIXCONFIG, configJson,
                new IRCRTCResultDataCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        if (callBack != null) {
                            callBack.onSuccess();
                        }
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        if (callBack != null) {
                            callBack.onFailed(errorCode);
                        }
                    }
                });
    }

    // 混流请求
    private void onRequestMCUConfig(final ReportUtil.TAG tag, String configJson,
                                    final IRCRTCResultDataCallback callBack) {
        // Shared request path: sends the JSON to the scheme-fixed config URL through the engine,
        // logs the result under the given tag, then forwards the engine's string result or error
        // code to callBack.
        RTCEngineImpl.getInstance().sendMessage(5020,
                getConfigUrl(), configJson,
                new IRCRTCResultDataCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        ReportUtil.appRes(tag, roomId);
                        if (callBack != null) {
                            callBack.onSuccess(data);
                        }
                    }

                    @Override
                    public void onFailed(RTCErrorCode errorCode) {
                        ReportUtil.appError(tag, "code|desc",
                                new Object[]{errorCode.getValue(), errorCode.getReason()});
                        if (callBack != null) {
                            callBack.onFailed(errorCode);
                        }
                    }
                });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.roomId);
        dest.writeString(this.liveUrl);
        dest.writeString(this.userId);
        dest.writeString(this.configUrl);
        // The field order here must match the Parcel constructor, which reads the fields back one
        // by one in this order.
        dest.writeStringList(this.mPubStreamUrls);
    }

    protected RCRTCLiveInfoImpl(Parcel in) {
        this.roomId = in.readString();
        this.liveUrl = in.readString();
        this.userId = in.readString();
        this.configUrl = in.readString();
        // readStringList fills an existing list, so the list has to be created first.
        this.mPubStreamUrls = new CopyOnWriteArrayList<>();
        in.readStringList(this.mPubStreamUrls);
    }

    public static final Creator<RCRTCLiveInfoImpl> CREATOR = new Creator<RCRTCLiveInfoImpl>() {
        @Override
        public RCRTCLiveInfoImpl createFromParcel(Parcel source) {
            return new RCRTCLiveInfoImpl(source);
        }

        @Override
        public RCRTCLiveInfoImpl[] newArray(int size) {
            return new RCRTCLiveInfoImpl[size];
        }
    };
}
