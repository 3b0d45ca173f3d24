/*
 * Saves the login answer's four string fields in a private preferences file, reads them back by
 * key, and uses the kept IM token to connect RongIMClient. keep must have run before connectIM can
 * return true.
 */
package cn.rongcloud.sealmicandroid.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import io.rong.imlib.RongIMClient;

/**
 * The logged-in user as the app server's login answered it, kept so that the next start skips login.
 */
public final class UserCache {

    public static final String USER_ID = "userId";
    public static final String USER_NAME = "userName";
    public static final String IM_TOKEN = "imToken";
    /** Sent with the app server calls of a logged-in user. */
    public static final String AUTHORIZATION = "authorization";
    private static final String TAG = "UserCache";

    /**
     * Static use only; it is never instantiated.
     */
    private UserCache() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key) {
        // Null when nothing was kept under the key.
        return prefs(context).getString(key, null);
    }

    public static void keep(Context context, JSONObject user) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : new String[]{USER_ID, USER_NAME, IM_TOKEN, AUTHORIZATION}) {
            // optString stores an empty string for a key missing from the answer, overwriting any
            // earlier value.
            editor.putString(key, user.optString(key));
        }
        // One apply commits all four keys together.
        editor.apply();
    }

    /** Connects the IM client with the kept token; false when no user is kept. */
    public static boolean connectIM(Context context) {
        String token = get(context, IM_TOKEN);
        // Only a token that was never kept is null. The connect result arrives later and is only
        // logged, so true means the attempt started, not that it succeeded.
        if (token == null) {
            return false;
        }
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                Log.i(TAG, "IM connected as " + userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e(TAG, "IM connect failed: " + errorCode.getMessage());
            }
        });
        return true;
    }
}
