/*
 * Checks two ways a room reports. Status report callbacks reach the app, paced by advancing
 * Robolectric's clock. Statistics lines go to the IM server and are read back from u1's state list
 * there. The first test feeds the microphone a constant sample and has audio flowing both ways. It
 * then polls reports until both directions and the input level appear, and after unregistering it
 * expects silence.
 */
package cn.rongcloud.rtc.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.rtc.api.RCRTCEngine;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.report.StatusReport;

import io.rong.imlib.IMServer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSystemClock;

/** Status reports to the app and statistics to the IM server while in a room. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest extends EngineTestBase {

    @Test
    public void statusReportsComeAtTheIntervalWithAudioLevelsUntilUnregistered() throws Exception {
        // The microphone peaks at 12000, level 6 of 0..9.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                // duplicate leaves the caller's buffer position as it was while size/2 samples of
                // 12000 are written in little-endian order.
                ByteBuffer out = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
                for (int i = 0; i < size / 2; i++) {
                    out.putShort((short) 12000);
                }
                return size;
            }
        });
        // 100 ms is also the step the loop below advances the clock by, so each step should yield
        // one round of reports.
        config.setStatusReportInterval(100);
        RCRTCRoom room = join();
        room.getLocalUser().publishStream(engine.getDefaultAudioStream(), done());
        assertEquals("ok", next());
        IMServer.getInstance().joinRTCRoom(roomId, "u2", null);
        nextEvent();
        room.getLocalUser().subscribeStreams(publishRemote("RongCloudRTC", 0), done());
        assertEquals("ok", next());

        BlockingQueue<Object> reports = new LinkedBlockingQueue<>();
        RCRTCEngine.getInstance().registerStatusReportListener(new IRCRTCStatusReportListener() {
            @Override
            public void onConnectionStats(StatusReport statusReport) {
                reports.add(statusReport);
            }

            @Override
            public void onAudioReceivedLevel(HashMap<String, String> audios) {
                reports.add(audios);
            }

            @Override
            public void onAudioInputLevel(String audioInputLevel) {
                reports.add(audioInputLevel);
            }
        });
        StatusReport report = null;
        HashMap<String, String> levels = null;
        String input = null;
        // Reports follow Robolectric's clock.
        for (int i = 0; i < 50 && (report == null || !report.statusAudioRcvs.containsKey("u2_RongCloudRTC")
                || !"6".equals(input)); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            report = null;
            levels = null;
            input = null;
            // Each step yields up to three callbacks, which are sorted here by type; any callback
            // that does not come leaves its slot null after a 1 s wait.
            for (int j = 0; j < 3; j++) {
                Object item = reports.poll(1, TimeUnit.SECONDS);
                if (item instanceof StatusReport) {
                    report = (StatusReport) item;
                } else if (item instanceof HashMap) {
                    levels = (HashMap<String, String>) item;
                } else if (item instanceof String) {
                    input = (String) item;
                }
            }
        }
        assertTrue(report.statusAudioSends.containsKey("u1_RongCloudRTC"));
        assertEquals("u2", report.statusAudioRcvs.get("u2_RongCloudRTC").uid);
        // Received levels are keyed by user id, not by stream id.
        assertEquals("0", levels.get("u2"));
        assertEquals("6", input);

        RCRTCEngine.getInstance().unregisterStatusReportListener();
        // Reports posted before the unregister may still come: drain them until 300 ms pass without one.
        for (int i = 0; i < 50 && reports.poll(300, TimeUnit.MILLISECONDS) != null; i++) {
        }
        // With the listener gone, three more intervals of clock pass and nothing may arrive.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        assertNull(reports.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void statisticsGoToTheImServerWhileInTheRoom() throws Exception {
        RCRTCRoom room = join();
        room.getLocalUser().publishStream(engine.getDefaultAudioStream(), done());
        assertEquals("ok", next());
        // The server keeps u1's lines in the order they were sent.
        List<String> states = IMServer.getInstance().getRTCUserStates(roomId);
        assertTrue(states.get(0), states.get(0).startsWith("R1\t"));
        // Tab and carriage return separate the fields, so the second line must be the publish
        // begin line.
        assertTrue(states.get(1), states.get(1).startsWith("R2\tpublish\tbegin\r"));
        // Every 2 s of Robolectric's clock; the wait advances it 20 ms a step, up to 10 s.
        await("R3", () -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            return last().startsWith("R3\t");
        });
        assertTrue(last(), last().contains("u1_RongCloudRTC"));
        // The next round's stream kbits are averaged with the last round's, not halved.
        int count = IMServer.getInstance().getRTCUserStates(roomId).size();
        await("next R3", () -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            return IMServer.getInstance().getRTCUserStates(roomId).size() > count && last().startsWith("R3\t");
        });
        // Splitting on both tabs and carriage returns numbers the fields of every record in one
        // sequence.
        String[] columns = last().split("[\t\r]");
        // Integer math on the right: 100 in column 1 needs more than 75 in column 15.
        assertTrue(last(), Float.parseFloat(columns[15]) > Long.parseLong(columns[1]) * 3 / 4);
    }

    private String last() {
        List<String> states = IMServer.getInstance().getRTCUserStates(roomId);
        return states.get(states.size() - 1);
    }
}
