/*
 * Shared helpers that start the app against an AppServer, drive it through login, room entry and
 * room attributes, and wait for its asynchronous work. startServer must run before start, so the
 * app's HTTP calls go to the server's url. start resets a ViewModel factory singleton and idles
 * past the splash. await keeps running the main looper so that callbacks posted by background
 * threads fire. cleanUp releases the IM client and the RTC engine, singletons that outlive a test,
 * before the server stops.
 */
package cn.rongcloud.sealmicandroid;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.base.RCAttributeType;
import cn.rongcloud.sealmicandroid.bean.repo.RoomListRepo;
import cn.rongcloud.sealmicandroid.common.net.AppServerApi;
import cn.rongcloud.sealmicandroid.databinding.FragmentChatRoomBinding;
import cn.rongcloud.sealmicandroid.databinding.FragmentLoginBinding;
import cn.rongcloud.sealmicandroid.im.message.RoomMessage;
import cn.rongcloud.sealmicandroid.ui.room.ChatRoomFragment;
import cn.rongcloud.sealmicandroid.ui.room.ChatRoomViewModel;
import cn.rongcloud.sealmicandroid.ui.splash.SplashFragment;
import com.google.gson.Gson;
import io.rong.imlib.IMServer;
import io.rong.imlib.RongIMClient;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import sealmic.appserver.AppServer;

/** Starting the app against the app server stand-in, and waiting for its background HTTP calls. */
final class TestUtil {

    private TestUtil() {
    }

    static AppServer startServer() throws Exception {
        AppServer server = new AppServer();
        // Set before any activity starts, so the app's HTTP calls use this server.
        System.setProperty(AppServerApi.SERVER, server.url());
        return server;
    }

    /** Starts MainActivity and lets the splash pass. */
    static MainActivity start() throws Exception {
        // Robolectric makes a new Application per test; androidx keeps the first in this singleton
        Field f = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        // Setting the static field to null makes androidx build a new factory on next use.
        f.set(null, null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Moves the clock past the splash delay, so the next screen is showing when this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashFragment.DELAY_MS));
        return activity;
    }

    /** Runs the main looper until done holds (at most 10 s: the first room of a run loads many classes). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of a 10 ms sleep and an idle: the sleep lets background threads
        // progress, and idle runs what they posted to the main looper.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a timeout fails here as an assertion rather than the caller
        // carrying on.
        assertTrue(done.getAsBoolean());
    }

    static FragmentLoginBinding loginScreen(MainActivity activity) {
        return DataBindingUtil.getBinding(activity.findViewById(R.id.login_layout));
    }

    /** Opens a new room of creator (as the room list does) and waits until this user has entered it. */
    static String enter(MainActivity activity, AppServer server, String creator) throws Exception {
        JSONObject room = server.createRoom(creator, "Room");
        // Turns the server's JSON into the bean that ChatRoomFragment.open takes.
        ChatRoomFragment.open(activity.getSupportFragmentManager(),
                new Gson().fromJson(room.toString(), RoomListRepo.RoomsBean.class));
        String roomId = room.getString("roomId");
        String me = RongIMClient.getInstance().getCurrentUserId();
        // Entered means the chat room view exists, this user is the only RTC user and its
        // user_<me> attribute is present.
        await(() -> room(activity) != null && IMServer.getInstance().getRTCUsers(roomId).size() == 1
                && IMServer.getInstance().getOuterData(roomId, me, RCAttributeType.ROOM.getValue(), null).containsKey("user_" + me));
        return roomId;
    }

    static FragmentChatRoomBinding room(MainActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Null while another fragment, or none, fills the container, or while the view is gone.
        return f instanceof ChatRoomFragment && f.getView() != null ? DataBindingUtil.getBinding(f.getView()) : null;
    }

    /** Member userId sets a room attribute and tells the others, as the app does. */
    static void put(String roomId, String userId, String key, String value) {
        // The notice is an encoded RoomMessage with userId as both id and name and no content,
        // sent as SM:RoomMsg.
        IMServer.getInstance().putData(roomId, userId, true, RCAttributeType.ROOM.getValue(), key, value, "SM:RoomMsg",
                new String(new RoomMessage(userId, userId, null, null).encode()));
    }

    /** The text of the chat list's last line. */
    static String lastLine(FragmentChatRoomBinding room) {
        ListAdapter lines = room.chatroomListChat.getAdapter();
        // Null for an empty chat; otherwise the content of the last RoomMessage.
        return lines.getCount() == 0 ? null : ((RoomMessage) lines.getItem(lines.getCount() - 1)).getContent();
    }

    /**
     * Signs out and uninitialises the engine, leaving the rooms: singletons that outlive a test. The chat
     * room's background init and join, and the engine's teardown (it releases the microphone stream),
     * finish first: Robolectric drops the messages still queued on the engine's looper when a test ends.
     */
    static void cleanUp(AppServer server) throws Exception {
        try {
            // Waiting on an empty task submitted to the private static EXECUTOR returns only after
            // the tasks queued before it have run.
            Field executor = ChatRoomViewModel.class.getDeclaredField("EXECUTOR");
            executor.setAccessible(true);
            ((ExecutorService) executor.get(null)).submit(() -> { }).get();
            RongIMClient.getInstance().disconnect();
            // Sign-out comes first, then the engine is uninitialised.
            RCRTCEngine.getInstance().unInit();
            // Not await: running the main looper now would hand the app's pending callbacks a released engine.
            for (int i = 0; i < 1000 && RCRTCEngine.getInstance().getDefaultAudioStream() != null; i++) {
                Thread.sleep(10);
            }
            // Polled for up to 10 s without touching the main looper; if the stream is still
            // there, the test fails with "engine teardown".
            assertNull("engine teardown", RCRTCEngine.getInstance().getDefaultAudioStream());
        } finally {
            // The server stops even when a step above throws.
            server.stop();
        }
    }

    /** On the login screen: asks for a code for the number and waits until the server has sent it. */
    static FragmentLoginBinding requestCode(MainActivity activity, AppServer server, String mobile) throws Exception {
        FragmentLoginBinding login = loginScreen(activity);
        login.mobileEdit.setText(mobile);
        login.authCodeButton.performClick();
        // Returns once the server has recorded a code for this number.
        await(() -> server.lastCode(mobile) != null);
        return login;
    }

    /** Logs in through the login screen and waits for the room list. */
    static void login(MainActivity activity, AppServer server, String mobile) throws Exception {
        FragmentLoginBinding login = requestCode(activity, server, mobile);
        login.authCodeEdit.setText(server.lastCode(mobile));
        login.loginCommit.performClick();
        await(() -> activity.findViewById(R.id.main_chatroom_rv) != null);
    }
}
