/*
 * Reacts to a connectivity broadcast by reading the active network. When that network is both
 * available and connected, it reports WIFI or MOBILE to the RTC engine singleton. Broadcasts with
 * no intent or action, and moments with no usable network, return without notifying the engine.
 */
package cn.rongcloud.rtc.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.utils.FinLog;
import cn.rongcloud.rtc.utils.NetState;

import io.rong.common.RLog;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    private String TAG = "NetworkConnectChangedReceiver";
    /**
     * Kept across broadcasts. A connected network that is neither Wi-Fi nor mobile leaves it
     * unchanged, so the engine receives the previous value, or NONE if no value was ever set.
     */
    private NetState state = NetState.NONE;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null || intent.getAction() == null){
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        NetworkInfo curNetworkInfo = null;
        // Any exception here, including one from the service lookup, leaves curNetworkInfo null,
        // so the broadcast is treated as having no network.
        try {
            RLog.d(TAG, "intent : " + intent.toString());
            curNetworkInfo = connectivityManager.getActiveNetworkInfo();
            RLog.d(TAG, "network : " + (curNetworkInfo != null ? curNetworkInfo.isAvailable() + " "
                    + curNetworkInfo.isConnected() : "null"));
        } catch (Exception e) {
            RLog.e(TAG, "getActiveNetworkInfo Exception", e);
        }

        if (curNetworkInfo != null && curNetworkInfo.isAvailable() && curNetworkInfo.isConnected()) {
            connected = true;
        }
        if (!connected) { //无可用网络
            FinLog.v(TAG, "network unAvailable");
            return;
        }
        FinLog.v(TAG, "networkInfo = " + curNetworkInfo);
        if (curNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            state = NetState.WIFI;
        } else if (curNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            state = NetState.MOBILE;
        }

        RTCEngineImpl.getInstance().onNetStateChanged(state);

    }
}
