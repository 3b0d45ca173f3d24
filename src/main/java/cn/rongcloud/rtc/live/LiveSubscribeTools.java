/*
 * Holds process-wide live-subscription state in one instance: the subscribed input streams, a live
 * URL, a subscribed JSON string and a callback. addSubLiveStream grows the stream list while
 * skipping duplicates, and release empties the list and resets the other fields. getMediaStreamId
 * builds an id string from a user id and a tag.
 */
package cn.rongcloud.rtc.live;

import android.text.TextUtils;

import cn.rongcloud.rtc.api.callback.RCRTCLiveCallback;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.utils.FinLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Deprecated
public class LiveSubscribeTools {
	private static final String TAG = "LiveSubscribeTools";


	private String mSubscribedJSON = "";
	private String mLiveUrl = "";
	private List<RCRTCInputStream> mLiveSubStreamList = null;
	private RCRTCLiveCallback mCallBack = null;


	private static final int DEFAULTCAPACITY = 2;
	private StringBuffer stringBuffer;

	private LiveSubscribeTools() {
		// Single list calls such as add and clear lock on the wrapper, and the initial capacity of
		// two is only a sizing hint.
		mLiveSubStreamList = Collections.synchronizedList(new ArrayList<RCRTCInputStream>(DEFAULTCAPACITY));
	}

	@Deprecated
	public static LiveSubscribeTools getInstance() {
		return holder.tools;
	}

	private static class holder {
		static LiveSubscribeTools tools = new LiveSubscribeTools();
	}

	// Adds the stream unless one with the same media type, stream id and tag is already present
	public void addSubLiveStream(RCRTCInputStream inputStream) {
		boolean hasSame = false;
		if (mLiveSubStreamList != null && mLiveSubStreamList.size() > 0) {
			if (mLiveSubStreamList.size() > 0) {
				for (RCRTCInputStream stream : mLiveSubStreamList) {
					if (stream.getMediaType() == inputStream.getMediaType()
							&& TextUtils.equals(stream.getStreamId(), inputStream.getStreamId())
							&& TextUtils.equals(stream.getTag(), inputStream.getTag())) {
						hasSame = true;
						break;
					}
				}
			}
			if (!hasSame) {
				mLiveSubStreamList.add(inputStream);
			}

		} else {
			// An empty list lands here and is appended to without a duplicate scan. A null list
			// would be replaced by a plain unsynchronized ArrayList.
			if (mLiveSubStreamList == null) {
				mLiveSubStreamList = new ArrayList<>(DEFAULTCAPACITY);
			}
			mLiveSubStreamList.add(inputStream);
		}
		// Logs after both outcomes, including a skipped duplicate, and getMediaType() must be
		// non-null for getValue() to be called.
		FinLog.d(TAG ,"addSubLiveStream. streamId:"+inputStream.getStreamId() +", type :" +inputStream.getMediaType().getValue());

	}



	public void release() {
		// Clears the same list object rather than replacing it. The strings are reset to empty, so
		// getLiveUrl returns an empty string, not null, afterwards.
		mLiveSubStreamList.clear();
		mLiveUrl = "";
		mSubscribedJSON = "";
		mCallBack = null;
		FinLog.d(TAG ,"LiveSubscribeTools.release");
	}


	public String getLiveUrl() {
		return mLiveUrl;
	}

	public void setLiveUrl(String mLiveUrl) {
		this.mLiveUrl = mLiveUrl;

	}

	public void setmSubscribedJSON(String mSubscribedJSON) {
		this.mSubscribedJSON = mSubscribedJSON;
	}

	private class LiveSubscribeInfo {
		private int mediaType;
		private String msid;
		private int simulcast;

		public LiveSubscribeInfo() {
		}

		public int getMediaType() {
			return mediaType;
		}

		public void setMediaType(int mediaType) {
			this.mediaType = mediaType;
		}

		public String getMSID() {
			return msid;
		}

		public void setMSID(String msid) {
			this.msid = msid;
		}

		public int getSimulcast() {
			return simulcast;
		}

		public void setSimulcast(int simulcast) {
			this.simulcast = simulcast;
		}
	}

	public void setCallBack(RCRTCLiveCallback callback) {
		mCallBack = callback;
	}

	public String getMediaStreamId(String userID, String tag) {
		// Reuses one buffer across calls and clears it first, so no earlier id remains. For userID
		// "u1" and tag "video" the result is "u1_video", and a null argument is appended as the
		// text "null".
		if (stringBuffer == null) {
			stringBuffer = new StringBuffer();
		} else {
			stringBuffer.setLength(0);
		}
		stringBuffer.append(userID);
		stringBuffer.append("_");
		stringBuffer.append(tag);
		return stringBuffer.toString();
	}

}
