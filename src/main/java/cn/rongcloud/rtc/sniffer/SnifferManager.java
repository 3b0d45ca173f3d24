/*
 * Resolves a media server's host name to a list of addresses through the IM client. It then opens
 * a TCP connection to each address on its own thread and tells the listener once every probe has
 * ended. It reports success with the SnifferInfo if at least one connection worked, and failure
 * otherwise. After each successful resolution it also records which server host name each address
 * came from, for getOriginHost.
 */
package cn.rongcloud.rtc.sniffer;

import cn.rongcloud.rtc.imsdk.RongIMClientWrapper;
import cn.rongcloud.rtc.utils.FinLog;

import io.rong.imlib.RongIMClient;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** 网络嗅探实现类 */
public class SnifferManager {

    private static final String TAG = "SnifferManager";

    private static final int SNIFFER_START = 0; // 开始嗅探
    /**
     * Connect timeout in milliseconds for each probe.
     */
    private static final int SOTCKE_TIME_OUT = 1000;
    private ArrayList<String> preHosts = new ArrayList<>();
    /**
     * Maps each resolved address to the server host name it was resolved from. The map is rebuilt
     * on every successful resolution.
     */
    private Map<String, String> hostMap = new HashMap<>();

    private SnifferManager() {}

    public static SnifferManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final SnifferManager instance = new SnifferManager();
    }

    SnifferInfo snifferInfo;

    public void init() {
        FinLog.d(TAG, "init()");
    }

    /**
     * The listener must be non-null. It is called on the resolver's callback thread when
     * resolution fails, and otherwise on the thread of the last probe to finish.
     */
    public void snifferServer(String url, SnifferListener listener) {
        // 获取服务器列表
        final SnifferInfo snifferInfo = new SnifferInfo(url);
        RongIMClientWrapper.getInstance()
                .solveServerHosts(
                        snifferInfo.getServerHost(),
                        new RongIMClient.ResultCallback<List<String>>() {

                            @Override
                            public void onSuccess(List<String> strings) {
                                FinLog.i(TAG, "Sniffer onSuccess");
                                printHosts(snifferInfo.getServerHost(), strings);
                                // 进行服务器探测
                                snifferInfo.setAllHosts(strings);
                                // The wrapping listener only forwards each result to the caller's
                                // listener.
                                startSniffer(
                                        snifferInfo,
                                        new SnifferListener() {
                                            @Override
                                            public void onSuccess(SnifferInfo snifferInfo) {
                                                listener.onSuccess(snifferInfo);
                                            }

                                            @Override
                                            public void onFailed() {
                                                listener.onFailed();
                                            }
                                        });
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode e) {
                                FinLog.i(TAG, "Sniffer onError :: " + e);
                                // A resolution error fails at once, and no host is probed.
                                listener.onFailed();
                            }
                        });
    }

    public void startSniffer(final SnifferInfo info, final SnifferListener listener) {

        // A null or empty host list fails right away on the caller's thread, and no threads are
        // started.
        if (info.getAllHosts() == null || info.getAllHosts().isEmpty()) {
            listener.onFailed();
            return;
        }

        // Counts the probes still running; only the probe that takes it to zero reports.
        final AtomicInteger remaining = new AtomicInteger(info.getAllHosts().size());

        for (final String host : info.getAllHosts()) {

            // Starts one thread per host, so the probes run in parallel and each one waits at most
            // about the one-second connect timeout.
            new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Socket socket = null;
                                    try {
                                        socket = new Socket();
                                        long start = System.currentTimeMillis();
                                        // Every host is probed on the same port, taken from the
                                        // server URL.
                                        socket.connect(
                                                new InetSocketAddress(host, info.getPort()),
                                                SOTCKE_TIME_OUT);
                                        FinLog.i(TAG, "connect success() SnifferInfo: " + info);
                                        // The measured cost covers only the connect call, and it
                                        // is stored with the host.
                                        long timeCost = System.currentTimeMillis() - start;
                                        info.addOrderedHost(host, timeCost);
                                    } catch (IOException e) {
                                        // A failed or timed-out connect only prints the error;
                                        // that host is not added to the ordered list.
                                        e.printStackTrace();
                                    } finally {
                                        try {

                                            if (socket != null) {
                                                socket.close();
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        // Counted in finally so that failed or timed-out probes
                                        // still count toward completion.
                                        // 所有host探测结束后回调结果
                                        if (remaining.decrementAndGet() == 0) {
                                            // For example, with three hosts of which two fail, the
                                            // last probe to finish reports success with one
                                            // ordered address.
                                            if (info.getOrderedHosts().isEmpty()) {
                                                listener.onFailed();
                                            } else {
                                                listener.onSuccess(info);
                                            }
                                        }
                                    }
                                }
                            })
                    .start();
        }
    }

    /**
     * Clears the map first in every case. An empty or null list leaves the map empty, and
     * otherwise each address is mapped to orignHost.
     */
    private void printHosts(String orignHost, List<String> hosts) {
        if (hosts == null || hosts.isEmpty()) {
            FinLog.i(TAG, "hosts is empty!");
            hostMap.clear();
            return;
        }
        hostMap.clear();
        StringBuilder sb = new StringBuilder();
        for (String s : hosts) {
            hostMap.put(s, orignHost);
            sb.append(s).append(", ");
        }
        // Logs the addresses joined with separators.
        FinLog.i(TAG, sb.substring(0, sb.length() - 1));
    }

    public String getOriginHost(String s) {
        return hostMap.get(s);
    }

    /**
     * Clears only the address-to-host map.
     */
    public void release() {
        hostMap.clear();
    }
}
