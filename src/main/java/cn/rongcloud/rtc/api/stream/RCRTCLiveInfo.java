/*
 * Returned when a live is published; it adds or removes CDN push URLs and sets the mix config.
 */
package cn.rongcloud.rtc.api.stream;

import cn.rongcloud.rtc.api.RCRTCMixConfig;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;

/**
 * A published live: its URL, CDN push URLs and mix configuration.
 */
public interface RCRTCLiveInfo {
    String getRoomId();

    String getLiveUrl();

    String getUserId();

    void addPublishStreamUrl(String url, IRCRTCResultDataCallback<String[]> callback);

    void removePublishStreamUrl(String url, IRCRTCResultDataCallback<String[]> callback);

    /**
     * The config is serialised to the JSON shown on RCRTCMixConfig.
     */
    void setMixConfig(RCRTCMixConfig config, IRCRTCResultCallback callback);
}
