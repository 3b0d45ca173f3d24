/*
 * Tests StatusReportParser with stats reports built by report(): one ssrc report per audio or
 * video track and a googCandidatePair report for the whole connection. The parser field lives
 * through a whole test, and the tests expect it to measure bitrate and loss against the previous
 * call. So the parse calls in a test must run in order, and the first one serves as the baseline.
 * parse() goes through parseAndCallback and captures what the listener receives; parseReceived
 * reads getParseResult directly.
 */
package cn.rongcloud.rtc.api.report;

import static org.junit.Assert.assertEquals;

import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.core.StatsReport;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parser's rules: kbits and loss since the previous report, stalled sends, audio levels. */
@RunWith(RobolectricTestRunner.class)
public class StatusReportParserTest {
    private final StatusReportParser parser = new StatusReportParser();
    /**
     * Maps googTrackId values to their user; results are keyed by the second string, such as
     * u1_RongCloudRTC.
     */
    private final HashMap<String, ReportUserInfo> tracks = new HashMap<>();
    private final HashMap<String, String> levels = new HashMap<>();
    /**
     * One-element holders let the anonymous listener store values that the tests read afterwards.
     */
    private final String[] input = new String[1];

    @Test
    public void lossAndBitrateAreFiguredSinceThePreviousReport() {
        tracks.put("t1", new ReportUserInfo("u1", "u1_RongCloudRTC"));
        tracks.put("t2", new ReportUserInfo("u2", "u2_RongCloudRTC"));
        // Cumulative counters: 128000 bytes are 1000 kbits.
        StatusReport first = parse(128000, 100, 0, 64000, 95, 5, "12345");
        assertEquals(1000, first.statusAudioSends.get("u1_RongCloudRTC").bitRate);
        assertEquals(0, first.statusAudioSends.get("u1_RongCloudRTC").packetLostRate);
        assertEquals(500, first.statusAudioRcvs.get("u2_RongCloudRTC").bitRate);
        assertEquals(1000, first.bitRateSend);
        // The raw audioOutputLevel 12345 and audioInputLevel 1500 reach the callbacks as 6 and 1;
        // the received level is keyed by user id.
        assertEquals("6", levels.get("u2"));
        assertEquals("1", input[0]);

        // Since then: 1000 kbits and 10 of 110 packets lost sent, 500 kbits and 10 of 105 lost received.
        StatusReport second = parse(256000, 200, 10, 128000, 190, 15, "0");
        StatusBean sent = second.statusAudioSends.get("u1_RongCloudRTC");
        StatusBean received = second.statusAudioRcvs.get("u2_RongCloudRTC");
        assertEquals(1000, sent.bitRate);
        // Loss is lost over sent-or-received plus lost since the previous call. Sent: 10 of 100 +
        // 10 is 9.09, kept as 9. Received: 10 of 95 + 10 is 9.52, also 9, so the percentage is
        // cut, not rounded.
        assertEquals(9, sent.packetLostRate);
        assertEquals(500, received.bitRate);
        assertEquals(9, received.packetLostRate);
        assertEquals("u2", received.uid);
        // Connection totals come from the candidate pair's byte counters: 128000 more bytes sent
        // is 1000 kbits, and 64000 more received is 500.
        assertEquals(1000, second.bitRateSend);
        assertEquals(500, second.bitRateRcv);
        assertEquals("0", levels.get("u2"));

        // Nothing sent since: the send side counts as all lost.
        StatusReport stalled = parse(256000, 200, 10, 192000, 285, 15, "0");
        assertEquals(0, stalled.statusAudioSends.get("u1_RongCloudRTC").bitRate);
        assertEquals(100, stalled.statusAudioSends.get("u1_RongCloudRTC").packetLostRate);
    }

    @Test
    public void twoReceiveReportsOfOneStreamAddUpTheirPackets() {
        tracks.put("a", new ReportUserInfo("u2", "u2_RongCloudRTC"));
        tracks.put("b", new ReportUserInfo("u2", "u2_RongCloudRTC"));
        parseReceived(0, 0);
        // Since then each report of the stream received 90 packets and lost 10: 20 of 200 lost.
        StatusReport report = parseReceived(90, 10);
        assertEquals(10, report.statusVideoRcvs.get("u2_RongCloudRTC").packetLostRate);
    }

    private StatusReport parseReceived(long packetsReceived, long packetsLost) {
        StatsReport[] reports = {
                report("ssrc", "googTrackId", "a", "mediaType", "video", "packetsReceived", packetsReceived,
                        "packetsLost", packetsLost),
                report("ssrc", "googTrackId", "b", "mediaType", "video", "packetsReceived", packetsReceived,
                        "packetsLost", packetsLost)};
        return parser.getParseResult(reports, tracks);
    }

    /**
     * The same byte counters feed the track reports and the candidate pair, so per-track and
     * connection bitrates match.
     */
    private StatusReport parse(long bytesSent, long packetsSent, long sendLost,
                               long bytesReceived, long packetsReceived, long receiveLost, String outputLevel) {
        StatsReport[] reports = {
                report("ssrc", "googTrackId", "t1", "mediaType", "audio", "bytesSent", bytesSent,
                        "packetsSent", packetsSent, "packetsLost", sendLost, "audioInputLevel", 1500),
                report("ssrc", "googTrackId", "t2", "mediaType", "audio", "bytesReceived", bytesReceived,
                        "packetsReceived", packetsReceived, "packetsLost", receiveLost, "audioOutputLevel", outputLevel),
                report("googCandidatePair", "googActiveConnection", true, "bytesSent", bytesSent,
                        "bytesReceived", bytesReceived)};
        // The test reads result[0] right after the call, relying on parseAndCallback calling
        // onConnectionStats before it returns.
        StatusReport[] result = new StatusReport[1];
        parser.parseAndCallback(reports, tracks, new IRCRTCStatusReportListener() {
            @Override
            public void onConnectionStats(StatusReport statusReport) {
                result[0] = statusReport;
            }

            @Override
            public void onAudioReceivedLevel(HashMap<String, String> audios) {
                levels.putAll(audios);
            }

            @Override
            public void onAudioInputLevel(String audioInputLevel) {
                input[0] = audioInputLevel;
            }
        });
        return result[0];
    }

    /**
     * Pairs up the arguments as name and value and turns every value into a string with
     * String.valueOf. The id is the type plus the pair count, so both ssrc reports in parse() get
     * ssrc6.
     */
    private static StatsReport report(String type, Object... namesAndValues) {
        StatsReport.Value[] values = new StatsReport.Value[namesAndValues.length / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = new StatsReport.Value((String) namesAndValues[2 * i], String.valueOf(namesAndValues[2 * i + 1]));
        }
        return new StatsReport(type + values.length, type, 0, values);
    }
}
