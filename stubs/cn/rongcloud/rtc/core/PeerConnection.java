// Stand-in for the native media engine's Java API: a peer connection that negotiates SDP text but carries no media.
package cn.rongcloud.rtc.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Local streams become one m= section per kind with an a=msid line per track; a remote description
 * naming new stream/track ids adds remote tracks, and ids that disappear are removed. Once both
 * descriptions are set the connection reports itself connected. Observer and SdpObserver calls run
 * on the factory's signaling thread.
 */
public class PeerConnection {
    private static final Random RANDOM = new Random();
    private static final String[] KINDS = {"audio", "video"};
    private static final String[] OPUS = {"111", "opus", "a=rtpmap:111 opus/48000/2\r\na=fmtp:111 minptime=10;useinbandfec=1\r\n"};

    private final PeerConnectionFactory factory;
    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final Map<String, RtpSender> senders = new HashMap<>();
    private final Map<String, RtpReceiver> receivers = new LinkedHashMap<>();
    private final Map<String, MediaStream> remoteStreams = new HashMap<>();
    private final long session = RANDOM.nextInt(Integer.MAX_VALUE);
    private final int port = 50000 + RANDOM.nextInt(10000);
    private long version;
    private String ufrag;
    private String pwd;
    private SignalingState signalingState = SignalingState.STABLE;
    private Sdp local;
    private Sdp remote;
    /** Local and remote ufrag of the last connection; an ICE restart changes it. */
    private String connectedIce;
    private long connectedAt;
    private volatile boolean closed;

    PeerConnection(PeerConnectionFactory factory, Observer observer) {
        this.factory = factory;
        this.observer = observer;
        newIce();
    }

    public synchronized int getStreamSize() {
        return localStreams.size();
    }

    public synchronized boolean containStream(MediaStream stream) {
        return localStreams.contains(stream);
    }

    /**
     * Any stream is appended and true is returned, even when the stream is already in the list.
     * The real connection refuses a second stream with an id it already holds and returns false.
     * Neither addStream nor removeStream calls onRenegotiationNeeded here, which the real
     * connection raises when its streams change.
     */
    public synchronized boolean addStream(MediaStream stream) {
        return localStreams.add(stream);
    }

    public synchronized MediaStream getStream(String streamId) {
        for (MediaStream stream : localStreams) {
            if (stream.getId().equals(streamId)) {
                return stream;
            }
        }
        return null;
    }

    public synchronized void removeStream(MediaStream stream) {
        localStreams.remove(stream);
    }

    /** One sender per track of the added streams, kept while the track stays. */
    public synchronized List<RtpSender> getCurrentSenders() {
        Map<String, RtpSender> current = new LinkedHashMap<>();
        for (MediaStreamTrack track : localTracks().values()) {
            RtpSender sender = senders.get(track.id());
            current.put(track.id(), sender != null && sender.track() == track ? sender : new RtpSender(track));
        }
        senders.clear();
        senders.putAll(current);
        return new ArrayList<>(current.values());
    }

    public boolean isClose() {
        return closed;
    }

    /** Closes the connection; returns once the observer has been told. */
    public void dispose() {
        closed = true;
        factory.invoke(() -> {
            for (RtpReceiver receiver : receivers.values()) {
                receiver.dispose();
            }
            receivers.clear();
            remoteStreams.clear();
            setSignaling(SignalingState.CLOSED);
            observer.onIceConnectionChange(IceConnectionState.CLOSED);
            observer.onConnectionChange(PeerConnectionState.CLOSED);
            factory.connections.remove(this);
            factory.updateDevices();
        });
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        factory.post(() -> {
            if (closed) {
                sdpObserver.onCreateFailure("PeerConnection is closed");
                return;
            }
            if (constraints.isTrue("IceRestart")) {
                newIce();
            }
            Sdp sdp = Sdp.create(session, ++version, ufrag, pwd, port, "actpass");
            for (String kind : KINDS) {
                boolean receive = constraints.isTrue(kind.equals("audio") ? "OfferToReceiveAudio" : "OfferToReceiveVideo");
                boolean send = !tracks(kind).isEmpty();
                if (send || receive) {
                    Sdp.Media m = section(kind, kind, send, receive);
                    for (String[] codec : codecs(kind)) {
                        m.addCodec(codec[0], codec[1], codec[2]);
                    }
                    sdp.media.add(m);
                }
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
        });
    }

    /** Answers the remote offer section by section with the codecs both sides have, in the offer's order. */
    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        factory.post(() -> {
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                sdpObserver.onCreateFailure("Called in wrong state: " + signalingState);
                return;
            }
            Sdp sdp = Sdp.create(session, ++version, ufrag, pwd, port, "active");
            for (Sdp.Media offered : remote.media) {
                Sdp.Media m = section(offered.kind, offered.mid,
                        offered.receives() && !tracks(offered.kind).isEmpty(), offered.sends());
                for (String pt : offered.payloads) {
                    for (String[] codec : codecs(offered.kind)) {
                        if (codec[1].equalsIgnoreCase(offered.codecNames.get(pt))) {
                            m.addCodec(pt, codec[1], offered.codecLines.get(pt).toString());
                            break;
                        }
                    }
                }
                sdp.media.add(m);
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp.toString()));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        factory.post(() -> {
            Sdp parsed = check(sdpObserver, sdp, true);
            if (parsed == null) {
                return;
            }
            boolean first = local == null;
            local = parsed;
            setSignaling(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            if (first) {
                // The only candidate is written into the SDP itself.
                observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            }
            sdpObserver.onSetSuccess();
            negotiated();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        factory.post(() -> {
            Sdp parsed = check(sdpObserver, sdp, false);
            if (parsed == null) {
                return;
            }
            remote = parsed;
            setSignaling(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            for (RtpReceiver receiver : updateReceivers()) {
                observer.onAddTrack(receiver, new MediaStream[]{receiver.stream});
            }
            sdpObserver.onSetSuccess();
            negotiated();
        });
    }

    /** Reports built from what the connection holds, delivered on the signaling thread. */
    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        if (closed) {
            return false;
        }
        factory.post(() -> statsObserver.onComplete(stats(track)));
        return true;
    }

    /** Whether the connection is up and sends or receives a track of this kind (the factory opens devices by it). */
    boolean uses(String kind, boolean send) {
        if (closed || connectedAt == 0) {
            return false;
        }
        if (send) {
            for (Sdp.Media m : local.media) {
                if (m.kind.equals(kind) && !m.msids.isEmpty()) {
                    return true;
                }
            }
            return false;
        }
        for (RtpReceiver receiver : receivers.values()) {
            if (receiver.track().kind().equals(kind)) {
                return true;
            }
        }
        return false;
    }

    private void newIce() {
        ufrag = token(4);
        pwd = token(24);
    }

    private static String token(int length) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(RANDOM.nextInt(62)));
        }
        return s.toString();
    }

    private String[][] codecs(String kind) {
        return kind.equals("audio") ? new String[][]{OPUS} : factory.videoCodecs;
    }

    private synchronized Map<String, MediaStreamTrack> localTracks() {
        Map<String, MediaStreamTrack> tracks = new LinkedHashMap<>();
        for (MediaStream stream : localStreams) {
            for (MediaStreamTrack track : stream.tracks()) {
                tracks.put(track.id(), track);
            }
        }
        return tracks;
    }

    /** {stream id, track id} of each local track of a kind. */
    private synchronized List<String[]> tracks(String kind) {
        List<String[]> ids = new ArrayList<>();
        for (MediaStream stream : localStreams) {
            for (MediaStreamTrack track : stream.tracks()) {
                if (track.kind().equals(kind)) {
                    ids.add(new String[]{stream.getId(), track.id()});
                }
            }
        }
        return ids;
    }

    private Sdp.Media section(String kind, String mid, boolean send, boolean receive) {
        Sdp.Media m = new Sdp.Media(kind, mid,
                send ? (receive ? "sendrecv" : "sendonly") : (receive ? "recvonly" : "inactive"));
        if (send) {
            m.msids.addAll(tracks(kind));
        }
        return m;
    }

    /** Parses a description to set, or fails the observer when it cannot be set now. */
    private Sdp check(SdpObserver sdpObserver, SessionDescription sdp, boolean isLocal) {
        SignalingState own = isLocal ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
        SignalingState other = isLocal ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER;
        boolean allowed = sdp.type == SessionDescription.Type.OFFER
                ? signalingState == SignalingState.STABLE || signalingState == own : signalingState == other;
        if (!allowed) {
            sdpObserver.onSetFailure("Called in wrong state: " + signalingState);
            return null;
        }
        try {
            return Sdp.parse(sdp.description);
        } catch (RuntimeException e) {
            sdpObserver.onSetFailure("Failed to parse SessionDescription: " + e.getMessage());
            return null;
        }
    }

    private void setSignaling(SignalingState state) {
        if (state != signalingState) {
            signalingState = state;
            observer.onSignalingChange(state);
        }
    }

    /**
     * Matches the remote tracks to the remote description: streams whose tracks are all gone are
     * reported removed (with their tracks still in them), gone receivers are disposed, and the
     * receivers of new ids are returned.
     */
    private List<RtpReceiver> updateReceivers() {
        Map<String, String[]> named = new LinkedHashMap<>();
        for (Sdp.Media m : remote.media) {
            if (m.sends()) {
                for (String[] ids : m.msids) {
                    named.put(ids[1], new String[]{ids[0], m.kind});
                }
            }
        }
        List<RtpReceiver> gone = new ArrayList<>();
        for (RtpReceiver receiver : receivers.values()) {
            if (!named.containsKey(receiver.id())) {
                gone.add(receiver);
            }
        }
        for (RtpReceiver receiver : gone) {
            receivers.remove(receiver.id());
        }
        for (RtpReceiver receiver : gone) {
            boolean kept = false;
            for (RtpReceiver other : receivers.values()) {
                kept |= other.stream == receiver.stream;
            }
            if (!kept && remoteStreams.remove(receiver.stream.getId()) != null) {
                observer.onRemoveStream(receiver.stream);
            }
        }
        for (RtpReceiver receiver : gone) {
            receiver.stream.removeTrack(receiver.track());
            receiver.dispose();
        }
        List<RtpReceiver> added = new ArrayList<>();
        for (Map.Entry<String, String[]> e : named.entrySet()) {
            if (receivers.containsKey(e.getKey())) {
                continue;
            }
            String streamId = e.getValue()[0];
            MediaStreamTrack track = e.getValue()[1].equals("audio")
                    ? new AudioTrack(e.getKey(), null) : new VideoTrack(e.getKey(), null);
            if (!remoteStreams.containsKey(streamId)) {
                remoteStreams.put(streamId, new MediaStream(streamId));
            }
            MediaStream stream = remoteStreams.get(streamId);
            stream.addTrack(track);
            RtpReceiver receiver = new RtpReceiver(track, stream);
            receivers.put(track.id(), receiver);
            added.add(receiver);
        }
        return added;
    }

    /** With both descriptions set and stable, ICE (re)connects: CHECKING then CONNECTED. */
    private void negotiated() {
        if (local == null || remote == null || signalingState != SignalingState.STABLE) {
            return;
        }
        String ice = local.ufrag + " " + remote.ufrag;
        if (!ice.equals(connectedIce)) {
            boolean first = connectedIce == null;
            connectedIce = ice;
            observer.onIceConnectionChange(IceConnectionState.CHECKING);
            if (first) {
                observer.onConnectionChange(PeerConnectionState.CONNECTING);
                connectedAt = System.currentTimeMillis();
            }
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
            if (first) {
                observer.onConnectionChange(PeerConnectionState.CONNECTED);
            }
        }
        factory.updateDevices();
    }

    /**
     * One "ssrc" report per negotiated local and remote track (track id, kind, codec of its m=
     * section), then the active candidate pair, the local candidate and the bandwidth estimate.
     * No media flows, so byte and packet counters grow with the time since the connection got
     * both descriptions, at the section's b=AS rate (32 kbps audio, 500 kbps video when absent).
     */
    private StatsReport[] stats(MediaStreamTrack only) {
        long now = System.currentTimeMillis();
        double seconds = connectedAt == 0 ? 0 : (now - connectedAt) / 1000.0;
        List<StatsReport> reports = new ArrayList<>();
        long[] totals = new long[4]; // bytes sent, bytes received, send kbps, receive kbps
        Map<String, MediaStreamTrack> mine = localTracks();
        for (int send = 1; send >= 0; send--) {
            Sdp sdp = send == 1 ? local : remote;
            for (Sdp.Media m : sdp == null ? new ArrayList<Sdp.Media>() : sdp.media) {
                for (String[] ids : m.msids) {
                    RtpReceiver receiver = receivers.get(ids[1]);
                    MediaStreamTrack track = send == 1 ? mine.get(ids[1]) : receiver != null ? receiver.track() : null;
                    if (track == null) {
                        continue;
                    }
                    boolean audio = track.kind().equals("audio");
                    int kbps = m.kbps > 0 ? m.kbps : audio ? 32 : 500;
                    long bytes = (long) (seconds * kbps * 125);
                    totals[1 - send] += bytes;
                    totals[3 - send] += kbps;
                    if (only != null && only != track) {
                        continue;
                    }
                    String dir = send == 1 ? "Sent" : "Received";
                    List<Object> values = new ArrayList<>();
                    add(values, "googTrackId", track.id(), "mediaType", track.kind(), "googCodecName", m.codec(),
                            "bytes" + dir, bytes, "packets" + dir, audio ? (long) (seconds * 50) : bytes / 1200,
                            "packetsLost", 0, "googRtt", 0);
                    VideoSource source = audio ? null : ((VideoTrack) track).getVideoSource();
                    if (audio && send == 1) {
                        add(values, "audioInputLevel", factory.inputLevel());
                    } else if (audio) {
                        // Playout is silent: no remote audio arrives.
                        add(values, "audioOutputLevel", 0);
                    } else if (source != null) {
                        add(values, "googFrameWidthSent", source.width, "googFrameHeightSent", source.height,
                                "googFrameRateSent", source.fps);
                    }
                    reports.add(report("ssrc_" + (track.id().hashCode() & 0x7fffffff) + (send == 1 ? "_send" : "_recv"),
                            "ssrc", now, values));
                }
            }
        }
        if (only == null && connectedAt != 0) {
            List<Object> values = new ArrayList<>();
            add(values, "googActiveConnection", true, "bytesSent", totals[0], "bytesReceived", totals[1], "googRtt", 0,
                    "googLocalAddress", "127.0.0.1:" + port, "googLocalCandidateType", "host", "packetsDiscardedOnSend", 0);
            reports.add(report("Conn-audio-1-0", "googCandidatePair", now, values));
            values = new ArrayList<>();
            add(values, "ipAddress", "127.0.0.1", "portNumber", port, "networkType", "loopback");
            reports.add(report("Cand-" + port, "localcandidate", now, values));
            values = new ArrayList<>();
            add(values, "googAvailableSendBandwidth", totals[2] * 1000, "googAvailableReceiveBandwidth", totals[3] * 1000);
            reports.add(report("bweforvideo", "VideoBwe", now, values));
        }
        return reports.toArray(new StatsReport[0]);
    }

    private static void add(List<Object> values, Object... namesAndValues) {
        values.addAll(Arrays.asList(namesAndValues));
    }

    private static StatsReport report(String id, String type, long now, List<Object> namesAndValues) {
        StatsReport.Value[] values = new StatsReport.Value[namesAndValues.size() / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = new StatsReport.Value((String) namesAndValues.get(2 * i), String.valueOf(namesAndValues.get(2 * i + 1)));
        }
        return new StatsReport(id, type, now, values);
    }

    public enum TcpCandidatePolicy { ENABLED }

    public enum BundlePolicy { MAXBUNDLE }

    public enum RtcpMuxPolicy { REQUIRE }

    public enum ContinualGatheringPolicy { GATHER_CONTINUALLY }

    public enum KeyType { ECDSA }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }

    public enum IceGatheringState { COMPLETE }

    public enum IceConnectionState { CHECKING, CONNECTED, FAILED, CLOSED }

    public enum PeerConnectionState { CONNECTING, CONNECTED, CLOSED }

    /** A STUN/TURN server; there is no network to reach one. */
    public static class IceServer {
    }

    /** Transport settings; the stand-in has no transport they could change. */
    public static class RTCConfiguration {
        public TcpCandidatePolicy tcpCandidatePolicy;
        public BundlePolicy bundlePolicy;
        public RtcpMuxPolicy rtcpMuxPolicy;
        public ContinualGatheringPolicy continualGatheringPolicy;
        public KeyType keyType;
        public Boolean enableDtlsSrtp;

        public RTCConfiguration(List<IceServer> iceServers) {
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onConnectionChange(PeerConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

        void onTrack(RtpTransceiver transceiver);
    }
}
