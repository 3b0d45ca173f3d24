/*
 * Builds the JSON payloads that describe media resources and works out which published resources
 * must be republished after their URI changed. getURIS wraps a list of resource JSON objects as
 * {extra, ignore, uris}. getUnpubJSON compares the current output streams with the earlier
 * published info. For each stream whose URI differs, it builds JSON with getJsonObject and gathers
 * it, together with the old and the fresh info, into a RepublishInfo. getStatusDate is a plain
 * key/value wrapper for RTCStatusDate.
 */
package cn.rongcloud.rtc.utils;

import android.text.TextUtils;

import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.center.stream.RCOutputStreamImpl;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.webrtc.IStreamResource;

import io.rong.common.RLog;
import io.rong.imlib.model.RTCStatusDate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceTools {
    private final static String TAG = "ResourceTools";
    public static final String OBJ_NAME_PUBLISH = "RCRTC:PublishResource";
    public static final String OBJ_NAME_UNPUBLISH = "RCRTC:UnpublishResource";
    public static final String OBJ_NAME_TOTAL_CONTENT = "RCRTC:TotalContentResources";
    public static final String OBJ_NAME_MODIFY = "RCRTC:ModifyResource";
    public static final String KEY_URIS = "uris";

    @SuppressWarnings("all")
    public static String getURIS(final List<MediaResourceInfo> uriList, boolean ignore, String extra) {
        JSONObject json = new JSONObject();
        try {
            JSONArray urisArray = new JSONArray();
            for (MediaResourceInfo mediaResourceInfo : uriList) {
                JSONObject obj = mediaResourceInfo.getJsonObject();
                urisArray.put(obj);
            }
            json.putOpt("extra", extra);
            json.putOpt("ignore", ignore);
            json.putOpt(KEY_URIS, urisArray);
        } catch (Exception e) {
            RLog.e(TAG, "JSONException, " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * This is the result holder of getUnpubJSON. Its defaults are an empty string and empty lists,
     * so the getters return null only after a setter was given null.
     */
    public static class RepublishInfo {
        private String unpub_JSON = "";
        private List<MediaResourceInfo> repubList = new ArrayList<>();
        private List<MediaResourceInfo> needUnpublist = new ArrayList<>();

        public String getUnpub_JSON() {
            return unpub_JSON;
        }

        public void setUnpub_JSON(String unpub_JSON) {
            this.unpub_JSON = unpub_JSON;
        }

        public List<MediaResourceInfo> getRepubList() {
            return repubList;
        }

        public void setRepubList(List<MediaResourceInfo> repubList) {
            this.repubList = repubList;
        }

        public List<MediaResourceInfo> getNeedUnpublist() {
            return needUnpublist;
        }

        public void setNeedUnpublist(List<MediaResourceInfo> needUnpublist) {
            this.needUnpublist = needUnpublist;
        }
    }

    /**
     * The id is stored under "tag" and the streamId under "msid". putOpt skips null arguments, but
     * state is dereferenced. The resulting exception is logged, and the object built so far is
     * returned.
     */
    public static JSONObject getJsonObject(String id, String streamId, int mediaType,
                                           String uri, String features,
                                           RCRTCResourceState state) {
        JSONObject urisObj = new JSONObject();
        try {
            urisObj.putOpt("tag", id);
            urisObj.putOpt("msid", streamId);
            urisObj.putOpt("mediaType", mediaType);
            urisObj.putOpt("uri", uri);
            urisObj.putOpt("features", features);
            // 资源状态
            urisObj.putOpt("state", state.getValue());
        } catch (Exception e) {
            RLog.e(TAG, "Exception, " + e.getMessage());
        }
        return urisObj;
    }

    public static RepublishInfo getUnpubJSON(List<MediaResourceInfo> publishMediaInfoList, List<? extends IStreamResource> outputStreamList) {
        // null means there is nothing to republish. It is returned for a null or empty stream
        // list, on a JSONException, or when no URI changed.
        if (outputStreamList == null || outputStreamList.size() == 0) {
            return null;
        } else {
            JSONObject jsonObject = new JSONObject();
            JSONArray urisArray = new JSONArray();
            boolean change = false;
            RepublishInfo republishInfo = new RepublishInfo();
            List<MediaResourceInfo> infoList = new ArrayList<>();
            List<MediaResourceInfo> needUnpublist = new ArrayList<>();
            try {

                for (IStreamResource rcrtcStream : outputStreamList) {
                    // Streams with an empty stream id or URI are skipped.
                    if (!TextUtils.isEmpty(rcrtcStream.getStreamId()) && !TextUtils.isEmpty(rcrtcStream.getUri())) {
                        for (MediaResourceInfo mediaInfo : publishMediaInfoList) {
                            // A published entry matches on media type value and stream id. For
                            // example, if stream s1 (video) was published with URI u1 and is now
                            // u2, the JSON for u2 goes into uris, the old u1 info into repubList,
                            // and info built from the stream into needUnpublist.
                            if (rcrtcStream.getMediaType().getValue() == mediaInfo.getType().getValue()
                                && rcrtcStream.getStreamId().equals(mediaInfo.getStreamId())) {
                                if (!rcrtcStream.getUri().equals(mediaInfo.getUri())) {
                                    JSONObject obj = getJsonObject(rcrtcStream.getTag(),
                                        rcrtcStream.getStreamId(), rcrtcStream.getMediaType().getValue(), rcrtcStream.getUri(), "",
                                        rcrtcStream.getResourceState());
                                    urisArray.put(obj);
                                    change = true;
                                    infoList.add(mediaInfo);
                                    // The cast requires every matched stream to be an
                                    // RCOutputStreamImpl.
                                    needUnpublist.add(new MediaResourceInfo((RCOutputStreamImpl) rcrtcStream));
                                }
                            }
                        }
                    }
                }

                if (change) {
                    // The wrapper is laid out like getURIS's output, with an empty extra and
                    // ignore set to true.
                    jsonObject.putOpt("extra", "");
                    jsonObject.putOpt("ignore", true);
                    jsonObject.putOpt(KEY_URIS, urisArray);
                    FinLog.d(TAG, "getUnpubJSON->" + urisArray.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            if (change) {
                republishInfo.setUnpub_JSON(jsonObject.toString());
                republishInfo.setRepubList(infoList);
                republishInfo.setNeedUnpublist(needUnpublist);
                return republishInfo;
            } else {
                return null;
            }
        }
    }

    public static RTCStatusDate getStatusDate(String key, String value) {
        RTCStatusDate rtcStatusDate = new RTCStatusDate();
        rtcStatusDate.setKey(key);
        rtcStatusDate.setValue(value);
        return rtcStatusDate;
    }
}
