// Stand-in for the media server (SFU/MCU): an HTTP server on 127.0.0.1 answering the SDK's media signal calls.
package mediaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * JSON POSTs: /exchange (client offer, publish and subscribe lists: answer, published resources with
 * their uri, live URLs for live rooms), /subscribe (an offer carrying the subscribed streams, built on
 * the session's last client offer), /resolution, /exit, /live (audience offer: answer with the room's
 * mixed audio and video), /exit_live, and the config URLs /mcu/roomId (the mix config is kept).
 * Per room it keeps each user's published resources; a subscribed resource is found by its uri and
 * sent as a=msid:streamId trackId with the publisher's track id.
 */
public class MediaServer {
    private final HttpServer server;
    private final String url;
    private final String key = UUID.randomUUID().toString();
    private final Map<String, Room> rooms = new HashMap<>();
    /** The last offer of each client session. */
    private final Map<String, String> offers = new HashMap<>();
    private long version;
    private int uris;

    private static final class Room {
        final Map<String, List<Res>> users = new LinkedHashMap<>();
        String mixConfig;
    }

    /** A published resource: its JSON (tag, msid, mediaType, uri, state) and its track. */
    private static final class Res {
        final JSONObject info;
        final String trackId;

        Res(JSONObject info, String trackId) {
            this.info = info;
            this.trackId = trackId;
        }

        String kind() {
            return info.optInt("mediaType") == 0 ? "audio" : "video";
        }
    }

    /** Starts on 127.0.0.1 at port (0: any free port). */
    public MediaServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String getUrl() {
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    /** A member publishes a resource (as its client would): returns its resources, the "uris" JSON array. */
    public synchronized String publish(String roomId, String userId, String tag, int mediaType) throws JSONException {
        String msid = userId + "_" + tag;
        List<Res> list = resources(roomId, userId);
        list.add(new Res(new JSONObject().put("tag", tag).put("msid", msid).put("mediaType", mediaType)
                .put("uri", newUri(roomId, msid)).put("state", 0), msid + "_" + mediaType));
        return getResources(roomId, userId);
    }

    /** A member stops publishing a resource: returns its remaining resources. */
    public synchronized String unpublish(String roomId, String userId, String tag, int mediaType) {
        resources(roomId, userId).removeIf(r -> r.info.optString("tag").equals(tag) && r.info.optInt("mediaType") == mediaType);
        return getResources(roomId, userId);
    }

    /** A member's published resources as a JSON array. */
    public synchronized String getResources(String roomId, String userId) {
        JSONArray array = new JSONArray();
        for (Res r : resources(roomId, userId)) {
            array.put(r.info);
        }
        return array.toString();
    }

    /** The mix/CDN config last sent to the room's config URL, or null. */
    public synchronized String getMixConfig(String roomId) {
        Room room = rooms.get(roomId);
        return room == null ? null : room.mixConfig;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String reply;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            reply = answer(exchange.getRequestURI().getPath(), body.toString("UTF-8"));
        } catch (JSONException | IllegalArgumentException e) {
            code = 400;
            reply = String.valueOf(e.getMessage());
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized String answer(String path, String body) throws JSONException {
        if (path.startsWith("/mcu/")) {
            room(path.substring(5)).mixConfig = body;
            return "{}";
        }
        JSONObject req = new JSONObject(body);
        if (path.equals("/live")) {
            String roomId = req.getString("liveUrl").substring((url + "/live/").length());
            Map<String, Res> mixed = new LinkedHashMap<>();
            for (List<Res> list : room(roomId).users.values()) {
                for (Res r : list) {
                    int type = r.info.getInt("mediaType");
                    if (type <= req.getInt("mediaType")) {
                        mixed.put(r.kind(), new Res(new JSONObject().put("msid", roomId + "_RongCloudRTC")
                                .put("mediaType", type), roomId + "_mix_" + r.kind()));
                    }
                }
            }
            return sdp(req.getJSONObject("sdp").getString("sdp"), true, new ArrayList<>(mixed.values())).toString();
        }
        if (path.equals("/exit_live")) {
            return "{}";
        }
        String roomId = req.getString("roomId");
        String userId = req.getString("userId");
        String session = req.getString("sessionId");
        if (req.optString("token").isEmpty()) {
            throw new IllegalArgumentException("no token");
        }
        switch (path) {
            case "/exchange":
                String offer = req.getJSONObject("sdp").getString("sdp");
                boolean first = offers.put(session, offer) == null;
                JSONArray published = take(roomId, userId, offer, req.getJSONArray("publishList"));
                JSONObject reply = sdp(offer, true, subscribed(roomId, req))
                        .put("publishList", published);
                if (req.getInt("roomType") != 0) {
                    reply.put("live", new JSONObject().put("liveUrl", url + "/live/" + roomId)
                            .put("configUrl", url.substring("http://".length()) + "/mcu/" + roomId));
                }
                return (first ? reply.put("obfuscationKey", key) : reply).toString();
            case "/subscribe":
                if (!offers.containsKey(session)) {
                    throw new IllegalArgumentException("no offer of session " + session);
                }
                return sdp(offers.get(session), false, subscribed(roomId, req)).toString();
            case "/resolution":
                return "{}";
            case "/exit":
                offers.remove(session);
                room(roomId).users.remove(userId);
                return "{}";
            default:
                throw new IllegalArgumentException("no call " + path);
        }
    }

    /** Takes the client's publish list as its resources: each found in the offer by msid, keeping a uri it had. */
    private JSONArray take(String roomId, String userId, String offer, JSONArray publishList) throws JSONException {
        List<Res> old = resources(roomId, userId);
        List<Res> now = new ArrayList<>();
        JSONArray out = new JSONArray();
        for (int i = 0; i < publishList.length(); i++) {
            JSONObject info = publishList.getJSONObject(i);
            String msid = info.getString("msid");
            String kind = info.getInt("mediaType") == 0 ? "audio" : "video";
            String trackId = null;
            String section = "";
            for (String line : offer.split("\r?\n")) {
                if (line.startsWith("m=")) {
                    section = line.substring(2, line.indexOf(' '));
                } else if (section.equals(kind) && line.startsWith("a=msid:" + msid + " ")) {
                    trackId = line.substring(("a=msid:" + msid + " ").length());
                }
            }
            if (trackId == null) {
                throw new IllegalArgumentException("no " + kind + " track of " + msid + " in the offer");
            }
            String uri = newUri(roomId, msid);
            for (Res r : old) {
                if (r.info.getString("msid").equals(msid) && r.kind().equals(kind)) {
                    uri = r.info.getString("uri");
                }
            }
            info.put("uri", uri);
            now.add(new Res(info, trackId));
            out.put(info);
        }
        room(roomId).users.put(userId, now);
        return out;
    }

    /** The published resources the request subscribes, found by uri. */
    private List<Res> subscribed(String roomId, JSONObject req) throws JSONException {
        List<Res> list = new ArrayList<>();
        JSONArray wanted = req.getJSONArray("subscribeList");
        for (int i = 0; i < wanted.length(); i++) {
            String uri = wanted.getJSONObject(i).optString("uri");
            for (List<Res> published : room(roomId).users.values()) {
                for (Res r : published) {
                    if (r.info.getString("uri").equals(uri)) {
                        list.add(r);
                    }
                }
            }
        }
        return list;
    }

    /**
     * The server's description for a client offer, section by section: it receives what the client
     * sends and sends the given tracks (in an answer only where the client receives): {"sdp": {type, sdp}}.
     */
    private JSONObject sdp(String offer, boolean answer, List<Res> tracks) throws JSONException {
        StringBuilder s = new StringBuilder();
        String kind = "";
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("m=")) {
                kind = line.substring(2, line.indexOf(' '));
            } else if (line.startsWith("o=")) {
                line = "o=- 1 " + ++version + " IN IP4 127.0.0.1";
            } else if (line.startsWith("a=ice-ufrag:")) {
                line = "a=ice-ufrag:msrv";
            } else if (line.startsWith("a=ice-pwd:")) {
                line = "a=ice-pwd:mediaserverstandin00000000";
            } else if (line.startsWith("a=candidate:")) {
                line = "a=candidate:1 1 udp 2122260223 127.0.0.1 " + server.getAddress().getPort() + " typ host";
            } else if (line.startsWith("a=setup:")) {
                line = answer ? "a=setup:passive" : "a=setup:actpass";
            } else if (line.startsWith("a=msid:")) {
                continue;
            } else if (line.matches("a=(sendrecv|sendonly|recvonly|inactive)")) {
                boolean receive = line.equals("a=sendrecv") || line.equals("a=sendonly");
                StringBuilder msids = new StringBuilder();
                for (Res r : tracks) {
                    if (r.kind().equals(kind)) {
                        msids.append("\r\na=msid:").append(r.info.getString("msid")).append(' ').append(r.trackId);
                    }
                }
                boolean send = msids.length() > 0 && (!answer || line.equals("a=sendrecv") || line.equals("a=recvonly"));
                line = "a=" + (send ? (receive ? "sendrecv" : "sendonly") : (receive ? "recvonly" : "inactive"))
                        + (send ? msids : "");
            }
            s.append(line).append("\r\n");
        }
        return new JSONObject().put("sdp", new JSONObject().put("type", answer ? "answer" : "offer")
                .put("sdp", s.toString()));
    }

    private String newUri(String roomId, String msid) {
        return "rtc://127.0.0.1/" + roomId + "/" + msid + "/" + ++uris;
    }

    private Room room(String roomId) {
        return rooms.computeIfAbsent(roomId, k -> new Room());
    }

    private List<Res> resources(String roomId, String userId) {
        return room(roomId).users.computeIfAbsent(userId, k -> new ArrayList<>());
    }
}
