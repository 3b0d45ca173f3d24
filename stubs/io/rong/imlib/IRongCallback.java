// Stand-in for the IM client library: callback types of the RTC and send calls.
package io.rong.imlib;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.RTCUser;

import java.util.List;
import java.util.Map;

public interface IRongCallback {
    interface IRTCJoinRoomCallbackEx<T> {
        /** users: every member, this user included; T: the join's extra results */
        void onSuccess(List<RTCUser> users, T result);

        void onError(RongIMClient.ErrorCode errorCode);
    }

    interface IRTCConfigCallback {
        void onSuccess(String config, long updateTime);

        void onError(RongIMClient.ErrorCode errorCode);
    }

    interface IRtcIODataCallback {
        void onSuccess(Map<String, String> data);

        void onError(RongIMClient.ErrorCode errorCode);
    }

    /**
     * Lacks the IM library's onAttached, which there gets the message before it is sent.
     */
    interface ISendMessageCallback {
        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
