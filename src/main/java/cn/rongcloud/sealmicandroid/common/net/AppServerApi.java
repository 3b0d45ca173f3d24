/*
 * Sends JSON POST requests to the app server and hands the answer's data object back on the main
 * thread. post reads the stored authorization and makes a Handler bound to the main looper on the
 * caller's thread. A pooled worker then builds the body, calls request for the raw answer text and
 * parses it. Any failure becomes a message, which is toasted just before the callback receives
 * null. The base URL is read on every request, so a change to the system property affects later
 * calls.
 */
package cn.rongcloud.sealmicandroid.common.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.rongcloud.sealmicandroid.BuildConfig;
import cn.rongcloud.sealmicandroid.common.UserCache;

/**
 * Calls of the app server: a JSON object POSTed to a path, answered {"code":200,"data":{...}} or
 * {"code":n,"msg":"..."}. Requests run on a background thread, results come back on the main thread.
 */
public final class AppServerApi {

    /** Setting (system property) with the app server's base URL; BuildConfig.App_server when unset. */
    public static final String SERVER = "sealmic.app_server";
    private static final String TAG = "AppServerApi";
    /**
     * A cached pool gives each concurrent call its own thread and reuses idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface Callback {
        /** data is null when the call failed; the reason has been shown to the user. */
        void onResult(JSONObject data);
    }

    private AppServerApi() {
    }

    /** POSTs the key/value pairs as a JSON object, with the kept user's authorization if any. */
    public static void post(Context context, String path, Callback callback, String... keyValues) {
        // Only the application context is captured by the worker, so the caller's context is not
        // held for the length of the request.
        Context app = context.getApplicationContext();
        String auth = UserCache.get(app, UserCache.AUTHORIZATION);
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            JSONObject data = null;
            String msg;
            try {
                JSONObject body = new JSONObject();
                // keyValues must alternate key and value: ("mobile", "123", "code", "456") becomes
                // {"mobile":"123","code":"456"}. An odd count throws
                // ArrayIndexOutOfBoundsException, which this catch does not cover, so the callback
                // never runs.
                for (int i = 0; i < keyValues.length; i += 2) {
                    body.put(keyValues[i], keyValues[i + 1]);
                }
                JSONObject answer = new JSONObject(request(path, body, auth));
                // Any code other than 200 leaves data null. A 200 answer without a data object
                // throws JSONException and is handled like a network failure, with the exception
                // text as the message.
                if (answer.getInt("code") == 200) {
                    data = answer.getJSONObject("data");
                }
                msg = answer.optString("msg");
            } catch (IOException | JSONException e) {
                Log.e(TAG, path, e);
                msg = e.toString();
            }
            // Copied to effectively final locals so the main-thread lambda can capture them.
            JSONObject result = data;
            String error = msg;
            main.post(() -> {
                if (result == null) {
                    Toast.makeText(app, error, Toast.LENGTH_SHORT).show();
                }
                callback.onResult(result);
            });
        });
    }

    private static String request(String path, JSONObject body, String auth) throws IOException {
        // path is appended as-is, so the separator between the base URL and the path must come
        // from one of them.
        URL url = new URL(System.getProperty(SERVER, BuildConfig.App_server) + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        try {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            if (auth != null) {
                c.setRequestProperty("Authorization", auth);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // HttpURLConnection throws IOException here for error statuses, so those also end as
            // failures with the exception text shown.
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs even when writing or reading throws, so the connection is released on every
            // path.
            c.disconnect();
        }
    }
}
