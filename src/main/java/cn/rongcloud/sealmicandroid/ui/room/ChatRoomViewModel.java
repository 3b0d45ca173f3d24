/*
 * Keeps one user's view of a voice chat room in step with the others. Every action the UI takes
 * (seat request, placing a user, ban, host swap) is written as an RTC room attribute through set
 * or delete, and both then call load. The result of load is rebuilt by apply into seats, members,
 * requests and banned before changed fires. Remote events and incoming messages are posted to main
 * and also end in load, so apply is the only place the shared state is derived. enter must run
 * first; until joined sets room, set, delete, send and load do nothing.
 */
package cn.rongcloud.sealmicandroid.ui.room;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.rongcloud.rtc.api.RCRTCAudioMixer;
import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCLocalUser;
import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCRoomEventsListener;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.report.StatusReport;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.sealmicandroid.R;
import cn.rongcloud.sealmicandroid.common.UserCache;
import cn.rongcloud.sealmicandroid.im.message.HandOverHostMessage;
import cn.rongcloud.sealmicandroid.im.message.RoomMessage;
import cn.rongcloud.sealmicandroid.im.message.TakeOverHostMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * The room the user is in: its IM chat room carries the chat, its RTC room the members, their audio
 * and the shared state, kept as room attributes (each change goes to the others with a RoomMessage,
 * upon which they read the attributes again): "seat0" (host) to "seat8" = user id, "user_" + id = name
 * of a member, "req_" + id = seat asked for, "ban_" + id = name of a user whose microphone the host
 * banned. A user on a seat publishes the microphone; the creator takes the free host seat on entering.
 * The user's own switches (microphone, room sound) and background music (assets under "music", mixed
 * into the microphone while on a seat) stay local.
 * Callbacks come back on the main thread.
 */
public class ChatRoomViewModel extends AndroidViewModel {

    /**
     * Seat indices run 0 to 8. Index 0 is the host's and 1 to 8 are guests', so putOnSeat only
     * searches from 1.
     */
    static final int SEATS = 9;
    private static final String TAG = "ChatRoomViewModel";
    private static final String SEAT = "seat";
    private static final String USER = "user_";
    private static final String REQUEST = "req_";
    private static final String BAN = "ban_";
    private static final String MUSIC = "music";
    /**
     * One background thread shared by all instances, for the blocking engine init and joinRoom, so
     * neither runs on the main thread and successive enter calls queue behind one another.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    static {
        // A static block runs once per process, before any instance can receive these message
        // types.
        RongIMClient.registerMessageType(RoomMessage.class);
        RongIMClient.registerMessageType(HandOverHostMessage.class);
        RongIMClient.registerMessageType(TakeOverHostMessage.class);
    }

    /**
     * Occupant id per seat index, as last read by apply. A seat whose attribute names a user no
     * longer in the room reads null.
     */
    final String[] seats = new String[SEATS];
    /** Users in the room, id to name. */
    final Map<String, String> members = new LinkedHashMap<>();
    /** Seat requests of users in the room, id to seat index. */
    final Map<String, String> requests = new LinkedHashMap<>();
    /** Banned users, id to name. */
    final Map<String, String> banned = new LinkedHashMap<>();
    /**
     * Chat lines in arrival order: this user's own are added as sent, others' on receipt. This
     * code only ever adds to the list.
     */
    final List<RoomMessage> lines = new ArrayList<>();
    /** The last gift: who sent what to whom. */
    String giftNews;
    /** The music file being mixed into the microphone, or null. */
    String music;
    /**
     * Local switches only: apply turns micOff into a disabled microphone and soundOff into muting
     * all remote audio.
     */
    boolean micOff;
    boolean soundOff;
    /**
     * Latest audio level text per user id. speaking treats any value but "0" as talking, and an id
     * with no entry as silent.
     */
    private final Map<String, String> levels = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Carries no data, only a signal; setValue(null) on the main thread is enough to wake
     * observers.
     */
    private final MutableLiveData<Void> changed = new MutableLiveData<>(null);
    private final MutableLiveData<RoomMessage> prompt = new MutableLiveData<>();
    private final MutableLiveData<StatusReport> report = new MutableLiveData<>();
    String me;
    private String myName;
    private String roomId;
    private String creator;
    private RCRTCRoom room;
    /**
     * Set by leave, so a joinRoom result that arrives later leaves the RTC room instead of using
     * it.
     */
    private boolean left;
    /**
     * Whether this user's microphone stream is published. It is tracked so that apply publishes or
     * unpublishes only when the user gains or loses a seat.
     */
    private boolean publishing;
    /**
     * True for the creator from joined until the first apply, so the host seat is claimed once,
     * after the current attributes are known.
     */
    private boolean claimHost;

    /**
     * Shared callback for RTC calls whose result is not needed; success is ignored and failures
     * are only logged.
     */
    private final IRCRTCResultCallback log = new IRCRTCResultCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailed(RTCErrorCode errorCode) {
            Log.e(TAG, "RTC call failed: " + errorCode);
        }
    };

    /**
     * Engine callbacks may arrive off the main thread, so each one posts to main before touching
     * state. A change in membership triggers a full reload rather than an edit of the maps.
     */
    private final IRCRTCRoomEventsListener events = new IRCRTCRoomEventsListener() {
        @Override
        public void onUserJoined(RCRTCRemoteUser remoteUser) {
            main.post(ChatRoomViewModel.this::load);
        }

        @Override
        public void onUserLeft(RCRTCRemoteUser remoteUser) {
            main.post(ChatRoomViewModel.this::load);
        }

        @Override
        public void onUserOffline(RCRTCRemoteUser remoteUser) {
            main.post(ChatRoomViewModel.this::load);
        }

        @Override
        public void onRemoteUserPublishResource(RCRTCRemoteUser remoteUser, List<RCRTCInputStream> inputStreams) {
            // Each new remote publication is subscribed, audio tracks only.
            main.post(() -> subscribe(inputStreams));
        }

        @Override
        public void onRemoteUserUnpublishResource(RCRTCRemoteUser remoteUser, List<RCRTCInputStream> inputStreams) {
        }

        @Override
        public void onRemoteUserMuteAudio(RCRTCRemoteUser remoteUser, RCRTCInputStream inputStream, boolean muted) {
        }

        @Override
        public void onRemoteUserMuteVideo(RCRTCRemoteUser remoteUser, RCRTCInputStream inputStream, boolean muted) {
        }

        @Override
        public void onLeaveRoom(int reason) {
        }

        @Override
        public void onReceiveMessage(Message msg) {
            main.post(() -> onMessage(msg));
        }
    };

    /** Audio levels by user id, for who is speaking, and the reports for the debug panel. */
    private final IRCRTCStatusReportListener reportListener = new IRCRTCStatusReportListener() {
        @Override
        public void onConnectionStats(StatusReport statusReport) {
            main.post(() -> report.setValue(statusReport));
        }

        @Override
        public void onAudioReceivedLevel(HashMap<String, String> audios) {
            main.post(() -> {
                // Merged rather than replaced, so a user missing from one report keeps its last
                // level.
                levels.putAll(audios);
                changed.setValue(null);
            });
        }

        @Override
        public void onAudioInputLevel(String audioInputLevel) {
            main.post(() -> {
                // The local level is filed under this user's own id, so speaking works the same
                // way for this user.
                levels.put(me, audioInputLevel);
                changed.setValue(null);
            });
        }
    };

    public ChatRoomViewModel(@NonNull Application application) {
        super(application);
    }

    /** Fires whenever seats, members or lines change. */
    public LiveData<Void> getChanged() {
        return changed;
    }

    LiveData<StatusReport> getReport() {
        return report;
    }

    /** A message for this user to answer: hand-over, take-over, or removal from the room. */
    MutableLiveData<RoomMessage> getPrompt() {
        return prompt;
    }

    /** Joins the IM chat room and the RTC room, once. */
    void enter(String roomId, String creator) {
        // A second call is ignored while this model lives, even with other arguments; leave does
        // not reset roomId.
        if (this.roomId != null) {
            return;
        }
        this.roomId = roomId;
        this.creator = creator;
        me = RongIMClient.getInstance().getCurrentUserId();
        myName = UserCache.get(getApplication(), UserCache.USER_NAME);
        // Returning true marks the message as handled. Delivery is posted to main like the RTC
        // room's messages, so both paths meet in onMessage.
        RongIMClient.setOnReceiveMessageListener((message, rest) -> {
            main.post(() -> onMessage(message));
            return true;
        });
        RongIMClient.getInstance().joinChatRoom(roomId, -1, null);
        EXECUTOR.execute(() -> {
            // init blocks until the engine is ready; once initialised it returns at once
            RCRTCEngine.getInstance().init(getApplication(), RCRTCConfig.Builder.create().build());
            RCRTCEngine.getInstance().joinRoom(roomId, new IRCRTCResultDataCallback<RCRTCRoom>() {
                @Override
                public void onSuccess(RCRTCRoom data) {
                    main.post(() -> joined(data));
                }

                @Override
                public void onFailed(RTCErrorCode errorCode) {
                    Log.e(TAG, "joinRoom failed: " + errorCode);
                }
            });
        });
    }

    /**
     * Runs on main with the joined room; from here on set, delete, send and load work. Setting the
     * user's name attribute starts the first load, and the apply that follows claims the host seat
     * if this user is the creator.
     */
    private void joined(RCRTCRoom r) {
        if (left) {
            RCRTCEngine.getInstance().leaveRoom(log);
            return;
        }
        room = r;
        r.registerRoomListener(events);
        // Users who were already publishing before this user joined raise no publish event, so
        // their audio is subscribed here.
        for (RCRTCRemoteUser user : r.getRemoteUsers()) {
            subscribe(user.getStreams());
        }
        RCRTCEngine.getInstance().registerStatusReportListener(reportListener);
        claimHost = me.equals(creator);
        set(USER + me, myName, text(R.string.line_entered));
    }

    /** Leaves the seat, the RTC room and the IM chat room. */
    void leave() {
        // Set first, so a joinRoom still in flight is undone in joined.
        left = true;
        RongIMClient.setOnReceiveMessageListener(null);
        RongIMClient.getInstance().quitChatRoom(roomId, null);
        if (room == null) {
            return;
        }
        // Removing this user's name, request and seat attributes lets the others' apply drop them.
        // apply would also hide seats and requests of anyone missing from the remote users.
        List<String> keys = new ArrayList<>(Arrays.asList(USER + me, REQUEST + me));
        if (seatOf(me) >= 0) {
            keys.add(SEAT + seatOf(me));
        }
        // Background music is mixed into the microphone, so it stops along with leaving.
        stopMusic();
        room.deleteRoomAttributes(keys, new RoomMessage(me, myName, text(R.string.line_left), null), log);
        room.unregisterRoomListener();
        RCRTCEngine.getInstance().unregisterStatusReportListener();
        RCRTCEngine.getInstance().leaveRoom(log);
        // With room cleared, later calls do nothing and a pending apply returns early.
        room = null;
    }

    void sendText(String text) {
        if (!TextUtils.isEmpty(text)) {
            // line shows the text locally before it is sent. Chat text goes over the IM chat room,
            // not the RTC room.
            RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, roomId, line(text),
                    null, null, null);
        }
    }

    boolean isHost() {
        // Host means holding seat 0 as last read by apply, not being the creator.
        return me != null && me.equals(seats[0]);
    }

    int seatOf(String userId) {
        // Returns -1 when the user holds no seat. Seat 0 counts, so the host also publishes.
        return Arrays.asList(seats).indexOf(userId);
    }

    String name(String userId) {
        String name = members.get(userId);
        // Falls back to the id when no name is known, for example a remote user whose user_
        // attribute apply read as null.
        return name != null ? name : userId;
    }

    /** Names of the users in the room. */
    public List<String> getMemberNames() {
        List<String> names = new ArrayList<>();
        for (String id : members.keySet()) {
            names.add(name(id));
        }
        return names;
    }

    boolean speaking(String userId) {
        String level = levels.get(userId);
        return level != null && !level.equals("0");
    }

    void requestSeat(int seat) {
        // Recorded locally at once so the request shows before the reload replaces requests from
        // the attributes.
        requests.put(me, String.valueOf(seat));
        set(REQUEST + me, String.valueOf(seat), text(R.string.line_request, seat));
    }

    void leaveSeat() {
        // Only the seat attribute is deleted. The reload then finds no seat, and apply unpublishes
        // the microphone.
        delete(text(R.string.line_seat_left), SEAT + seatOf(me));
    }

    /** Puts a user on the seat it asked for if free, else on the first free one; false: none free. */
    boolean putOnSeat(String userId) {
        String asked = requests.get(userId);
        // With no request, seat starts at 0, which is never given out here, so the search below
        // runs. A request for free seat 3 keeps seat 3.
        int seat = asked != null ? Integer.parseInt(asked) : 0;
        if (seat < 1 || seats[seat] != null) {
            // Finds the first free guest seat. With seats 1 and 2 taken, subList(1, 9) has its
            // first null at index 2, which gives seat 3.
            seat = Arrays.asList(seats).subList(1, SEATS).indexOf(null) + 1;
        }
        // When every guest seat is taken, indexOf returns -1 and seat becomes 0, so the method
        // gives up.
        if (seat < 1) {
            return false;
        }
        set(SEAT + seat, userId, text(R.string.line_on_seat, name(userId), seat));
        // The request is removed with no line of its own, since the seat line already tells the
        // room.
        delete(null, REQUEST + userId);
        return true;
    }

    void refuse(String userId) {
        delete(text(R.string.line_refused, name(userId)), REQUEST + userId);
    }

    void takeOff(String userId) {
        delete(text(R.string.line_taken_off, name(userId)), SEAT + seatOf(userId));
    }

    void ban(String userId, boolean ban) {
        if (ban) {
            set(BAN + userId, name(userId), text(R.string.line_banned, name(userId)));
        } else {
            // Uses the stored banned name, since the user may have left and no longer be in
            // members.
            delete(text(R.string.line_unlocked, banned.get(userId)), BAN + userId);
        }
    }

    void kick(String userId) {
        // Only a message, with no attribute change. On the target's side, onMessage turns it into
        // a prompt.
        send(new RoomMessage(me, myName, text(R.string.line_kicked, name(userId)), userId));
    }

    void handOver(String userId) {
        send(new HandOverHostMessage(me, myName, userId));
    }

    void takeOver() {
        // Addressed to the current host, who answers through its own prompt.
        send(new TakeOverHostMessage(me, myName, seats[0]));
    }

    /** A gift from this user to the named receiver. */
    void sendGift(String gift, String receiver) {
        RoomMessage message = new RoomMessage(me, myName, text(R.string.line_gift, gift, receiver), null);
        message.setGift(gift);
        send(message);
    }

    /** The music files the app ships. */
    String[] musicFiles() {
        try {
            return getApplication().getAssets().list(MUSIC);
        } catch (IOException e) {
            return new String[0];
        }
    }

    /** Mixes the file into the microphone, with local playback, until it is chosen again or another is. */
    void playMusic(String file) {
        // Choosing the playing file again only stops it: again skips startMix, so music stays
        // null.
        boolean again = file.equals(music);
        stopMusic();
        if (!again && RCRTCAudioMixer.getInstance().startMix("file:///android_asset/" + MUSIC + "/" + file,
                RCRTCAudioMixer.Mode.MIX, true, -1)) {
            // music is set only when the mixer started, so a file that failed to start never shows
            // as playing.
            music = file;
        }
        changed.setValue(null);
    }

    private void stopMusic() {
        if (music != null) {
            RCRTCAudioMixer.getInstance().stop();
            music = null;
        }
    }

    void switchMic() {
        micOff = !micOff;
        // Goes through load so apply handles this switch together with the ban state, in one
        // place.
        load();
    }

    void switchSound() {
        soundOff = !soundOff;
        load();
    }

    /** A line from this user to the room. */
    void say(String text) {
        send(new RoomMessage(me, myName, text, null));
    }

    /** The user becomes the host; the host takes the user's seat, if any. */
    void swap(String userId) {
        // The old host is read before the first set, since the reload that set starts will rewrite
        // seats.
        String host = seats[0];
        int seat = seatOf(userId);
        set(SEAT + 0, userId, text(R.string.line_host, name(userId)));
        // A user with no seat (-1) just takes seat 0 and the old host is left with none. The
        // second change passes null text, so it adds no line.
        if (seat > 0) {
            set(SEAT + seat, host, null);
        }
    }

    private String text(int id, Object... args) {
        return getApplication().getString(id, args);
    }

    /** A message from this user; a line (text not null) shows here too. */
    private RoomMessage line(String text) {
        // Null text gives a message with no line. set and delete still pass it to the room when a
        // change needs no line.
        RoomMessage message = new RoomMessage(me, myName, text, null);
        if (text != null) {
            show(message);
        }
        return message;
    }

    private void send(RoomMessage message) {
        if (room == null) {
            return;
        }
        // A message with empty content is sent without a local line.
        if (!TextUtils.isEmpty(message.getContent())) {
            show(message);
        }
        room.sendMessage(message, null);
    }

    /** Adds a line; a gift's is the gift news too. */
    private void show(RoomMessage message) {
        lines.add(message);
        if (message.getGift() != null) {
            giftNews = message.getUserName() + " " + message.getContent();
        }
        changed.setValue(null);
    }

    private void set(String key, String value, String text) {
        if (room == null) {
            return;
        }
        // The line travels with the attribute change, so other members see it and reload. It was
        // already shown here by line.
        room.setRoomAttribute(key, value, line(text), log);
        load();
    }

    private void delete(String text, String... keys) {
        if (room == null) {
            return;
        }
        room.deleteRoomAttributes(Arrays.asList(keys), line(text), log);
        load();
    }

    /** Reads the room attributes again; calls to the room run in order, so this sees earlier changes. */
    private void load() {
        if (room == null) {
            return;
        }
        // Null asks for every attribute; the result is applied on main.
        room.getRoomAttributes(null, new IRCRTCResultDataCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                main.post(() -> apply(data));
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                Log.e(TAG, "getRoomAttributes failed: " + errorCode);
            }
        });
    }

    /** Takes the attributes of the users in the room and brings the microphone in line. */
    private void apply(Map<String, String> data) {
        if (room == null) {
            return;
        }
        // present holds this user and the remote users now in the RTC room. Seats and requests
        // that name anyone else are ignored, so a member who dropped without clearing attributes
        // disappears.
        Set<String> present = new HashSet<>();
        present.add(me);
        // Rebuilt from scratch each time with this user first, so the insertion order puts this
        // user at the top.
        members.clear();
        members.put(me, myName);
        for (RCRTCRemoteUser user : room.getRemoteUsers()) {
            present.add(user.getUserId());
            members.put(user.getUserId(), data.get(USER + user.getUserId()));
        }
        for (int i = 0; i < SEATS; i++) {
            String id = data.get(SEAT + i);
            seats[i] = present.contains(id) ? id : null;
        }
        requests.clear();
        banned.clear();
        for (Map.Entry<String, String> e : data.entrySet()) {
            String key = e.getKey();
            if (key.startsWith(REQUEST) && present.contains(key.substring(REQUEST.length()))) {
                requests.put(key.substring(REQUEST.length()), e.getValue());
            } else if (key.startsWith(BAN)) {
                // Bans are kept even for absent users, so the host can still lift them.
                banned.put(key.substring(BAN.length()), e.getValue());
            }
        }
        if (claimHost) {
            claimHost = false;
            // Claimed only if free. If someone already holds seat 0, the creator enters as a plain
            // member.
            if (seats[0] == null) {
                set(SEAT + 0, me, text(R.string.line_host, myName));
            }
        }
        RCRTCLocalUser local = room.getLocalUser();
        RCRTCMicOutputStream mic = RCRTCEngine.getInstance().getDefaultAudioStream();
        // Compares the wanted state (holding any seat, host included) with the current one. For
        // example, being put on seat 2 while not publishing flips publishing to true and publishes
        // once.
        if (publishing != seatOf(me) >= 0) {
            publishing = !publishing;
            if (publishing) {
                local.publishStream(mic, log);
            } else {
                stopMusic();
                local.unpublishStream(mic, log);
            }
        }
        // Applied again on every load, so the host's ban or unban takes effect here on the next
        // reload.
        mic.setMicrophoneDisable(banned.containsKey(me) || micOff);
        room.muteAllRemoteAudio(soundOff);
        changed.setValue(null);
    }

    private void subscribe(List<RCRTCInputStream> streams) {
        List<RCRTCInputStream> audio = new ArrayList<>();
        for (RCRTCInputStream stream : streams) {
            if (stream.getMediaType() == RCRTCMediaType.AUDIO) {
                audio.add(stream);
            }
        }
        // room may be null when a publish event was posted before leave ran.
        if (room != null && !audio.isEmpty()) {
            room.getLocalUser().subscribeStreams(audio, log);
        }
    }

    private void onMessage(Message message) {
        if (!(message.getContent() instanceof RoomMessage)) {
            return;
        }
        RoomMessage m = (RoomMessage) message.getContent();
        // Messages addressed to this user become prompts, not lines.
        if (me.equals(m.getTargetId())) {
            // requests from users who left are dropped
            if (room != null && room.getRemoteUser(message.getSenderUserId()) != null) {
                prompt.setValue(m);
            }
        } else if (!TextUtils.isEmpty(m.getContent())) {
            show(m);
        }
        // Every RoomMessage triggers a reload, since attribute changes are announced by these
        // messages.
        load();
    }
}
