/*
 * Checks that the shared set-up leaves the engine logged in as u1. It then checks that joinRoom
 * refuses a room id with spaces and refuses to join while the IM client is disconnected. Each
 * refusal arrives as its error code on the results queue.
 */
package cn.rongcloud.rtc.engine;

import static org.junit.Assert.assertEquals;

import cn.rongcloud.rtc.base.RTCErrorCode;

import io.rong.imlib.RongIMClient;

import org.junit.Test;

/**
 * init plus an IM login (EngineTestBase's set-up, which awaits the idle state) bring the engine to idle
 * through the message router; joinRoom then checks the room id and the IM connection.
 */
public class EngineImLoginTest extends EngineTestBase {

    @Test
    public void initAndImLoginReachIdleThenJoinRoomChecksRoomIdAndImConnection() throws Exception {
        assertEquals("u1", engine.getUserId());

        engine.joinRoom("no spaces allowed", dataResult());
        assertEquals(RTCErrorCode.RongRTCCodeParameterError, next());

        RongIMClient.getInstance().disconnect();
        engine.joinRoom("room1", dataResult());
        assertEquals(RTCErrorCode.RongRTCCodeSignalServerNotConnect, next());
    }
}
