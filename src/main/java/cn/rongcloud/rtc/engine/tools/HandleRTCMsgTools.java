/*
 * Keeps the room's cache of remote users and their input streams in step with the RTC signaling
 * messages that arrive for this room, then reports the changes to the room's events listener and
 * queues subscribe work. handleRTCMessage is the single entry point: it drops messages aimed at
 * another room, then picks one handler by content type, and any other content type goes to
 * onReceiveMessage unchanged. The handlers share three things: mRoom holds the remote users and
 * their streams, mInRoomState owns the pub/sub queue and the room teardown, and the listener
 * receives the callbacks. Each handler updates the cache before it fires callbacks, so listeners
 * see streams that are already updated.
 */
package cn.rongcloud.rtc.engine.tools;

import android.text.TextUtils;

import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCResourceState;
import cn.rongcloud.rtc.base.RCRTCSubscribeState;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.center.RCRemoteUserImpl;
import cn.rongcloud.rtc.center.RCRoomImpl;
import cn.rongcloud.rtc.center.stream.RCInputStreamImpl;
import cn.rongcloud.rtc.center.stream.RCRTCAudioInputStreamImpl;
import cn.rongcloud.rtc.center.stream.RCVideoInputStreamImpl;
import cn.rongcloud.rtc.engine.InRoomState;
import cn.rongcloud.rtc.engine.action.PubSubAction;
import cn.rongcloud.rtc.proxy.message.KickMessage;
import cn.rongcloud.rtc.proxy.message.ModifyResourceMessage;
import cn.rongcloud.rtc.proxy.message.PublishResourceMessage;
import cn.rongcloud.rtc.proxy.message.RoomUserStateMessage;
import cn.rongcloud.rtc.proxy.message.TotalContentResources;
import cn.rongcloud.rtc.proxy.message.UnPublishResourceMessage;
import cn.rongcloud.rtc.proxy.message.messagebeans.MediaResourceInfo;
import cn.rongcloud.rtc.proxy.message.messagebeans.UserState;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.ReportUtil;
import cn.rongcloud.rtc.utils.RongRTCUtils;

import io.rong.common.RLog;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

public class HandleRTCMsgTools {
  private final static String TAG = "HandleRTCMsgTools";
  private RCRoomImpl mRoom;
  private InRoomState mInRoomState;
  /**
   * Read once in the constructor, so handlers that use this field never see a listener set on the
   * room later. The publish handler instead reads the room's listener again at each callback.
   */
  private IRCRTCRoomEventsListener mEventsListener;

  public HandleRTCMsgTools(InRoomState inRoomState, RCRoomImpl room) {
    mInRoomState = inRoomState;
    mRoom = room;
    mEventsListener = mRoom.getEventsListener();
  }

  /**
   * 处理收到的消息
   */
  public void handleRTCMessage(Message message) {
    MessageContent messageContent = message.getContent();
    String senderId = message.getSenderUserId();
    String targetId = message.getTargetId();
    // A message is handled only when its target ID equals this room's ID. The target ID must be
    // non-null, because equals is called on it.
    if (!targetId.equals(mRoom.getRoomId())) {
      // 消息不属于当前房间,丢弃
      FinLog.e(TAG, "handleRTCMessage targetId invalid drop msg " + message);
      return;
    }

    // encode() runs on every message that gets this far, only to build the debug log text.
    FinLog.d(TAG,
        "[handleRTCMessage] ObjectName: " + message.getObjectName() + ", MessageContent: " +
            new String(messageContent.encode()));

    // The instanceof chain sends each message to exactly one handler. Publish, modify and
    // unpublish handlers get the whole Message, for its sender ID and UId. The user-state and
    // snapshot handlers get only the sender ID.
    if (messageContent instanceof PublishResourceMessage) {
      handlePublishResourceMessage(message, (PublishResourceMessage) messageContent);
    } else if (messageContent instanceof RoomUserStateMessage) {
      handleRoomUserStateMessage(senderId, (RoomUserStateMessage) messageContent);
    } else if (messageContent instanceof ModifyResourceMessage) {
      handleModifyResourceMessage(message, (ModifyResourceMessage) messageContent);
    } else if (messageContent instanceof UnPublishResourceMessage) {
      handleUnPublishResourceMessage(message, (UnPublishResourceMessage) messageContent);
    } else if (messageContent instanceof KickMessage) {
      handleKickMessage((KickMessage) messageContent);
    } else if (messageContent instanceof TotalContentResources) {
      handleTotalContentResources(senderId, (TotalContentResources) messageContent);
    } else {
      //其他自定义消息  直接通过
      FinLog.i(TAG, "handleRTCMessage()->unKnownMessage " + message);
      if (mEventsListener != null) {
        mEventsListener.onReceiveMessage(message);
      }
    }
  }

  /**
   * Reconciles a full snapshot of the sender's published resources with that user's cached
   * streams. There are three cases: an empty snapshot drops every cached stream, an empty cache
   * adopts every entry, and otherwise both sides are diffed.
   */
  private void handleTotalContentResources(String senderId,
      TotalContentResources totalContentResourcesMessage) {
    FinLog.d(TAG, "-- totalContentResourcesMessage --");
    RCRemoteUserImpl remoteUser = (RCRemoteUserImpl) mRoom.getRemoteUser(senderId);
    if (remoteUser == null) {
      // 非法userId
      FinLog.e("ResourceTools", "TotalContentResources.remoteUser == null !");
      return;
    }

    List<MediaResourceInfo> resourceInfoList =
        totalContentResourcesMessage.getMediaResourceInfo();
    List<RCRTCInputStream> inputStreamList = remoteUser.getStreams();
    // Case 1: the sender now publishes nothing, so every cached stream counts as unpublished.
    if (RongRTCUtils.isEmpty(resourceInfoList) && !RongRTCUtils.isEmpty(inputStreamList)) {
      // 对方停止了所有流,需要清一下缓存数据
      remoteUser.clearStream();
      FinLog.i(TAG, "Unpublish all. size :" + inputStreamList.size()
          + " , mEventsListener :" + (mEventsListener == null));
      // 无需重订,对方资源已经没有了
      resubscribeAVStream(remoteUser, inputStreamList, null);
      return;
    }

    // Case 2: nothing is cached yet, so each snapshot entry becomes a new stream and is reported
    // as published. No resubscribe is queued.
    if (RongRTCUtils.isEmpty(inputStreamList) && !RongRTCUtils.isEmpty(resourceInfoList)) {
      // 之前没有缓存流列表
      List<RCRTCInputStream> publishResource = new ArrayList<>();
      for (MediaResourceInfo mediaResourceInfo : resourceInfoList) {
        RCRTCInputStream avInputStream =
            createRTCInputStream(remoteUser.getUserId(), mediaResourceInfo);
        publishResource.add(avInputStream);
        // cache media to remoteUser
        remoteUser.addStream(avInputStream);
      }
      // 发布所有的资源
      FinLog.i(TAG, "Publish all resources. size :" + publishResource.size()
          + " , mEventsListener :" + (mEventsListener == null));
      if (mEventsListener != null) {
        mEventsListener.onRemoteUserPublishResource(remoteUser, publishResource);
      }
      return;
    }
    //  需要退订的资源列表
    List<RCRTCInputStream> needUnsubList = new ArrayList<>();
    // Diff pass 1 marks a cached stream as unpublished when no snapshot entry matches both its
    // media type and its stream ID. Example: cached audio "s1" against a snapshot holding only
    // video "s1" sets isUnpub to true and never breaks. isUnpub starts false, so an empty snapshot
    // would mark nothing; case 1 above covers that. This pass matches by stream ID, while pass 2
    // looks streams up by tag.
    for (RCRTCInputStream inputStream : inputStreamList) {
      boolean isUnpub = false;

      for (MediaResourceInfo resourceInfo : resourceInfoList) {
        // 当前资源已经下载
        if (inputStream.getMediaType() == resourceInfo.getType() && inputStream.getStreamId()
            .equals(resourceInfo.getStreamId())) {
          // 未停止推流
          isUnpub = false;
          break;
        } else {
          isUnpub = true;
        }
      }

      // The contains check keeps a stream from being listed twice. The stream is also removed from
      // the user's cache, by stream ID and type.
      if (isUnpub && !needUnsubList.contains(inputStream)) {
        FinLog.i(TAG, "needUnpub. MediaId : " + inputStream.getStreamId() +
            " , RCRTCMediaType : " + inputStream.getMediaType());
        needUnsubList.add(inputStream);
        //  清一下旧缓存数据
        remoteUser.removeStream(inputStream.getStreamId(), inputStream.getMediaType());
      }
    }

    // Both lists are allocated only when first needed, so null means there is nothing of that
    // kind.
    List<RCRTCInputStream> needPubList = null;
    List<RCRTCInputStream> needResubscribeList = null;

    // Diff pass 2 walks the snapshot and looks up each entry by tag and type. A match may have a
    // changed state or a changed URI. No match means a new stream.
    for (MediaResourceInfo resourceInfo : resourceInfoList) {
      RCRTCInputStream inputStream =
          remoteUser.getStream(resourceInfo.getTag(), resourceInfo.getType());
      if (inputStream != null) {
        // 当前已下载
        if (inputStream.getResourceState().getValue()
            != resourceInfo.getRCRTCResourceState().getValue()) {
          // 资源状态有改变: 资源禁用或启用
          ((RCInputStreamImpl) inputStream).setResourceState(
              resourceInfo.getRCRTCResourceState());
          modifyResource(remoteUser, inputStream);
        }
        // A new URI for the same tag and type means the stream has moved. Only a subscribed stream
        // needs to be subscribed again.
        if (!inputStream.getUri().equals(resourceInfo.getUri())) {
          // 资源漂移: Uri更换
          FinLog.i(TAG, "drift : " + inputStream.getUri() + " --> " + resourceInfo.getUri());
          // A subscribed stream only takes the new URI here and waits for the queued resubscribe.
          // Its state was already updated above if it differed.
          if (((RCInputStreamImpl) inputStream).getSubscribeState()
              == RCRTCSubscribeState.SUBSCRIBED) {
            if (needResubscribeList == null) {
              needResubscribeList = new ArrayList<>();
            }
            ((RCInputStreamImpl) inputStream).setUri(resourceInfo.getUri());
            needResubscribeList.add(inputStream);
          } else {
            // 未订阅 直接刷新本地缓存数据
            ((RCInputStreamImpl) inputStream).setUri(resourceInfo.getUri());
            ((RCInputStreamImpl) inputStream).setResourceState(
                resourceInfo.getRCRTCResourceState());
            ((RCInputStreamImpl) inputStream).setStreamId(resourceInfo.getStreamId());
            ((RCInputStreamImpl) inputStream).setType(resourceInfo.getType());
            ((RCInputStreamImpl) inputStream).setTag(resourceInfo.getTag());
            // An unsubscribed stream just has every cached field overwritten from the snapshot
            // entry, so nothing needs to be queued for it.
            FinLog.i(TAG, "refresh cache. MediaId :" + inputStream.getStreamId()
                + ", RCRTCMediaType :" + inputStream.getMediaType());
          }
        }
      } else {
        // 当前本地未缓存
        if (needPubList == null) {
          // A snapshot entry with no cached stream is created, cached and later reported through
          // onRemoteUserPublishResource.
          needPubList = new ArrayList<>();
        }
        RCRTCInputStream avInputStream =
            createRTCInputStream(remoteUser.getUserId(), resourceInfo);
        remoteUser.addStream(avInputStream);
        needPubList.add(avInputStream);
      }
    }

    // Unpublish callbacks and the resubscribe request always come before the publish callback for
    // this snapshot.
    resubscribeAVStream(remoteUser, needUnsubList, needResubscribeList);

    if (!RongRTCUtils.isEmpty(needPubList)) {
      int pubSize = 0;
      if (needPubList != null) {
        pubSize = needPubList.size();
      }
      FinLog.i(TAG, remoteUser.getUserId() + " , Number of resources published : "
          + pubSize + " , mEventsListener :" + (mEventsListener == null));
      if (mEventsListener != null) {
        mEventsListener.onRemoteUserPublishResource(remoteUser, needPubList);
      }
    }
  }

  /**
   * 刷新订阅
   */
  private void resubscribeAVStream(RCRTCRemoteUser remoteUser,
      List<RCRTCInputStream> needUnsubList, List<RCRTCInputStream> needResubscribeList) {

    // Only the unpublished streams are reported to the listener. Streams queued only because their
    // URI changed produce no callback.
    if (!RongRTCUtils.isEmpty(needUnsubList)) {
      if (mEventsListener != null) {
        mEventsListener.onRemoteUserUnpublishResource(remoteUser, needUnsubList);
      }
    }

    if (!RongRTCUtils.isEmpty(needUnsubList)
        || !RongRTCUtils.isEmpty(needResubscribeList)) {
      // A single TYPE_RESUBSCRIBE action with null arguments is queued whenever either list is
      // non-empty. Example: one unpublished stream and no moved ones gives one unpublish callback
      // and one resubscribe action.
      mInRoomState.getPubSubQueue().offer(PubSubAction.TYPE_RESUBSCRIBE,
          null, null);
    }
  }

  /**
   * For audio and video alike the flag is true when the state is not NORMAL (muted).
   */
  private void modifyResource(RCRTCRemoteUser remoteUser, RCRTCInputStream inputStream) {
    FinLog.i(TAG,
        "modifyResource. MediaId :" + inputStream.getStreamId() + ", RCRTCMediaType :" +
            inputStream.getMediaType());
    // The mute flag is true for any state other than NORMAL. Media types other than AUDIO and
    // VIDEO get no callback. This is called only from the snapshot diff, after the stored state
    // has actually changed.
    if (mEventsListener != null) {
      if (inputStream.getMediaType().equals(RCRTCMediaType.AUDIO)) {
        mEventsListener.onRemoteUserMuteAudio(remoteUser, inputStream,
            !inputStream.getResourceState().equals(RCRTCResourceState.NORMAL));
      } else if (inputStream.getMediaType().equals(RCRTCMediaType.VIDEO)) {
        mEventsListener.onRemoteUserMuteVideo(remoteUser, inputStream,
            !inputStream.getResourceState().equals(RCRTCResourceState.NORMAL));
      }
    }
  }

  /**
   * 被server踢出房间
   */
  private void handleKickMessage(KickMessage messageContent) {
    // The kick is reported and the listener is told before the room is released. The release gets
    // a null callback, so its outcome is not observed here.
    ReportUtil.libStatus(ReportUtil.TAG.KICKEDFROMSERVER, "desc", "kicked from server");
    if (mEventsListener != null) {
      mEventsListener.onKickedByServer();
    }
    mInRoomState.releaseRoom(null);
  }

  /**
   * 远端用户停止资源
   */
  private void handleUnPublishResourceMessage(Message message,
      final UnPublishResourceMessage unPublishResourceMessage) {
    FinLog.i(TAG, "handleUnPublishResourceMessage ");
    RCRemoteUserImpl remoteUser =
        (RCRemoteUserImpl) mRoom.getRemoteUser(message.getSenderUserId());
    // The sender must already be a known remote user. Otherwise the message is dropped before the
    // ignore flag is even checked.
    if (remoteUser == null) {
      // 非法userId
      FinLog.e(TAG,
          "handleUnPublishResourceMessage Failed remoteUser is Null, uid+"
              + message.getSenderUserId());
      return;
    }

    if (unPublishResourceMessage.isIgnore()) {
      FinLog.d(TAG, "handleUnPublishResourceMessage->ignore. uid :" + message.getUId());
      //忽略该消息
      return;
    }
    List<RCRTCInputStream> unPublishResource = new ArrayList<>();
    if (unPublishResourceMessage.getUnPublishResource() != null) {
      // Only resources found in the cache by tag and type are collected and removed. Entries with
      // no cached stream are skipped. Example: a message naming audio and video when only audio is
      // cached yields one stream.
      for (MediaResourceInfo mediaResourceInfo : unPublishResourceMessage.getUnPublishResource()) {
        RCRTCInputStream rongRTCAVInputStream =
            remoteUser.getStream(mediaResourceInfo.getTag(), mediaResourceInfo.getType());
        if (rongRTCAVInputStream != null) {
          unPublishResource.add(rongRTCAVInputStream);
          remoteUser
              .removeStream(rongRTCAVInputStream.getStreamId(),
                  rongRTCAVInputStream.getMediaType());
        }
      }
    }
    // With no listener, nothing is told, but the removed streams are still reported and
    // unsubscribed.
    if (unPublishResource.size() > 0) {
      // The removed stream objects are reported, then passed to the listener, then queued for
      // unsubscribe. The queued callback only logs, so a failed unsubscribe leaves the cache
      // already updated.
      ReportUtil.reportRemoteUserResource(false, mRoom.getRoomId(), remoteUser
          .getUserId(), unPublishResource);
      if (mEventsListener != null) {
        mEventsListener.onRemoteUserUnpublishResource(remoteUser, unPublishResource);
      }
      mInRoomState.getPubSubQueue()
          .offer(PubSubAction.TYPE_UNSUBSCRIBE, unPublishResource, false, new IRCRTCResultCallback() {

            @Override
            public void onSuccess() {
              FinLog.v(TAG, "unSubscribeResouce onUiSuccess()");
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
              FinLog.e(TAG, "unSubscribeResouce onUiFailed() errorCode: " + errorCode);
            }
          });
    } else {
      FinLog.i(TAG, "unPublishResource size is 0,no need notify.");
    }
  }

  /**
   * 资源状态改变
   */
  private void handleModifyResourceMessage(Message message,
      ModifyResourceMessage modifyResourceMessage) {
    // Unlike the publish and unpublish handlers, this one does not cast the user to the
    // implementation class. Only the returned stream is cast.
    RCRTCRemoteUser remoteUser = mRoom.getRemoteUser(message.getSenderUserId());
    if (remoteUser == null) {
      // 非法userId
      FinLog.e(TAG,
          "handleModifyResourceMessage Failed remoteUser is Null, uid+"
              + message.getSenderUserId());
      return;
    }

    // The ignore check comes after the sender lookup. This log line uses its own tag string rather
    // than TAG.
    if (modifyResourceMessage.isIgnore()) {
      FinLog.d("ReConnectTool", "handleModifyResourceMessage->ignore. uid :" + message.getUId());
      //忽略该消息
      return;
    }

    // The status report is sent for every message that is not ignored, even if no cached stream
    // matches.
    ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSERMODIFYRESOURCE,
        "modifyMsg",
        modifyResourceMessage.toString());

    if (modifyResourceMessage.getModifyResource() != null) {

      for (MediaResourceInfo mediaResourceInfo : modifyResourceMessage.getModifyResource()) {
        // Entries with an empty URI are skipped entirely, so their state is not applied.
        if (!TextUtils.isEmpty(mediaResourceInfo.getUri())) {
          // Streams are looked up by tag and type. An entry with no cached stream is silently
          // skipped.
          RCInputStreamImpl rongRTCAVInputStream =
              (RCInputStreamImpl) remoteUser
                  .getStream(mediaResourceInfo.getTag(), mediaResourceInfo.getType());

          if (rongRTCAVInputStream != null) {
            // Unlike modifyResource, the state is set and the callback fires even when the state
            // is unchanged.
            rongRTCAVInputStream.setResourceState(mediaResourceInfo.getRCRTCResourceState());

            if (mEventsListener != null) {
              if (rongRTCAVInputStream.getMediaType().equals(RCRTCMediaType.AUDIO)) {
                FinLog.i(TAG,
                    "onRemoteUserAudioStreamMute "
                        + rongRTCAVInputStream.getResourceState());

                mEventsListener.onRemoteUserMuteAudio(
                    remoteUser,
                    rongRTCAVInputStream,
                    !rongRTCAVInputStream.getResourceState().equals(RCRTCResourceState.NORMAL));

              } else if (rongRTCAVInputStream.getMediaType().equals(RCRTCMediaType.VIDEO)) {
                FinLog.i(TAG,
                    "onRemoteUserVideoStreamEnabled "
                        + rongRTCAVInputStream.getResourceState());
                mEventsListener.onRemoteUserMuteVideo(
                    remoteUser,
                    rongRTCAVInputStream,
                    !rongRTCAVInputStream.getResourceState().equals(RCRTCResourceState.NORMAL));
              }
            }
          }
        }
      }
    }
  }

  /**
   * 远端用户状态改变
   */
  private void handleRoomUserStateMessage(String senderId,
      RoomUserStateMessage roomUserStateMessage) {

    List<UserState> userStateList = roomUserStateMessage.getUserStates();
    FinLog.d(TAG, "RoomUserStateMessage userStateList.size() = " + (
        userStateList == null ? 0 : userStateList.size()));

    // A message with no user states does nothing.
    if (RongRTCUtils.isEmpty(userStateList)) {
      //忽略该消息
      return;
    }

    for (UserState userState : userStateList) {
      FinLog.i(TAG, "state :" + userState.getState() + " ,userId = " + userState.getUserId());
      RCRTCRemoteUser remoteUser;
      // JOIN acts on the user ID inside each state. OFFLINE and LEFT act on the message sender
      // instead. So an entry saying user A left, sent by user U, removes U.
      switch (userState.getState()) {

        case JOIN:
          // An already known user is reused and still reported as joined again. An unknown one is
          // created with an empty second argument and added to the room first.
          remoteUser = mRoom.getRemoteUser(userState.getUserId());
          if (remoteUser == null) {
            remoteUser = new RCRemoteUserImpl(userState.getUserId(), "");
            //update internal to remoteUsers list
            mRoom.addRemoteUser(remoteUser);
          }
          ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSERJOINED, "uid", remoteUser);
          if (mEventsListener != null) {
            mEventsListener.onUserJoined(remoteUser);
          }
          break;
        case OFFLINE:
          // An unknown sender going offline is ignored without any callback.
          remoteUser = mRoom.getRemoteUser(senderId);
          if (remoteUser != null) {
            // update internal cached remoteUsers list
            mRoom.removeRemoteUser(remoteUser.getUserId());

            ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSEROFFLINE, "uid", remoteUser
                .getUserId());

            if (mEventsListener != null) {
              mEventsListener.onUserOffline(remoteUser);
            }

            //To update subscribed table and state
            mInRoomState.userLeft(remoteUser);
          }
          break;
        case LEFT:
          // Unlike OFFLINE, an unknown sender still gets onUserLeft, with a throwaway user object
          // whose second argument is null. It is not added to the room.
          remoteUser = mRoom.getRemoteUser(senderId);
          if (remoteUser != null) {
            // update internal cached remoteUsers list
            mRoom.removeRemoteUser(remoteUser.getUserId());

            ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSERLEFT, "uid", remoteUser
                .getUserId());

            if (mEventsListener != null) {
              mEventsListener.onUserLeft(remoteUser);
            }

            //To update subscribed table and state
            mInRoomState.userLeft(remoteUser);
          } else {
            // 本地无该用户缓存,仍通知离开
            ReportUtil.libStatus(ReportUtil.TAG.ONREMOTEUSERLEFT, "uid", senderId);
            if (mEventsListener != null) {
              mEventsListener.onUserLeft(new RCRemoteUserImpl(senderId, null));
            }
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * 远端用户发布资源
   */
  private void handlePublishResourceMessage(Message message, PublishResourceMessage msgContent) {
    FinLog.d(TAG, "handlePublishResourceMessage ");
    String senderId = message.getSenderUserId();
    // The sender is looked up before the ignore check. A null result selects the unknown-user
    // branch at the end.
    RCRemoteUserImpl remoteUser = (RCRemoteUserImpl) mRoom.getRemoteUser(senderId);
    //1.判断是否 需要忽略该消息
    if (msgContent.isIgnore()) {
      FinLog.d(TAG, "pub->ignore. uid :" + message.getUId());
      //忽略该消息
      return;
    }
    List<MediaResourceInfo> publishResourceList = msgContent.getPublishResource();
    // A null resource list drops the message without creating any user.
    if (publishResourceList == null) {
      FinLog.e(TAG, "publishResourceList is null !");
      return;
    }
    FinLog.i(TAG, "remote publish resource info: " + publishResourceList);
    //2.更新room对象封装的远端用户对象流列表
    if (remoteUser != null) {
      final RCRemoteUserImpl finalRemoteUser = remoteUser;
      List<RCRTCInputStream> needUnSubscribeStreams =
          filterExceptionalStreams(remoteUser.getStreams(), publishResourceList);
      // The filter only decides whether to take this path. Every cached stream is queued for
      // unsubscribe, not just the subscribed matches. Example: audio subscribed and video
      // unsubscribed, with audio re-published, queues both.
      if (!RongRTCUtils.isEmpty(needUnSubscribeStreams)) {
        FinLog.i(TAG, "PublishResourceMessage have exceptionalStreams,first need unSubscribe");
        mInRoomState.getPubSubQueue().offer(PubSubAction.TYPE_UNSUBSCRIBE,
            remoteUser.getStreams(), false, new IRCRTCResultCallback() {
              @Override
              public void onSuccess() {
                // This runs only after the unsubscribe succeeds. Each published entry either
                // refreshes a cached stream with the same type and tag, or creates a new stream.
                // Refreshed streams take a new stream ID, URI and state, and both refreshed and
                // new streams are reported as published.
                List<RCRTCInputStream> publishResource = new ArrayList<>();
                List<RCRTCInputStream> remoteAVStreams = finalRemoteUser.getStreams();
                for (MediaResourceInfo mediaResourceInfo : publishResourceList) {
                  boolean isNew = true;
                  for (RCRTCInputStream stream : remoteAVStreams) {
                    if (stream.getMediaType() == mediaResourceInfo.getType() && mediaResourceInfo.getTag().equals(stream.getTag())) {
                      RCInputStreamImpl inputStream = (RCInputStreamImpl) stream;
                      isNew = false;
                      inputStream.setStreamId(mediaResourceInfo.getStreamId());
                      inputStream.setUri(mediaResourceInfo.getUri());
                      inputStream.setResourceState(mediaResourceInfo
                          .getRCRTCResourceState());
                      publishResource.add(stream);
                    }
                  }
                  if (isNew) {
                    RCRTCInputStream avInputStream =
                        createRTCInputStream(finalRemoteUser.getUserId(), mediaResourceInfo);
                    publishResource.add(avInputStream);
                    // cache media to remoteUser
                    finalRemoteUser.addStream(avInputStream);
                    FinLog.i(TAG, "remote-user-" + finalRemoteUser.getUserId() + " publish: " +
                        mediaResourceInfo);
                  }
                }
                // Cached streams that the message no longer lists are removed from the cache
                // without an unpublish callback. Tags are compared null-tolerantly here, unlike in
                // the first loop.
                for (RCRTCInputStream stream : remoteAVStreams) {
                  boolean has = false;
                  for (MediaResourceInfo info : publishResourceList) {
                    if (stream.getMediaType() == info.getType() && TextUtils.equals(stream.getTag(), info.getTag())) {
                      has = true;
                      break;
                    }
                  }
                  if (!has) {
                    finalRemoteUser.removeStream(stream.getStreamId(), stream.getMediaType());
                  }
                }
                ReportUtil.reportRemoteUserResource(true, mRoom.getRoomId(),
                    finalRemoteUser.getUserId(),
                    publishResource);
                // The room's current listener is read again here, shadowing the field of the same
                // name.
                IRCRTCRoomEventsListener mEventsListener = mRoom.getEventsListener();
                if (mEventsListener != null) {
                  mEventsListener.onRemoteUserPublishResource(finalRemoteUser,
                      publishResource);
                }
              }

              @Override
              public void onFailed(RTCErrorCode errorCode) {
                // On failure only a log is written. The cache keeps its old streams and no publish
                // callback fires.
                FinLog.e(TAG, "PublishResourceMessage unsubscribeAVStream failed");
              }
            });
      } else if (needNotifyPublishResource(remoteUser.getStreams(), publishResourceList)) {
        List<RCRTCInputStream> publishResource = new ArrayList<>();
        // Resources already cached are skipped, so only new ones are created, cached and reported.
        // Existing streams keep their old fields.
        for (MediaResourceInfo mediaResourceInfo : publishResourceList) {
          // Resources already cached are not new.
          if (remoteUser.getStream(mediaResourceInfo.getTag(), mediaResourceInfo.getType()) != null) {
            continue;
          }
          RCRTCInputStream avInputStream =
              createRTCInputStream(remoteUser.getUserId(), mediaResourceInfo);
          publishResource.add(avInputStream);
          // cache media to remoteUser
          remoteUser.addStream(avInputStream);
        }
        ReportUtil.reportRemoteUserResource(true, mRoom.getRoomId(), senderId,
            publishResource);
        IRCRTCRoomEventsListener mEventsListener = mRoom.getEventsListener();
        if (mEventsListener != null) {
          // finalRemoteUser refers to the same object as remoteUser.
          mEventsListener.onRemoteUserPublishResource(finalRemoteUser, publishResource);
        }
      } else {
        // Every published entry is already cached and none is subscribed, so nothing is reported.
        RLog.e(TAG, "PublishResourceMessage no need notifyPublishResource");
      }

    } else {// 1' 暂未知晓远端用户的userDetail
      // An unknown sender is created with an empty second argument and added to the room before
      // its streams are cached. Every published entry becomes a new stream.
      remoteUser = new RCRemoteUserImpl(senderId, "");
      //update internal to remoteUsers list
      mRoom.addRemoteUser(remoteUser);
      //cache user stream
      List<RCRTCInputStream> publishResource = new ArrayList<>();
      for (MediaResourceInfo mediaResourceInfo : publishResourceList) {
        RCRTCInputStream avInputStream =
            createRTCInputStream(senderId, mediaResourceInfo);
        remoteUser.addStream(avInputStream);
        publishResource.add(avInputStream);
      }
      ReportUtil.reportRemoteUserResource(true, mRoom.getRoomId(),
          remoteUser.getUserId(), publishResource);
      IRCRTCRoomEventsListener mEventsListener = mRoom.getEventsListener();
      if (mEventsListener != null) {
        mEventsListener.onRemoteUserPublishResource(remoteUser, publishResource);
      }
    }
  }

  /**
   * 过滤异常流, 即已订阅且被重新publish的流
   */
  private List<RCRTCInputStream> filterExceptionalStreams(List<RCRTCInputStream>
      remoteStreams, List<MediaResourceInfo> publishResourceList) {

    // Collects cached streams that have a published entry with the same type and tag and are
    // currently SUBSCRIBED. The result is empty when either list is empty. A stream can appear
    // twice if two published entries share its type and tag.
    List<RCRTCInputStream> needUnSubscribeStreams = new ArrayList<>();
    if (!RongRTCUtils.isEmpty(remoteStreams) && !RongRTCUtils.isEmpty(publishResourceList)) {
      for (MediaResourceInfo mediaResourceInfo : publishResourceList) {
        for (RCRTCInputStream rongRTCAVInputStream : remoteStreams) {
          //强制退订
          if (mediaResourceInfo.getType().equals(rongRTCAVInputStream.getMediaType()) &&
              mediaResourceInfo.getTag().equals(rongRTCAVInputStream.getTag())) {

            if (((RCInputStreamImpl) rongRTCAVInputStream).getSubscribeState()
                == RCRTCSubscribeState.SUBSCRIBED) {
              needUnSubscribeStreams.add(rongRTCAVInputStream);
            }
          }
        }
      }
    }
    return needUnSubscribeStreams;
  }

  private boolean needNotifyPublishResource(List<RCRTCInputStream> remoteStreams, List
      <MediaResourceInfo> publishResourceList) {

    // Returns true when the publish list is non-empty and either the cache is empty or some entry
    // has no cached stream with the same type and tag. Example: a cache holding audio T1 and a
    // publish list of audio T1 and video T1 return true because of the video entry. An empty
    // publish list returns false.
    if (!RongRTCUtils.isEmpty(publishResourceList)) {
      if (RongRTCUtils.isEmpty(remoteStreams)) {
        return true;
      } else {
        for (MediaResourceInfo mediaResourceInfo : publishResourceList) {
          boolean alreadyHave = false;
          for (RCRTCInputStream rongRTCAVInputStream : remoteStreams) {
            if (mediaResourceInfo.getType().equals(rongRTCAVInputStream.getMediaType()) &&
                mediaResourceInfo.getTag().equals(rongRTCAVInputStream.getTag())) {
              alreadyHave = true;
              break;
            }
          }
          if (!alreadyHave) {
            return true;

          }
        }
      }
    }
    return false;
  }

  private RCRTCInputStream createRTCInputStream(String senderId,
      MediaResourceInfo mediaResourceInfo) {
    // Only VIDEO builds a video stream. Every other type, AUDIO included, builds an audio stream
    // from the same resource info.
    return mediaResourceInfo.getType() == RCRTCMediaType.VIDEO ?
        //视频
        new RCVideoInputStreamImpl(senderId, mediaResourceInfo)
        //音频
        :
        new RCRTCAudioInputStreamImpl(senderId, mediaResourceInfo);
  }
}
