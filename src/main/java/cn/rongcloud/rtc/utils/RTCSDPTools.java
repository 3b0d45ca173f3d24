/*
 * Edits an SDP string as a list of lines. split breaks it on CRLF or LF, the helpers find the
 * first m= section of a kind and change its lines in place, and join writes it back with CRLF
 * endings. The public methods chain codec reordering, b=AS replacement and a=fmtp appends. Each
 * helper looks the section up again, so an earlier insert never leaves a stale index. Bitrate
 * totals count local video streams only.
 */
package cn.rongcloud.rtc.utils;

import cn.rongcloud.rtc.center.config.RCRTCConfigImpl;
import cn.rongcloud.rtc.webrtc.ILocalVideoStreamResource;
import cn.rongcloud.rtc.webrtc.IStreamResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SDP edits made before a description is set: codec order, bandwidth (b=AS, kbps) and codec
 * parameters (a=fmtp). A section or codec missing from the SDP leaves it unchanged.
 */
public class RTCSDPTools {
    private static final String TAG = "RTCSDPTools";

    /**
     * Local offer: codec (if any) first in its section, which gets the total video bitrate (video)
     * or the configured audio bitrate (audio) as bandwidth.
     */
    public static String preferCodec(RCRTCConfigImpl config, String sdp, String codec, boolean isAudio, int totalMaxBitRate) {
        List<String> lines = split(sdp);
        String kind = isAudio ? "audio" : "video";
        // With no codec, only the bandwidth is changed.
        if (codec != null) {
            moveCodecFirst(lines, kind, codec);
        }
        // Audio ignores totalMaxBitRate. A value of 0 or less makes setBandwidth skip the change.
        setBandwidth(lines, kind, isAudio ? config.getAudioBitrate() : totalMaxBitRate);
        return join(lines);
    }

    /**
     * Remote description: codec first, the section's bandwidth set to maxBitrate, and the codec
     * told the total min and max bitrates.
     */
    public static String preferRemoteCodec(String sdp, String codec, boolean isAudio, int maxBitrate, int minBitrate) {
        List<String> lines = split(sdp);
        String kind = isAudio ? "audio" : "video";
        moveCodecFirst(lines, kind, codec);
        setBandwidth(lines, kind, maxBitrate);
        // The fmtp hint needs both bounds to be positive. For example, max 1500 and min 300 append
        // x-google-min-bitrate=300;x-google-max-bitrate=1500 to each of the codec's payload types.
        if (maxBitrate > 0 && minBitrate > 0) {
            addFmtp(lines, kind, codec, "x-google-min-bitrate=" + minBitrate + ";x-google-max-bitrate=" + maxBitrate);
        }
        return join(lines);
    }

    /**
     * Start bitrate of a video codec, or the average bitrate (and stereo) of an audio codec.
     */
    public static String setStartBitrate(String codec, boolean isVideoCodec, String sdp, int bitrateKbps, boolean stereo) {
        List<String> params = new ArrayList<>();
        if (bitrateKbps > 0) {
            // The audio parameter is in bits per second, so 64 kbps becomes 64000. The video start
            // bitrate stays in kbps.
            params.add(isVideoCodec ? "x-google-start-bitrate=" + bitrateKbps : "maxaveragebitrate=" + bitrateKbps * 1000);
        }
        // Stereo applies only to audio; asking for it on a video codec adds nothing.
        if (stereo && !isVideoCodec) {
            params.add("stereo=1");
        }
        // With nothing to add, the SDP is returned as given, so its line endings are not
        // normalized to CRLF.
        if (params.isEmpty()) {
            return sdp;
        }
        List<String> lines = split(sdp);
        addFmtp(lines, isVideoCodec ? "video" : "audio", codec, String.join(";", params));
        return join(lines);
    }

    public static int getTotalMaxBitRate(List<? extends IStreamResource> streams) {
        return getTotalBitRate(streams, true);
    }

    public static int getTotalMinBitRate(List<? extends IStreamResource> streams) {
        return getTotalBitRate(streams, false);
    }

    /**
     * Only local video streams count; audio and remote streams add 0. An empty or audio-only list
     * therefore gives 0, and setBandwidth skips a 0.
     */
    private static int getTotalBitRate(List<? extends IStreamResource> streams, boolean max) {
        int total = 0;
        for (IStreamResource stream : streams) {
            if (stream instanceof ILocalVideoStreamResource) {
                ILocalVideoStreamResource video = (ILocalVideoStreamResource) stream;
                total += max ? video.getMaxBitrate() : video.getMinBitrate();
            }
        }
        return total;
    }

    private static List<String> split(String sdp) {
        // Java's split drops trailing empty strings, so the final line break yields no empty line.
        // The copy into an ArrayList is needed because the helpers insert and remove lines, which
        // the fixed-size Arrays.asList list does not allow.
        return new ArrayList<>(Arrays.asList(sdp.split("\r?\n")));
    }

    private static String join(List<String> lines) {
        // The trailing CRLF restores the final line break that split dropped.
        return String.join("\r\n", lines) + "\r\n";
    }

    /**
     * Index of the m= line of the kind's first section, or -1.
     */
    private static int section(List<String> lines, String kind) {
        for (int i = 0; i < lines.size(); i++) {
            // The space after the kind stops a prefix match with a longer media name.
            if (lines.get(i).startsWith("m=" + kind + " ")) {
                return i;
            }
        }
        return -1;
    }

    private static int sectionEnd(List<String> lines, int start) {
        int i = start + 1;
        // The end is exclusive: the index of the next m= line, or the list size for the last
        // section.
        while (i < lines.size() && !lines.get(i).startsWith("m=")) {
            i++;
        }
        return i;
    }

    /**
     * Payload types whose a=rtpmap names the codec, e.g. "a=rtpmap:96 H264/90000".
     */
    private static List<String> payloadTypes(List<String> lines, int start, String codec) {
        List<String> types = new ArrayList<>();
        for (int i = start + 1; i < sectionEnd(lines, start); i++) {
            String line = lines.get(i);
            int space = line.indexOf(' ');
            // The codec match ignores case and needs the slash after the name, so a codec name
            // that only begins with the requested one does not match.
            if (line.startsWith("a=rtpmap:") && space > 0
                    && line.substring(space + 1).toLowerCase().startsWith(codec.toLowerCase() + "/")) {
                // The payload type is the text between the colon and the first space, for example
                // 96.
                types.add(line.substring("a=rtpmap:".length(), space));
            }
        }
        return types;
    }

    private static void moveCodecFirst(List<String> lines, String kind, String codec) {
        int start = section(lines, kind);
        if (start < 0) {
            return;
        }
        // Every payload type mapped to the codec moves, for example several profiles of one codec.
        List<String> preferred = payloadTypes(lines, start, codec);
        // "m=video 9 UDP/TLS/RTP/SAVPF 96 97 98": the payload types follow the first three fields.
        String[] fields = lines.get(start).split(" ");
        // If there is no matching rtpmap, or the m= line lists no payload types, the line is left
        // as it is.
        if (preferred.isEmpty() || fields.length < 4) {
            return;
        }
        // Preferred types keep their rtpmap order, and the rest keep their m= order. With "96 97
        // 98" and the codec on 98, the line ends "98 96 97".
        List<String> order = new ArrayList<>(preferred);
        for (int i = 3; i < fields.length; i++) {
            if (!preferred.contains(fields[i])) {
                order.add(fields[i]);
            }
        }
        lines.set(start, fields[0] + " " + fields[1] + " " + fields[2] + " " + String.join(" ", order));
    }

    /**
     * Replaces the section's b=AS line, placed after its c= line (or the m= line).
     */
    private static void setBandwidth(List<String> lines, String kind, int kbps) {
        int start = section(lines, kind);
        if (start < 0 || kbps <= 0) {
            return;
        }
        // Removes every old b=AS line in the section, so repeated calls leave exactly one.
        lines.subList(start + 1, sectionEnd(lines, start)).removeIf(line -> line.startsWith("b=AS:"));
        int at = start + 1;
        // The loop keeps the position after the last c= line of the section. With no c= line, the
        // new line goes straight after m=.
        for (int i = start + 1; i < sectionEnd(lines, start); i++) {
            if (lines.get(i).startsWith("c=")) {
                at = i + 1;
            }
        }
        lines.add(at, "b=AS:" + kbps);
    }

    /**
     * Appends params to the a=fmtp line of each of the codec's payload types, adding the line
     * after its a=rtpmap when there is none.
     */
    private static void addFmtp(List<String> lines, String kind, String codec, String params) {
        int start = section(lines, kind);
        if (start < 0) {
            return;
        }
        // payloadTypes is read once, before any insert; the fmtp lines added later never change
        // which types it found.
        for (String type : payloadTypes(lines, start, codec)) {
            int rtpmap = -1;
            int fmtp = -1;
            // The section end is recomputed on each pass, so fmtp lines added for earlier types
            // stay inside the scan.
            for (int i = start + 1; i < sectionEnd(lines, start); i++) {
                if (lines.get(i).startsWith("a=rtpmap:" + type + " ")) {
                    rtpmap = i;
                } else if (lines.get(i).startsWith("a=fmtp:" + type + " ")) {
                    fmtp = i;
                }
            }
            if (fmtp >= 0) {
                // Existing parameters are kept and the new ones follow after a semicolon, for
                // example a=fmtp:111 minptime=10;stereo=1.
                lines.set(fmtp, lines.get(fmtp) + ";" + params);
            } else {
                // rtpmap is always found here, because the type was taken from an a=rtpmap line in
                // this same section.
                lines.add(rtpmap + 1, "a=fmtp:" + type + " " + params);
            }
        }
        FinLog.d(TAG, kind + " " + codec + " fmtp: " + params);
    }
}
