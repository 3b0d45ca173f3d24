// Stand-in for the app server (the HTTP/JSON service behind BuildConfig.App_server): SMS codes, users, rooms.
package sealmic.appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.rong.imlib.IMServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Serves http://127.0.0.1:port/api/. Every call POSTs a JSON object and is answered
 * {"code":200,"data":{...}} or {"code":n,"msg":"..."}:
 * user/sendCode {mobile}: a new random code for the number, which lastCode reads (the SMS);
 * user/login {mobile, verifyCode}: {userId, userName, imToken, authorization}, a new number makes a new user,
 * the IM token is registered with the IM server;
 * room/list {page, size}: {rooms:[room...]}, newest first;
 * room/create {roomName} with header Authorization (from the login): the new room (no memberCount), its creator
 * as host.
 * A room is {roomId, roomName, createUserId, memberCount}; its id serves as IM chat room and RTC room id,
 * the member count is that of the IM server's RTC room.
 */
public class AppServer {
    private final HttpServer http;
    private final Random random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, String> authorizations = new HashMap<>();
    private final List<JSONObject> rooms = new ArrayList<>();

    /** Starts at a free port of 127.0.0.1. */
    public AppServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/", this::handle);
        http.start();
    }

    /** The base URL, the value of the app's app server setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The code last sent to the number and not yet used, or null. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** Creates a room with the user as host, as room/create does (a second user's room in tests). */
    public synchronized JSONObject createRoom(String userId, String roomName) throws JSONException {
        JSONObject room = new JSONObject().put("roomId", UUID.randomUUID().toString())
                .put("roomName", roomName).put("createUserId", userId);
        rooms.add(0, room);
        return room;
    }

    private void handle(HttpExchange ex) throws IOException {
        String out;
        try {
            out = answer(ex.getRequestURI().getPath().substring("/api/".length()),
                    new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)),
                    ex.getRequestHeaders().getFirst("Authorization"));
        } catch (JSONException e) {
            out = fail(400, e.getMessage());
        }
        byte[] b = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private synchronized String answer(String path, JSONObject in, String authorization) throws JSONException {
        switch (path) {
            case "user/sendCode":
                codes.put(in.getString("mobile"), String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
                return ok(new JSONObject());
            case "user/login":
                String mobile = in.getString("mobile");
                if (!in.getString("verifyCode").equals(codes.get(mobile))) {
                    return fail(400, "Wrong code");
                }
                codes.remove(mobile);
                JSONObject user = users.get(mobile);
                if (user == null) {
                    user = new JSONObject().put("userId", UUID.randomUUID().toString())
                            .put("userName", "User " + mobile.substring(Math.max(0, mobile.length() - 4)));
                    users.put(mobile, user);
                }
                String token = UUID.randomUUID().toString();
                String auth = UUID.randomUUID().toString();
                IMServer.getInstance().registerToken(token, user.getString("userId"));
                authorizations.put(auth, user.getString("userId"));
                return ok(new JSONObject(user.toString()).put("imToken", token).put("authorization", auth));
            case "room/list":
                int size = in.getInt("size");
                JSONArray list = new JSONArray();
                for (int i = in.getInt("page") * size; i < rooms.size() && list.length() < size; i++) {
                    JSONObject room = new JSONObject(rooms.get(i).toString());
                    list.put(room.put("memberCount", IMServer.getInstance().getRTCUsers(room.getString("roomId")).size()));
                }
                return ok(new JSONObject().put("rooms", list));
            case "room/create":
                String userId = authorizations.get(authorization);
                if (userId == null) {
                    return fail(401, "Not logged in");
                }
                return ok(createRoom(userId, in.getString("roomName")));
            default:
                return fail(404, "No such call: " + path);
        }
    }

    private static String ok(Object data) {
        return "{\"code\":200,\"data\":" + data + "}";
    }

    private static String fail(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":" + JSONObject.quote(msg) + "}";
    }
}
