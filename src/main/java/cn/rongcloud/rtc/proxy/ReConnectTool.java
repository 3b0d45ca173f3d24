/*
 * Decides how to bring the server's record of a user's published media in line with the local
 * streams, then sends the change as a resource-status update through the signalling manager. A
 * forced publish sends the new list as it is. Otherwise the remote list is compared with the local
 * one, and any difference triggers a combined unpublish and publish. Both paths serialize the
 * resource list to a JSON array, which is stored under the total-content key next to the published
 * or unpublished URI data.
 */
package cn.rongcloud.rtc.proxy;

import android.text.TextUtils;

import cn.rongcloud.rtc.base.DataResult;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.signal.SignalManager;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ResourceTools;
import cn.rongcloud.rtc.webrtc.IStreamResource;

import io.rong.imlib.model.RTCStatusDate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ReConnectTool {
    private static final String TAG   = "ReConnectTool";
    public static final  String NEED_UNPUBLISH = "need_unPublish";
    public static final  String NEED_MODIFY_RESOURCE = "need_modify_Resource";
    public static final  String NEED_PUBLISH         = "need_Publish";
    /**
     * Returns the signalling result when an update is sent, or a result from a new DataResult when
     * the two lists already agree. Both lists are dereferenced when needPublish is false.
     */
    public static DataResult sendSourceMessage(final String roomId,
                                               final boolean needPublish,
                                               final List<MediaResourceInfo> publishResources,
                                               final List<? extends IStreamResource> localPublishResources) {

        if (needPublish) {
            return sendpublishResourceMessage(roomId, publishResources);
        }

        // Example: with two remote entries and three local streams, a republish happens even if
        // both remote entries match, because the counts differ. The loop below can only add
        // reasons, never clear this one.
        boolean needUnpublish = false;

        if (publishResources.size() != localPublishResources.size()) {
            needUnpublish = true;
        }

        // Entries are matched by media type and tag. A matched pair with different URIs, or an
        // entry with no match, forces a republish, and one mismatch is enough to stop scanning.
        outer:
        for (MediaResourceInfo mediaResourceInfo : publishResources) {
            boolean matched = false;
            for (IStreamResource localStream : localPublishResources) {
                String mediaResourceUri      = mediaResourceInfo.getUri();
                String localMediaResourceUri = localStream.getUri();
                if (localStream.getMediaType() == mediaResourceInfo.getType()
                        && TextUtils.equals(localStream.getTag(), mediaResourceInfo.getTag())) {
                    matched = true;
                    // A remote entry whose matched local stream carries a different URI, including
                    // a null local URI, counts as a change.
                    if (!mediaResourceUri.equals(localMediaResourceUri)) {

                        needUnpublish = true;

                        FinLog.e(TAG, "mediaResourceUri      : " + mediaResourceUri);
                        FinLog.e(TAG, "localMediaResourceUri : " + localMediaResourceUri);

                        break outer;
                    }
                }
            }
            if (!matched) {
                needUnpublish = true;
                break;
            }
        }

        FinLog.i(TAG, "need unpublish : " + needUnpublish);

        if (needUnpublish) {
            return republish(roomId, publishResources, localPublishResources);
        } else {
            return DataResult.create().getResult();
        }
    }

    /**
     * A null list gives the empty string and an empty list gives "[]". Otherwise each entry's JSON
     * object is appended in list order.
     */
    private static String parsePublishData(List<MediaResourceInfo> publishResources) {
        String publish = "";
        if (publishResources != null) {
            JSONArray allpublishdata = new JSONArray();
            for (MediaResourceInfo resourceInfo : publishResources) {
                allpublishdata.put(resourceInfo.getJsonObject());
            }
            publish = allpublishdata.toString();
        }
        return publish;
    }

    public static DataResult sendpublishResourceMessage(String roomId, List<MediaResourceInfo> publishResources) {

        String publish = parsePublishData(publishResources);
        FinLog.d(TAG, "sendpublishResourceMessage()-> publish : " + publish);
        // The internal element carries the full JSON list under KEY_URIS. The external one carries
        // the publish URI data that ResourceTools builds from the same list.
        RTCStatusDate[] internalElems = new RTCStatusDate[1];
        internalElems[0] = ResourceTools.getStatusDate(ResourceTools.KEY_URIS,
                publish);
        RTCStatusDate[] externalElems = new RTCStatusDate[1];
        externalElems[0] = ResourceTools.getStatusDate(ResourceTools.OBJ_NAME_PUBLISH, ResourceTools.getURIS(publishResources, true, ""));
        return SignalManager.getInstance().syncRTCSetUserResource(roomId, internalElems, ResourceTools.OBJ_NAME_TOTAL_CONTENT, externalElems);
    }

    /**
     * 停流重新订阅流
     *
     * @param roomId         房间id
     * @param publishResources 需要publish/unpublish/modify的资源数据
     */
    private static DataResult republish(String roomId, List<MediaResourceInfo> publishResources, List<? extends IStreamResource> localPublishResources) {
        FinLog.d(TAG, "republish");
        //停流
        List<MediaResourceInfo> unPublish = new ArrayList<>();
        // Local streams without a URI are left out of the unpublish list.
        for (IStreamResource localStream : localPublishResources) {
            if (!TextUtils.isEmpty(localStream.getUri())) {
                unPublish.add(new MediaResourceInfo(localStream));
            }
        }
        String totalContent = parsePublishData(publishResources);
        FinLog.d(TAG, "republish->totalContent: " + totalContent);
        RTCStatusDate[] internalElems = new RTCStatusDate[1];
        internalElems[0] = ResourceTools.getStatusDate(ResourceTools.KEY_URIS, totalContent);
        // The unpublish entry comes first and the publish entry second. Both go out in one call,
        // together with the full new list as total content.
        RTCStatusDate[] externalElems = new RTCStatusDate[2];
        externalElems[0] = ResourceTools.getStatusDate(ResourceTools.OBJ_NAME_UNPUBLISH, ResourceTools.getURIS(unPublish, true, ""));
        externalElems[1] = ResourceTools.getStatusDate(ResourceTools.OBJ_NAME_PUBLISH, ResourceTools.getURIS(publishResources, true, ""));
        DataResult result = SignalManager.getInstance().syncRTCSetUserResource(roomId, internalElems, ResourceTools.OBJ_NAME_TOTAL_CONTENT, externalElems);
        return result;
    }
}
