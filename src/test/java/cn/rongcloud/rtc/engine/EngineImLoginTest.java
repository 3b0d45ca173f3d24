package cn.rongcloud.rtc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import cn.rongcloud.rtc.api.RCRTCConfig;
import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.base.RTCErrorCode;

import io.rong.imlib.IMServer;
import io.rong.imlib.RongIMClient;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * init plus an IM login bring the engine to idle through the message router; joinRoom then checks
 * the room id and the IM connection.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineImLoginTest {
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    private final IRCRTCResultDataCallback<RCRTCRoom> joinCallback = new IRCRTCResultDataCallback<RCRTCRoom>() {
        @Override
        public void onSuccess(RCRTCRoom room) {
            results.add(room);
        }

        @Override
        public void onFailed(RTCErrorCode errorCode) {
            results.add(errorCode);
        }
    };

    @Test
    public void initAndImLoginReachIdleThenJoinRoomChecksRoomIdAndImConnection() throws Exception {
        IMServer.getInstance().registerToken("token-u1", "u1");
        RongIMClient.connect("token-u1", new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                results.add(errorCode);
            }
        });
        RCRTCEngine.getInstance().init(RuntimeEnvironment.getApplication(), RCRTCConfig.Builder.create().build());
        RTCEngineImpl engine = RTCEngineImpl.getInstance();
        awaitState(engine, engine.mIdleState);
        assertEquals("u1", engine.getUserId());

        engine.joinRoom("no spaces allowed", joinCallback);
        assertEquals(RTCErrorCode.RongRTCCodeParameterError, results.poll(5, TimeUnit.SECONDS));

        RongIMClient.getInstance().disconnect();
        engine.joinRoom("room1", joinCallback);
        assertEquals(RTCErrorCode.RongRTCCodeSignalServerNotConnect, results.poll(5, TimeUnit.SECONDS));

        // The engine is a singleton: leave it uninitialised for the next test in this JVM.
        engine.unInit();
        awaitState(engine, engine.mUnInitState);
    }

    private static void awaitState(RTCEngineImpl engine, AbstractBaseState state) throws InterruptedException {
        for (int i = 0; i < 500 && engine.getCurrentState() != state; i++) {
            Thread.sleep(10);
        }
        assertSame(state, engine.getCurrentState());
    }
}
