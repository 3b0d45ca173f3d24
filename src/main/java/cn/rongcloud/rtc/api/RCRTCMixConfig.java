/*
 * Gson-serialisable holder built in one step: the constructor wraps the given push URL list in a
 * MediaConfig.
 */
package cn.rongcloud.rtc.api;

import java.util.ArrayList;

/**
 * Mix configuration of a live, sent as JSON (Gson field names) to the live's config URL:
 * {"mediaConfig":{"cdn":[{"pushUrl":"..."}]}}.
 */
public class RCRTCMixConfig {
    private MediaConfig mediaConfig;

    public RCRTCMixConfig(ArrayList<MediaConfig.CDNPushUrl> cdnPushUrls) {
        // The list is stored as given, not copied, so later changes to it appear in the JSON.
        mediaConfig = new MediaConfig(cdnPushUrls);
    }

    public static class MediaConfig {
        private ArrayList<CDNPushUrl> cdn;

        MediaConfig(ArrayList<CDNPushUrl> cdn) {
            this.cdn = cdn;
        }

        public static class CDNPushUrl {
            private String pushUrl;

            public CDNPushUrl(String pushUrl) {
                this.pushUrl = pushUrl;
            }
        }
    }
}
