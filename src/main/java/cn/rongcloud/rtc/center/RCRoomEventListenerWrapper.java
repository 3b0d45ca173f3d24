/*
 * Relays room events to an app-supplied listener by posting each one as a Runnable onto the
 * Handler given at construction, so the listener runs on that Handler's thread and not on the
 * caller's. Every event override goes through postCallback, which drops the event when no Handler
 * or no listener is set. The posted Runnable checks the listener again when it runs, because
 * setEventsListener(null) or release may clear it in between. release stops new posts at once and
 * clears the listener through the same queue, so events already queued are still delivered in
 * order.
 */
package cn.rongcloud.rtc.center;

import android.os.Handler;

import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;

import io.rong.imlib.model.Message;

import java.util.List;

public class RCRoomEventListenerWrapper extends IRCRTCRoomEventsListener {
    /**
     * Target listener; it is read once when an event is posted and again when the Runnable runs,
     * and either read may see null.
     */
    private IRCRTCRoomEventsListener mEventsListener;
    /**
     * Becomes null on release, which is how postCallback tells that the wrapper has been released.
     */
    private Handler mCallBackHandler;


    public RCRoomEventListenerWrapper(Handler callBackHandler) {
        this.mCallBackHandler = callBackHandler;
    }


    public void setEventsListener(IRCRTCRoomEventsListener eventsListener) {
        this.mEventsListener = eventsListener;
    }

    /**
     * After this, every later event is dropped. Runnables already posted still reach the listener
     * (a kick or a forced leave is told just before the room is released); it is dropped after them.
     */
    public void release() {
        // Keeps the Handler in a local before nulling the field, so the clearing Runnable can
        // still be posted on it.
        Handler callBackHandler = mCallBackHandler;
        mCallBackHandler = null;
        if (callBackHandler != null) {
            // Clearing is queued behind the Runnables already posted instead of done here, so
            // those still find a listener when they run.
            callBackHandler.post(() -> mEventsListener = null);
        }
    }

    private void postCallback(Runnable runnable) {
        // Reads the field once so the null check and the post use the same Handler even if release
        // nulls the field in between.
        Handler callBackHandler = mCallBackHandler;
        // For example, an event that arrives after release, or before any listener is registered,
        // is dropped and not queued for later.
        if (callBackHandler == null || mEventsListener == null) {
            return;
        }
        callBackHandler.post(runnable);
    }

    @Override
    public void onRemoteUserPublishResource(final RCRTCRemoteUser remoteUser, final List<RCRTCInputStream> streams) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                // The listener may have been unregistered or cleared by release between posting
                // and running, so it is checked again here.
                if (mEventsListener != null) {
                    mEventsListener.onRemoteUserPublishResource(remoteUser, streams);
                }
            }
        });

    }

    @Override
    public void onRemoteUserMuteAudio(final RCRTCRemoteUser remoteUser, final RCRTCInputStream stream, final boolean mute) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    mEventsListener.onRemoteUserMuteAudio(remoteUser, stream, mute);
                }
            }
        });

    }

    @Override
    public void onRemoteUserMuteVideo(final RCRTCRemoteUser remoteUser, final RCRTCInputStream stream, final boolean mute) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    mEventsListener.onRemoteUserMuteVideo(remoteUser, stream, mute);
                }
            }
        });
    }

    @Override
    public void onRemoteUserUnpublishResource(final RCRTCRemoteUser remoteUser, final List<RCRTCInputStream> streams) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    mEventsListener.onRemoteUserUnpublishResource(remoteUser, streams);
                }
            }
        });
    }

    @Override
    public void onUserJoined(final RCRTCRemoteUser remoteUser) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    mEventsListener.onUserJoined(remoteUser);
                }
            }
        });

    }

    @Override
    public void onUserLeft(final RCRTCRemoteUser remoteUser) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    mEventsListener.onUserLeft(remoteUser);
                }
            }
        });
    }

    @Override
    public void onUserOffline(final RCRTCRemoteUser remoteUser) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    mEventsListener.onUserOffline(remoteUser);
                }
            }
        });
    }

    /**
     * The reason code is passed through unchanged; this wrapper does not interpret it.
     */
    @Override
    public void onLeaveRoom(final int reasonCode) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    mEventsListener.onLeaveRoom(reasonCode);
                }
            }
        });
    }

    @Override
    public void onVideoTrackAdd(final String userId, final String tag) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    mEventsListener.onVideoTrackAdd(userId, tag);
                }
            }
        });
    }

    @Override
    public void onFirstRemoteVideoFrame(final String userId, final String tag) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    mEventsListener.onFirstRemoteVideoFrame(userId, tag);
                }
            }
        });
    }

    @Override
    public void onReceiveMessage(final Message message) {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    mEventsListener.onReceiveMessage(message);
                }
            }
        });
    }

    /**
     * Takes the same path as every other event: delivered only if a listener is still set when the
     * Runnable runs.
     */
    @Override
    public void onKickedByServer() {
        postCallback(new Runnable() {
            @Override
            public void run() {
                if (mEventsListener != null) {
                    mEventsListener.onKickedByServer();
                }
            }
        });
    }
}
