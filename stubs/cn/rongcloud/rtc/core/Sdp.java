// Stand-in for the native media engine's Java API: the SDP text the stand-in peer connection writes and reads.
package cn.rongcloud.rtc.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Sdp {
    final List<Media> media = new ArrayList<>();
    String ufrag;
    private String pwd;
    private String setup;
    private long session;
    private long version;
    private int port;

    /** A description to write: candidate on 127.0.0.1:port, setup "actpass" (offer) or "active" (answer). */
    static Sdp create(long session, long version, String ufrag, String pwd, int port, String setup) {
        Sdp sdp = new Sdp();
        sdp.session = session;
        sdp.version = version;
        sdp.ufrag = ufrag;
        sdp.pwd = pwd;
        sdp.port = port;
        sdp.setup = setup;
        return sdp;
    }

    /** Reads the m= sections with their codecs, direction, b=AS and a=msid lines, and the ICE ufrag. */
    static Sdp parse(String text) {
        Sdp sdp = new Sdp();
        Media m = null;
        for (String line : text.split("\r?\n")) {
            if (line.startsWith("m=")) {
                String[] f = line.substring(2).split(" ");
                m = new Media(f[0], null, "sendrecv");
                for (int i = 3; i < f.length; i++) {
                    m.payloads.add(f[i]);
                }
                sdp.media.add(m);
            } else if (line.startsWith("a=ice-ufrag:")) {
                sdp.ufrag = line.substring(12);
            } else if (m == null) {
                continue;
            } else if (line.startsWith("a=mid:")) {
                m.mid = line.substring(6);
            } else if (line.startsWith("b=AS:")) {
                m.kbps = Integer.parseInt(line.substring(5).trim());
            } else if (line.startsWith("a=msid:")) {
                String[] ids = line.substring(7).split(" ");
                if (ids.length == 2) {
                    m.msids.add(ids);
                }
            } else if (line.matches("a=(sendrecv|sendonly|recvonly|inactive)")) {
                m.direction = line.substring(2);
            } else if (line.matches("a=(rtpmap|fmtp|rtcp-fb):\\S+ .*")) {
                String rest = line.substring(line.indexOf(':') + 1);
                String pt = rest.substring(0, rest.indexOf(' '));
                if (!m.codecLines.containsKey(pt)) {
                    m.codecLines.put(pt, new StringBuilder());
                }
                m.codecLines.get(pt).append(line).append("\r\n");
                if (line.startsWith("a=rtpmap:")) {
                    m.codecNames.put(pt, rest.substring(pt.length() + 1).split("/")[0]);
                }
            }
        }
        return sdp;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("v=0\r\no=- ").append(session).append(' ').append(version)
                .append(" IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE");
        for (Media m : media) {
            s.append(' ').append(m.mid);
        }
        s.append("\r\n");
        for (Media m : media) {
            s.append("m=").append(m.kind).append(m.payloads.isEmpty() ? " 0" : " 9").append(" UDP/TLS/RTP/SAVPF");
            for (String pt : m.payloads) {
                s.append(' ').append(pt);
            }
            s.append("\r\nc=IN IP4 0.0.0.0\r\na=rtcp:9 IN IP4 0.0.0.0\r\na=candidate:1 1 udp 2122260223 127.0.0.1 ")
                    .append(port).append(" typ host\r\na=ice-ufrag:").append(ufrag).append("\r\na=ice-pwd:").append(pwd)
                    .append("\r\na=setup:").append(setup).append("\r\na=mid:").append(m.mid).append("\r\na=")
                    .append(m.direction).append("\r\na=rtcp-mux\r\n");
            for (String pt : m.payloads) {
                s.append(m.codecLines.get(pt));
            }
            for (String[] ids : m.msids) {
                s.append("a=msid:").append(ids[0]).append(' ').append(ids[1]).append("\r\n");
            }
        }
        return s.toString();
    }

    /** One m= section. */
    static final class Media {
        final String kind;
        String mid;
        String direction;
        final List<String> payloads = new ArrayList<>();
        /** rtpmap, fmtp and rtcp-fb lines by payload type. */
        final Map<String, StringBuilder> codecLines = new HashMap<>();
        final Map<String, String> codecNames = new HashMap<>();
        /** {stream id, track id} of each a=msid line. */
        final List<String[]> msids = new ArrayList<>();
        /** b=AS, 0 when absent. */
        int kbps;

        Media(String kind, String mid, String direction) {
            this.kind = kind;
            this.mid = mid;
            this.direction = direction;
        }

        void addCodec(String pt, String name, String lines) {
            payloads.add(pt);
            codecNames.put(pt, name);
            codecLines.put(pt, new StringBuilder(lines));
        }

        /** The codec in use: the first payload type listed. */
        String codec() {
            String name = payloads.isEmpty() ? null : codecNames.get(payloads.get(0));
            return name == null ? "" : name;
        }

        boolean sends() {
            return direction.equals("sendrecv") || direction.equals("sendonly");
        }

        boolean receives() {
            return direction.equals("sendrecv") || direction.equals("recvonly");
        }
    }
}
